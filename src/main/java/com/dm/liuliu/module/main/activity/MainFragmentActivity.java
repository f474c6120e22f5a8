package com.dm.liuliu.module.main.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.service.DownloadService;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.BadgeView;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.discovery.fragment.DiscoveryRootFragment;
import com.dm.liuliu.module.dynamic.fragment.GroupRootFragment;
import com.dm.liuliu.module.information.fragment.InformationRootFragment;
import com.dm.liuliu.module.person.fragment.SelfFragment;
import com.dm.liuliu.module.sport.fragment.SportFragment;
import com.mitalia.commonutils.utils.CommonAppUtils;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.customdialog.utils.CustomDialog;
import com.mitalia.lbs.location.LocationHelper;
import com.mitalia.thirdplatform.utils.UmengHelper;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragmentActivity extends CustomBaseActivity {
    private LocationHelper locationHelper;
    private Toolbar toolbar;

    public class ViewHolder {
        public ImageView ivIcon;
        public TextView tvText;
    }

    private View tabLayout1;

    private View tabLayout2;

    private View tabLayout3;

    private View tabLayout4;

    private View tabLayout5;

    private View currentTabLayout;

    private List<View> tabList;

    private View.OnClickListener tabClickListener;
    private String currentFragmentTag;

    private Fragment groupRootFragment;
    private Fragment informationFragment;
    private Fragment sportFragment;
    private Fragment discoveryFragment;
    private Fragment selfFragment;

    private BadgeView tabCountView5;
    MyBroadcastReceiver receiver;

    private DownloadService.DownloadCompleteReceiver downloadCompleteReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AppHelper.initActivityStyle(this);
        init();
        initToolbar();
        initView();
        initTab();
        initFragment(savedInstanceState);
        changeTabView(tabList.get(0));
    }

    private void init() {
        tabList = new ArrayList<>();

        receiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("notifyUnread");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        initUpdateRegister();
    }

    @SuppressLint("RtlHardcoded")
    private void initView() {
        tabLayout1 = findViewById(R.id.tab_layout1);
        currentTabLayout = tabLayout1;
        tabLayout2 = findViewById(R.id.tab_layout2);
        tabLayout3 = findViewById(R.id.tab_layout3);
        tabLayout4 = findViewById(R.id.tab_layout4);
        tabLayout5 = findViewById(R.id.tab_layout5);

        tabCountView5 = newUnreadView(tabLayout5);
        tabCountView5.setBadgeCount(MyApp.getInstance().getUser_2().getAllNotReadCount());
        tabList.add(tabLayout1);
        tabList.add(tabLayout2);
        tabList.add(tabLayout3);
        tabList.add(tabLayout4);
        tabList.add(tabLayout5);
        tabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTabView(v);
            }
        };
    }

    private BadgeView newUnreadView(View container) {
        BadgeView badgeView = new BadgeView(this);
        badgeView.setTargetView(container);
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        badgeView.setBadgeMargin(0, 0, 10, 0);
        return badgeView;
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    private void initTab() {
        for (View v : tabList) {
            ViewHolder holder = new ViewHolder();
            holder.ivIcon = (ImageView) v.findViewWithTag("image");
            holder.tvText = (TextView) v.findViewWithTag("text");
            v.setOnClickListener(tabClickListener);
            v.setTag(holder);
        }
    }

    private void initFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            Log.d("savedInstanceState not null");
            groupRootFragment = getSupportFragmentManager().getFragment(savedInstanceState, "groupRootFragment");
            informationFragment = getSupportFragmentManager().getFragment(savedInstanceState, "informationFragment");
            sportFragment = getSupportFragmentManager().getFragment(savedInstanceState, "sportFragment");
            discoveryFragment = getSupportFragmentManager().getFragment(savedInstanceState, "discoveryFragment");
            selfFragment = getSupportFragmentManager().getFragment(savedInstanceState, "selfFragment");
        }
        if (groupRootFragment == null) {
            Log.d("new GroupRootFragment ");
            groupRootFragment = GroupRootFragment.newInstance();
        }
        if (informationFragment == null) {
            Log.d("new InformationRootFragment ");
            informationFragment = InformationRootFragment.newInstance();
        }
        if (sportFragment == null) {
            Log.d("new SportFragment ");
            sportFragment = SportFragment.newInstance();
        }
        if (discoveryFragment == null) {
            Log.d("new DiscoveryRootFragment ");
            discoveryFragment = DiscoveryRootFragment.newInstance();
        }
        if (selfFragment == null) {
            Log.d("new SelfFragment ");
            selfFragment = SelfFragment.newInstance();
        }
    }

    private void changeTabView(View v) {
        if (currentTabLayout == v) {
            ViewHolder clickedHolder = (ViewHolder) v.getTag();
            int checkedColor = ContextCompat.getColor(this, R.color.system_color);
            clickedHolder.ivIcon.setColorFilter(checkedColor);
            clickedHolder.tvText.setTextColor(checkedColor);
        } else {
            ViewHolder clickedHolder = (ViewHolder) v.getTag();
            int checkedColor = ContextCompat.getColor(this, R.color.system_color);
            clickedHolder.ivIcon.setColorFilter(checkedColor);
            clickedHolder.tvText.setTextColor(checkedColor);

            ViewHolder originHolder = (ViewHolder) currentTabLayout.getTag();
            int unCheckedColor = ContextCompat.getColor(this, R.color.grey400);
            originHolder.ivIcon.setColorFilter(unCheckedColor);
            originHolder.tvText.setTextColor(unCheckedColor);
            currentTabLayout = v;
        }
        switch (v.getId()) {
            case R.id.tab_layout1:
                if (!groupRootFragment.isAdded()) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, groupRootFragment, "groupRootFragment")
                            .commit();
                    currentFragmentTag = groupRootFragment.getTag();
                }
                break;
            case R.id.tab_layout2:
                if (!informationFragment.isAdded()) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, informationFragment, "informationFragment")
                            .commit();
                    currentFragmentTag = informationFragment.getTag();
                }
                break;
            case R.id.tab_layout3:
                if (!sportFragment.isAdded()) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, sportFragment, "sportFragment")
                            .commit();
                    currentFragmentTag = sportFragment.getTag();
                }
                break;
            case R.id.tab_layout4:
                if (!discoveryFragment.isAdded()) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, discoveryFragment, "discoverFragment")
                            .commit();
                    currentFragmentTag = discoveryFragment.getTag();
                }
                break;
            case R.id.tab_layout5:
                if (!selfFragment.isAdded()) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.fragment_container, selfFragment, "selfFragment")
                            .commit();
                    currentFragmentTag = selfFragment.getTag();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
        fragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        UmengHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    void initUpdateRegister(){
        PgyUpdateManager.register(this,new UpdateManagerListener() {
            @Override
            public void onUpdateAvailable(String result) {

                final AppBean appBean = getAppBeanFromString(result);
                if (!appBean.getVersionCode().equals(""+ CommonAppUtils.getVersionCode(MainFragmentActivity.this))) {
                    StringBuffer sb = new StringBuffer();
                    sb.append(MainFragmentActivity.this.getString(R.string.new_version));
                    if(!TextUtils.isEmpty(appBean.getVersionName())){
                        sb.append(appBean.getVersionName());
                    }
                    sb.append("\n");
                    sb.append(appBean.getReleaseNote());
                    AppHelper.initBaseStyleDialog(MainFragmentActivity.this)
                            .centerView(sb.toString())
                            .addButton(R.string.update_immediately, new CustomDialog.OnActionClickCallback() {
                                @Override
                                public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
                                    downloadApk(appBean.getDownloadURL());
                                    return false;
                                }
                            })
                            .addButton(R.string.update_later, new CustomDialog.OnActionClickCallback() {
                                @Override
                                public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
                                    return false;
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onNoUpdateAvailable() {

            }
        });
    }

    private void downloadApk(final String url) {
        if (CommonAppUtils.getNetworkInfo(this) == null) {
            ToastHelper.getInstance(this).showToast(R.string.no_network_prompt);
        } else if (CommonAppUtils.getNetworkInfo(this).getType() == ConnectivityManager.TYPE_MOBILE) {
            AppHelper.initBaseStyleDialog(this)
                    .centerView(R.string.mobile_network_prompt)
                    .addButton(R.string.confirm, new CustomDialog.OnActionClickCallback() {
                        @Override
                        public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
                            startDownloadService(url);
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
            startDownloadService(url);
        }
    }

    private void startDownloadService(String url) {
        Intent intent = new Intent(this, DownloadService.class);
        intent.setAction("downloadApk");
        intent.putExtra("fileName", "huazhe.apk");
        intent.putExtra("url", url);

        startService(intent);
    }

    // ---------------------退出

    private static Boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void exitBy2Click() {
        if (isExit == false) {
            isExit = true;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, EntryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.setAction("exit");
            startActivity(intent);
            finish();
        }
    }

    // -----------------------------------生命周期

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        if (locationHelper != null) {
            locationHelper.onDestory();
        }
        super.onDestroy();
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("notifyUnread".equals(intent.getAction())) {
                tabCountView5.setBadgeCount(MyApp.getInstance().getUser_2().getAllNotReadCount());
            }
        }

    }
}
