/*
 * Binds a list of Dynamic posts into feed rows showing the author, avatar, role badge, follow tag,
 * text, photo grid, praise and comment counts, time and location. Each new row is inflated once
 * and cached in a ViewHolder. One click listener, one long-click listener and one photo-grid
 * adapter are also stored on the row as keyed view tags, so a recycled row only has them
 * re-pointed at its new position. Taps on the header, praise, follow tag, comment, share and tag
 * container, and long presses on the text, go to the AdapterCallBack given at construction
 * together with the Dynamic at that position. A tap on a photo opens GalleryActivity directly.
 */
package com.dm.liuliu.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.common.view.NoScrollGridView;
import com.dm.liuliu.entity.Dynamic;
import com.dm.liuliu.module.common.activity.GalleryActivity;
import com.mitalia.commonutils.utils.DateHelper;

import java.io.Serializable;
import java.util.List;

public class DynamicListAdapter extends BaseAdapter implements ListAdapter {

    /**
     * Held by reference, not copied. A null list counts as empty in getCount, but getItem, getView
     * and both listeners index it directly, so they need a non-null list.
     */
    private List<Dynamic> dataList;
    private Context context;
    private LayoutInflater inflater;
    private AdapterCallBack adapterCallBack;

    public DynamicListAdapter(Context context, List<Dynamic> dataList, AdapterCallBack onClickCallBack) {
        this.dataList = dataList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        adapterCallBack = onClickCallBack;
    }

    public List<Dynamic> getDataList() {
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
        // The position doubles as the id, so ids shift when items are inserted or removed before a
        // row.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Defers to BaseAdapter, which reports a single view type, so every row can be recycled
        // into any other row.
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Dynamic entity = dataList.get(position);
        ViewHolder holder;
        PositionOnClickListener onClickListener;
        PositionOnLongClickListener onLongClickListener;
        ImageGridAdapter photosGridAdapter;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_dynamic_item, null);
            // The row is inflated with no parent, so at this point getRootView returns the row
            // itself. Its id, like the ids of desc and photoGridView below, serves as a tag key,
            // and the three keys must differ so each stored object has its own slot.
            holder.root = convertView.getRootView();
            holder.topLayout = convertView.findViewById(R.id.dynamic_item_top_layout);
            holder.authorIcon = (ImageView) convertView.findViewById(R.id.dynamic_item_author_image);
            holder.authorName = (TextView) convertView.findViewById(R.id.dynamic_item_author_name);
            holder.desc = (TextView) convertView.findViewById(R.id.dynamic_item_desc);
            holder.tagLayout = convertView.findViewById(R.id.dynamic_item_tag_container);
            holder.tagAttention = (TextView) convertView.findViewById(R.id.dynamic_item_tag_attention);
            holder.time = (TextView) convertView.findViewById(R.id.dynamic_item_time);
            holder.location = (TextView) convertView.findViewById(R.id.dynamic_item_location);
            holder.photoGridView = (NoScrollGridView) convertView.findViewById(R.id.dynamic_item_photo_gridview);
            holder.praise = convertView.findViewById(R.id.dynamic_item_btn_praise);
            holder.praiseCount = (TextView) convertView.findViewById(R.id.dynamic_item_praise_count);
            holder.ivPraise = (ImageView) convertView.findViewById(R.id.dynamic_item_btn_praise_icon);
            holder.comment = convertView.findViewById(R.id.dynamic_item_btn_comment);
            holder.commentCount = (TextView) convertView.findViewById(R.id.dynamic_item_comment_count);
            holder.share = convertView.findViewById(R.id.dynamic_item_btn_share);
            holder.authorIconTag = (ImageView) convertView.findViewById(R.id.dynamic_item_author_image_tag);
            // Set once per inflated row and never rebound. It reads the grid's current adapter at
            // tap time, so it always opens the photos the row shows now, not the photos it showed
            // when it was created.
            holder.photoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ImageGridAdapter adapter = (ImageGridAdapter) parent.getAdapter();
                    Intent intent = new Intent(context, GalleryActivity.class);
                    Bundle bundle = new Bundle();
                    // The cast needs getPhotoUrls to return a Serializable list implementation;
                    // the index of the tapped cell tells the gallery which image to open first.
                    bundle.putSerializable("imageList", (Serializable) adapter.getPhotoUrls());
                    bundle.putInt("imageClickedIndex", position);
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
            photosGridAdapter = new ImageGridAdapter(context);
            onClickListener = new PositionOnClickListener();
            onLongClickListener = new PositionOnLongClickListener();

            // One listener serves all six views. The callback tells them apart by the View
            // argument, so the receiver must compare v against these views or their ids.
            holder.topLayout.setOnClickListener(onClickListener);
            holder.praise.setOnClickListener(onClickListener);
            holder.tagAttention.setOnClickListener(onClickListener);
            holder.comment.setOnClickListener(onClickListener);
            holder.share.setOnClickListener(onClickListener);
            holder.tagLayout.setOnClickListener(onClickListener);
            holder.desc.setOnLongClickListener(onLongClickListener);
            convertView.setTag(holder.root.getId(), onClickListener);
            convertView.setTag(holder.desc.getId(), onLongClickListener);
            convertView.setTag(holder.photoGridView.getId(), photosGridAdapter);
            convertView.setTag(holder);
        } else {
            // Recycled row: the holder sits in the plain tag and the three helpers sit under the
            // keys set in the creation branch, so both branches must use the same keys.
            holder = (ViewHolder) convertView.getTag();
            onClickListener = (PositionOnClickListener) convertView.getTag(holder.root.getId());
            onLongClickListener = (PositionOnLongClickListener) convertView.getTag(holder.desc.getId());
            photosGridAdapter = (ImageGridAdapter) convertView.getTag(holder.photoGridView.getId());
        }

        holder.authorName.setText("" + entity.getNickname());

        // The follow tag is hidden on the user's own posts and when following is "1". In the
        // own-post branch only the container is hidden; tagAttention keeps its last visibility,
        // but it is inside a hidden container.
        if(entity.getUid() == MyApp.getInstance().getUser_2().getUid()){
            holder.tagLayout.setVisibility(View.GONE);
        } else if("1".equals(entity.getFollowing())){
            holder.tagAttention.setVisibility(View.GONE);
            holder.tagLayout.setVisibility(View.GONE);
        } else {
            holder.tagAttention.setVisibility(View.VISIBLE);
            holder.tagLayout.setVisibility(View.VISIBLE);
        }

        // The row's single grid adapter is refilled with this post's pictures and then set on the
        // grid again, which makes the grid rebuild its cells for the new data.
        photosGridAdapter.setData(entity.getPictures());
        holder.photoGridView.setAdapter(photosGridAdapter);
        holder.desc.setText(entity.getContent());
        holder.commentCount.setText("" + entity.getComment());
        holder.praiseCount.setText("" + entity.getPraise());
        // A praise_time above zero marks a post the user has praised; image level 1 or 0 selects
        // the matching state of the praise icon.
        if (entity.getPraise_time() > 0) {
            holder.ivPraise.setImageLevel(1);
        } else {
            holder.ivPraise.setImageLevel(0);
        }
        if (!TextUtils.isEmpty(entity.getLocation())) {
            holder.location.setText(entity.getLocation());
            holder.location.setVisibility(View.VISIBLE);
        } else {
            holder.location.setVisibility(View.GONE);
        }

        // create_time is in seconds and is converted to milliseconds. The 1000L keeps the product
        // in long arithmetic, so 1,500,000,000 s becomes 1,500,000,000,000 ms instead of
        // overflowing an int.
        holder.time.setText(DateHelper.getTimeFormatText(entity.getCreate_time() * 1000L));

        ImageHelper.with(context).showImage(entity.getAvatar(), holder.authorIcon);

        // Switching on a String requires roleid to be non-null here. "10" and "2" show their
        // badge, and any other value hides the badge so a recycled row drops the badge of an
        // earlier post.
        switch (entity.getRoleid()){
            case "10"://裁判
                holder.authorIconTag.setImageResource(R.drawable.referee_l);
                holder.authorIconTag.setVisibility(View.VISIBLE);
                break;
            case "2"://教练
                holder.authorIconTag.setImageResource(R.drawable.coach_l);
                holder.authorIconTag.setVisibility(View.VISIBLE);
                break;
            default:
                holder.authorIconTag.setVisibility(View.GONE);
                break;
        }

        // Done last, after binding, so the shared listeners of a recycled row report this position
        // and not the row's previous one.
        onLongClickListener.setPosition(position);
        onClickListener.setPosition(position);

        return convertView;
    }

    /**
     * Sizes the grid at one third of the screen width per column, capped at three columns. For
     * example, on a 1080 px wide screen, 2 photos give 2 × 1080 / 3 = 720 px and 5 photos give
     * 1080 px. A count of 0 gives a width of 0.
     */
    private void changeGridViewWidth(View gridView, int count) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int numColumn = count < 3 ? count : 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((numColumn * size.x / 3), ViewGroup.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(params);
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {
        public View root;
        public View topLayout;
        public View tagLayout;
        public ImageView authorIcon;
        public ImageView authorIconTag;
        public TextView authorName;
        public TextView desc;
        public TextView tagAttention;
        public TextView time;
        public TextView location;
        public NoScrollGridView photoGridView;
        public View praise;
        public TextView praiseCount;
        public ImageView ivPraise;
        public View comment;
        public TextView commentCount;
        public View share;
    }

    /**
     * The position is stored by getView. The Dynamic is looked up at click time, so if dataList
     * changed since the last bind, the item now at that index is reported.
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
            Dynamic entity = dataList.get(position);
            adapterCallBack.onClick(entity, v);
        }
    }

    class PositionOnLongClickListener implements View.OnLongClickListener {
        int position;

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public boolean onLongClick(View v) {
            Dynamic entity = dataList.get(position);
            adapterCallBack.onLongClick(entity, v);
            return true;
        }
    }

    /**
     * Implemented by the list's owner. Both methods receive the tapped view, so one implementation
     * can handle every control in a row.
     */
    public interface AdapterCallBack {
        void onClick(Dynamic entity, View v);
        void onLongClick(Dynamic entity, View v);
    }
}
