/*
 * Drives a RecyclerView of recent activities followed by one load-more footer row. The item count
 * is the list size plus one, and the last position is always the footer. Item rows show cover,
 * title, address, time range, signup count and a status tag, and report taps through
 * PositionOnClickListener to onItemClickCallback. The most recently created footer holder is kept,
 * so setLoadingMore, setLoadingMoreComplete and setNoMore can update its text, progress bar and
 * loading flag directly. footerStr is also stored so the text is restored when the footer is
 * rebound.
 */
package com.dm.liuliu.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.entity.DiscoveryBase;
import com.mitalia.commonutils.utils.DateHelper;

import java.util.Date;
import java.util.List;

/**
 * 个人中心最近参加的活动的列表Adapter
 */
public class PersonalRecentAttendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private List<DiscoveryBase> dataList;
    private Context context;
    /**
     * Only the footer holder created last is kept, and the footer setters skip the view update
     * while it is still null.
     */
    private FooterViewHolder footerHolder;
    private String footerStr;
    /**
     * Set false by setNoMore and true by setHasMore; the adapter only stores it, and callers read
     * it through isHasMore.
     */
    private boolean hasMore = true; //是否还有多余的数据
    private OnClickCallback callback;

    public PersonalRecentAttendAdapter(Context context, List<DiscoveryBase> dataList, OnClickCallback callback) {
        this.dataList = dataList;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer: with 3 activities the count is 4, positions 0 to 2 are
        // items and position 3 is the footer.
        return getItemCount() == position + 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        ItemViewHolder itemHolder;
        FooterViewHolder fvh;
        // getItemViewType yields only these two types, so holder is always assigned.
        switch (viewType) {
            case TYPE_ITEM:
                view = LayoutInflater.from(context).inflate(R.layout.listview_personal_recent_attend_item, viewGroup, false);
                // Each item holder gets its own listener, whose position is updated on every bind.
                itemHolder = new ItemViewHolder(view, new PositionOnClickListener());
                holder = itemHolder;
                break;
            case TYPE_FOOTER:
                view = LayoutInflater.from(context).inflate(R.layout.load_more_footer, viewGroup, false);
                fvh = new FooterViewHolder(view, new FooterOnClickListener());
                footerHolder = fvh;
                holder = fvh;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ItemViewHolder) {
            // The footer is last, so item positions 0 to size-1 line up with list indices.
            DiscoveryBase entity = dataList.get(position);
            ItemViewHolder holder = (ItemViewHolder) viewHolder;

            //标题
            holder.title.setText(entity.getName());

            //封面
            if (entity.getPics() != null && entity.getPics().size() > 0) {
                ImageHelper.with(context).showImage(entity.getPics().get(0), holder.cover);
            } else {
                ImageHelper.with(context).showImage("", holder.cover);
            }

            //地点
            holder.location.setText(entity.getAddress());

            //活动状态
            if (entity.getEnd_time() * 1000L < System.currentTimeMillis()) {
                holder.tagOverdue.setVisibility(View.VISIBLE);
                holder.tagFull.setVisibility(View.GONE);
                holder.tagLayout.setVisibility(View.VISIBLE);
            } else if (entity.getSignup() >= entity.getSignup_limit()) {
                holder.tagFull.setVisibility(View.VISIBLE);
                holder.tagOverdue.setVisibility(View.GONE);
                holder.tagLayout.setVisibility(View.VISIBLE);
            } else {
                holder.tagFull.setVisibility(View.GONE);
                holder.tagHot.setVisibility(View.GONE);
                holder.tagOverdue.setVisibility(View.GONE);
                holder.tagLayout.setVisibility(View.GONE);
            }

            //时间段（时间戳以秒为单位）
            holder.time.setText(DateHelper.formatDateSegment(new Date(entity.getBegin_time() * 1000L), new Date(entity.getEnd_time() * 1000L)));

            //已参与/限定参与
            holder.attend.setText(entity.getSignup() + "/" + entity.getSignup_limit());

            // Points this holder's listener at the bound position so a tap reports the right
            // activity.
            holder.onClickListener.setPosition(position);
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder holder = (FooterViewHolder) viewHolder;

            //去除默认底部
            if (getItemCount() <= 1) {
                holder.footerText.setVisibility(View.GONE);
            } else {
                holder.footerText.setVisibility(View.VISIBLE);
            }
            // footerStr stays null until one of the footer setters runs, and then the layout's own
            // text is kept.
            if (!TextUtils.isEmpty(footerStr)) {
                holder.footerText.setText(footerStr);
            }
        }
    }

    /**
     * 设置上拉加载时footer类型的提示语句
     */
    public void setLoadingMore() {
        // The text is stored first so a later rebind shows it, even when no footer holder exists
        // yet.
        setFooterStr(context.getString(R.string.loading_data));
        if (footerHolder != null) {
            footerHolder.footerText.setText(footerStr);
            footerHolder.footerProgressbar.setVisibility(View.VISIBLE);
            footerHolder.setLoading(true);
        }
    }

    /**
     * 设置上拉加载完成后footer类型的提示语句
     */
    public void setLoadingMoreComplete() {
        setFooterStr(context.getString(R.string.load_more_data));
        if (footerHolder != null) {
            footerHolder.footerText.setText(footerStr);
            footerHolder.footerProgressbar.setVisibility(View.GONE);
            footerHolder.setLoading(false);
        }
    }

    /**
     * 设置已经没有更多数据的情况的提示语句
     *
     * @param footerStr 提示语句
     */
    public void setNoMore(String footerStr) {
        setFooterStr(footerStr);
        if (footerHolder != null) {
            footerHolder.footerText.setText(footerStr);
            footerHolder.footerProgressbar.setVisibility(View.GONE);
            footerHolder.setLoading(false);
        }
        // The flag is cleared even when no footer holder exists yet.
        hasMore = false;
    }

    /**
     * 设置有更多数据
     */
    public void setHasMore() {
        // Resets the footer to the idle load-more text before marking that more data exists.
        setLoadingMoreComplete();
        hasMore = true;
    }

    /**
     * 判断是否为空
     *
     * @return true为空
     */
    public boolean isEmpty() {
        return dataList.isEmpty();
    }

    @Override
    public int getItemCount() {
        // The extra 1 is the footer row, so the count is never 0.
        return dataList.size() + 1;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public String getFooterStr() {
        return footerStr;
    }

    public void setFooterStr(String footerStr) {
        this.footerStr = footerStr;
    }

    /**
     * Recycler的ViewHolder
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public ImageView cover;
        public TextView title;
        public TextView location;
        public TextView tagOverdue;
        public TextView tagFull;
        public TextView tagHot;
        public View tagLayout;
        public TextView attend;
        public TextView time;

        public PositionOnClickListener onClickListener;

        public ItemViewHolder(View itemView, PositionOnClickListener onClickListener) {
            super(itemView);
            // At construction the item view has no parent yet, because it was inflated with
            // attachToRoot false, so this yields the item view itself.
            root = itemView.getRootView();
            cover = (ImageView) itemView.findViewById(R.id.self_recent_item_image);
            title = (TextView) itemView.findViewById(R.id.self_recent_item_title);
            location = (TextView) itemView.findViewById(R.id.self_recent_item_location);
            tagOverdue = (TextView) itemView.findViewById(R.id.self_recent_item_tag_overdue);
            tagFull = (TextView) itemView.findViewById(R.id.self_recent_item_tag_full);
            tagHot = (TextView) itemView.findViewById(R.id.self_recent_item_tag_hot);
            tagLayout = itemView.findViewById(R.id.self_recent_item_tag_container);
            attend = (TextView) itemView.findViewById(R.id.self_recent_item_attend);
            time = (TextView) itemView.findViewById(R.id.self_recent_item_time);

            this.onClickListener = onClickListener;

            setListener();
        }

        public void setListener() {
            root.setOnClickListener(onClickListener);
        }
    }

    /**
     * Recycler的底部加载的ViewHolder
     */
    static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;
        View footerProgressbar;
        View footerRoot;

        /**
         * Set by the adapter's footer setters and read when the footer is tapped.
         */
        boolean loading; //是否正在加载

        FooterOnClickListener footerOnClickListener;

        public FooterViewHolder(View itemView, FooterOnClickListener listener) {
            super(itemView);
            footerText = (TextView) itemView.findViewById(R.id.load_text);
            footerProgressbar = itemView.findViewById(R.id.progressbar);
            footerRoot = itemView;
            this.footerOnClickListener = listener;

            setListener();
        }

        public void setListener() {
            // Only the footer text takes taps, not the whole footer row.
            footerText.setOnClickListener(footerOnClickListener);
        }

        public boolean isLoading() {
            return loading;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }
    }

    /**
     * 点击某一项 Listener class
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
            DiscoveryBase entity = dataList.get(position);
            callback.onItemClickCallback(entity, v);
        }
    }

    /**
     * 底部加载更多时的点击Listener class
     */
    class FooterOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reads the loading flag from the kept footerHolder, which is the footer created last.
            callback.onFooterClickCallback(footerHolder.isLoading(), v);
        }
    }

    /**
     * 回调
     */
    public interface OnClickCallback {
        void onItemClickCallback(DiscoveryBase entity, View view);

        void onFooterClickCallback(boolean isLoading, View view);
    }

    public interface OnItemClickCallback {
        void onClick(DiscoveryBase entity, View view);
    }

    public interface OnFooterClickCallBack {
        void onClick(View view, boolean isLoading);
    }
}
