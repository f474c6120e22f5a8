/*
 * Shows one grid cell per image URL string, loaded through ImageHelper into a recycled cell. The
 * list comes from the constructor or later from setData. getPhotoUrls hands out a copy, so later
 * changes to the adapter's list do not reach a list already passed on. Its ViewHolder is shared
 * with PersonalPageAvatarGridAdapter, which inflates the same cell layout.
 */
package com.dm.liuliu.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of picture URLs (post photos). The URL list goes to GalleryActivity through getPhotoUrls.
 */
public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> dataList;

    public ImageGridAdapter(Context context) {
        // With no list the grid stays empty until setData is called.
        this(context, null);
    }

    public ImageGridAdapter(Context context, List<String> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The list is only replaced; callers set it before attaching the adapter to the grid.
     */
    public void setData(List<String> dataList) {
        this.dataList = dataList;
    }

    /**
     * A copy as ArrayList, so it can travel as the Serializable "imageList" extra.
     */
    public ArrayList<String> getPhotoUrls() {
        // A null list gives a new empty list rather than null, so callers never receive null.
        return dataList == null ? new ArrayList<String>() : new ArrayList<String>(dataList);
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells, which is the state after the one-argument constructor.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.gridview_image_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.grid_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image is set on every bind, not only when the cell is inflated, because a recycled
        // cell still holds the picture from its previous position.
        ImageHelper.with(context).showImage(dataList.get(position), holder.image);
        return convertView;
    }

    /**
     * Public and static so another adapter that inflates gridview_image_item can reuse this
     * holder.
     */
    public static class ViewHolder {
        public ImageView image;
    }
}
