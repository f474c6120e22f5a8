/*
 * Shows a user's profile page: a header filled from a UserBase fetched from the server, plus two
 * tabs of fragments for the uid given in the launch intent. onCreate sets up state, the toolbar,
 * the header views and the tabs, and then schedules the profile request 500 ms later. On success,
 * setViewData fills the header and decides whether the "more" button shows. That button opens a
 * bottom popup offering follow or cancel-follow based on the loaded follow flag. A successful
 * change updates that flag and sends local broadcasts. isDataLimit reports whether tab content
 * must be cut. It also records when it was asked before the profile arrived, so the success
 * callback can broadcast a refresh.
 */
package com.dm.liuliu.module.common.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.CatalogPagerAdapter;
import com.dm.liuliu.common.adapter.PersonalPageAvatarGridAdapter;
import com.dm.liuliu.common.adapter.PersonalPageSportGridAdapter;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.bean.CancelFollowRequestBean;
import com.dm.liuliu.common.request.bean.FollowUserRequestBean;
import com.dm.liuliu.common.request.bean.UserInfoRequestBean;
import com.dm.liuliu.common.request.impl.CancelFollowUserRequest;
import com.dm.liuliu.common.request.impl.FollowUserRequest;
import com.dm.liuliu.common.request.impl.UserInfoRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.PopupWindowHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.Catalog;
import com.dm.liuliu.entity.UserBase;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.common.fragment.PersonRecentAttendItemFragment;
import com.dm.liuliu.module.common.fragment.PersonRecentPublishItemFragment;
import com.dm.liuliu.module.common.interfaces.PersonalPageFragmentListener;
import com.dm.liuliu.module.dynamic.activity.AddAttentionSearchActivity;
import com.mitalia.commonutils.utils.DateHelper;
import com.viewpagerindicator.TabPageIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页
 *
 */
public class PersonalPageActivity extends CustomBaseActivity implements View.OnClickListener, PersonalPageFragmentListener {

	/**
	 * Holds the header views found in initView and the two grid adapters created in setViewData.
	 */
	private ViewHolder holder;

	private View pageView;
	private Context context;

	/**
	 * Null until the profile request succeeds; isDataLimit and the follow popup read it.
	 */
	private UserBase entity;
	/**
	 * Read from the launch intent; it keys the profile request and both tab fragments.
	 */
	private String uid;
	/**
	 * Runs the delayed profile fetch; all its pending callbacks are dropped in onDestroy.
	 */
	private Handler handler;

	private TabPageIndicator indicator;
	private ViewPager catalogViewPager;
	private List<Fragment> recentItemList;
	private CatalogPagerAdapter catalogPagerAdapter;
	/**
	 * Array order fixes tab order and each catalog's tid: index 0 is recent publish and index 1 is
	 * recent attend.
	 */
	private static final int[] CATALOG_TITLES_ID = new int[] { R.string.tab_title_recent_publish,
			R.string.tab_title_recent_attend };
	private List<Catalog> catalogList;

	private Toolbar toolbar;
	private TextView toolbarTitle;
	private View toolbarBack;
	private View toolbarMore;

	/**
	 * The three request objects are created lazily on first use, reused afterwards, and released
	 * in onDestroy.
	 */
	private FollowUserRequest followUserRequest;
	private CancelFollowUserRequest cancelFollowUserRequest;
    private PromptView promptView;
    private UserInfoRequest userInfoRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_page);
		AppHelper.initCoordinatorActivityStyle(this);
		init();
		initToolbar();
		initView();
		initFragment(savedInstanceState);
		getLatestData();
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		context = this;
		// The launch intent is expected to carry extras with a "uid" string.
		uid = getIntent().getExtras().getString("uid");
		handler = new Handler();
		catalogList = new ArrayList<Catalog>();
		recentItemList = new ArrayList<Fragment>();
		holder = new ViewHolder();
        promptView= (PromptView) findViewById(R.id.promptView);
        // The loading bar stays up until the profile request's onFinish hides it.
        promptView.showLoaddingBar();

    }

	/**
	 * 初始化Toolbar
	 */
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarBack = toolbar.findViewById(R.id.toolbar_back);
		toolbarBack.setOnClickListener(this);
		toolbarBack.setVisibility(View.VISIBLE);

		toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(R.string.title_activity_personal_page);

		toolbarMore = toolbar.findViewById(R.id.toolbar_more);
		// Its visibility is left to initActionButton once the profile is known.
		toolbarMore.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		// 取消所有的网络任务
		MyApp.getInstance().cancelHttpRequest(context);
		if (followUserRequest != null) {
			followUserRequest.onDestory();
		}
		if (cancelFollowUserRequest != null) {
			cancelFollowUserRequest.onDestory();
		}
        if (userInfoRequest != null) {
            userInfoRequest.onDestory();
        }
		// Drops the delayed fetch if the activity is destroyed within its 500 ms delay, so it
		// never starts a request after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		pageView = findViewById(R.id.personal_page_content);
		holder.sportGridView = (GridView) findViewById(R.id.self_page_sport_gridview);
		holder.name = (TextView) findViewById(R.id.self_page_name);
		holder.location = (TextView) findViewById(R.id.self_page_location);
		holder.fansCount = (TextView) findViewById(R.id.self_page_fans);
		holder.followedCount = (TextView) findViewById(R.id.self_page_followed);
		holder.role = (TextView) findViewById(R.id.self_page_authentication);
		holder.sex = (ImageView) findViewById(R.id.self_page_sex);
		holder.age = (TextView) findViewById(R.id.self_page_age);
		holder.sexAgeLayout = (ViewGroup) findViewById(R.id.self_page_sex_age_layout);
		holder.avatarGridView = (GridView) findViewById(R.id.self_page_avatar_gridview);
		holder.slogan = (TextView) findViewById(R.id.self_page_slogan);
		holder.sloganLayout = findViewById(R.id.self_page_slogan_layout);
		holder.id = (TextView) findViewById(R.id.self_page_id);
	}

	/**
	 * 设置数据
	 */
	private void setViewData() {
		// The sport grid is hidden when the adapter built from the record info reports no items.
		holder.sportGridAdapter = new PersonalPageSportGridAdapter(this, entity.getRecordInfo());
		holder.sportGridView.setAdapter(holder.sportGridAdapter);
		if (holder.sportGridAdapter.isEmpty()) {
			holder.sportGridView.setVisibility(View.GONE);
		} else {
			holder.sportGridView.setVisibility(View.VISIBLE);
		}
		holder.avatarGridAdapter = new PersonalPageAvatarGridAdapter(this, entity.getImglist());
		holder.avatarGridView.setAdapter(holder.avatarGridAdapter);
		// A tap opens GalleryActivity with the adapter's full photo URL list and the tapped
		// position, so the gallery starts on that image.
		holder.avatarGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PersonalPageAvatarGridAdapter adapter = (PersonalPageAvatarGridAdapter) parent.getAdapter();
				Intent intent = new Intent(context, GalleryActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("imageList", (Serializable) adapter.getPhotoUrls());
				bundle.putInt("imageClickedIndex", position);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		if (holder.sportGridAdapter.isEmpty()) {
			holder.sportGridView.setVisibility(View.GONE);
		} else {
			holder.sportGridView.setVisibility(View.VISIBLE);
		}
		// Role "2" shows the department name plus "coach" and "10" shows it plus "referee"; for
		// these two, an empty department name leaves the role text untouched. Any other role shows
		// "common user".
		switch (entity.getRoleid()) {
		case "2":
			if (!TextUtils.isEmpty(entity.getDeptname())) {
				holder.role.setText(entity.getDeptname() + getString(R.string.coach));
			}
			break;
		case "10":
			if (!TextUtils.isEmpty(entity.getDeptname())) {
				holder.role.setText(entity.getDeptname() + getString(R.string.referee));
			}
			break;
		default:
			holder.role.setText(getString(R.string.common_user));
			break;
		}
		// Gender "0" gives the woman icon on pink and "1" the man icon on blue; any other value
		// keeps the layout's defaults.
		if ("0".equals(entity.getGender())) {
			holder.sex.setImageResource(R.drawable.woman);
			holder.sexAgeLayout.setBackgroundResource(R.drawable.bg_corners_max_solid_pink);
		} else if ("1".equals(entity.getGender())) {
			holder.sex.setImageResource(R.drawable.man);
			holder.sexAgeLayout.setBackgroundResource(R.drawable.bg_corners_max_solid_blue);
		}
		int age = DateHelper.getAgeByBirthday(entity.getBirthday());
		// Computed ages above 150 are shown as "18"; for example 151 displays "18", while 30
		// displays "30".
		if (age > 150) {
			holder.age.setText("18");
		} else {
			holder.age.setText("" + age);
		}

		if (!TextUtils.isEmpty(entity.getSignature())) {
			// A non-empty signature is shown prefixed with ":"; an empty one hides the whole
			// slogan row.
			holder.slogan.setText(":" + entity.getSignature());
			holder.sloganLayout.setVisibility(View.VISIBLE);
		} else {
			holder.sloganLayout.setVisibility(View.GONE);
		}
		holder.id.setText(entity.getUnique_key());
		holder.name.setText(entity.getNickname());
		holder.location.setText(entity.getLocation());
		String fansFormat = getString(R.string.fans_format);
		// Both counts are inserted into format strings from resources, such as the fans format
		// filled with follower_total.
		holder.fansCount.setText(String.format(fansFormat, entity.getFollower_total()));
		String followedFormat = getString(R.string.followed_format);
		holder.followedCount.setText(String.format(followedFormat, entity.getFollowing_total()));
		// The content area is made visible only after every header field has been set.
		pageView.setVisibility(View.VISIBLE);
		initActionButton();
	}

	/**
	 * setViewData调用完后
	 */
	private void initActionButton() {
		// The "more" button appears only on another user's page, so the follow options are never
		// offered on one's own profile.
		if (entity.getUid() != MyApp.getInstance().getUser_2().getUid()) {
			toolbarMore.setVisibility(View.VISIBLE);
		} else {
			toolbarMore.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化Fragment
	 */
	private void initFragment(Bundle savedInstanceState) {
		// The catalog list is filled first; a catalog whose name equals the recent-attend title
		// gets the attend fragment and every other catalog gets the publish fragment.
		initCatalog(catalogList);
		for (int i = 0; i < catalogList.size(); i++) {
			Fragment fragment;
			if (getString(R.string.tab_title_recent_attend).equals(catalogList.get(i).getName())) {
				fragment = PersonRecentAttendItemFragment.newInstance(catalogList.get(i).getName(), uid);
			} else {
				fragment = PersonRecentPublishItemFragment.newInstance(catalogList.get(i).getName(), uid);
			}
			recentItemList.add(fragment);
		}

		catalogPagerAdapter = new CatalogPagerAdapter(getSupportFragmentManager(), recentItemList);
		catalogViewPager = (ViewPager) findViewById(R.id.recent_viewpager);
		// The offscreen limit equals the tab count (2), so both fragments are kept alive rather
		// than recreated when the user swipes.
		catalogViewPager.setOffscreenPageLimit(catalogList.size());

		indicator = (TabPageIndicator) findViewById(R.id.recent_indicator);
		catalogViewPager.setAdapter(catalogPagerAdapter);
		indicator.setViewPager(catalogViewPager);
		indicator.setVisibility(View.VISIBLE);
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

	}

	/**
	 * 初始化Catalog
	 */
	private void initCatalog(List<Catalog> catalogList) {
		for (int i = 0; i < CATALOG_TITLES_ID.length; i++) {
			Catalog catalog = new Catalog();
			// Tids are the indices as strings, "0" and "1".
			catalog.setTid("" + i);
			catalog.setName(getString(CATALOG_TITLES_ID[i]));
			catalogList.add(catalog);
		}
	}

	private void getLatestData() {
		// The profile request starts 500 ms after onCreate, on the main thread's handler.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				getPersonalInfoFromServer();
			}

		}, 500);
	}

	private void getPersonalInfoFromServer() {
        if (userInfoRequest == null) {
            userInfoRequest = new UserInfoRequest(this);
        }
		userInfoRequest.doPost(new UserInfoRequestBean(uid), new UserInfoRequest.UserBaseResponseCallback() {

			@Override
			public void onSuccess(UserBase resultEntity) {
				// entity must be set before setViewData, which reads it throughout, and before the
				// check below, which then answers from the follow flags instead of cutting.
				entity = resultEntity;
				setViewData();
				// A tab whose answer came before the profile was cut; it is reloaded if it may show more.
				if (tabLoadedBeforeProfile && !isDataLimit()) {
					LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("personalPageRefresh"));
				}
			}

            @Override
            public void onError(String msg) {
                // The error view replaces the loading bar; the header stays hidden because
                // setViewData never ran.
                promptView.showErrorView();
            }

            @Override
            public void onFinish() {
                promptView.hidePrompt();
            }

        });

	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attention_btn_search:
			Intent intent = new Intent(this, AddAttentionSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.toolbar_back:
			finish();
			break;
		case R.id.toolbar_more:
			// The popup's buttons use this same listener, so their clicks arrive in the pw_* cases
			// below.
			View popView = getLayoutInflater().inflate(R.layout.window_personal_page_operation, null);
			popView.findViewById(R.id.pw_cancel).setOnClickListener(this);
			View btnFollow = popView.findViewById(R.id.pw_follow);
			btnFollow.setOnClickListener(this);
			View btnCancelFollow = popView.findViewById(R.id.pw_cancel_follow);
			btnCancelFollow.setOnClickListener(this);
			// Following "1" means the viewer already follows this user, so only cancel-follow is
			// offered; any other value offers follow.
			if (entity.getFollowing().equals("1")) {
				// 显示取消关注
				btnCancelFollow.setVisibility(View.VISIBLE);
				btnFollow.setVisibility(View.GONE);
			} else {
				// 显示关注
				btnCancelFollow.setVisibility(View.GONE);
				btnFollow.setVisibility(View.VISIBLE);
			}
			PopupWindowHelper.showBottomPopupWindow(this, v, popView);
			break;
		case R.id.pw_cancel:
			PopupWindowHelper.dismissCurrent();
			break;
		case R.id.pw_cancel_follow:
			PopupWindowHelper.dismissCurrent();
			// The dialog is dismissed in onFinish, so it closes whether the request succeeds or
			// fails.
			final Dialog loadingDialog = AppHelper.initLoadingDialog(this, R.string.submiting);
			loadingDialog.show();
			if (cancelFollowUserRequest == null) {
				cancelFollowUserRequest = new CancelFollowUserRequest(this);
			}
			cancelFollowUserRequest.doPost(new CancelFollowRequestBean(entity.getUid() + "", "person"),
					new MsgResponseCallback() {

						@Override
						public void onSuccess(String msg) {
							// Updating the local flag makes the next popup offer follow again
							// without refetching the profile.
							entity.setFollowing("0");
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putInt("uid", entity.getUid());// 传递uid
							intent.putExtras(bundle);
							// Listeners receive the user's uid as an int under "uid", with action
							// "cancelFollowed".
							intent.setAction("cancelFollowed");
							LocalBroadcastManager.getInstance(PersonalPageActivity.this).sendBroadcast(intent);

							Intent freshIntent = new Intent();
							freshIntent.setAction("personalPageRefresh");
							// "personalPageRefresh" is the same action the profile callback sends.
							LocalBroadcastManager.getInstance(PersonalPageActivity.this).sendBroadcast(freshIntent);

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
			break;
		case R.id.pw_follow:
			PopupWindowHelper.dismissCurrent();
			final Dialog progressDialog = AppHelper.initLoadingDialog(this, R.string.submiting);
			progressDialog.show();
			if (followUserRequest == null) {
				followUserRequest = new FollowUserRequest(this);
			}
			// The follow request takes the uid as an int, while the cancel request above passes it
			// as a string.
			followUserRequest.doPost(new FollowUserRequestBean(entity.getUid()), new MsgResponseCallback() {

				@Override
				public void onSuccess(String msg) {
					// Setting "1" makes the next popup offer cancel-follow; the "followed"
					// broadcast carries the uid the same way as the cancel case.
					entity.setFollowing("1");
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("uid", entity.getUid());// 传递uid
					intent.putExtras(bundle);
					intent.setAction("followed");
					LocalBroadcastManager.getInstance(PersonalPageActivity.this).sendBroadcast(intent);

					Intent freshIntent = new Intent();
					freshIntent.setAction("personalPageRefresh");
					LocalBroadcastManager.getInstance(PersonalPageActivity.this).sendBroadcast(freshIntent);
					super.onSuccess(msg);
				}

				@Override
				public void onError(String msg) {
					super.onError(msg);
				}

				@Override
				public void onFinish() {
					progressDialog.dismiss();
					super.onFinish();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * A plain container for this page's header views; it is created once in init and never
	 * recycled.
	 */
	private class ViewHolder {
		public GridView sportGridView;
		public GridView avatarGridView;
		public TextView age;
		public ImageView sex;
		public ViewGroup sexAgeLayout;
		public TextView name;
		public TextView role;
		public TextView location;
		public TextView fansCount;
		public TextView followedCount;
		public PersonalPageSportGridAdapter sportGridAdapter;
		public PersonalPageAvatarGridAdapter avatarGridAdapter;
		public TextView slogan;
		public View sloganLayout;
		public TextView id;
	}

	/**
	 * Set when isDataLimit is asked before the profile has loaded; nothing in this class resets
	 * it.
	 */
	private boolean tabLoadedBeforeProfile;

	@Override
	public boolean isDataLimit() {
		// The tabs' requests race the profile's: until the profile has loaded the follows are
		// unknown, so a tab answered first is cut (and reloaded once the profile is known).
		if (entity == null) {
			tabLoadedBeforeProfile = true;
			return true;
		}
		// True only on another user's page without a mutual follow. For example, follower "1" with
		// following "0" gives true, and both "1" gives false.
		return MyApp.getInstance().getUser_2().getUid() != entity.getUid()
				&& (!entity.getFollower().equals("1") || !entity.getFollowing().equals("1"));
	}

}
