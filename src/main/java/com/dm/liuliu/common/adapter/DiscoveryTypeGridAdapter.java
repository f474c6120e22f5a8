/*
 * Lays out discovery catalogs as a grid of checkboxes that act as a single-choice selector. A
 * click on a box marks that catalog checked and every other one unchecked in the model list,
 * redraws the grid, and then passes the box and catalog to the callback. Each inflated cell keeps
 * one click listener in its tags, and getView updates that listener's position and sets the box
 * from the model's checked flag.
 */
package com.dm.liuliu.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dm.liuliu.R;
import com.dm.liuliu.entity.DiscoveryCatalog;

import java.util.List;

public class DiscoveryTypeGridAdapter extends BaseAdapter {

    private Context context;
    private List<DiscoveryCatalog> dataList;
    private LayoutInflater inflater;
    /**
     * Receives the clicked box and its catalog after each selection, once the grid has been told
     * to redraw.
     */
    private OnTypeClickCallBack callback;

    public DiscoveryTypeGridAdapter(@NonNull Context context, @NonNull List<DiscoveryCatalog> dataList, OnTypeClickCallBack callback) {
        this.context = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(this.context);
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public String[] getPhotoUrlArray() {
        return dataList.toArray(new String[dataList.size()]);
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        DiscoveryTypeOnCheckedListener onCheckedListener;
        DiscoveryCatalog entity = dataList.get(i);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.gridview_discovery_search_label_item, null);
            holder.check = (CheckBox) convertView.findViewById(R.id.item_checkbox);
            onCheckedListener = new DiscoveryTypeOnCheckedListener();
            // A click listener rather than a checked-change listener, so the setChecked calls made
            // while binding never fire a selection.
            holder.check.setOnClickListener(onCheckedListener);
            // Stored under the checkbox id as tag key so a recycled cell gets back its own
            // listener.
            convertView.setTag(holder.check.getId(), onCheckedListener);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            onCheckedListener = (DiscoveryTypeOnCheckedListener) convertView.getTag(holder.check.getId());
        }

        onCheckedListener.setPosition(i);
        holder.check.setText(entity.getName());
        // The state comes from the model on every bind; a recycled cell would otherwise keep the
        // previous catalog's check.
        if (entity.isChecked()) {
            holder.check.setChecked(true);
        } else {
            holder.check.setChecked(false);
        }

        return convertView;
    }

    public class DiscoveryTypeOnCheckedListener implements View.OnClickListener {

        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        @Override
        public void onClick(View v) {
            CheckBox check = (CheckBox) v;

            DiscoveryCatalog entity = dataList.get(position);
            entity.setChecked(true);

            // Selecting position 2 in a list of four leaves only index 2 checked, so one catalog
            // is checked after any click. Clicking the box that is already checked keeps it
            // checked, because the rebind sets it from the model after the CheckBox has toggled
            // itself.
            for (int i = 0; i < dataList.size(); i++) {
                DiscoveryCatalog d = dataList.get(i);
                if (i == position) {
                    d.setChecked(true);
                } else {
                    d.setChecked(false);
                }
            }
            // Redraws every cell, so the boxes of the catalogs just unchecked update as well.
            DiscoveryTypeGridAdapter.this.notifyDataSetChanged();
            callback.OnClickCallBack(check, entity);
        }
    }

    public static class ViewHolder {
        public CheckBox check;
    }

    public interface OnTypeClickCallBack {
        void OnClickCallBack(CompoundButton checkBox, DiscoveryCatalog entity);
    }

}
