/*
 * Fills a ListView of clubs with the name, the avatar or the name's first character, location,
 * remark and follow state, and forwards clicks to an OnClickCallBack. Each inflated row gets one
 * PositionOnClickListener, shared by the row root and the follow-tag container. It is kept as a
 * keyed tag beside the ViewHolder, and getView resets its position on every bind, so a click
 * reports the club the row shows now.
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
import com.dm.liuliu.entity.Club;

import java.util.List;

public class ClubListAdapter extends BaseAdapter implements ListAdapter {

    /**
     * Held by reference, so later changes made by the caller show after notifyDataSetChanged.
     */
    private List<Club> dataList;
    private Context context;
    private LayoutInflater inflater;
    private OnClickCallBack onClickCallBack;

    public ClubListAdapter(Context context, List<Club> dataList,OnClickCallBack onClickCallBack) {
        this.dataList = dataList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.onClickCallBack=onClickCallBack;
    }

    public List<Club> getDataList() {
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
        return position;
    }
    /**
     * Both overrides keep BaseAdapter's single view type, so any recycled row can be rebound to
     * any club.
     */
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class ViewHolder {
        public View root;
        public ImageView icon;
        public TextView name;
        public ImageView iconTag;
        public TextView iconText;
        public TextView location;
        public TextView tagAttention;
        public TextView tagHasAttention;
        public View tagLayout;
        public TextView desc;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Club entity = dataList.get(position);
        PositionOnClickListener listener;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_club_item, null);
            holder.root = convertView.findViewById(R.id.club_item_root);
            holder.icon = (ImageView) convertView.findViewById(R.id.club_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.club_item_name);
            holder.iconTag = (ImageView) convertView.findViewById(R.id.club_item_icon_tag);
            holder.iconText = (TextView) convertView.findViewById(R.id.club_item_icon_font);
            holder.location = (TextView) convertView.findViewById(R.id.club_item_location);
            holder.tagAttention = (TextView) convertView.findViewById(R.id.club_item_tag_attention);
            holder.tagHasAttention = (TextView) convertView.findViewById(R.id.club_item_tag_hasattention);
            holder.tagLayout = convertView.findViewById(R.id.club_item_tag_container);
            holder.desc = (TextView) convertView.findViewById(R.id.club_item_desc);
            // Created only when a row is inflated, and reused for every later club that row shows.
            listener = new PositionOnClickListener();
            holder.tagLayout.setOnClickListener(listener);
            holder.root.setOnClickListener(listener);
            convertView.setTag(holder);
            // Keyed by the root's resource id, so the recycled branch can fetch the listener next
            // to the holder from the plain tag.
            convertView.setTag(holder.root.getId(),listener);
        } else {
            holder = (ViewHolder) convertView.getTag();
            listener= (PositionOnClickListener) convertView.getTag(holder.root.getId());
        }
        holder.name.setText(entity.getDeptname());
        // Cleared first so a recycled row whose club has no avatar does not keep the previous
        // image.
        holder.icon.setImageDrawable(null);
        if (!TextUtils.isEmpty(entity.getAvatar())){
            holder.iconText.setText("");
            ImageHelper.with(context).showImage(entity.getAvatar(), holder.icon);
        }
        else if(!TextUtils.isEmpty(entity.getDeptname())){//没有头像时显示名称首字
            // Example: a deptname of "Runners" shows "R".
            holder.iconText.setText(entity.getDeptname().substring(0,1));
        }



        holder.location.setText(entity.getLocation());
        holder.desc.setText(entity.getRemark());
        // Only the string "1" counts as followed; any other value, including null, shows the
        // follow prompt. Disabling the container when followed stops its clicks from reaching the
        // callback.
        if ("1".equals(entity.getIsfollow())){
            holder.tagHasAttention.setVisibility(View.VISIBLE);
            holder.tagAttention.setVisibility(View.GONE);
            holder.tagLayout.setEnabled(false);
        }
        else {
            holder.tagHasAttention.setVisibility(View.GONE);
            holder.tagAttention.setVisibility(View.VISIBLE);
            holder.tagLayout.setEnabled(true);
        }
        // Must run on every bind, not only at inflate, because a recycled row may now show another
        // position.
        listener.setPosition(position);
        return convertView;
    }
    public interface OnClickCallBack{
        void onClick(Club entity,View v);
    }
    /**
     * Position is 0 until setPosition runs. The club is looked up at click time, and the clicked
     * view tells the callback whether the row or the follow tag was hit.
     */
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
            Club entity = dataList.get(position);
            onClickCallBack.onClick(entity,v);
        }
    }
}
