/*
 * Binds a list of Information articles into list rows showing a thumbnail, title, summary, source,
 * date, comment count and a pinned tag. Each row is inflated once and its child views are cached
 * in a ViewHolder kept as the row's tag. Every call to getView rebinds all fields from the entity
 * at that position, so recycled rows keep nothing from their earlier item.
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
import com.dm.liuliu.entity.Information;
import com.mitalia.commonutils.utils.DateHelper;

import java.util.Date;
import java.util.List;

public class InformationListAdapter extends BaseAdapter implements ListAdapter {

    /**
     * Held by reference, not copied. A null list counts as empty in getCount, but getItem and
     * getView index it directly.
     */
    private List<Information> dataList;
    private Context context;
    private LayoutInflater inflater;

    public InformationListAdapter(Context context, List<Information> dataList) {
        this.dataList = dataList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public List<Information> getDataList() {
        return dataList;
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
        // The position is used as the id, so ids are not stable when items move.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Defers to BaseAdapter: one view type, so all rows share the recycling pool.
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Information entity = dataList.get(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_information_item, null);
            // Inflated without a parent, so getRootView returns the row itself here.
            holder.root = convertView.getRootView();
            holder.image = (ImageView) convertView.findViewById(R.id.information_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.information_item_title);
            holder.summary = (TextView) convertView.findViewById(R.id.information_item_summary);
            holder.source = (TextView) convertView.findViewById(R.id.information_item_source);
            holder.time = (TextView) convertView.findViewById(R.id.information_item_time);
            holder.commentCount = (TextView) convertView.findViewById(R.id.information_item_comment_count);
            holder.tag = (TextView) convertView.findViewById(R.id.information_item_tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the first picture is used as the thumbnail. A null or empty list still calls
        // showImage, with an empty string, so every row goes through the loader and its image is
        // rebound.
        if(entity.getPics() != null && entity.getPics().size() > 0) {
            ImageHelper.with(context).showImage(entity.getPics().get(0), holder.image);
        } else {
            ImageHelper.with(context).showImage("", holder.image);
        }

        // Only the exact value 1 shows the pinned tag; any other value hides it.
        if(entity.getIs_top() == 1 ){
            holder.tag.setVisibility(View.VISIBLE);
        } else {
            holder.tag.setVisibility(View.GONE);
        }

        // String concatenation turns a null field into the literal text "null" instead of
        // throwing.
        holder.title.setText("" + entity.getTitle());
        holder.summary.setText("" + entity.getContent());
        holder.source.setText("" + entity.getDeptname());
        // create_time is in seconds. Multiplying by 1000L gives long milliseconds for Date, and
        // formatDate shows an absolute date rather than a relative time.
        holder.time.setText(DateHelper.formatDate(new Date(entity.getCreate_time() * 1000L)));
        holder.commentCount.setText("" + entity.getInfoCount());

        return convertView;
    }

    public class ViewHolder {
        public View root;
        public ImageView image;
        public TextView source;
        public TextView time;
        public TextView title;
        public TextView summary;
        public TextView commentCount;
        public TextView tag;
    }
}
