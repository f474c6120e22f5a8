/*
 * Backs a grid of user avatar photos that ends with an add cell while fewer than maxCount photos
 * are held. getCount adds that extra position and getItemViewType marks it as the footer. getView
 * shows the add_image drawable there, and the photo plus a main-photo tag everywhere else.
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
import com.dm.liuliu.entity.UserAvatar;

import java.util.List;

public class AvatarSelectGridAdapter extends BaseAdapter{
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;
    public static final int COUNT_OF_TYPE = 2;

    private LayoutInflater inflater;
    private Context context;
    private List<UserAvatar> dataList;

    /**
     * Limit on photos; once dataList.size() reaches it the add cell is dropped. Example: maxCount
     * 3 with 2 photos gives a count of 3, with position 2 as the footer; with 3 photos the count
     * stays 3 and every cell is a photo.
     */
    public int maxCount = 100;
    public AvatarSelectGridAdapter(@NonNull Context context, @NonNull List<UserAvatar> imageList, int maxCount) {
        this.context=context;
        this.dataList=imageList;
        this.inflater = LayoutInflater.from(this.context);
        this.maxCount = maxCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (dataList.size()<maxCount && position == getCount() - 1)
            return TYPE_FOOTER;
        else
            return TYPE_ITEM;
    }

    @Override
    public boolean isEmpty()
    {
        return dataList==null?false:dataList.isEmpty();
    }

    @Override
    public int getViewTypeCount() {
        return COUNT_OF_TYPE;
    }

    @Override
    public int getCount() {
        // A null list counts as just the add cell.
        return dataList==null?1:(dataList.size()<maxCount?dataList.size()+1:dataList.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A holder is built only when no recycled view is given; recycled views reuse the one
        // stored in their tag.
        if(convertView == null){
            holder=new ViewHolder();
            convertView = inflater.inflate(R.layout.gridview_user_avatar_photo_item,null);
            holder.image = (ImageView) convertView.findViewById(R.id.photo_item);
            holder.tag = convertView.findViewById(R.id.photo_tag);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        if (getItemViewType(position) == TYPE_FOOTER) {
            holder.image.setImageResource(R.drawable.add_image);
            holder.tag.setVisibility(View.GONE);
        } else {
            UserAvatar entity = dataList.get(position);
            ImageHelper.with(context).showImage(entity.getUrl(),holder.image);
            // Only ismain equal to 1 shows the tag. The footer branch and the else both hide it,
            // since a recycled view may still have it visible.
            if (entity.getIsmain()==1){
                holder.tag.setVisibility(View.VISIBLE);
            }
            else {
                holder.tag.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    public static class ViewHolder{
        public ImageView image;
        public View tag;
    }

    public List<UserAvatar> getDataList(){
        return dataList;
    }
    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged for the grid
     * to update.
     */
    public void setDataList(List<UserAvatar> dataList){
        this.dataList=dataList;
    }
}
