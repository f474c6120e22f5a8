/*
 * Binds a list of UserBase entries into grid cells that show an avatar, a role badge and a
 * nickname. It uses the same role codes and badge drawables as PraiseListAdapter. getDataList
 * returns the very list the grid reads, so changes made through it appear once the adapter is
 * notified. Each bind sets the avatar, the badge image or GONE state, and the name, so recycled
 * cells carry nothing over.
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
import com.dm.liuliu.entity.UserBase;

import java.util.List;

/**
 * A club's coaches and referees: avatar with role badge and nickname.
 */
public class RoleGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<UserBase> dataList;

    public RoleGridAdapter(Context context, List<UserBase> dataList) {
        this.context = context;
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    public List<UserBase> getDataList() {
        // Returns the live list, not a copy; a null list passed to the constructor comes back as
        // null.
        return dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid draws no cells.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when entries change.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserBase entity = dataList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent ignores the root's layout params; the lint warning for
            // this is suppressed above.
            convertView = inflater.inflate(R.layout.gridview_role_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.role_item_image);
            holder.avatarTag = (ImageView) convertView.findViewById(R.id.role_item_image_tag);
            holder.name = (TextView) convertView.findViewById(R.id.role_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The avatar is loaded on every bind, so a recycled cell's old avatar is replaced.
        ImageHelper.with(context).showImage(entity.getAvatar(), holder.avatar);
        // "2" coach, "10" referee; any other role hides the badge of a recycled cell.
        if ("2".equals(entity.getRoleid())) {
            holder.avatarTag.setImageResource(R.drawable.coach_l);
            holder.avatarTag.setVisibility(View.VISIBLE);
        } else if ("10".equals(entity.getRoleid())) {
            holder.avatarTag.setImageResource(R.drawable.referee_l);
            holder.avatarTag.setVisibility(View.VISIBLE);
        } else {
            holder.avatarTag.setVisibility(View.GONE);
        }
        // The name is set on every bind; a null nickname shows as empty text.
        holder.name.setText(entity.getNickname());
        return convertView;
    }

    public static class ViewHolder {
        public ImageView avatar;
        public ImageView avatarTag;
        public TextView name;
    }
}
