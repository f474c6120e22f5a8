/*
 * Shows the signed-in user's own profile page: nickname, avatar, role tag, check-in total, a grid
 * of sports, follower, following and club counts, an unread-message badge, and buttons that open
 * other screens. onCreateView inflates the layout once and keeps it in convertView, running init
 * (requests and broadcast receiver), initView (view lookups, click wiring, badge) and setViewData
 * only on that first call. Each onStart hides the host activity's toolbar, posts a follow-count
 * request whose reply fills the count fields later, and redraws everything else from the shared
 * user object returned by MyApp.getInstance().getUser_2(). onStop shows the toolbar again, and
 * onDestroy cancels pending requests. Unread counts are also refreshed when a local broadcast with
 * action "notifyUnread" arrives.
 */
package com.dm.liuliu.module.person.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.SportGridAdapter;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.impl.SelfFollowCountRequest;
import com.dm.liuliu.common.request.impl.UserCheckinRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.common.view.BadgeView;
import com.dm.liuliu.entity.FollowCountBean;
import com.dm.liuliu.module.CustomBaseFragment;
import com.dm.liuliu.module.common.activity.PersonalPageActivity;
import com.dm.liuliu.module.person.activity.BindMobileActivity;
import com.dm.liuliu.module.person.activity.ClubRegisterActivity;
import com.dm.liuliu.module.person.activity.CollectionActivity;
import com.dm.liuliu.module.person.activity.NotificationActivity;
import com.dm.liuliu.module.person.activity.PersonalInfoActivity;
import com.dm.liuliu.module.person.activity.SelfClubListActivity;
import com.dm.liuliu.module.person.activity.SelfFansListActivity;
import com.dm.liuliu.module.person.activity.SelfFollowListActivity;
import com.dm.liuliu.module.person.activity.SettingActivity;
import com.dm.liuliu.module.person.activity.ShopActivity;
import com.dm.liuliu.module.sport.activity.SportRankActivity;
import com.dm.liuliu.module.sport.activity.SportRecordActivity;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.customdialog.utils.CustomDialog;

/**
 * Registered as the click listener of every button in initView, so a single onClick dispatches on
 * the clicked view's id.
 */
public class SelfFragment extends CustomBaseFragment implements View.OnClickListener {

	/**
	 * Created on the first setViewData where the user's record info is non-null; later calls only
	 * call notifyDataSetChanged on it.
	 */
	private SportGridAdapter sportGridAdapter;

    private BadgeView badgeView;

    /**
     * Registered with LocalBroadcastManager in init for the "notifyUnread" action.
     */
    MyBroadcastReceiver receiver;

    /**
     * Captured in init; used as the tag when cancelling HTTP requests in onDestroy, for the
     * check-in request and for loading the header image.
     */
    private Context context;

    /**
     * Set at the end of initView; setViewData does nothing while this is false because the view
     * fields are still null.
     */
    private boolean initedView = false;
    private Toolbar toolbar;
    private SelfFollowCountRequest selfFollowCountRequest;

    private UserCheckinRequest userCheckinRequest;

    /**
     * Kept across onCreateView calls, so the layout, view lookups and listeners are built once per
     * fragment instance and reused after the view is destroyed.
     */
    private View convertView;
    public static SelfFragment newInstance() {
        SelfFragment f = new SelfFragment();
        return f;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the first call inflates and initialises; later calls return the same cached tree.
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_self, container, false);
            init();
            initView();
            setViewData();
        }
        // A view can have only one parent, and adding a view that still has one throws
        // IllegalStateException, so the cached view is detached from the container it was last
        // attached to.
        ViewGroup parent = (ViewGroup) convertView.getParent();
        if (parent != null) {
            parent.removeView(convertView);
        }
        return convertView;
    }

    @Override
	public void onStart() {
		// The follow-count request is asynchronous, so setViewData draws the cached user fields
		// now and the counts are filled in when the reply arrives.
		initToolbar();
        getLatestData();
		setViewData();
		super.onStart();
	}

    @Override
    public void onStop() {
        // Uses the toolbar stored by initToolbar in onStart, so it is non-null whenever onStop
        // runs after onStart.
        restoreToolbar();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        Log.d("SelfFragment onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pending requests tagged with the context are cancelled before the request objects are
        // released, so no callback tries to update this fragment's views after it is gone.
        MyApp.getInstance().cancelHttpRequest(context);
        if(selfFollowCountRequest != null) {
            selfFollowCountRequest.onDestory();
        }

        if(userCheckinRequest != null){
            userCheckinRequest.onDestory();
        }
        Log.d("SelfFragment onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Log.d("SelfFragment onDetach");
        super.onDetach();
    }

    public void initDefault() {

	}

	public void initToolbar() {
        // Expects the host activity's layout to contain a Toolbar with this id; findViewById
        // returns null otherwise and the next call would throw.
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
    }

    public void restoreToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Pixel size of the header view, 0 until the first layout pass has measured it; setHeaderBg
     * loads nothing while either is 0.
     */
    private int height;
    private int width;
    private TextView name;

    private ImageView icon;

	private View btnSetting; // 设置
	private View btnMyPage; // 我的主页
	private View btnMyRank;
	private View btnMyRecord;
	private View btnFans;
	private View btnFollowed;
	private View btnClub;
	private View btnEditInfo;
	private View btnClubRegister;
	private TextView fansCount;
	private TextView followedCount;
	private TextView clubCount;

	private GridView sportGridView;
	private TextView checkinValue;

    // 目前用户所运动过的项目的容器，如果项目数量为0则隐藏，否则显示
	private View sportContainer;

    private View btnCheckin; //签到按钮
    private TextView btnCheckinText; //签到按钮中的文字
    private ImageView btnCheckinImage; //签到按钮中的圆圈
	private View btnNotificationCenter; //消息中心
    private View btnMyCollection;
    private View btnShop;

    private ImageView headerBg;

    private View headerView;
    /**
     * Last URLs handed to the image loader; setHeaderBg and setAvatar compare against them so
     * repeated onStart calls reload only when the avatar URL changes.
     */
    private String headerBgUrl;
    private String iconUrl;
    private ImageView iconTag;

	private void init() {
        Log.d("SelfFragment init");
        // The context is kept in a field because getContext returns null once the fragment is
        // detached, while onDestroy still needs it for cancellation.
        context = getContext();
        selfFollowCountRequest = new SelfFollowCountRequest(getContext());
        receiver = new MyBroadcastReceiver();

        IntentFilter intentFilter = new IntentFilter();
        // Only intents with exactly this action string reach the receiver, and onReceive checks
        // the same string.
        intentFilter.addAction("notifyUnread");

        //注册广播接收者
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
	}

	private void initView() {
        name = (TextView) convertView.findViewById(R.id.self_name);
    	icon = (ImageView) convertView.findViewById(R.id.self_icon);
        iconTag = (ImageView) convertView.findViewById(R.id.self_icon_tag);
        sportGridView = (GridView) convertView.findViewById(R.id.my_sport_gridview);
		checkinValue = (TextView) convertView.findViewById(R.id.self_checkin_value);

        sportContainer = convertView.findViewById(R.id.my_sport_container);

		btnSetting = convertView.findViewById(R.id.self_my_setting);
        btnMyPage = convertView.findViewById(R.id.self_my_page);
		btnMyRank = convertView.findViewById(R.id.self_my_rank);
		btnMyRecord = convertView.findViewById(R.id.self_my_recorder);
		btnFans = convertView.findViewById(R.id.self_fans);
		btnFollowed = convertView.findViewById(R.id.self_followed);
		btnClub = convertView.findViewById(R.id.self_club);

		btnEditInfo = convertView.findViewById(R.id.self_my_edit);
		btnClubRegister = convertView.findViewById(R.id.self_my_club_authentication);

		fansCount = (TextView) convertView.findViewById(R.id.self_fans_count);
		followedCount = (TextView) convertView.findViewById(R.id.self_followed_count);
		clubCount = (TextView) convertView.findViewById(R.id.self_club_count);

        btnCheckin = convertView.findViewById(R.id.self_btn_checkin);
        btnCheckinText = (TextView) convertView.findViewById(R.id.self_btn_checkin_text);
        btnCheckinImage = (ImageView) convertView.findViewById(R.id.self_btn_checkin_image);

		btnNotificationCenter = convertView.findViewById(R.id.self_notification_center);
        btnMyCollection = convertView.findViewById(R.id.self_my_collection);
        btnShop = convertView.findViewById(R.id.self_my_shop);

        headerBg = (ImageView) convertView.findViewById(R.id.self_header_bg);
        headerView = convertView.findViewById(R.id.self_header);

        // The badge is attached inside the notification-centre row, to the right of its text view.
        badgeView = newUnreadView(getContext(), (RelativeLayout) btnNotificationCenter, R.id.self_notifacation_center_text);

		btnEditInfo.setOnClickListener(this);
        btnMyPage.setOnClickListener(this);
		btnMyRank.setOnClickListener(this);
		btnMyRecord.setOnClickListener(this);
		btnFans.setOnClickListener(this);
        icon.setOnClickListener(this);
		btnFollowed.setOnClickListener(this);
		btnClub.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
		btnClubRegister.setOnClickListener(this);
        btnCheckin.setOnClickListener(this);
		btnNotificationCenter.setOnClickListener(this);
        btnMyCollection.setOnClickListener(this);
        btnShop.setOnClickListener(this);
		initedView = true;
	}

    private void setViewData() {
        if(initedView) {
            // With no record info no adapter is created, and the visibility check below then hides
            // the sport container.
            if (MyApp.getInstance().getUser_2().getRecordInfo() != null) {
                if(sportGridAdapter == null){
                    sportGridAdapter = new SportGridAdapter(getContext(), MyApp.getInstance().getUser_2().getRecordInfo());
                    sportGridView.setAdapter(sportGridAdapter);
                } else {
                    sportGridAdapter.notifyDataSetChanged();
                }
            }

            badgeView.setBadgeCount(MyApp.getInstance().getUser_2().getAllNotReadCount());
            checkinValue.setText(MyApp.getInstance().getUser_2().getSigntotal() + "");
            // Role ids are compared as strings: "2" and "10" show their tag image, any other id
            // hides the tag.
            switch (MyApp.getInstance().getUser_2().getRoleid()){
                case "2": //教练
                    iconTag.setImageResource(R.drawable.coach_l);
                    iconTag.setVisibility(View.VISIBLE);
                    break;
                case "10": //裁判
                    iconTag.setImageResource(R.drawable.referee_l);
                    iconTag.setVisibility(View.VISIBLE);
                    break;
                default:
                    iconTag.setVisibility(View.GONE);
                    break;
            }


            // Visible only if an adapter exists and has at least one item; a null adapter counts
            // as zero items.
            if(sportGridAdapter == null || sportGridAdapter.getCount() == 0) {
                sportContainer.setVisibility(View.GONE);
            } else {
                sportContainer.setVisibility(View.VISIBLE);
            }

            // While the header is unmeasured, a one-shot layout listener is added; it removes
            // itself on its first callback (the method was renamed at API 16), stores the measured
            // size and retries setHeaderBg.
            if (height <= 0 || width <= 0) {
                ViewTreeObserver vto = headerView.getViewTreeObserver();
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else
                            headerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        SelfFragment.this.height = headerView.getHeight();
                        SelfFragment.this.width = headerView.getWidth();
                        setHeaderBg();
                    }
                });
            }

            name.setText(MyApp.getInstance().getUser_2().getNickname());

            setCheckinViewData();
            setAvatar();
            // On the first pass width and height are still 0, so this call does nothing; the
            // layout listener above makes the real call once the header is measured.
            setHeaderBg();
        }
    }

    private void setHeaderBg() {
        Log.d("headerBgUrl=" + headerBgUrl + "\ngetAvatar=" + MyApp.getInstance().getUser_2().getAvatar());
        // Loads only when the size is known, the image list is non-empty and the avatar URL
        // differs from the last one loaded. Example: first call with width 0 is skipped; after
        // layout gives 1080x600 the avatar URL is loaded at that size and stored; a later call
        // with the same URL is skipped. The background uses the avatar URL, not an entry from the
        // image list.
        if(width > 0 && height > 0 && MyApp.getInstance().getUser_2().getImglist() != null && MyApp.getInstance().getUser_2().getImglist().size() > 0 && (headerBgUrl == null || !headerBgUrl.equals(MyApp.getInstance().getUser_2().getAvatar()))) {
            headerBgUrl = MyApp.getInstance().getUser_2().getAvatar();
            ImageHelper.with(context).showSelfPageBackgroundImage(headerBgUrl, width, height, headerBg);
        }
    }

    /**
     * Inner (non-static) class so it can reach badgeView; the count is read from the shared user
     * object, not from the intent.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered for this action only, but the check keeps other intents
            // from touching the badge.
            if("notifyUnread".equals(intent.getAction())){
                badgeView.setBadgeCount(MyApp.getInstance().getUser_2().getAllNotReadCount());
            }
        }
    }

    private void setAvatar() {
        Log.d("iconUrl=" + iconUrl + "\ngetAvatar=" + MyApp.getInstance().getUser_2().getAvatar());
        // The first call always loads because iconUrl starts null; after that the image is
        // reloaded only when getAvatar returns a different URL.
        if (iconUrl == null || !iconUrl.equals(MyApp.getInstance().getUser_2().getAvatar())) {
            iconUrl = MyApp.getInstance().getUser_2().getAvatar();
            ImageHelper.with(this).showImageWithSimpleTarget(iconUrl, icon);
        }
    }

    private void setCheckinViewData() { //根据istodaysign判断今日是否签到
        // Only the exact string "0" means not checked in today; any other value, null included,
        // shows the checked-in state and makes the button unclickable.
        if("0".equals(MyApp.getInstance().getUser_2().getIstodaysign())) {
            btnCheckinText.setText(R.string.checkin);
            btnCheckinImage.setBackgroundResource(R.drawable.circle_solid_grey);
            btnCheckin.setClickable(true);
        } else {
            btnCheckinText.setText(R.string.has_checkin);
            btnCheckinImage.setBackgroundResource(R.drawable.circle_solid_sys);
            btnCheckin.setClickable(false);


        }
        checkinValue.setText(MyApp.getInstance().getUser_2().getSigntotal() + "");
    }

    @SuppressLint("RtlHardcoded")
    private BadgeView newUnreadView(Context context, RelativeLayout container, int anchorId) {
        BadgeView badgeView = new BadgeView(context);
        badgeView.setBadgeGravity(Gravity.RIGHT);
        // The margin pushes the badge 10 units in from the right edge, with RIGHT gravity and
        // vertical centring set below.
        badgeView.setBadgeMargin(0, 0, 10, 0);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.RIGHT_OF, anchorId);
        container.addView(badgeView, lp);
        return badgeView;
    }

    private void getLatestData() {

        // onError and onFinish are empty, so a failed request leaves the three counts showing
        // their previous text.
        selfFollowCountRequest.doPost(new SelfFollowCountRequest.ResponseCallback() {
            @Override
            public void onSuccess(String msg, FollowCountBean resultEntity) {
                fansCount.setText(resultEntity.getFollower()+"");
                followedCount.setText(resultEntity.getFollowing()+"");
                clubCount.setText(resultEntity.getCluber() + "");
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onFinish() {

            }
        });
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.self_btn_checkin:
                // Guards on the button's label rather than on the user flag, so a check-in is
                // posted only while the label reads as not yet checked in.
                if(getString(R.string.checkin).equals(btnCheckinText.getText().toString())) {
                    if(userCheckinRequest == null) {
                        userCheckinRequest = new UserCheckinRequest(context);
                    }
                    // The button is disabled while the request runs so a second tap cannot send a
                    // duplicate check-in; onFinish re-enables it, but after a successful check-in
                    // the label no longer matches the check above, so further taps do nothing.
                    btnCheckin.setClickable(false);
                    userCheckinRequest.doPost(new MsgResponseCallback() {
                        @Override
                        public void onSuccess(String msg) {
                            super.onSuccess(msg);
                            // The shared user object is updated in place (total plus one, today
                            // flag "1") instead of being fetched again, then updateInstanceUser is
                            // called and the button and total are redrawn from the new values.
                            MyApp.getInstance().getUser_2().setSigntotal(MyApp.getInstance().getUser_2().getSigntotal() + 1);
                            MyApp.getInstance().getUser_2().setIstodaysign("1");
                            MyApp.getInstance().updateInstanceUser();
                            setCheckinViewData();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            btnCheckin.setClickable(true);
                        }
                    });
                }
                break;
			case R.id.self_icon:
				Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.self_club:
				Intent intent2 = new Intent(getActivity(), SelfClubListActivity.class);
				startActivity(intent2);
				break;
			case R.id.self_fans:
				Intent intent3 = new Intent(getActivity(), SelfFansListActivity.class);
				startActivity(intent3);
				break;
			case R.id.self_followed:
				Intent intent4 = new Intent(getActivity(), SelfFollowListActivity.class);
				startActivity(intent4);
				break;
            case R.id.self_my_page:
                Intent intentMyPage = new Intent(getActivity(), PersonalPageActivity.class);
                Bundle bundle = new Bundle();
                // The uid is passed as a String extra under the key "uid".
                bundle.putString("uid", "" + MyApp.getInstance().getUser_2().getUid());
                intentMyPage.putExtras(bundle);
                startActivity(intentMyPage);
                break;
			case R.id.self_my_rank:
				Intent intentMyRank = new Intent(getActivity(), SportRankActivity.class);
				startActivity(intentMyRank);
				break;
			case R.id.self_my_recorder:
				Intent intentMyRecord = new Intent(getActivity(), SportRecordActivity.class);
				startActivity(intentMyRecord);
				break;
			case R.id.self_notification_center:
				Intent intentNotificationCenter = new Intent(getActivity(), NotificationActivity.class);
				startActivity(intentNotificationCenter);
				break;
            case R.id.self_my_collection:
                Intent intentMyCollection = new Intent(getActivity(), CollectionActivity.class);
                startActivity(intentMyCollection);
                break;
            case R.id.self_my_shop:
                // The shop opens only for users with a non-empty mobile number; otherwise a dialog
                // offers to open BindMobileActivity or cancel.
                if (TextUtils.isEmpty(MyApp.getInstance().getUser_2().getMobile())) {
                    AppHelper.initBaseStyleDialog(getContext())
                            .centerView(R.string.no_mobile_prompt)
                            .addButton(R.string.go_now, new CustomDialog.OnActionClickCallback() {
                                @Override
                                public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
                                    Intent intentMobile = new Intent(getActivity(), BindMobileActivity.class);
                                    startActivity(intentMobile);
                                    return false;
                                }
                            })
                            .addButton(R.string.cancel, new CustomDialog.OnActionClickCallback() {
                                @Override
                                public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
                                    return false;
                                }
                            })
                            .show();
                } else {
                    Intent intentShop = new Intent(getActivity(), ShopActivity.class);
                    startActivity(intentShop);
                }
                break;
			case R.id.self_my_club_authentication:
                // A createClubId of 0 means the user has not registered a club yet; any other
                // value shows a message with a single confirm button instead.
                if(MyApp.getInstance().getUser_2().getCreateClubId() == 0) {
                    Intent intentClub = new Intent(getActivity(), ClubRegisterActivity.class);
                    startActivity(intentClub);
                } else {
                    AppHelper.initBaseStyleDialog(getContext())
                            .centerView(R.string.has_club_register)
                            .addButton(R.string.confirm)
                            .show();

                }
				
				break;
			case R.id.self_my_edit:
				Intent intentMyEdit = new Intent(getActivity(), PersonalInfoActivity.class);
				startActivity(intentMyEdit);
				break;
			case R.id.self_my_setting:
				Intent intentMySetting = new Intent(getActivity(), SettingActivity.class);
				startActivity(intentMySetting);
				break;
		}
	}
	
}
