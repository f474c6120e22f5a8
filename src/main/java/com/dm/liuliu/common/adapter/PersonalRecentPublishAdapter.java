/*
 * Shows a user's published dynamics in a RecyclerView as dated cards with an optional location and
 * photo grid, followed by one load-more footer row in the last position. The host drives the
 * footer through setLoadingMore, setLoadingMoreComplete, setNoMore and setHasMore, which update
 * the footer holder kept from creation together with the footerStr and hasMore fields. Taps on a
 * card, a photo inside its grid or the footer text are forwarded to the OnClickCallback given to
 * the constructor. The caller's list is read in place, so the caller must notify the adapter after
 * changing it.
 */
package com.dm.liuliu.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.entity.Dynamic;

import java.util.Calendar;
import java.util.List;

public class PersonalRecentPublishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements AdapterView.OnItemClickListener {
    /**
     * Starts true. Only setNoMore clears it and only setHasMore sets it again; the adapter never
     * reads it itself, and isHasMore exposes it to the caller.
     */
    private boolean hasMore = true;
    private Context context;
    private List<Dynamic> dataList;
    /**
     * The most recently created footer holder, null until RecyclerView first asks for a footer
     * row; the footer state methods change its views directly so the footer updates without a
     * rebind.
     */
    private FooterViewHolder footerHolder;
    /**
     * Footer text last chosen by the state methods; onBindViewHolder reapplies it when non-empty,
     * so a footer created or rebound later shows the current state.
     */
    private String footerStr;
    private PersonalRecentPublishAdapter.OnClickCallback callback;

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    static class ItemViewHolder extends RecyclerView.ViewHolder{
        public View root;
        public TextView desc;
        public TextView location;
        public View photoContainer;
        public GridView photoGridView;
        public TextView photoCount;
        public TextView day;
        public TextView month;
        public TextView year;
        /**
         * One listener per holder; its position is reset on every bind because holders are
         * recycled across rows.
         */
        public PositionOnClickListener onClickListener;

        public ItemViewHolder(View itemView, PositionOnClickListener onClickListener) {
            super(itemView);
            root = itemView.getRootView();
            desc = (TextView)itemView.findViewById(R.id.recent_publish_desc);
            location = (TextView)itemView.findViewById(R.id.recent_publish_location);
            photoContainer = itemView.findViewById(R.id.recent_publish_photo_container);
            photoGridView = (GridView)itemView.findViewById(R.id.recent_publish_photo_gridview);
            photoCount = (TextView)itemView.findViewById(R.id.recent_publish_photo_count);
            day = (TextView)itemView.findViewById(R.id.recent_publish_day);
            month = (TextView)itemView.findViewById(R.id.recent_publish_month);
            year = (TextView)itemView.findViewById(R.id.recent_publish_year);
            this.onClickListener = onClickListener;
            setListener();
        }

        public void setListener(){
            root.setOnClickListener(onClickListener);
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        View footerRoot;
        TextView footerText;
        View footerProgressbar;
        FooterOnClickListener footerOnClickListener;
        boolean loading;

        public FooterViewHolder(View itemView, FooterOnClickListener footerOnClickListener) {
            super(itemView);
            footerText = (TextView)itemView.findViewById(R.id.load_text);
            footerProgressbar = itemView.findViewById(R.id.progressbar);
            footerRoot = itemView;
            this.footerOnClickListener = footerOnClickListener;
            setListener();
        }

        public void setListener(){
            footerText.setOnClickListener(footerOnClickListener);
        }

        public boolean isLoading() {
            return loading;
        }

        public void setLoading(boolean loading) {
            this.loading = loading;
        }
    }

    public PersonalRecentPublishAdapter(Context context, List<Dynamic> dataList, OnClickCallback callback) {
        this.dataList = dataList;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is always the last position: with 3 dynamics getItemCount() is 4, so
        // positions 0-2 are items and 3 is the footer; with an empty list position 0 is the
        // footer.
        if(getItemCount() == position + 1){
            return TYPE_FOOTER;
        }else{
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case TYPE_ITEM:
                View subView = LayoutInflater.from(context).inflate(R.layout.listview_personal_recent_publish_item, viewGroup, false);
                // Each item holder gets its own PositionOnClickListener, whose position is filled
                // in by onBindViewHolder.
                holder = new ItemViewHolder(subView, new PositionOnClickListener());
                break;
            case TYPE_FOOTER:
                View footerView = LayoutInflater.from(context).inflate(R.layout.load_more_footer, viewGroup, false);
                FooterViewHolder fvh = new FooterViewHolder(footerView, new FooterOnClickListener());
                // Kept so setLoadingMore and the other footer methods can reach the footer that is
                // on screen.
                footerHolder = fvh;
                holder = fvh;
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof ItemViewHolder){
            // Item positions map straight to list indexes because the footer comes after every
            // item.
            Dynamic entity = dataList.get(position);
            ItemViewHolder holder = (ItemViewHolder) viewHolder;

            holder.desc.setText(entity.getContent());

            // Visibility is set on both branches because a recycled holder may still show the
            // previous row's state.
            if(TextUtils.isEmpty(entity.getLocation())){
                holder.location.setVisibility(View.GONE);
            }else{
                holder.location.setText(entity.getLocation());
                holder.location.setVisibility(View.VISIBLE);
            }

            if(entity.getPictures() == null || entity.getPictures().size() == 0){
                holder.photoContainer.setVisibility(View.GONE);
            }else{
                // A new ImageGridAdapter is built on every bind for this row's pictures, and this
                // adapter is the grid's item-click listener so photo taps reach
                // onPhotoItemClickCallback.
                ImageGridAdapter photosGridAdapter = new ImageGridAdapter(context, entity.getPictures());
                holder.photoGridView.setAdapter(photosGridAdapter);
                holder.photoGridView.setOnItemClickListener(this);
                holder.photoCount.setText(String.format(context.getResources().getString(R.string.photo_count), entity.getPictures().size()));
                holder.photoContainer.setVisibility(View.VISIBLE);
            }

            //日期、月份
            Calendar cal = Calendar.getInstance();
            // create_time is treated as seconds since the epoch; multiplying by the long literal
            // 1000L converts it to milliseconds in long arithmetic.
            cal.setTimeInMillis(entity.getCreate_time() * 1000L);
            holder.day.setText(String.format(context.getString(R.string.day), cal.get(Calendar.DAY_OF_MONTH)));
            // Calendar.MONTH is zero-based, so January gives 0 and is shown as 1.
            holder.month.setText(String.format(context.getString(R.string.month), cal.get(Calendar.MONTH) + 1));

            // Remembered so a later tap on the card looks up the dynamic at this index.
            holder.onClickListener.setPosition(position);
        }else if(viewHolder instanceof FooterViewHolder){
            FooterViewHolder holder = (FooterViewHolder) viewHolder;

            // A count of 1 means the list is empty and only the footer exists, so its text is
            // hidden.
            if(getItemCount() <= 1){
                holder.footerText.setVisibility(View.GONE);
            }else{
                holder.footerText.setVisibility(View.VISIBLE);
            }

            // While footerStr is null or empty the text already in the view stays.
            if(!TextUtils.isEmpty(footerStr)){
                holder.footerText.setText(footerStr);
            }
        }
    }

    /**
     * Shows the load-more text with the spinner and marks the footer as loading; if no footer
     * holder exists yet, only footerStr is stored and the next bind applies it.
     */
    public void setLoadingMore(){
        setFooterStr(context.getString(R.string.load_more_data));
        if(footerHolder != null){
            footerHolder.footerText.setText(footerStr);
            footerHolder.footerProgressbar.setVisibility(View.VISIBLE);
            footerHolder.setLoading(true);
        }
    }

    /**
     * Uses the same text as setLoadingMore but hides the spinner and clears the loading flag.
     */
    public void setLoadingMoreComplete(){
        setFooterStr(context.getString(R.string.load_more_data));
        if(footerHolder != null){
            footerHolder.footerText.setText(footerStr);
            footerHolder.footerProgressbar.setVisibility(View.GONE);
            footerHolder.setLoading(false);
        }
    }

    /**
     * Shows the caller's message and stops the spinner; hasMore is cleared even when no footer has
     * been created yet.
     */
    public void setNoMore(String footerStr) {
        setFooterStr(footerStr);
        if(footerHolder != null){
            footerHolder.footerText.setText(this.footerStr);
            footerHolder.footerProgressbar.setVisibility(View.GONE);
            footerHolder.setLoading(false);
        }
        hasMore = false;
    }

    /**
     * Returns the footer to its idle load-more state and marks that more data can be loaded again.
     */
    public void setHasMore(){
        setLoadingMoreComplete();
        hasMore = true;
    }

    /**
     * Counts only the dynamics, whereas getItemCount always adds the footer row.
     */
    public boolean isEmpty(){
        return dataList.isEmpty();
    }

    @Override
    public int getItemCount() {
        return dataList.size() + 1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Forwarded unchanged: parent tells which card's grid was tapped and position is the photo
        // index inside it.
        callback.onPhotoItemClickCallback(parent, view, position, id);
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

    class FooterOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Passes the loading flag so the callback can ignore taps while a load is running;
            // footerHolder is set because this listener only exists on a created footer.
            callback.onFooterClickCallback(footerHolder.isLoading(), v);
        }
    }

    public class PositionOnClickListener implements View.OnClickListener{
        private int position;
        public int getPosition() {
            return position;
        }
        public void setPosition(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            // Reads the list at click time, using the index stored by the most recent bind.
            Dynamic entity = dataList.get(position);
            callback.onItemClickCallback(entity, v);
        }
    }

    public interface OnClickCallback{
        void onFooterClickCallback(boolean isLoading, View v);
        void onItemClickCallback(Dynamic entity, View view);
        void onPhotoItemClickCallback(AdapterView<?> parent, View view, int position, long l_id);
    }
}
