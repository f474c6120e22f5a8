/*
 * Shows each PersonalSportRecord as a coloured label chip. The record's type, "1" to "5", picks
 * the background drawable and the label string, and a record with cnt of zero or less is drawn
 * grey but keeps its label. A null or unrecognised type leaves both resource ids at 0, so the chip
 * gets no background and no text.
 */
package com.dm.liuliu.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.entity.PersonalSportRecord;

import java.util.List;

public class HobbyGridAdapter extends BaseAdapter {

    private List<PersonalSportRecord> dataList;
    private Context context;
    private LayoutInflater mInflater;

    /**
     * setDataList can still replace the list with null later; getCount treats null as empty.
     */
    public HobbyGridAdapter(@NonNull Context context, @NonNull List<PersonalSportRecord> imageList) {
        this.context = context;
        this.dataList = imageList;
        mInflater = LayoutInflater.from(this.context);
    }

    /**
     * Only swaps the reference; the grid shows the new list after the adapter is notified of a
     * data change.
     */
    public void setDataList(List<PersonalSportRecord> imageList) {
        this.dataList = imageList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public String[] getPhotoUrlArray() {
        return (String[]) dataList.toArray(new String[dataList.size()]);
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
            convertView = mInflater.inflate(R.layout.gridview_hobby_label_item, null);
            // The layout's root must itself be a TextView, because the inflated view is cast
            // directly and no child is looked up.
            holder.text = (TextView) convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 0 means no resource was chosen. In that case the view's background or text is cleared.
        int backgroundId = 0;
        int textIntegerId = 0;

        // The null check is required because a switch on a null String throws
        // NullPointerException.
        if(dataList.get(position).getType() != null) {
            switch (dataList.get(position).getType()) {
                case "5":
                    backgroundId = R.drawable.bg_corners_max_solid_green;
                    textIntegerId = R.string.lunhuaqiu;
                    break;
                case "4":
                    backgroundId = R.drawable.bg_corners_max_solid_orange_yellow;
                    textIntegerId = R.string.malasong;
                    break;
                case "3":
                    backgroundId = R.drawable.bg_corners_max_solid_pink;
                    textIntegerId = R.string.shuajie;
                    break;
                case "2":
                    backgroundId = R.drawable.bg_corners_max_solid_orange;
                    textIntegerId = R.string.suhua;
                    break;
                case "1":
                    backgroundId = R.drawable.bg_corners_max_solid_blue;
                    textIntegerId = R.string.ziyoushi;
                    break;
            }
        }

        // Applied after the switch so it overrides the colour for that type. For example, a record
        // of type "4" with cnt 0 gets the grey background and keeps the type "4" label.
        if(dataList.get(position).getCnt() <= 0){
            backgroundId = R.drawable.bg_corners_max_solid_grey;
        }

        if(backgroundId != 0) {
            holder.text.setBackgroundResource(backgroundId);
        } else {
            holder.text.setBackgroundResource(0);
        }

        if(textIntegerId != 0) {
            holder.text.setText(textIntegerId);
        } else {
            holder.text.setText("");
        }

        return convertView;
    }

    public static class ViewHolder {
        public TextView text;
    }
}
