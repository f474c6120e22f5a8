/*
 * Shows one club's profile page, identified by the "deptid" extra. onCreate reads that id, shows a
 * loading prompt, sets up the toolbar and two tabbed fragment pages, then requests the club
 * details after a short delay. A successful response stores the Club in entity, and initView then
 * binds the header, the member grid and the follow button; every later method that reads entity
 * depends on that having happened. The follow button switches between follow and unfollow requests
 * based on its own text, and after each change it updates entity and sends a local broadcast.
 * onDestroy cancels the requests and any pending delayed fetch.
 */
package com.dm.liuliu.module.common.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.CatalogPagerAdapter;
import com.dm.liuliu.common.adapter.RoleGridAdapter;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.bean.CancelFollowRequestBean;
import com.dm.liuliu.common.request.bean.ClubInfoRequestBean;
import com.dm.liuliu.common.request.bean.FollowClubRequestBean;
import com.dm.liuliu.common.request.impl.CancelFollowClubRequest;
import com.dm.liuliu.common.request.impl.ClubInfoRequest;
import com.dm.liuliu.common.request.impl.FollowClubRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.Catalog;
import com.dm.liuliu.entity.Club;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.common.fragment.ClubRecentPublishItemFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the club as received from the server, plus the views bound to it. Listeners that read
 * entity, such as the action button and the "more members" button, are only attached inside
 * initView, so they can fire only after entity is set. The toolbar back button is wired earlier
 * and does not touch entity.
 */
public class ClubPageActivity extends CustomBaseActivity implements View.OnClickListener {
    // 拿保存好的俱乐部id
    private String deptid;
    private Context context;

    private Handler handler;
    private PromptView promptView;
    private ViewHolder holder;
    /**
     * Null until getClubInfoFromServer succeeds, then replaced by the server result; the follow
     * and unfollow handlers update its follow flag in place.
     */
    private Club entity;
    private View pageView;

    /**
     * The order here fixes the tab order and each Catalog's tid: index 0 (recent activity) gets
     * tid "0", index 1 (recent course) gets tid "1".
     */
    private static final int[] CATALOG_TITLES_ID = {R.string.tab_title_recent_activity,
            R.string.tab_title_recent_course};

    private View toolbarBack;

    private List<Catalog> catalogList;
    private List<Fragment> recentItemList;

    private TabPageIndicator indicator;

    private CatalogPagerAdapter catalogPagerAdapter;
    private ViewPager catalogViewPager;
    private FollowClubRequest followClubRequest;

    private CancelFollowClubRequest cancelFollowClubRequest;
    private ClubInfoRequest clubInfoRequest;

    private Toolbar toolbar;

    /**
     * init must run before initFragment, because the fragments need deptid and the lists created
     * in init. The data fetch comes last so the prompt and the pager already exist when its
     * callback fires.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_club_page);
        AppHelper.initCoordinatorActivityStyle(this);
        init();
        initToolbar();
        initFragment(savedInstanceState);
        getLatestData();
    }

    private void init() {
        context = this;

        // This id is passed both to the tab fragments and to the club-info request.
        deptid = getIntent().getExtras().getString("deptid");

        handler = new Handler();

        catalogList = new ArrayList<>();
        recentItemList = new ArrayList<>();
        holder = new ViewHolder();

        promptView = (PromptView) findViewById(R.id.promptView);
        // The loading bar stays visible until a successful club-info response calls hidePrompt.
        promptView.showLoaddingBar();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own back view is used for navigation; onClick finishes the activity when
        // it is tapped.
        toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setOnClickListener(this);
        toolbarBack.setVisibility(View.VISIBLE);


    }

    /**
     * Besides cancelling requests tied to this context, removing all handler callbacks drops the
     * delayed fetch that getLatestData may have queued, so it cannot run after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        // 取消当前activity所有的网络请求
        MyApp.getInstance().cancelHttpRequest(context);
        // 销毁请求对象
        if (followClubRequest != null) {
            followClubRequest.onDestory();
        }

        if (cancelFollowClubRequest != null) {
            cancelFollowClubRequest.onDestory();
        }

        if (clubInfoRequest != null) {
            clubInfoRequest.onDestory();
        }
        // 取消handler
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Runs only from the club-info success callback, so entity is non-null here. It binds the
     * header fields, measures the header for its background, fills the member grid and sets the
     * follow button.
     */
    private void initView() {
        pageView = findViewById(R.id.club_page_content);
        holder.avatarImage = (ImageView) findViewById(R.id.club_page_icon);
        holder.avatarTag = (ImageView) findViewById(R.id.club_page_icon_tag);
        holder.iconFont = (TextView) findViewById(R.id.club_page_icon_font);
        holder.name = (TextView) findViewById(R.id.club_page_name);
        holder.location = (TextView) findViewById(R.id.club_page_location);
        holder.fansCount = (TextView) findViewById(R.id.club_page_fans);
        holder.summary = (TextView) findViewById(R.id.club_page_summary);
        holder.btnAction = (TextView) findViewById(R.id.club_page_btn_action);
        holder.topLayout = findViewById(R.id.club_page_header);
        holder.appbarLayout = findViewById(R.id.club_page_header_appbarlayout);
        holder.collapsingLayout = findViewById(R.id.club_page_header_collapsinglayout);
        // 头像图标显示
        if (!TextUtils.isEmpty(entity.getAvatar())) {
            ImageHelper.with(getApplicationContext()).showImage(entity.getAvatar(), holder.avatarImage);
        } else {
            if (entity.getDeptname() != null)
                holder.iconFont.setText(entity.getDeptname().subSequence(0, 1));
        }

        holder.btnAction.setOnClickListener(this);
        holder.avatarTag.setVisibility(View.VISIBLE);
        holder.avatarTag.setImageResource(R.drawable.club_l);

        holder.name.setText(entity.getDeptname());
        holder.location.setText(entity.getLocation());
        // The fans count is formatted into the fans_format string resource.
        holder.fansCount.setText(getString(R.string.fans_format, entity.getFans()));
        holder.summary.setText(entity.getRemark());

        // width and height start at 0, so the first call registers a one-shot layout listener.
        // Once the header has been laid out, the listener stores its size and loads the background
        // image at that size.
        if (holder.height <= 0 || holder.width <= 0) {
            ViewTreeObserver vto = holder.topLayout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from API 16; older releases only have
                    // removeGlobalOnLayoutListener. The listener is removed first so it runs only
                    // once.
                    if (Build.VERSION.SDK_INT >= 16) {
                        holder.topLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        holder.topLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    // The stored height is the header height plus the status bar height, and that
                    // is the size setHeaderBg requests for the background.
                    holder.height = holder.topLayout.getHeight() + AppHelper.getStatusBarHeight(ClubPageActivity.this);
                    holder.width = holder.topLayout.getWidth();
                    setHeaderBg();
                }
            });
        }

        initClubMemberView();
        // The content view is made visible only after every field has been filled in.
        pageView.setVisibility(View.VISIBLE);
        initActionButton();
    }

    /**
     * Fills the grid from entity.getWorker(). Tapping a cell opens PersonalPageActivity with that
     * member's uid. When the adapter is empty, the whole role section is hidden and the separator
     * line is shown in its place.
     */
    private void initClubMemberView() {
        holder.roleContainer = findViewById(R.id.club_page_role_container);
        holder.roleGridAdapter = new RoleGridAdapter(this, entity.getWorker());
        holder.roleGridView = (GridView) findViewById(R.id.club_page_role_gridview);
        holder.roleGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ClubPageActivity.this, PersonalPageActivity.class);
                Bundle bundle = new Bundle();
                // Appending "" turns the uid into a String, whatever type getUid returns, because
                // the target screen reads it with the key "uid".
                bundle.putString("uid", holder.roleGridAdapter.getDataList().get(position).getUid() + "");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        holder.roleGridView.setAdapter(holder.roleGridAdapter);

        holder.btnRoleMore = findViewById(R.id.club_page_coach_and_referee);
        holder.btnRoleMore.setOnClickListener(this);
        holder.hideLine = findViewById(R.id.club_page_hide_line);
        if (holder.roleGridAdapter.isEmpty()) {
            holder.roleContainer.setVisibility(View.GONE);
            holder.hideLine.setVisibility(View.VISIBLE);
        } else {
            holder.roleContainer.setVisibility(View.VISIBLE);
            holder.hideLine.setVisibility(View.GONE);
        }
    }

    /**
     * Only the value "1" counts as followed; any other value, including null, shows the follow
     * label. onClick picks the request by comparing the button text with these same two strings,
     * so the labels set here decide what the next tap does.
     */
    private void initActionButton() {
        // 判断是否已经关注了
        if ("1".equals(entity.getIsfollow())) {
            holder.btnAction.setText(R.string.cancel_attention);
            holder.btnAction.setVisibility(View.VISIBLE);
        } else {
            holder.btnAction.setText(R.string.attention);
            holder.btnAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one fragment per catalog entry. The entry whose name equals the recent-activity title
     * gets type "1", and every other entry gets type "2". The off-screen limit equals the tab
     * count, so both pages are kept alive while the user swipes.
     */
    private void initFragment(Bundle savedInstanceState) {
        initCatalog(catalogList);
        for (int i = 0; i < catalogList.size(); i++) {
            Fragment framgent;
            if (getString(R.string.tab_title_recent_activity).equals(catalogList.get(i).getName())) {
                framgent = ClubRecentPublishItemFragment.newInstance(catalogList.get(i).getName(), deptid, "1");
            } else {
                framgent = ClubRecentPublishItemFragment.newInstance(catalogList.get(i).getName(), deptid, "2");
            }
            recentItemList.add(framgent);
        }
        catalogPagerAdapter = new CatalogPagerAdapter(getSupportFragmentManager(), recentItemList);
        catalogViewPager = (ViewPager) findViewById(R.id.recent_viewpager);
        catalogViewPager.setOffscreenPageLimit(catalogList.size());
        indicator = (TabPageIndicator) findViewById(R.id.recent_indicator);
        catalogViewPager.setAdapter(catalogPagerAdapter);
        indicator.setViewPager(catalogViewPager);
        indicator.setVisibility(View.VISIBLE);
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == 2) {
                    catalogViewPager.getCurrentItem();
                }

            }
        });
    }

    /**
     * Adds one Catalog per title resource, using its index as a string tid and the resolved string
     * as its name.
     */
    private void initCatalog(List<Catalog> catalogList) {
        for (int i = 0; i < CATALOG_TITLES_ID.length; i++) {
            Catalog catalog = new Catalog();
            catalog.setTid(i + "");
            catalog.setName(getString(CATALOG_TITLES_ID[i]));
            catalogList.add(catalog);
        }
    }

    /**
     * The fetch starts 500 ms after creation through the handler; onDestroy removes this runnable
     * if it has not run yet.
     */
    private void getLatestData() {
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getClubInfoFromServer();
                                }
                            }
                , 500
        );
    }

    /**
     * The request object is created once and reused on retries, and onDestroy releases it.
     */
    private void getClubInfoFromServer() {
        if (clubInfoRequest == null) {
            clubInfoRequest = new ClubInfoRequest(this);
        }

        clubInfoRequest.doPost(new ClubInfoRequestBean(deptid), new ClubInfoRequest.ResponseCallback() {
            @Override
            public void onSuccess(Club resultEntity) {
                ClubPageActivity.this.entity = resultEntity;
                promptView.hidePrompt();
                initView();
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                // After an error, tapping the prompt starts another fetch. The listener clears
                // itself first, so a single tap triggers one retry, and a new listener is
                // installed only if that retry fails too.
                promptView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        promptView.setOnClickListener(null);
                        getClubInfoFromServer();
                    }
                });
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Does nothing until the layout listener has measured the header. A club without an avatar
     * gets no background image. Otherwise the avatar is loaded as the collapsing layout's
     * background at the measured width and height.
     */
    private void setHeaderBg() {
        if (holder.width > 0 && holder.height > 0) {
            if (TextUtils.isEmpty(entity.getAvatar())) {

            } else {
                ImageHelper.with(context).showClubPageBackgroundImage(entity.getAvatar(), holder.width, holder.height, holder.collapsingLayout);
            }
        }
    }

    /**
     * Caches the header and member views found in initView. width and height hold the header size
     * measured for the background and stay 0 until the layout pass has run.
     */
    private class ViewHolder {
        public TextView name, location, fansCount, summary, btnAction, iconFont;

        public ImageView avatarImage, avatarTag;

        public View topLayout;
        public View appbarLayout;
        public View collapsingLayout;

        public int width, height;

        private GridView roleGridView;
        private View hideLine;
        private View roleContainer;
        private View btnRoleMore;
        private RoleGridAdapter roleGridAdapter;
    }

    /**
     * Dispatches by view id: the follow/unfollow button, the "more members" button and the toolbar
     * back view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.club_page_btn_action:
                final TextView tv = (TextView) v;
                // The branch is chosen from the button's current text. For example, if isfollow is
                // "0", initActionButton showed the attention label, so a tap sends a follow
                // request.
                if (getString(R.string.attention).equals(tv.getText())) {
                    final Dialog loadingDialog = AppHelper.initLoadingDialog(ClubPageActivity.this, R.string.submiting);
                    loadingDialog.show();
                    if (followClubRequest == null) {
                        followClubRequest = new FollowClubRequest(ClubPageActivity.this);
                    }
                    // The club id sent here comes from entity, not from the deptid extra.
                    followClubRequest.doPost(new FollowClubRequestBean(entity.getDeptid()), new MsgResponseCallback() {
                        public void onSuccess(String msg) {
                            // The flag is set before initActionButton runs, so the button switches
                            // to the cancel label. The broadcast with action "followed" carries
                            // the updated club under "clubData".
                            entity.setIsfollow("1");
                            initActionButton();
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            //广播已关注的俱乐部信息
                            bundle.putSerializable("clubData", entity);
                            intent.putExtras(bundle);
                            intent.setAction("followed");
                            LocalBroadcastManager.getInstance(ClubPageActivity.this).sendBroadcast(intent);

                            super.onSuccess(msg);
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                        }

                        @Override
                        public void onFinish() {
                            // The loading dialog is dismissed in onFinish rather than in onSuccess
                            // or onError.
                            loadingDialog.dismiss();
                            super.onFinish();
                        }
                    });
                } else if (getString(R.string.cancel_attention).equals(tv.getText())) {
                    final Dialog loadingDialog = AppHelper.initLoadingDialog(context, R.string.submiting);
                    loadingDialog.show();
                    if (cancelFollowClubRequest == null) {
                        cancelFollowClubRequest = new CancelFollowClubRequest(this);
                    }
                    // The unfollow request is sent with the club id and the type string "club".
                    cancelFollowClubRequest.doPost(new CancelFollowRequestBean(entity.getDeptid(), "club"), new MsgResponseCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            // Setting "0" makes initActionButton show the follow label again. The
                            // "cancelFollowed" broadcast carries both the serialized club and its
                            // deptid as a separate string.
                            entity.setIsfollow("0");
                            initActionButton();

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            //广播已取消关注的俱乐部信息
                            bundle.putSerializable("clubData", entity);
                            bundle.putString("deptid", entity.getDeptid());
                            intent.putExtras(bundle);
                            intent.setAction("cancelFollowed");
                            LocalBroadcastManager.getInstance(ClubPageActivity.this).sendBroadcast(intent);

                            super.onSuccess(msg);
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                        }

                        @Override
                        public void onFinish() {
                            loadingDialog.dismiss();

                            super.onFinish();
                        }
                    });
                }
                break;
            case R.id.club_page_coach_and_referee:
                // The member list screen receives the whole club object under "clubData", not just
                // its id.
                Intent intent = new Intent(this, ClubPageMoreMemberActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("clubData", entity);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            // The custom toolbar back view simply closes this screen.
            case R.id.toolbar_back:
                finish();
                break;
            default:
                break;
        }
    }
}
