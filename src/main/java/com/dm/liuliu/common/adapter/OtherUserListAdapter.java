/*
 * Binds a list of UserBase records to list rows, each showing an avatar, nickname, role badge, age
 * and gender pill, location, a follow tag and a nested grid of hobbies. getView inflates a row
 * only when no recycled view is given. It stores a ViewHolder as the view's plain tag, and a
 * PositionOnClickListener and a HobbyGridAdapter under keyed tags, so a reused row gets the same
 * three objects back. Each bind resets every part of the row from the entity, then points the
 * row's listener at the current position. Taps on the avatar or the follow tag reach
 * OnClickCallback with the UserBase at that position.
 */
package com.dm.liuliu.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.entity.UserBase;
import com.mitalia.commonutils.utils.DateHelper;

import java.util.List;

public class OtherUserListAdapter extends BaseAdapter implements ListAdapter {
    private Context context;
    private List<UserBase> dataList;

    private LayoutInflater inflater;
    /**
     * Receives every avatar and follow-tag tap, through PositionOnClickListener.onClick.
     */
    private OnClickCallback callback;

    public OtherUserListAdapter(Context context, List<UserBase> dataList, OnClickCallback callback) {
        this.dataList = dataList;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.callback = callback;
    }

    /**
     * Returns the field itself, the same list the adapter reads from.
     */
    public List<UserBase> getDataList() {
        return this.dataList;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows instead of failing here.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the slot and not the user when the list
        // changes.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Both overrides defer to BaseAdapter, which reports a single view type, so every recycled
        // convertView has the listview_otheruser_item layout and the tag casts below hold.
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        final UserBase entity = dataList.get(position);
        ViewHolder holder;
        final PositionOnClickListener listener;
        final HobbyGridAdapter hobbyGridAdapter;
        // A null convertView means a fresh row must be inflated and wired; otherwise the recycled
        // row's holder and helpers are read back from its tags.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_otheruser_item, null);

            holder.root = convertView.findViewById(R.id.otheruser_item_root);
            holder.icon = (ImageView) convertView.findViewById(R.id.otheruser_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.otheruser_item_name);
            holder.sex = (ImageView) convertView.findViewById(R.id.otheruser_item_sex);
            holder.iconTag = (ImageView) convertView.findViewById(R.id.otheruser_item_image_tag);
            holder.location = (TextView) convertView.findViewById(R.id.otheruser_item_location);
            holder.tagAttention = (TextView) convertView.findViewById(R.id.otheruser_item_tag_attention);
            holder.tagHasAttention = (TextView) convertView.findViewById(R.id.otheruser_item_tag_hasattention);
            holder.tagLayout = convertView.findViewById(R.id.otheruser_item_tag_container);
            holder.hobbyGridView = (GridView) convertView.findViewById(R.id.otheruser_item_hobby_gridview);
            holder.sexAgeLayout = convertView.findViewById(R.id.otheruser_sex_age_layout);
            holder.age = (TextView) convertView.findViewById(R.id.otheruser_item_age);

            // One listener and one hobby adapter are created per row view and reused for whatever
            // position that view shows later; the hobby list given here is replaced on every bind
            // below.
            listener = new PositionOnClickListener();
            hobbyGridAdapter = new HobbyGridAdapter(context, dataList.get(position).getRecordInfo());

            holder.tagLayout.setOnClickListener(listener);
            holder.icon.setOnClickListener(listener);

            convertView.setTag(holder);
            // The keyed tags use ids of views in this layout as keys, because View.setTag(int,
            // Object) requires resource ids as keys.
            convertView.setTag(holder.root.getId(), listener);
            convertView.setTag(holder.hobbyGridView.getId(), hobbyGridAdapter);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // The same view-id keys return the objects stored when this view was first inflated.
            listener = (PositionOnClickListener) convertView.getTag(holder.root.getId());
            hobbyGridAdapter = (HobbyGridAdapter) convertView.getTag(holder.hobbyGridView.getId());
        }

        // Role "2" shows the coach badge and "10" the referee badge; any other or empty role hides
        // it. Every branch sets visibility, so a recycled row never keeps an earlier badge.
        if (!TextUtils.isEmpty(entity.getRoleid())) {
            switch (entity.getRoleid()) {
                case "2":   //教练
                    holder.iconTag.setImageResource(R.drawable.coach_l);
                    holder.iconTag.setVisibility(View.VISIBLE);
                    break;
                case "10":  //裁判
                    holder.iconTag.setImageResource(R.drawable.referee_l);
                    holder.iconTag.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.iconTag.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.iconTag.setVisibility(View.GONE);
        }

        holder.name.setText(entity.getNickname());
        ImageHelper.with(context).showImage(entity.getAvatar(), holder.icon);

        //兴趣爱好
        if (entity.getRecordInfo() != null && entity.getRecordInfo().size() > 0) {
            // This runs only for a non-empty hobby list. With null or empty hobbies, the grid's
            // adapter is removed so a reused row shows no earlier hobbies.
            hobbyGridAdapter.setDataList(entity.getRecordInfo());
            holder.hobbyGridView.setAdapter(hobbyGridAdapter);
        } else {
            holder.hobbyGridView.setAdapter(null);
        }

        //年龄
        int age = DateHelper.getAgeByBirthday(entity.getBirthday());
        // Computed ages above 150 are shown as "18": an age of 200 shows "18", while 30 shows
        // "30".
        if (age > 150) {
            holder.age.setText("18");
        } else {
            holder.age.setText(age + "");
        }

        //性别
        if (!TextUtils.isEmpty(entity.getGender())) {
            holder.sexAgeLayout.setVisibility(View.VISIBLE);
            switch (entity.getGender()) {
                case "1":
                    holder.sex.setImageResource(R.drawable.man);
                    holder.sexAgeLayout.setBackgroundResource(R.drawable.bg_corners_max_solid_blue);
                    holder.sex.setVisibility(View.VISIBLE);
                    break;
                case "0":
                    holder.sex.setImageResource(R.drawable.woman);
                    holder.sexAgeLayout.setBackgroundResource(R.drawable.bg_corners_max_solid_pink);
                    holder.sex.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.sex.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.sexAgeLayout.setVisibility(View.GONE);
        }

        // Whitespace-only locations count as empty, so "  " hides the field.
        if (entity.getLocation() != null && !TextUtils.isEmpty(entity.getLocation().trim())) {
            holder.location.setText(entity.getLocation());
            holder.location.setVisibility(View.VISIBLE);
        } else {
            holder.location.setText("");
            holder.location.setVisibility(View.GONE);
        }

        // Following "1" shows the followed label and disables the tag container, so tapping it no
        // longer reaches the callback. Any other value, null included, shows the follow label and
        // enables it again.
        if ("1".equals(entity.getFollowing())) {
            holder.tagHasAttention.setVisibility(View.VISIBLE);
            holder.tagAttention.setVisibility(View.GONE);
            holder.tagLayout.setEnabled(false);
            holder.tagLayout.setVisibility(View.VISIBLE);
        } else {
            holder.tagHasAttention.setVisibility(View.GONE);
            holder.tagAttention.setVisibility(View.VISIBLE);
            holder.tagLayout.setEnabled(true);
            holder.tagLayout.setVisibility(View.VISIBLE);
        }

        // This runs after the row is filled, so the listener shared by this row's avatar and tag
        // reports the row now bound. Without it, a recycled row would report the position it
        // showed earlier.
        listener.setPosition(position);
        return convertView;
    }

    /**
     * ListView中使用的ViewHolder
     */
    public class ViewHolder {
        public View root;
        public ImageView icon;
        public ImageView iconTag;
        public TextView name;
        public ImageView sex;
        public TextView location;
        public GridView hobbyGridView;
        public TextView tagAttention;
        public TextView tagHasAttention;
        /**
         * Clickable container for the two follow labels; it is enabled or disabled per row above.
         */
        public View tagLayout;
        public View sexAgeLayout;
        public TextView age;
    }

    /**
     * 点击 Listener class
     */
    class PositionOnClickListener implements View.OnClickListener {
        /**
         * Position of the row this listener's view was last bound to.
         */
        int position;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // The entity is looked up at tap time, so it reflects the list as it is then, not as
            // it was at bind time.
            UserBase entity = dataList.get(position);
            callback.onClick(entity, v);
        }
    }

    /**
     * ListView中点击或者是某些事件的回调
     */
    public interface OnClickCallback {
        void onClick(UserBase entity, View view);
    }
}
