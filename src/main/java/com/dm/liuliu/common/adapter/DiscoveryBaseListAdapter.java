/*
 * Builds rows for a mixed discovery list of campaigns, courses and spaces held in one list.
 * getItemViewType sorts each item into one of three view types, and getView passes the row to the
 * builder for that type. Each builder inflates its row once, keeps the child views in a holder
 * stored as the view's tag, and then binds the item's picture, free tag and texts. For campaigns
 * and courses it also sets an action label through setActionButton. The screen width, read once in
 * the constructor, sizes every banner image, and declaring three view types makes the list recycle
 * a row only into a row of the same type, which the holder casts depend on.
 */
package com.dm.liuliu.common.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.entity.Campaign;
import com.dm.liuliu.entity.Course;
import com.dm.liuliu.entity.DiscoveryBase;
import com.dm.liuliu.entity.Space;
import com.mitalia.commonutils.utils.DateHelper;

import java.util.Date;
import java.util.List;

public class DiscoveryBaseListAdapter extends BaseAdapter implements ListAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Read directly on every call and not copied; item order here is row order, and a null list
     * makes the adapter report zero rows.
     */
    private List<? extends DiscoveryBase> dataList;
    /**
     * Screen width in pixels, read at construction; banners are requested at this width and three
     * fifths of it as height.
     */
    private int width;
    /**
     * Format string for the capacity label of space rows, fetched once rather than on each bind.
     */
    private String volumeFormat;

    /**
     * View type ids must stay in the range 0 to COUNT_OF_TYPE - 1, as the list uses them as
     * indexes into its recycle pools.
     */
    private static final int TYPE_CAMPAIGN = 0;
    private static final int TYPE_COURSE = 1;
    private static final int TYPE_SPACE = 2;
    private static final int COUNT_OF_TYPE = 3;

    public DiscoveryBaseListAdapter(Context context, List<? extends DiscoveryBase> data) {
        super();
        this.dataList = data;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        volumeFormat = context.getString(R.string.max_size_format);
        this.width = context.getResources().getDisplayMetrics().widthPixels;
    }

    public List<? extends DiscoveryBase> getDataList() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int i) {
        // Throws for an index outside the list; the list only asks for positions below getCount.
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list contents change.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return COUNT_OF_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        // Space is tested first, then Campaign; any other item falls through to TYPE_COURSE and is
        // later cast to Course.
        return dataList.get(position) instanceof Space ? TYPE_SPACE
                : dataList.get(position) instanceof Campaign ? TYPE_CAMPAIGN : TYPE_COURSE;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view;
        // The convertView handed in was built for the same view type, so each builder can cast its
        // tag to its own holder class.
        switch (getItemViewType(i)) {
            case TYPE_CAMPAIGN:
                view = initCampaignView(i, convertView, viewGroup);
                break;
            case TYPE_COURSE:
                view = initCourseView(i, convertView, viewGroup);
                break;
            case TYPE_SPACE:
                view = initSpaceView(i, convertView, viewGroup);
                break;
            default:
                view = initCampaignView(i, convertView, viewGroup);
                break;
        }

        return view;
    }

    @SuppressLint("InflateParams")
    public View initCampaignView(int i, View convertView, ViewGroup viewGroup) {
        CampaignViewHolder holder;
        Campaign entity = (Campaign) dataList.get(i);
        if (convertView == null) {
            holder = new CampaignViewHolder();
            // With a null parent the layout_ attributes on the layout's root are not applied; the
            // InflateParams lint suppression covers this call.
            convertView = inflater.inflate(R.layout.listview_campaign_item, null);
            // The view is not attached yet, so getRootView returns the inflated view itself.
            holder.root = convertView.getRootView();
            holder.image = (ImageView) convertView.findViewById(R.id.campaign_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.campaign_item_title);
            holder.location = (TextView) convertView.findViewById(R.id.campaign_item_location);
            holder.tag = (TextView) convertView.findViewById(R.id.campaign_item_tag);
            holder.time = (TextView) convertView.findViewById(R.id.campaign_item_time);
            holder.count = (TextView) convertView.findViewById(R.id.campaign_item_count);
            holder.freeTag = (ImageView) convertView.findViewById(R.id.campaign_item_free_tag);
            // Caching the holder as the tag avoids repeating the findViewById lookups each time
            // this row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (CampaignViewHolder) convertView.getTag();
        }

        // Only the first picture is shown. Height is width * 3 / 5 in integer math, so a 1080 px
        // wide screen asks for 1080 x 648. With no picture the loader is still called, with an
        // empty path.
        if (entity.getPics() != null && entity.getPics().size() > 0) {
            ImageHelper.with(context).showDiscoveryImage(entity.getPics().get(0), this.width, this.width * 3 / 5, holder.image);
        } else {
            ImageHelper.with(context).showDiscoveryImage("", this.width, this.width * 3 / 5, holder.image);
        }

        setActionButton(holder.tag, entity);

        // Only an is_free value equal to this literal selects image level 0 of the free tag's
        // drawable; null or any other value selects level 1.
        if ("免费".equals(entity.getIs_free())) {
            holder.freeTag.setImageLevel(0);
        } else {
            holder.freeTag.setImageLevel(1);
        }
        holder.title.setText(entity.getName());
        holder.location.setText(entity.getAddress());
        // Begin and end times are in seconds; multiplying by 1000L gives epoch milliseconds in
        // long arithmetic before the Dates are built, e.g. 1,500,000,000 becomes
        // 1,500,000,000,000.
        holder.time.setText(DateHelper.formatDateSegment(new Date(entity.getBegin_time() * 1000L), new Date(entity.getEnd_time() * 1000L)));
        // The enroll_count resource is a format string that takes the signup count.
        holder.count.setText(String.format(context.getString(R.string.enroll_count), entity.getSignup()));

        return convertView;
    }

    @SuppressLint("InflateParams")
    public View initSpaceView(int i, View convertView, ViewGroup viewGroup) {
        SpaceViewHolder holder;
        Space entity = (Space) dataList.get(i);
        if (convertView == null) {
            holder = new SpaceViewHolder();
            convertView = inflater.inflate(R.layout.listview_space_item, null);
            holder.root = convertView.getRootView();
            holder.image = (ImageView) convertView.findViewById(R.id.space_item_image);
            holder.name = (TextView) convertView.findViewById(R.id.space_item_title);
            holder.location = (TextView) convertView.findViewById(R.id.space_item_location);
            holder.time = (TextView) convertView.findViewById(R.id.space_item_time);
            holder.freeTag = (ImageView) convertView.findViewById(R.id.space_item_free_tag);
            holder.volume = (TextView) convertView.findViewById(R.id.space_item_volume);
            convertView.setTag(holder);
        } else {
            holder = (SpaceViewHolder) convertView.getTag();
        }

        if (entity.getPics() != null && entity.getPics().size() > 0) {
            ImageHelper.with(context).showDiscoveryImage(entity.getPics().get(0), this.width, this.width * 3 / 5, holder.image);
        } else {
            ImageHelper.with(context).showDiscoveryImage("", this.width, this.width * 3 / 5, holder.image);
        }

        if ("免费".equals(entity.getIs_free())) {
            holder.freeTag.setImageLevel(0);
        } else {
            holder.freeTag.setImageLevel(1);
        }

        // A signup_limit of 0 hides the capacity label; otherwise the limit is shown, e.g. 50
        // filled into volumeFormat. The VISIBLE call is needed because a recycled row may have
        // been hidden by an earlier zero-limit item.
        if (entity.getSignup_limit() != 0) {
            holder.volume.setText(String.format(volumeFormat, entity.getSignup_limit()));
            holder.volume.setVisibility(View.VISIBLE);
        } else {
            holder.volume.setVisibility(View.GONE);
        }

        holder.name.setText(entity.getName());
        holder.location.setText(entity.getAddress());
        holder.time.setText(entity.getOpen_time());

        return convertView;
    }

    @SuppressLint("InflateParams")
    public View initCourseView(int i, View convertView, ViewGroup viewGroup) {
        CourseViewHolder holder;
        Course entity = (Course) dataList.get(i);
        if (convertView == null) {
            holder = new CourseViewHolder();
            convertView = inflater.inflate(R.layout.listview_campaign_item, null);
            holder.root = convertView.getRootView();
            holder.image = (ImageView) convertView.findViewById(R.id.campaign_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.campaign_item_title);
            holder.location = (TextView) convertView.findViewById(R.id.campaign_item_location);
            holder.tag = (TextView) convertView.findViewById(R.id.campaign_item_tag);
            holder.time = (TextView) convertView.findViewById(R.id.campaign_item_time);
            holder.count = (TextView) convertView.findViewById(R.id.campaign_item_count);
            holder.freeTag = (ImageView) convertView.findViewById(R.id.campaign_item_free_tag);
            convertView.setTag(holder);
        } else {
            holder = (CourseViewHolder) convertView.getTag();
        }

        if (entity.getPics() != null && entity.getPics().size() > 0) {
            ImageHelper.with(context).showDiscoveryImage(entity.getPics().get(0), this.width, this.width * 3 / 5, holder.image);
        } else {
            ImageHelper.with(context).showDiscoveryImage("", this.width, this.width * 3 / 5, holder.image);
        }

        setActionButton(holder.tag, entity);

        if ("免费".equals(entity.getIs_free())) {
            holder.freeTag.setImageLevel(0);
        } else {
            holder.freeTag.setImageLevel(1);
        }
        holder.title.setText(entity.getName());
        holder.location.setText(entity.getAddress());
        holder.time.setText(DateHelper.formatDateSegment(new Date(entity.getBegin_time() * 1000L), new Date(entity.getEnd_time() * 1000L)));
        holder.count.setText(String.format(context.getString(R.string.enroll_count), entity.getSignup()));

        return convertView;
    }

    /**
     * Picks the text and background of the action tag from the item's state; in this adapter only
     * campaign and course rows call it. For spaces only the text changes, by is_comment, and the
     * base colour stays. For other items the checks run in order: ended gives overdue on grey,
     * enrolled and signed gives evaluated or evaluate, enrolled but not signed gives check-in, not
     * enrolled gives enroll while signup is below signup_limit and full on grey otherwise.
     */
    private void setActionButton(TextView btnAction, DiscoveryBase discoveryBase) {
        // Set on every bind so the tag starts from the base colour even when its view comes from a
        // recycled row.
        btnAction.setBackgroundColor(ContextCompat.getColor(this.context, R.color.system_color));
        if (discoveryBase instanceof Space) {
            if (discoveryBase.getIs_comment() == 1) {
                btnAction.setText(R.string.has_evaluate);
            } else {
                btnAction.setText(R.string.evaluate);
            }
        } else {
            // end_time is in seconds, so it is scaled to milliseconds before comparing with the
            // clock; an ended item shows as overdue whatever its enrol, sign or comment flags are.
            if (discoveryBase.getEnd_time() * 1000L < System.currentTimeMillis()) {
                btnAction.setText(R.string.has_overdue);
                btnAction.setBackgroundResource(R.drawable.bg_corners_solid_grey);
            } else if (discoveryBase.getIs_enroll() == 1) {
                // have enrolled
                if (discoveryBase.getIs_sign() == 1) {
                    if (discoveryBase.getIs_comment() == 1) {
                        btnAction.setText(R.string.has_evaluate);
                        btnAction.setBackgroundResource(R.drawable.bg_corners_solid_orange);
                    } else {
                        btnAction.setText(R.string.evaluate);
                        btnAction.setBackgroundResource(R.drawable.bg_corners_solid_orange);
                    }
                } else {
                    btnAction.setText(R.string.checkin);
                    btnAction.setBackgroundResource(R.drawable.bg_corners_solid_orange);
                }
            } else {
                // have not enrolled
                if (discoveryBase.getSignup() < discoveryBase.getSignup_limit()) {

                    btnAction.setText(R.string.enroll);
                    btnAction.setBackgroundResource(R.drawable.bg_corners_solid_orange);
                } else {
                    btnAction.setText(R.string.full);
                    btnAction.setBackgroundResource(R.drawable.bg_corners_solid_grey);
                }
            }
        }
    }

    /**
     * Holds the child views of one campaign row; created once per inflated row and reused through
     * the view's tag.
     */
    public class CampaignViewHolder {
        public View root;
        public ImageView image;
        public TextView title;
        public TextView tag;
        public TextView location;
        public TextView time;
        public TextView count;
        public ImageView freeTag;
    }

    public class SpaceViewHolder {
        public View root;
        public ImageView image;
        public TextView name;
        public TextView location;
        public TextView time;
        public ImageView freeTag;
        public TextView volume;
    }

    public class CourseViewHolder {
        public View root;
        public ImageView image;
        public TextView title;
        public TextView tag;
        public TextView location;
        public TextView time;
        public TextView count;
        public ImageView freeTag;
    }
}
