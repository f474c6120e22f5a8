/*
 * Shows one small sport badge per PersonalSportRecord in a grid. getView reuses cells through a
 * ViewHolder tag. It maps the record's type "1" to "5" to a drawable, picks the gray version when
 * the count is not above zero, and loads it through ImageHelper. getCount and isEmpty both treat a
 * null list as empty.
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

public class PersonalPageSportGridAdapter extends BaseAdapter {

    private Context context;
    private List<PersonalSportRecord> dataList;

    private LayoutInflater inflater;

    public PersonalPageSportGridAdapter(@NonNull Context context, @NonNull List<PersonalSportRecord> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public String[] getPhotoUrlArray() {
        return dataList.toArray(new String[dataList.size()]);
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across list changes.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PersonalSportRecord entity = dataList.get(position);
        ViewHolder holder;
        // 0 means no drawable was chosen; generated resource ids are never 0.
        int imageId = 0;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.gridview_sport_item_small, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_image);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Type "3" with a count of 4 gives shuajie, and with a count of 0 gives shuajie_gray. An
        // unknown type leaves imageId at 0.
        switch (entity.getType()) {
            case "1":
                imageId = entity.getCnt() > 0 ? R.drawable.ziyoushi : R.drawable.ziyoushi_gray;
                break;
            case "2":
                imageId = entity.getCnt() > 0 ? R.drawable.suhua : R.drawable.suhua_gray;
                break;
            case "3":
                imageId = entity.getCnt() > 0 ? R.drawable.shuajie : R.drawable.shuajie_gray;
                break;
            case "4":
                imageId = entity.getCnt() > 0 ? R.drawable.malasong : R.drawable.malasong_gray;
                break;
            case "5":
                imageId = entity.getCnt() > 0 ? R.drawable.lunhuaqiu : R.drawable.lunhuaqiu_gray;
                break;
            default:
                break;
        }

        // When imageId stays 0, no image is loaded and the view is cleared, so a reused view
        // does not keep the badge it showed before.
        if (imageId != 0) {
            ImageHelper.with(context).showImage(imageId, holder.image);
        } else {
            holder.image.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * 判断是否为空
     *
     * @return true为空，false为有数据
     */
    @Override
    public boolean isEmpty() {
        // Matches getCount: a null list and an empty list both report true.
        return dataList == null ? true : dataList.isEmpty();
    }

    public static class ViewHolder {
        public ImageView image;
    }
}
