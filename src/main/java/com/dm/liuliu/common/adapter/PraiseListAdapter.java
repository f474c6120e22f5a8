/*
 * Binds a list of Praise entries into rows that show an avatar, an optional role badge, a nickname
 * and a formatted time. Views are found once per inflated row and kept in a ViewHolder tag. Every
 * bind then sets all four views, including the badge's visibility, so nothing from a row's
 * previous position stays on screen. The time text comes from DateHelper.getTimeFormatText, given
 * the entry's create_time converted to milliseconds.
 */
package com.dm.liuliu.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.entity.Praise;
import com.mitalia.commonutils.utils.DateHelper;

import java.util.List;

/**
 * Everyone who praised a post: avatar with role badge, nickname and praise time.
 */
public class PraiseListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<Praise> dataList;

    public PraiseListAdapter(Context context, List<Praise> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when entries are inserted or
        // removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Praise entity = dataList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent ignores the root's layout params; the lint warning for
            // this is suppressed above.
            convertView = inflater.inflate(R.layout.listview_praise_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.praise_item_image);
            holder.avatarTag = (ImageView) convertView.findViewById(R.id.praise_item_image_tag);
            holder.name = (TextView) convertView.findViewById(R.id.praise_item_name);
            holder.time = (TextView) convertView.findViewById(R.id.praise_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The avatar is loaded on every bind, so the recycled row's old avatar is replaced.
        ImageHelper.with(context).showImage(entity.getAvatar(), holder.avatar);
        // "2" coach, "10" referee; any other role hides the badge of a recycled row.
        if ("2".equals(entity.getRoleid())) {
            holder.avatarTag.setImageResource(R.drawable.coach_l);
            holder.avatarTag.setVisibility(View.VISIBLE);
        } else if ("10".equals(entity.getRoleid())) {
            holder.avatarTag.setImageResource(R.drawable.referee_l);
            holder.avatarTag.setVisibility(View.VISIBLE);
        } else {
            holder.avatarTag.setVisibility(View.GONE);
        }
        holder.name.setText(entity.getNickname());
        // create_time is in seconds
        holder.time.setText(DateHelper.getTimeFormatText(entity.getCreate_time() * 1000L));
        return convertView;
    }

    /**
     * Holds the four views found when a row is first inflated, so binding does not call
     * findViewById again.
     */
    public static class ViewHolder {
        public ImageView avatar;
        public ImageView avatarTag;
        public TextView name;
        public TextView time;
    }
}
