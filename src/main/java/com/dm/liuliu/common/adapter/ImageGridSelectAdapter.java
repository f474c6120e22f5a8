/*
 * Shows the photos picked for a new post from their local file paths, followed by one extra "add"
 * cell. getCount is always the number of photos plus one, and the last position is the footer.
 * Both cell kinds use the same layout and ViewHolder and differ only in the image they show.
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
import com.photoselector.model.PhotoModel;

import java.util.List;

public class ImageGridSelectAdapter extends BaseAdapter {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;
    /**
     * Must match the number of distinct values getItemViewType returns, TYPE_ITEM and TYPE_FOOTER.
     */
    public static final int COUNT_OF_TYPE = 2;

    private List<PhotoModel> dataList;
    private Context context;
    private LayoutInflater inflater;

    public ImageGridSelectAdapter(@NonNull Context context, @NonNull List<PhotoModel> imageList) {
        this.context = context;
        this.dataList = imageList;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getItemViewType(int position) {
        // For example, with 3 photos getCount is 4, so positions 0 to 2 are photos and position 3
        // is the footer.
        return (position == getCount() - 1) ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public boolean isEmpty() {
        // Judges only the photo list and ignores the footer cell; a null list reports false.
        return dataList == null ? false : dataList.isEmpty();
    }

    @Override
    public int getViewTypeCount() {
        return COUNT_OF_TYPE;
    }

    @Override
    public int getCount() {
        // The +1 is the footer cell, so a null list still shows the add cell alone.
        return dataList == null ? 1 : dataList.size() + 1;
    }

    public String[] getPhotoUrlArray() {
        // Holds one path per photo, in display order, with no entry for the footer.
        String[] urls = new String[dataList.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = dataList.get(i).getOriginalPath();
        }
        return urls;
    }

    @Override
    public Object getItem(int position) {
        // Valid only for photo positions below dataList.size(); the footer position has no item in
        // the list.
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
            convertView = inflater.inflate(R.layout.gridview_dynamic_publish_photo_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.photo_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (getItemViewType(position) == TYPE_FOOTER) {
            // The footer shows the add icon on every bind, since its view may be a recycled photo
            // cell.
            holder.image.setImageResource(R.drawable.add_image);
        } else {
            ImageHelper.with(context).showImage("file://" + dataList.get(position).getOriginalPath(), holder.image);
        }
        return convertView;
    }

    public static class ViewHolder {
        public ImageView image;
    }
}
