/*
 * Lists SportRankType entries as single text rows. The checked entry is colored system_color and
 * every other entry system_grey. The row's only TextView is stored directly as the view tag
 * instead of in a holder class. The checked state is read from the entities on every bind, so
 * moving the mark means changing the entities and then notifying the adapter.
 */
package com.dm.liuliu.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.entity.SportRankType;

import java.util.List;

/**
 * Rows of the ranking type popup (week / month); the checked type is drawn in the system color.
 */
public class ListPopupWindowAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<SportRankType> dataList;

    public ListPopupWindowAdapter(List<SportRankType> dataList, Context context) {
        this.context = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the popup shows no rows.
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
        SportRankType entity = dataList.get(position);
        TextView textView;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_popup_item, null);
            textView = (TextView) convertView.findViewById(R.id.popup_item_text);
            // The tag is the TextView itself; the cast in the else branch depends on this.
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }
        textView.setText(entity.getTitle());
        // The color is set on every bind in both states, so a recycled row never keeps the checked
        // color.
        textView.setTextColor(ContextCompat.getColor(context,
                entity.isChecked() ? R.color.system_color : R.color.system_grey));
        return convertView;
    }
}
