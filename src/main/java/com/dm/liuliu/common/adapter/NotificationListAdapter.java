/*
 * Binds Notification entries into rows showing the avatar, role badge, name, time, and a body
 * chosen by type. The body is text content, a follow marker, a praise marker, or a "reply to you"
 * prefix followed by the content. Each row is inflated once and cached in a ViewHolder. Every
 * branch sets all the views it controls, so a recycled row carries no avatar, badge or body from
 * the notification it showed before.
 */
package com.dm.liuliu.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.entity.Notification;
import com.mitalia.commonutils.utils.DateHelper;

import java.util.List;

public class NotificationListAdapter extends BaseAdapter implements ListAdapter {

    /**
     * Held by reference, not copied. A null list counts as empty in getCount, but getItem and
     * getView index it directly.
     */
    private List<Notification> dataList;
    private Context context;
    private LayoutInflater inflater;

    public NotificationListAdapter(Context context, List<Notification> dataList) {
        this.dataList = dataList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public List<Notification> getDataList() {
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
        // The position is used as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Notification entity = dataList.get(position);
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_notification_item, null);
            // Unlike the other list adapters, root is looked up by id inside the row rather than
            // taken from getRootView.
            holder.root = convertView.findViewById(R.id.notification_item_root);
            holder.avatar = (ImageView) convertView.findViewById(R.id.notification_item_image);
            holder.avatarTag = (ImageView) convertView.findViewById(R.id.notification_item_image_tag);
            holder.name = (TextView) convertView.findViewById(R.id.notification_item_name);
            holder.content = (TextView) convertView.findViewById(R.id.notification_item_content);
            holder.time = (TextView) convertView.findViewById(R.id.notification_item_time);
            holder.praise = convertView.findViewById(R.id.notification_item_praise);
            holder.follow = convertView.findViewById(R.id.notification_item_follow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The avatar is loaded only when headimg is non-empty. Otherwise the image is cleared so a
        // recycled row does not keep the image it showed before.
        if(!TextUtils.isEmpty(entity.getHeadimg())) {
            ImageHelper.with(context).showImage(entity.getHeadimg(), holder.avatar);
        } else {
            holder.avatar.setImageDrawable(null);
        }

        // The emptiness check comes first because a switch on a null roleid would throw. An empty
        // or unknown role hides the badge.
        if(!TextUtils.isEmpty(entity.getRoleid())) {
            switch (entity.getRoleid()) {
                case "10"://裁判
                    holder.avatarTag.setImageResource(R.drawable.referee_l);
                    holder.avatarTag.setVisibility(View.VISIBLE);
                    break;
                case "2"://教练
                    holder.avatarTag.setImageResource(R.drawable.coach_l);
                    holder.avatarTag.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.avatarTag.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.avatarTag.setVisibility(View.GONE);
        }

        // The nickname is passed straight to TextView, which shows null as empty text rather than
        // the word "null".
        holder.name.setText(entity.getNickname());

        // The type decides which of the three body views is visible, and each branch sets all
        // three. "1" shows the content, "3" the follow marker, "2" the praise marker, "5" a reply
        // line, and anything else, null included, hides all three.
        if("1".equals(entity.getType())) {
            holder.content.setText(entity.getContent());
            holder.content.setVisibility(View.VISIBLE);
            holder.follow.setVisibility(View.GONE);
            holder.praise.setVisibility(View.GONE);
        } else if("3".equals(entity.getType())) {
            holder.content.setVisibility(View.GONE);
            holder.follow.setVisibility(View.VISIBLE);
            holder.praise.setVisibility(View.GONE);
        } else if("2".equals(entity.getType())) {
            holder.content.setVisibility(View.GONE);
            holder.follow.setVisibility(View.GONE);
            holder.praise.setVisibility(View.VISIBLE);
        } else if("5".equals(entity.getType())) {
            // The reply text is the comment_reply_to format filled with the "you" string, with the
            // notification content appended directly after it.
            holder.content.setText(context.getString(R.string.comment_reply_to, context.getString(R.string.you)) + entity.getContent());
            holder.content.setVisibility(View.VISIBLE);
            holder.follow.setVisibility(View.GONE);
            holder.praise.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.GONE);
            holder.follow.setVisibility(View.GONE);
            holder.praise.setVisibility(View.GONE);
        }

        // create_time is in seconds. The 1000L converts it to milliseconds in long arithmetic
        // before it is formatted as relative time text.
        holder.time.setText(DateHelper.getTimeFormatText(entity.getCreate_time() * 1000L));

        return convertView;
    }

    public class ViewHolder {
        public View root;
        public View follow;
        public View praise;
        public ImageView avatar;
        public ImageView avatarTag;
        public TextView name;
        public TextView time;
        public TextView content;
    }
}
