/*
 * Shows a grid of UserAvatar images by their URL, reusing ImageGridAdapter's cell layout and
 * ViewHolder. getPhotoUrls builds a new list of the URLs in the same order as the cells, so the
 * cell at position n matches index n in that list; for example, tapping the third cell maps to
 * index 2. The avatar list is held as given and read again on each bind.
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
import com.dm.liuliu.entity.UserAvatar;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo grid of a personal page; a tap opens the gallery over getPhotoUrls.
 */
public class PersonalPageAvatarGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<UserAvatar> dataList;

    public PersonalPageAvatarGridAdapter(Context context, List<UserAvatar> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The photo URLs in grid order, as an ArrayList for the Serializable "imageList" extra.
     */
    public ArrayList<String> getPhotoUrls() {
        // A new list is built on every call; a null list gives an empty one, and an entry with a
        // null URL adds null at its index.
        ArrayList<String> urls = new ArrayList<>();
        if (dataList != null) {
            for (UserAvatar avatar : dataList) {
                urls.add(avatar.getUrl());
            }
        }
        return urls;
    }

    @Override
    public int getCount() {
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
        // The holder type must match what setTag stores below; both use
        // ImageGridAdapter.ViewHolder for the shared gridview_image_item layout.
        ImageGridAdapter.ViewHolder holder;
        if (convertView == null) {
            holder = new ImageGridAdapter.ViewHolder();
            convertView = inflater.inflate(R.layout.gridview_image_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.grid_image);
            convertView.setTag(holder);
        } else {
            holder = (ImageGridAdapter.ViewHolder) convertView.getTag();
        }
        // The URL is loaded on every bind, so a recycled cell does not keep the picture from its
        // previous position.
        ImageHelper.with(context).showImage(dataList.get(position).getUrl(), holder.image);
        return convertView;
    }
}
