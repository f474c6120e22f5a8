/*
 * Shows one information item in a WebView, with toolbar back and more buttons plus comment, share,
 * collect and report actions. onCreate reads the item id and an optional cached Information from
 * the intent extras, and registers a local broadcast receiver. If an entity was passed in, it is
 * rendered at once; getLatestData then fetches the item by id and renders it again on success. The
 * page URL is the entity's url with a filter flag and the stored access token appended. Links
 * inside the page either open another detail screen, load in place with the same parameters, or go
 * to an external app. Picture URLs sent over local broadcasts let a tapped image open
 * GalleryActivity at its position.
 */
package com.dm.liuliu.module.information.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.bean.CollectRequestBean;
import com.dm.liuliu.common.request.bean.CommentRequestBean;
import com.dm.liuliu.common.request.bean.InformationDetailRequestBean;
import com.dm.liuliu.common.request.bean.ReportRequestBean;
import com.dm.liuliu.common.request.impl.CollectRequest;
import com.dm.liuliu.common.request.impl.CommentRequest;
import com.dm.liuliu.common.request.impl.InformationDetailRequest;
import com.dm.liuliu.common.request.impl.ReportRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.PopupWindowHelper;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.common.utils.WebHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.Information;
import com.dm.liuliu.module.BaseWebActivity;
import com.dm.liuliu.module.common.activity.GalleryActivity;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.MatchUtils;
import com.mitalia.customdialog.utils.CustomDialog;
import com.mitalia.thirdplatform.utils.ShareEntity;
import com.mitalia.thirdplatform.utils.UmengHelper;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.List;

/**
 * 信息详情
 */
public class InformationDetailActivity extends BaseWebActivity implements View.OnClickListener {
    /**
     * routeUrl value that marks a link to another information item; such links open a new detail
     * activity instead of loading in this WebView.
     */
    private static final String PAGE_ROUTE_URL = "api/message/detail";

    // data
    private Information entity;
    private String informationId;
    /**
     * Image URLs from a getWebPictures broadcast; picture taps are ignored until this list arrives
     * and is non-empty.
     */
    private List<String> pics;//图片列表

    /**
     * Each request object is created on first use, reused for later posts, and released in
     * onDestroy if it exists.
     */
    private CommentRequest sendCommentRequest;
    private CollectRequest collectRequest;
    private InformationDetailRequest informationDetailRequest;
    private ReportRequest reportRequest;

    // view
    private Context context;
    private PromptView promptView;

    private MyBroadcastReceiver receiver;
    private IntentFilter intentFilter;

    // toolbar
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private View toolbarBack;
    private View toolbarMore;

    private WebView webView;

    private TextView btnCollect;

    private View btnComment;
    private View btnShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_detail);
        AppHelper.initActivityStyle(this);
        init();
        initToolbar();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Asks the app to cancel HTTP requests for this context, releases each request object that
        // was created, then removes the receiver registered in init.
        MyApp.getInstance().cancelHttpRequest(context);
        if (null != reportRequest) reportRequest.onDestory();
        if (null != sendCommentRequest) sendCommentRequest.onDestory();
        if (null != collectRequest) collectRequest.onDestory();
        if (null != informationDetailRequest) informationDetailRequest.onDestory();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        super.onDestroy();
    }

    // 初始化数据
    private void init() {
        context = this;
        // getExtras() must be non-null here; a missing informationData extra leaves entity null
        // until the fetch returns.
        informationId = getIntent().getExtras().getString("informationId");
        entity = (Information) getIntent().getExtras().getSerializable("informationData");
        intentFilter = new IntentFilter();
        // Only these two actions reach MyBroadcastReceiver: the first stores the picture list, the
        // second may open the gallery.
        intentFilter.addAction("getWebPictures");
        intentFilter.addAction("webPictureClicked");
        receiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }

    // 初始化toolbar
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Clears the built-in title; the screen name goes into the toolbar_title view below.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_activity_information_detail);
        toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setOnClickListener(this);
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarMore = toolbar.findViewById(R.id.toolbar_more);
        toolbarMore.setOnClickListener(this);
        toolbarMore.setVisibility(View.VISIBLE);
    }

    // 显示数据
    private void initView() {
        webView = (WebView) findViewById(R.id.information_webview);

        btnComment = findViewById(R.id.information_detail_comment);
        btnShare = findViewById(R.id.information_detail_share);
        btnCollect = (TextView) findViewById(R.id.information_detail_collect);

        btnComment.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnCollect.setOnClickListener(this);

        promptView = (PromptView) findViewById(R.id.promptView);
        // The loading bar stays until a page finishes loading, or until the fetch fails while no
        // entity is shown.
        promptView.showLoaddingBar();

        // With an entity from the intent, the page shows at once and is later refreshed; either
        // way the latest data is requested by id.
        if (null != entity) {
            setViewData();
        }
        getLatestData();
    }

    // 设置数据
    private void setViewData() {
        initActionButton();
        // Example: a url ending in ?id=5 becomes ?id=5&filterShow=1&accessToken=<stored token>,
        // with an empty token value when none is stored.
        getWebData(entity.getUrl() + "&filterShow=1" + "&accessToken=" + PreferenceUtils.getPrefString(this, "accessToken", ""));
    }

    // 获取最新的数据
    private void getLatestData() {
        if (null == informationDetailRequest) {
            informationDetailRequest = new InformationDetailRequest(this);
        }
        informationDetailRequest.doPost(new InformationDetailRequestBean(informationId), new InformationDetailRequest.ResponseCallback() {
            @Override
            public void onSuccess(Information resultEntity) {
                // The fresh entity replaces any one from the intent, and the page and collect icon
                // are redrawn from it.
                entity = resultEntity;
                setViewData();
            }

            @Override
            public void onError(String msg) {
                // The error is only reported when nothing is on screen; if an entity is already
                // shown, the failure is silent and the old page stays.
                if (null == entity) {
                    promptView.hideLoaddingBar();
                    super.onError(msg);
                }
            }

            @Override
            public void onFinish() {

            }
        });

    }

    private void initActionButton() {
        // iscollect 1 shows the coloured icon and any other value the gray one. Bounds are set by
        // hand because setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws with
        // the drawable's current bounds.
        if (entity.getIscollect() == 1) {
            Drawable topDrawable = ContextCompat.getDrawable(this, R.drawable.collection2);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            btnCollect.setCompoundDrawables(null, topDrawable, null, null);
        } else {
            Drawable topDrawable = ContextCompat.getDrawable(this, R.drawable.collection2_gray);
            topDrawable.setBounds(0, 0, topDrawable.getMinimumWidth(), topDrawable.getMinimumHeight());
            btnCollect.setCompoundDrawables(null, topDrawable, null, null);
        }
    }

    // 日志中隐藏accessToken
    private static String hideAccessToken(String url) {
        // Example: a=1&accessToken=abc&b=2 becomes a=1&accessToken=***&b=2; the match stops at the
        // next & or the end of the string.
        return url.replaceAll("accessToken=[^&]*", "accessToken=***");
    }

    // 设置数据
    @SuppressLint("SetJavaScriptEnabled")
    private void getWebData(String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // Links on the app's own host are routed by their routeUrl parameter, read
                    // from the URL-decoded form; any other link goes to an external app through
                    // ACTION_VIEW.
                    if (url.startsWith(AppConfig.HOST)) {
                        String routeUrl = MatchUtils.getUrlParamValue(URLDecoder.decode(url, "utf-8"), "routeUrl");
                        Log.d("routeUrl=" + routeUrl);
                        if (PAGE_ROUTE_URL.equals(routeUrl)) {
                            // The id is read from the raw url, while routeUrl above came from the
                            // decoded one.
                            String id = MatchUtils.getUrlParamValue(url, "id");
                            // An empty or missing id makes the tap do nothing, since true is still
                            // returned below.
                            if (!TextUtils.isEmpty(id)) {
                                Intent intent = new Intent(webView.getContext(), InformationDetailActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("informationId", id);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        } else {
                            // Other same-host links load in this WebView with the same filter flag
                            // and token the first page got.
                            url += "&filterShow=1" + "&accessToken=" + PreferenceUtils.getPrefString(InformationDetailActivity.this, "accessToken", "");
                            Log.d("webview shouldOverrideUrlLoading url=" + hideAccessToken(url));
                            view.loadUrl(url);
                        }
                    } else {
                        Log.d("webview shouldOverrideUrlLoading url=" + url);
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } catch (Exception e) {
                    // Errors such as a failed decode or no app for ACTION_VIEW are only logged.
                    Log.d("shouldOverrideUrlLoading error", e);
                }
                // Returning true for every link means the WebView never navigates by itself; every
                // load goes through the branches above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("page finished");
                super.onPageFinished(view, url);
                // The image click hook is added again after each page load, and only then is the
                // loading bar hidden.
                WebHelper.addImageClickListner(view);
                promptView.hideLoaddingBar();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        WebHelper.registerCallback(this, webView, "CommonScope");
        Log.d("webview load url=" + hideAccessToken(url));
        webView.loadUrl(url);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.toolbar_more:
                LayoutInflater inflater = getLayoutInflater();
                View popView = inflater.inflate(R.layout.window_information_detail_operation, null);
                popView.findViewById(R.id.pw_report).setOnClickListener(this);
                popView.findViewById(R.id.pw_cancel).setOnClickListener(this);
                PopupWindowHelper.showBottomPopupWindow(this, v, popView);
                break;
            case R.id.information_detail_comment:// 写评论
                popCommentTool(v);
                break;
            case R.id.information_detail_share://分享
                if (null == entity) {
                    break;
                }
                // The share content, title and link all come from the current entity.
                ShareEntity share = new ShareEntity().content(entity.getContent())
                        .title(entity.getTitle())
                        .url(entity.getUrl());
                // The share cover is the first picture when the item has any; otherwise it is the
                // app icon bitmap.
                if (null != entity.getPics() && !entity.getPics().isEmpty()) {
                    share.coverUrl(entity.getPics().get(0));
                } else {
                    share.coverBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.appicon));
                }
                AppHelper.initShareDialog(this, share, new UmengHelper.OnShareItemCallback() {
                    @Override
                    public void onItemClickCallback(View view, ShareEntity shareEntity) {
                        UmengHelper.performShare(InformationDetailActivity.this, shareEntity, new UmengHelper.OnShareCallback() {
                            @Override
                            public Dialog onShowDialog() {
                                Dialog sharingBar = AppHelper.initLoadingDialog(InformationDetailActivity.this, R.string.sharing)
                                        .addButton(R.string.cancel, new CustomDialog.OnActionClickCallback() {
                                            @Override
                                            public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
                                                return false;
                                            }
                                        });
                                sharingBar.show();
                                return sharingBar;
                            }
                        });
                    }
                }).show();
                break;
            case R.id.information_detail_collect:// 收藏
                if (null == entity) {
                    break;
                }
                // The button stays disabled until onFinish, so a second tap cannot post another
                // toggle while the first is pending.
                btnCollect.setClickable(false);
                if (null == collectRequest) {
                    collectRequest = new CollectRequest(context);
                }
                collectRequest.doPost(new CollectRequestBean(entity.getIid()), new MsgResponseCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        super.onSuccess(msg);
                        // On success the local flag is flipped (1 to 0, anything else to 1) and
                        // the icon redrawn. The changed entity is then broadcast as
                        // informationData under the updateInformation action.
                        if (entity.getIscollect() == 1) {
                            entity.setIscollect(0);
                        } else {
                            entity.setIscollect(1);
                        }
                        initActionButton();
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("informationData", entity);
                        intent.putExtras(bundle);
                        intent.setAction("updateInformation");
                        LocalBroadcastManager.getInstance(InformationDetailActivity.this).sendBroadcast(intent);
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                    }

                    @Override
                    public void onFinish() {
                        // The button is re-enabled only here, not in onSuccess or onError.
                        btnCollect.setClickable(true);
                        super.onFinish();
                    }
                });

                break;
            case R.id.pw_cancel:
                PopupWindowHelper.dismissCurrent();
                break;
            case R.id.pw_report:
                // Report with no entity just closes the popup.
                if (null == entity) {
                    PopupWindowHelper.dismissCurrent();
                    break;
                }
                if (null == reportRequest) {
                    reportRequest = new ReportRequest(this);
                }
                // The item id is sent as a string with the type "information". The default
                // MsgResponseCallback handles the reply, and the popup closes without waiting for
                // it.
                ReportRequestBean bean = new ReportRequestBean("" + entity.getIid(), "information");
                reportRequest.doPost(bean, new MsgResponseCallback());
                PopupWindowHelper.dismissCurrent();
                break;
            default:
                break;
        }
    }

    /**
     * 发送评论
     *
     * @param content
     */
    private void sendComment(String content) {
        // Needs a non-null entity, since entity.getIid() is read below; the loading dialog is
        // dismissed in onFinish.
        final Dialog loadingDialog = AppHelper.initLoadingDialog(this, R.string.submiting);
        loadingDialog.show();
        if (null == sendCommentRequest) {
            sendCommentRequest = new CommentRequest(context);
        }
        CommentRequestBean bean = new CommentRequestBean(entity.getIid(), content, "api", "information", "", "");
        sendCommentRequest.doPost(bean, new MsgResponseCallback() {
            @Override
            public void onSuccess(String msg) {
                super.onSuccess(msg);
                // On success the input is cleared, the comment popup closed and the page reloaded
                // so it is fetched again with the new comment.
                getCommentEditText().setText("");
                PopupWindowHelper.dismissCurrent();
                webView.reload();
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
                super.onFinish();
            }
        });
    }

    @Override
    public void onCommentSumbitClick(View v, String replyName, String replyId, String content) {
        // Only the typed content is passed on to sendComment.
        sendComment(content);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base handling, every result is also handed to UmengHelper.
        UmengHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("getWebPictures".equals(intent.getAction())) {
                pics = intent.getExtras().getStringArrayList("pics");
            } else if ("webPictureClicked".equals(intent.getAction())) {
                String picUrl = intent.getExtras().getString("picUrl");
                if (pics != null && !pics.isEmpty()) {
                    // A tap on an image that is not in the list is ignored. Otherwise the received
                    // intent is reused as the gallery launch, e.g. the third URL in pics gives
                    // imageClickedIndex 2.
                    if (pics.indexOf(picUrl) != -1) {
                        intent.setClass(InformationDetailActivity.this, GalleryActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("imageList", (Serializable) pics);
                        bundle.putInt("imageClickedIndex", pics.indexOf(picUrl));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        }
    }
}
