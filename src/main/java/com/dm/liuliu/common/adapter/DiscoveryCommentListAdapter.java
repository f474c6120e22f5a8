/*
 * Shows discovery comments as list rows with the author's avatar, name, time, rating and text, and
 * reports row clicks to a callback supplied by the caller. Each inflated row gets one
 * PositionOnClickListener, kept in the row's tags beside the view holder. Every bind updates the
 * listener's position, so a click on a recycled row resolves to the item now shown there.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.entity.DiscoveryComment;
import com.mitalia.commonutils.utils.DateHelper;

import java.util.Date;
import java.util.List;

public class DiscoveryCommentListAdapter extends BaseAdapter implements ListAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Receives every row click together with the clicked row view.
     */
    private OnClickCallBack onClickCallBack;
    private List<DiscoveryComment> dataList;

    public DiscoveryCommentListAdapter(Context context, List<DiscoveryComment> data, OnClickCallBack callBack) {
        super();
        this.dataList = data;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.onClickCallBack = callBack;
    }

    public List<DiscoveryComment> getDataList() {
        return dataList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows; other methods read the list directly.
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
        // Keeps the BaseAdapter defaults: one view type, so any recycled row can be rebound to any
        // comment.
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        DiscoveryComment entity = dataList.get(i);
        PositionOnClickListener onClickListener;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_discovery_comment_item, null);
            holder.root = convertView.getRootView();
            holder.icon = (ImageView) convertView.findViewById(R.id.comment_item_author_image);
            holder.time = (TextView) convertView.findViewById(R.id.comment_item_time);
            holder.name = (TextView) convertView.findViewById(R.id.comment_item_author_name);
            holder.desc = (TextView) convertView.findViewById(R.id.comment_item_desc);
            holder.rating = (RatingBar) convertView.findViewById(R.id.comment_item_ratingbar);
            onClickListener = new PositionOnClickListener();
            convertView.setOnClickListener(onClickListener);
            convertView.setTag(holder);
            // The listener is stored under the root view's id as tag key, beside the holder in the
            // plain tag, so both come back when the row is reused.
            convertView.setTag(holder.root.getId(), onClickListener);
        } else {
            holder = (ViewHolder) convertView.getTag();
            onClickListener = (PositionOnClickListener) convertView.getTag(holder.root.getId());
        }

        holder.desc.setText(entity.getContent());
        holder.name.setText(entity.getNickname());
        // The satisfaction value is used directly as the star rating.
        holder.rating.setRating(entity.getSatisfaction_value());
        // create_time is in seconds; times 1000L gives epoch milliseconds for the Date.
        holder.time.setText(DateHelper.formatDate(new Date(entity.getCreate_time() * 1000L)));
        ImageHelper.with(context).showImage(entity.getAvatar(), holder.icon);

        // Must run on every bind, fresh or recycled; otherwise a recycled row would report the
        // position it showed before.
        onClickListener.setPosition(i);
        return convertView;
    }

    public class ViewHolder {
        public View root;
        public ImageView icon;
        public TextView time;
        public TextView name;
        public TextView desc;
        public RatingBar rating;
    }

    /**
     * Click listener tied to a row rather than an item; it looks up the item in dataList at click
     * time using the last position set.
     */
    class PositionOnClickListener implements View.OnClickListener {

        int position;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            DiscoveryComment entity = dataList.get(position);
            onClickCallBack.onClick(entity, v);
        }
    }

    /**
     * Implemented by the owner of the list; receives the clicked comment and the row view.
     */
    public interface OnClickCallBack {
        void onClick(DiscoveryComment evaluation, View view);
    }

}
