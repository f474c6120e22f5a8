/*
 * Feeds a RecyclerView with club activity entries followed by one load-more footer. getItemCount
 * is the list size plus one, and getItemViewType makes the last position the footer. Item rows
 * show a cover, title, address, time span, sign-up count and an overdue or full tag. Item and
 * footer taps both go to one OnClickCallback. The footer holder is kept in a field so
 * setLoadingMore and setLoadingMoreComplete can switch its text, progress bar and loading flag;
 * that flag is passed along on footer clicks.
 */
package com.dm.liuliu.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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

public class ClubRecentPublishAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private static final int TYPE_ITEM = 0x1;
    private static final int TYPE_FOOTER = 0x2;

    private List<DiscoveryBase> dataList;
    private Context context;
    /**
     * Most recently created footer holder. It is null until the footer is first created, and until
     * then the loading setters do nothing.
     */
    private FooterViewHolder footerHolder;
    private OnClickCallback callback;

    public ClubRecentPublishAdapter(Context context, List<DiscoveryBase> dataList,OnClickCallback callback) {
        this.dataList = dataList;
        this.context = context;
        this.callback=callback;
    }


    @Override
    public int getItemViewType(int position) {
        // Example: 3 entries give a count of 4, so positions 0 to 2 are items and 3 is the footer;
        // an empty list makes position 0 the footer.
        return (getItemCount() == position + 1) ? TYPE_FOOTER : TYPE_ITEM;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null only for a view type other than the two constants, which getItemViewType
        // never returns.
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case TYPE_ITEM:
                View v=LayoutInflater.from(context).inflate(R.layout.listview_personal_recent_attend_item,viewGroup,false);
                // Each item holder owns its own listener, and onBindViewHolder points it at the
                // bound position.
                holder=new ItemViewHolder(v,new PositionOnClickListener());
                break;
            case TYPE_FOOTER:
                v=LayoutInflater.from(context).inflate(R.layout.load_more_footer,viewGroup,false);
                // The new footer holder is both returned and stored, for the loading setters and
                // for footer clicks.
                holder=footerHolder=new FooterViewHolder(v,new FooterOnClickListener());
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ItemViewHolder) {
            DiscoveryBase entity = dataList.get(i);
            ItemViewHolder holder= (ItemViewHolder) viewHolder;
            holder.title.setText(entity.getName());
            // Only the first picture is used as the cover. With no pictures the cover is cleared.
            if (entity.getPics()!=null && entity.getPics().size()>0){//图片
                ImageHelper.with(context).showImage(entity.getPics().get(0), holder.cover);
            }
            else {
                holder.cover.setImageDrawable(null);
            }
            holder.location.setText(entity.getAddress());
            // Times are in seconds, and the 1000L factor converts them to milliseconds in long
            // arithmetic. The overdue check comes first, so an ended entry shows only the overdue
            // tag even when it is full.
            if (entity.getEnd_time()*1000L<System.currentTimeMillis()){
                holder.tagOverdue.setVisibility(View.VISIBLE);
                holder.tagFull.setVisibility(View.GONE);
                holder.tagLayout.setVisibility(View.VISIBLE);
            }
            else if (entity.getSignup()>=entity.getSignup_limit()){
                holder.tagFull.setVisibility(View.VISIBLE);
                holder.tagOverdue.setVisibility(View.GONE);
                holder.tagLayout.setVisibility(View.VISIBLE);
            }
            else{
                // When no tag applies, all three tags and their container are hidden, which resets
                // a recycled row.
                holder.tagFull.setVisibility(View.GONE);
                holder.tagHot.setVisibility(View.GONE);
                holder.tagOverdue.setVisibility(View.GONE);
                holder.tagLayout.setVisibility(View.GONE);
            }
            holder.time.setText(DateHelper.formatDateSegment(new Date(entity.getBegin_time()*1000L),new Date(entity.getEnd_time()*1000L)));
            // Shown as sign-ups over the limit, for example "12/20".
            holder.attend.setText(entity.getSignup()+"/"+entity.getSignup_limit());

            holder.onClickListener.setPosition(i);
        }
        else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder holder = (FooterViewHolder) viewHolder;
            // A count of 1 or less means there are no entries, so the footer text is hidden.
            if (getItemCount()<=1){
                holder.footerText.setVisibility(View.GONE);
            }
            else {
                holder.footerText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches the stored footer to its loading state, and setLoadingMoreComplete switches it
     * back. Neither has any effect before the footer exists.
     */
    public void setLoadingMore(){
        if (footerHolder!=null){
            footerHolder.footerText.setText(R.string.loading_data);
            footerHolder.footerProgressbar.setVisibility(View.VISIBLE);
            footerHolder.setLoading(true);
        }
    }
    public void setLoadingMoreComplete(){
        if (footerHolder!=null){
            footerHolder.footerText.setText(R.string.load_more_data);
            footerHolder.footerProgressbar.setVisibility(View.GONE);
            footerHolder.setLoading(false);
        }
    }

    public boolean isEmpty()
    {
        return dataList.isEmpty();
    }

    @Override
    public int getItemCount() {
        return dataList.size()+1;
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        TextView footerText;
        View footerProgressbar;
        View footerRoot;
        boolean loading;
        FooterOnClickListener footerOnClickListener;

        public FooterViewHolder(View itemView,FooterOnClickListener footerOnClickListener) {
            super(itemView);
            footerText= (TextView) itemView.findViewById(R.id.load_text);
            footerProgressbar=itemView.findViewById(R.id.progressbar);
            footerRoot = itemView;
            this.footerOnClickListener=footerOnClickListener;
            setListener();
        }
        /**
         * Only the text view listens for clicks, not the whole footer root.
         */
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

    class FooterOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Passes the stored footer's loading flag so the receiver can tell whether a load is
            // already running.
            callback.onFooterClickCallback(footerHolder.isLoading(),v);
        }
    }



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

        public ItemViewHolder(View itemView,PositionOnClickListener onClickListener) {
            super(itemView);
            root = itemView.findViewById(R.id.self_recent_item_root);
            cover = (ImageView) itemView.findViewById(R.id.self_recent_item_image);
            title = (TextView) itemView.findViewById(R.id.self_recent_item_title);
            location = (TextView) itemView.findViewById(R.id.self_recent_item_location);
            tagOverdue = (TextView) itemView.findViewById(R.id.self_recent_item_tag_overdue);
            tagFull = (TextView) itemView.findViewById(R.id.self_recent_item_tag_full);
            tagHot = (TextView) itemView.findViewById(R.id.self_recent_item_tag_hot);
            tagLayout = itemView.findViewById(R.id.self_recent_item_tag_container);
            attend = (TextView) itemView.findViewById(R.id.self_recent_item_attend);
            time = (TextView) itemView.findViewById(R.id.self_recent_item_time);
            this.onClickListener=onClickListener;
            setListener();
        }

        public void setListener(){
            // Only the root view is clickable for an item.
            root.setOnClickListener(onClickListener);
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
            // The entry is looked up at click time from the position set during the last bind.
            DiscoveryBase entity = dataList.get(position);
            callback.onItemClickCallback(entity,v);
        }
    }

    public interface OnClickCallback{
        void onItemClickCallback(DiscoveryBase entity,View v);
        void onFooterClickCallback(boolean isLoading,View v);
    }

    public interface OnFooterClickCallBack{
        void onClick(View v,boolean isLoading);
    }
}
