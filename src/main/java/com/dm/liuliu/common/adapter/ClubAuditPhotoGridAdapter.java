/*
 * Shows one grid cell per ClubRegisterPhoto slot, with an image above the slot's name. getView
 * inflates a cell only when no recycled one is passed in, and keeps the cell's two views in a
 * ViewHolder set as its tag, so a recycled cell is rebound without looking its views up again. The
 * list is kept as the same object the caller passed, not a copy, so edits to it show once the
 * caller calls notifyDataSetChanged.
 */
package com.dm.liuliu.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.entity.ClubRegisterPhoto;

import java.util.List;

/**
 * The audit photo slots of a club application: the picked photo (a local file path) or the "add"
 * image while the slot is empty, under the slot's name.
 */
public class ClubAuditPhotoGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ClubRegisterPhoto> dataList;

    public ClubAuditPhotoGridAdapter(Context context, List<ClubRegisterPhoto> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid draws no cells instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift whenever slots are added or removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClubRegisterPhoto entity = dataList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent ignores the root's layout params in the item layout;
            // the lint warning for this is suppressed above.
            convertView = inflater.inflate(R.layout.gridview_club_audit_photo_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.audit_photo_image);
            holder.name = (TextView) convertView.findViewById(R.id.audit_photo_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the image, so a recycled cell never keeps the previous slot's photo.
        // TextUtils.isEmpty is true for both null and "", so either one shows the add image.
        if (TextUtils.isEmpty(entity.getPath())) {
            holder.image.setImageResource(R.drawable.add_image);
        } else {
            // Glide loads an absolute path as a local file.
            ImageHelper.with(context).showImage(entity.getPath(), holder.image);
        }
        holder.name.setText(entity.getName());
        return convertView;
    }

    public static class ViewHolder {
        public ImageView image;
        public TextView name;
    }
}
