/*
 * Renders a ListView of comments: the author avatar with a role badge, the nickname, the text with
 * a reply line in front when one is set, and the formatted creation time. Each inflated row gets
 * one PositionOnClickListener, attached to the row and the avatar, kept as a keyed tag and pointed
 * at the current position on every getView. Clicks pass the comment and the clicked view to
 * OnClickCallBack. getPhotoUrlArray lists the avatar URLs in list order.
 */
package com.dm.liuliu.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.entity.Comment;
import com.mitalia.commonutils.utils.DateHelper;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

    private Context context;
    private List<Comment> dataList;
    private LayoutInflater inflater;

    private OnClickCallBack onClickCallBack;

    public CommentListAdapter(@NonNull Context context, @NonNull List<Comment> dataList,OnClickCallBack onClickCallBack) {
        this.context=context;
        this.dataList=dataList;
        this.inflater = LayoutInflater.from(this.context);
        this.onClickCallBack = onClickCallBack;
    }

    public List<Comment> getDataList() {
        return dataList;
    }

    public void setDataList(List<Comment> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList==null?0:dataList.size();
    }

    /**
     * Index i holds comment i's avatar, so a list position maps straight to its URL in the array.
     */
    public String[] getPhotoUrlArray(){
        String[] urls = new String[dataList.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = dataList.get(i).getAvatar();
        }
        return urls;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public static class ViewHolder{
        public View root;
        public ImageView icon;
        public ImageView iconTag;
        public TextView desc;
        public TextView name;
        public TextView time;
    }
    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Read before the inflate branch; the same position is bound into the listener further
        // down.
        Comment entity = dataList.get(position);
        PositionOnClickListener listener;
        if(convertView == null){
            holder=new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_dynamic_detail_comment_item,null);
            // The freshly inflated view has no parent yet, so getRootView returns the view itself.
            holder.root = convertView.getRootView();
            holder.icon = (ImageView) convertView.findViewById(R.id.comment_item_author_image);
            holder.time = (TextView) convertView.findViewById(R.id.comment_item_time);
            holder.name = (TextView) convertView.findViewById(R.id.comment_item_author_name);
            holder.desc = (TextView) convertView.findViewById(R.id.comment_item_desc);
            holder.iconTag = (ImageView) convertView.findViewById(R.id.comment_item_author_image_tag);
            listener = new PositionOnClickListener();
            holder.root.setOnClickListener(listener);
            holder.icon.setOnClickListener(listener);
            // Keyed by the root's id so the recycled branch can fetch the listener along with the
            // holder.
            convertView.setTag(holder.root.getId(),listener);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
            listener = (PositionOnClickListener) convertView.getTag(holder.root.getId());
        }
        ImageHelper.with(context).showImage(entity.getAvatar(), holder.icon);

        // Role ids are compared as strings: "2" shows the coach_l badge and "10" the referee_l
        // badge. The default hides the badge, which a recycled row may still show from an earlier
        // comment.
        switch (entity.getRoleid()){
            case "2":
                holder.iconTag.setImageResource(R.drawable.coach_l);
                holder.iconTag.setVisibility(View.VISIBLE);
                break;
            case "10":
                holder.iconTag.setImageResource(R.drawable.referee_l);
                holder.iconTag.setVisibility(View.VISIBLE);
                break;
            default:
                holder.iconTag.setVisibility(View.GONE);
                break;
        }

        listener.setPosition(position);
        holder.name.setText(entity.getNickname());
        // With an empty or null reply name the content stands alone. Otherwise the
        // comment_reply_to string, formatted with that name, goes in front of the content.
        if (TextUtils.isEmpty(entity.getReply_username())){
            holder.desc.setText(entity.getContent());
        }
        else
        holder.desc.setText(context.getString(R.string.comment_reply_to,entity.getReply_username())+entity.getContent());
        // create_time is in seconds and is scaled to milliseconds before formatting.
        holder.time.setText(DateHelper.getTimeFormatText(entity.getCreate_time()*1000L));
        return convertView;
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
            // Looks the comment up at click time, so the callback gets the one the row shows now.
            Comment entity = dataList.get(position);
            onClickCallBack.onClick(entity, v);
        }
    }

    public interface OnClickCallBack {
        void onClick(Comment entity,View v);
    }
}
