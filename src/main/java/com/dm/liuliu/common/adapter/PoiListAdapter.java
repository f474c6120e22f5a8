/*
 * Lists AMap search POIs in a RecyclerView, with a header row at position 0, the POIs after it and
 * a load-more footer in the last position. The selected place is held as a CustomPoiItem: each row
 * compares it by POI id to show its tag view, and the header shows its own tag when nothing is
 * selected. Header, item and footer taps are forwarded to the OnClickCallback. The host sets the
 * footer text, spinner and loading flag through setLoadingMore, setLoadingMoreComplete and
 * setNoMore.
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

import com.amap.api.services.core.PoiItem;
import com.dm.liuliu.R;
import com.dm.liuliu.entity.CustomPoiItem;

import java.util.List;

public class PoiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts true; only setNoMore clears it, and the adapter exposes it through isHasMore without
     * reading it.
     */
    private boolean hasMore = true;
    private Context context;
    private List<PoiItem> dataList;
    /**
     * The most recently created footer holder, null until a footer row is first created; the
     * footer methods act on it directly.
     */
    private FooterViewHolder footerHolder;
    private PoiListAdapter.OnClickCallback callback;
    private HeaderViewHolder headerHolder;
    /**
     * Null means no place is selected. Setting it does not redraw anything, so the caller must
     * notify the adapter before the tags change.
     */
    private CustomPoiItem selectedItem;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    static class ItemViewHolder extends RecyclerView.ViewHolder{
        public View root;
        public ImageView itemTag;
        public TextView itemPoiname;
        public TextView itemAddress;
        public PositionOnClickListener onClickListener;

        public ItemViewHolder(View itemView, PositionOnClickListener onClickListener) {
            super(itemView);
            root = itemView.getRootView();
            itemTag = (ImageView)itemView.findViewById(R.id.item_tag);
            itemPoiname = (TextView)itemView.findViewById(R.id.item_poiname);
            itemAddress = (TextView)itemView.findViewById(R.id.item_address);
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

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        View headerRoot;
        TextView headerText;
        View headerTag;
        HeaderOnClickListener headerOnClickListener;

        public HeaderViewHolder(View itemView, HeaderOnClickListener headerOnClickListener) {
            super(itemView);
            headerText = (TextView)itemView.findViewById(R.id.item_text);
            headerTag = itemView.findViewById(R.id.item_tag);
            headerRoot = itemView;
            this.headerOnClickListener = headerOnClickListener;
            setListener();
        }

        public void setListener(){
            headerRoot.setOnClickListener(headerOnClickListener);
        }
    }

    public PoiListAdapter(Context context, List<PoiItem> dataList, OnClickCallback callback) {
        this.dataList = dataList;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is checked first. With 3 POIs the count is 5: position 0 is the header, 1-3
        // are POIs at list indexes 0-2 and 4 is the footer. With an empty list, 0 is the header
        // and 1 the footer.
        if(getItemCount() == position + 1){
            return TYPE_FOOTER;
        }else if(position == 0){
            return TYPE_HEADER;
        }else{
            return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case TYPE_HEADER:
                View headerView = LayoutInflater.from(context).inflate(R.layout.listview_dynamic_publish_address_header, viewGroup, false);
                HeaderViewHolder hvh = new HeaderViewHolder(headerView, new HeaderOnClickListener());
                headerHolder = hvh;
                holder = hvh;
                break;
            case TYPE_ITEM:
                View subView = LayoutInflater.from(context).inflate(R.layout.listview_dynamic_publish_address_item, viewGroup, false);
                holder = new ItemViewHolder(subView, new PositionOnClickListener());
                break;
            case TYPE_FOOTER:
                View footerView = LayoutInflater.from(context).inflate(R.layout.load_more_footer, viewGroup, false);
                FooterViewHolder fvh = new FooterViewHolder(footerView, new FooterOnClickListener());
                footerHolder = fvh;
                holder = fvh;
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder instanceof ItemViewHolder){
            // Minus one skips the header row.
            PoiItem entity = dataList.get(position - 1);
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            // An empty title clears the view's current text.
            if(!TextUtils.isEmpty(entity.getTitle())){
                holder.itemPoiname.setText(entity.getTitle());
            } else{
                holder.itemPoiname.setText("");
            }

            // The address line is hidden when the snippet is empty, so the row shows only the
            // name.
            if(!TextUtils.isEmpty(entity.getSnippet())){
                holder.itemAddress.setText(entity.getSnippet());
                holder.itemAddress.setVisibility(View.VISIBLE);
            } else{
                holder.itemAddress.setVisibility(View.GONE);
            }

            // Matched by POI id, so a different object for the same place still shows the tag;
            // this needs the selected item's id to be non-null.
            if(selectedItem != null && selectedItem.getPoiId().equals(entity.getPoiId())){
                holder.itemTag.setVisibility(View.VISIBLE);
            }else{
                holder.itemTag.setVisibility(View.GONE);
            }

            // Stores the list index rather than the adapter position, so onClick can index
            // dataList directly.
            holder.onClickListener.setPosition(position - 1);
        }else if(viewHolder instanceof FooterViewHolder){
            FooterViewHolder holder = (FooterViewHolder) viewHolder;

            if(getItemCount() <= 1){
                holder.footerText.setVisibility(View.GONE);
            }else{
                holder.footerText.setVisibility(View.VISIBLE);
            }
        }else if(viewHolder instanceof HeaderViewHolder){
            HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
            // The header tag marks the "nothing selected" state, so at most one of header and
            // items should show a tag.
            if(selectedItem == null){
                holder.headerTag.setVisibility(View.VISIBLE);
            }else{
                holder.headerTag.setVisibility(View.GONE);
            }
        }
    }

    /**
     * These footer methods store no text, so they have an effect only once a footer holder exists;
     * a footer created later shows its layout's text.
     */
    public void setLoadingMore(){
        if(footerHolder != null){
            footerHolder.footerText.setText(R.string.loading_data);
            footerHolder.footerProgressbar.setVisibility(View.VISIBLE);
            footerHolder.setLoading(true);
        }
    }

    public void setLoadingMoreComplete(){
        if(footerHolder != null){
            footerHolder.footerText.setText(R.string.load_more_data);
            footerHolder.footerProgressbar.setVisibility(View.GONE);
            footerHolder.setLoading(false);
        }
    }

    /**
     * hasMore is cleared even when no footer has been created yet.
     */
    public void setNoMore() {
        if(footerHolder != null){
            footerHolder.footerText.setText(R.string.no_more_data_footer);
            footerHolder.footerProgressbar.setVisibility(View.GONE);
            footerHolder.setLoading(false);
        }
        hasMore = false;
    }

    public boolean isEmpty(){
        return false;
    }

    @Override
    public int getItemCount() {
        // The header and footer always add two rows to the POI count.
        return dataList.size() + 2;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public CustomPoiItem getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(CustomPoiItem selectedItem) {
        this.selectedItem = selectedItem;
    }

    class HeaderOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            callback.onHeaderClickCallback(v);
        }
    }

    class FooterOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Passes the loading flag so the callback can ignore taps during a load.
            callback.onFooterClickCallback(footerHolder.isLoading(), v);
        }
    }

    class PositionOnClickListener implements View.OnClickListener{
        int position;
        public int getPosition() {
            return position;
        }
        public void setPosition(int position) {
            this.position = position;
        }
        @Override
        public void onClick(View v) {
            // position was already offset by the header in onBindViewHolder.
            PoiItem entity = dataList.get(position);
            callback.onItemClickCallback(entity, v);
        }
    }

    public interface OnClickCallback{
        void onHeaderClickCallback(View v);
        void onFooterClickCallback(boolean isLoading, View v);
        void onItemClickCallback(PoiItem item, View view);
    }
}
