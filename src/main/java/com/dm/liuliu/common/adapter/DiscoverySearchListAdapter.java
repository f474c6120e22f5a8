/*
 * Shows discovery items of any kind as plain search-result rows with one picture, a name, an
 * address and an opening-time text. There is a single view type and one layout, so getView always
 * hands off to initCampaignView. That method inflates a row once, keeps its child views in a
 * holder tag and rebinds them on every call.
 */
package com.dm.liuliu.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.entity.DiscoveryBase;

import java.util.List;

public class DiscoverySearchListAdapter extends BaseAdapter implements ListAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Read on every call; a null list reports zero rows.
     */
    private List<DiscoveryBase> dataList;

    public DiscoverySearchListAdapter(Context context, List<DiscoveryBase> data) {
        super();
        this.dataList = data;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    public List<DiscoveryBase> getDataList() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        // The BaseAdapter default of a single view type, so any recycled row fits any item.
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        return initCampaignView(i, convertView, viewGroup);
    }

    @SuppressLint("InflateParams")
    public View initCampaignView(int i, View convertView, ViewGroup viewGroup) {
        CampaignViewHolder holder;
        // Items are bound only through DiscoveryBase, so campaigns, courses and spaces all fill
        // the same fields.
        DiscoveryBase entity = dataList.get(i);
        if (convertView == null) {
            holder = new CampaignViewHolder();
            convertView = inflater.inflate(R.layout.listview_campaign_search_item, null);
            holder.root = convertView.getRootView();
            holder.image = (ImageView) convertView.findViewById(R.id.campaign_search_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.campaign_search_item_title);
            holder.location = (TextView) convertView.findViewById(R.id.campaign_search_item_location);
            holder.time = (TextView) convertView.findViewById(R.id.campaign_search_item_time);
            convertView.setTag(holder);
        } else {
            holder = (CampaignViewHolder) convertView.getTag();
        }

        // Only the first picture is shown, and no target size is passed, unlike the banner calls
        // of the main discovery list.
        if (entity.getPics() != null && entity.getPics().size() > 0) {
            ImageHelper.with(context).showImage(entity.getPics().get(0), holder.image);
        } else {
            // Clearing the drawable keeps a recycled row from showing the previous item's picture
            // when this item has none.
            holder.image.setImageDrawable(null);
        }

        holder.title.setText(entity.getName());
        holder.location.setText(entity.getAddress());
        // The opening time is shown as the string the item carries, with no date formatting.
        holder.time.setText(entity.getOpen_time());

        return convertView;
    }

    public class CampaignViewHolder {
        public View root;
        public ImageView image;
        public TextView title;
        public TextView location;
        public TextView time;
    }

}
