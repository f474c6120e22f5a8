/*
 * Fills a GridView with the avatars of the users in a praise list, each cell overlaid with a role
 * badge. getView reuses recycled cells through a ViewHolder kept in the view tag, loads the avatar
 * through ImageHelper and picks the badge from the role id. getPhotoUrlArray returns the same
 * avatars as URLs in grid order.
 */
package com.dm.liuliu.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.entity.Praise;

import java.util.List;

public class PraiseGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<Praise> dataList;

    static public class ViewHolder {
        public ImageView image;
        public ImageView imageTag;
    }

    public PraiseGridAdapter(@NonNull Context context, @NonNull List<Praise> dataList) {
        this.context = context;
        this.dataList = dataList;
        mInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return dataList == null ? 0 : dataList.size();
    }

    public String[] getPhotoUrlArray(){
        // Index i holds the avatar of list entry i, so the array lines up with grid positions.
        String[] urls = new String[dataList.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = dataList.get(i).getAvatar();
        }
        return urls;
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
        Praise entity = dataList.get(position);
        ViewHolder holder = null;
        // A new cell is inflated without a parent, which the SuppressLint annotation allows, and
        // its holder is kept in the tag; recycled cells reuse that holder instead of looking up
        // views again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater
                    .inflate(R.layout.gridview_dynamic_detail_praise_item, null);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.item_image);
            holder.imageTag = (ImageView) convertView.findViewById(R.id.item_image_tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageHelper.with(context).showImage(entity.getAvatar(), holder.image);

        // Role "2" shows the coach_l badge, "10" the referee_l badge, and any other id hides it;
        // every branch sets visibility so a recycled cell never keeps the previous badge.
        switch (entity.getRoleid()){
            case "2":
                holder.imageTag.setImageResource(R.drawable.coach_l);
                holder.imageTag.setVisibility(View.VISIBLE);
                break;
            case "10":
                holder.imageTag.setImageResource(R.drawable.referee_l);
                holder.imageTag.setVisibility(View.VISIBLE);
                break;
            default:
                holder.imageTag.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }
}
