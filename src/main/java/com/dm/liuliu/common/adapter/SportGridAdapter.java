/*
 * Shows one icon per sport record in a GridView. For each record type it picks a colored drawable
 * when the record's count is above zero and a gray one otherwise. Recycled cells keep their
 * ImageView in a ViewHolder stored as the view tag, and the icon is loaded through ImageHelper
 * from the drawable resource id.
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
import com.dm.liuliu.entity.PersonalSportRecord;

import java.util.List;

public class SportGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<PersonalSportRecord> dataList;

    static public class ViewHolder {
        public ImageView image;
    }

    public SportGridAdapter(@NonNull Context context, @NonNull List<PersonalSportRecord> dataList) {
        this.context = context;
        this.dataList = dataList;
        mInflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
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
        PersonalSportRecord entity = dataList.get(position);
        ViewHolder holder = null;
        // A new cell is inflated without a parent and its holder stored in the tag; a recycled
        // cell reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.gridview_sport_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Zero stays only when no known type matched, since Android resource ids are nonzero.
        int imageId = 0;
        // Types "1" to "5" each have a normal and a gray drawable; for example type "3" with a
        // count of 2 gives shuajie, while a count of 0 or below gives shuajie_gray.
        switch (entity.getType()){
            case "1":
                if(entity.getCnt() > 0){
                    imageId = R.drawable.ziyoushi;
                }else{
                    imageId = R.drawable.ziyoushi_gray;
                }
                break;
            case "2":
                if(entity.getCnt() > 0){
                    imageId = R.drawable.suhua;
                }else{
                    imageId = R.drawable.suhua_gray;
                }
                break;
            case "3":
                if(entity.getCnt() > 0){
                    imageId =  R.drawable.shuajie;
                }else{
                    imageId = R.drawable.shuajie_gray;
                }
                break;
            case "4":
                if(entity.getCnt() > 0){
                    imageId = R.drawable.malasong;
                }else{
                    imageId = R.drawable.malasong_gray;
                }
                break;
            case "5":
                if(entity.getCnt() > 0){
                    imageId = R.drawable.lunhuaqiu;
                }else{
                    imageId = R.drawable.lunhuaqiu_gray;
                }
                break;
        }

        // For an unknown type no image is loaded and the view is cleared, so a recycled cell does
        // not keep the icon it showed before.
        if(imageId != 0){
            ImageHelper.with(context).showImage(imageId, holder.image);
        }else{
            holder.image.setImageDrawable(null);
        }

        return convertView;
    }

    @Override
    public boolean isEmpty(){
        // Treats a null list as empty, matching getCount.
        return dataList == null || dataList.isEmpty();
    }
}
