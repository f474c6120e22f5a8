/*
 * Shows one discovery item as a web page with a single action button whose label follows the
 * item's enrollment, check-in and comment state. The launching intent supplies a DiscoveryBase
 * under "discovery", held in entity, which click handlers, server callbacks and the broadcast
 * receiver all read and change. After each successful change the activity rebroadcasts the updated
 * entity as "updateDiscovery" and calls setActionButton again, so the label and the entity stay in
 * step. The WebView loads the item URL with the stored access token appended. It keeps links to
 * the app host inside the page (or sends map routes to a map screen), and picture broadcasts from
 * the page open a gallery.
 */
package com.dm.liuliu.module.discovery.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.bean.DiscoveryActionRequestBean;
import com.dm.liuliu.common.request.bean.DiscoveryCancelEnrollRequestBean;
import com.dm.liuliu.common.request.bean.DiscoveryCheckinRequestBean;
import com.dm.liuliu.common.request.bean.ReportRequestBean;
import com.dm.liuliu.common.request.impl.DiscoveryCancelEnrollRequest;
import com.dm.liuliu.common.request.impl.DiscoveryCheckinRequest;
import com.dm.liuliu.common.request.impl.DiscoveryEnrollRequest;
import com.dm.liuliu.common.request.impl.ReportRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.PopupWindowHelper;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.common.utils.WebHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.config.AppConfig;
import com.dm.liuliu.entity.DiscoveryBase;
import com.dm.liuliu.entity.Space;
import com.dm.liuliu.module.BaseWebActivity;
import com.dm.liuliu.module.common.activity.GalleryActivity;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.MatchUtils;
import com.mitalia.customdialog.utils.CustomDialog;
import com.mitalia.thirdplatform.utils.ShareEntity;
import com.mitalia.thirdplatform.utils.UmengHelper;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class DiscoveryDetailActivity extends BaseWebActivity implements
		View.OnClickListener {
	/**
	 * Request code for the evaluate screen; onActivityResult matches it to mark the item as
	 * commented.
	 */
	private static final int REQUEST_EVALUTE = 1;
	private Context context;

	private ReportRequest reportRequest;
	private DiscoveryEnrollRequest discoveryEnrollRequest;
	private DiscoveryCheckinRequest discoveryCheckinRequest;
	private DiscoveryCancelEnrollRequest discoveryCancelEnrollRequest;

	/**
	 * Shared item state: mutated by the enroll, cancel, check-in, evaluate and comment-delete
	 * paths, and read by setActionButton to pick the label.
	 */
	private DiscoveryBase entity;

	private static final String MAP_PAGE_ROUTE_URL = "api/discover/map";

	private Toolbar toolbar;
	private TextView toolbarTitle;
	private View toolbarBack, toolbarMore;
	private WebView webView;
	private PromptView promptView;
	private TextView btnAction;
	private View btnShare;
	/**
	 * Used only to defer the first setActionButton call; onDestroy clears its queue.
	 */
	private Handler handler;
	private MyBroadcastReceiver receiver;
	/**
	 * Filled by a "getWebPictures" broadcast and read when a "webPictureClicked" broadcast
	 * arrives; stays null until the first list arrives.
	 */
	private List<String> pics;//图片列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery_detail);
		AppHelper.initActivityStyle(this);
		// init must run first: it sets handler and entity, which initView uses.
		init();
		initToolbar();
		initView();
	}

	@Override
	protected void onDestroy() {
		// Pending HTTP work tied to this context is cancelled, and each lazily created request
		// object is released, before the receiver and the handler are torn down.
		MyApp.getInstance().cancelHttpRequest(context);
		if (reportRequest != null) {
			reportRequest.onDestory();
		}
		if (discoveryEnrollRequest != null) {
			discoveryEnrollRequest.onDestory();
		}
		if (discoveryCancelEnrollRequest != null) {
			discoveryCancelEnrollRequest.onDestory();
		}
		if (discoveryCheckinRequest != null) {
			discoveryCheckinRequest.onDestory();
		}
		// Unregisters the receiver registered in init so it no longer gets local broadcasts after
		// destruction.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		// Drops a still queued setActionButton runnable so it cannot touch views after the
		// activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void init() {
		context = this;
		// Precondition: the launching intent must carry extras with a DiscoveryBase under
		// "discovery"; with no extras this throws NullPointerException, and with another type it
		// throws ClassCastException.
		entity = (DiscoveryBase) getIntent().getExtras().getSerializable(
				"discovery");
		handler = new Handler();

		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		// The activity's own "updateDiscovery" broadcasts reach this receiver too, but onReceive
		// has no branch for that action, so they pass through unhandled.
		filter.addAction("updateDiscovery");
		filter.addAction("webDiscoveryCommentDelete");
		filter.addAction("getWebPictures");
		filter.addAction("webPictureClicked");
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				filter);
	}

	@SuppressWarnings("deprecation")
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(R.string.title_activity_discovery_detail);
		toolbarBack = toolbar.findViewById(R.id.toolbar_back);
		toolbarBack.setOnClickListener(this);
		toolbarBack.setVisibility(View.VISIBLE);
		toolbarMore = toolbar.findViewById(R.id.toolbar_more);
		toolbarMore.setOnClickListener(this);
		toolbarMore.setVisibility(View.VISIBLE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		btnAction = (TextView) findViewById(R.id.discovery_detail_action);
		btnShare = findViewById(R.id.discovery_detail_share);
		btnAction.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		promptView = (PromptView) findViewById(R.id.promptView);
		webView = (WebView) findViewById(R.id.discovery_webview);

		// Posting to the main-thread handler runs the first label update on a later pass of the
		// message loop, after onCreate has returned.
		handler.post(new Runnable() {
			@Override
			public void run() {
				setActionButton(btnAction, entity);
			}
		});

		promptView.showLoaddingBar();
		// Parameters are appended with '&', so the stored item URL is expected to already carry a
		// query string; an absent token is appended as an empty value.
		getWebData(entity.getUrl() + "&filterShow=1&accessToken="
				+ PreferenceUtils.getPrefString(this, "accessToken", ""));
	}

	/**
	 * The label set here is also the state read back by onClick, which compares the button text
	 * against these strings, so both places must use the same resources.
	 */
	private void setActionButton(TextView btnAction, DiscoveryBase detail) {
		btnAction.setBackgroundColor(ContextCompat.getColor(this,
				R.color.system_color));
		// Space items skip the expiry and enrollment checks: their only states are evaluate or
		// already evaluated.
		if (detail instanceof Space) {
			if (detail.getIs_comment() == 1) {
				btnAction.setText(R.string.has_evaluate);
			} else {
				btnAction.setText(R.string.evaluate);
			}
		} else {
			// end_time is in seconds and is scaled to milliseconds before it is compared with the
			// clock; for example, end_time 100 becomes 100000 ms, which is already past, so the
			// button greys out as overdue and no other state is checked.
			if ((detail.getEnd_time() * 1000L) < System.currentTimeMillis()) {
				btnAction.setText(R.string.has_overdue);
				btnAction.setBackgroundColor(ContextCompat.getColor(this,
						R.color.system_grey));
				return;
			}
			// State order for other items: not enrolled leads to enroll or full, enrolled but not
			// signed leads to check-in, and signed leads to evaluate or already evaluated.
			if (detail.getIs_enroll() == 1) {
				if (detail.getIs_sign() == 1) {
					if (detail.getIs_comment() == 1) {
						btnAction.setText(R.string.has_evaluate);
						btnAction.setBackgroundColor(ContextCompat.getColor(
								this, R.color.system_color));
					} else {
						btnAction.setText(R.string.evaluate);
						btnAction.setBackgroundColor(ContextCompat.getColor(
								this, R.color.system_color));
					}
				} else {
					btnAction.setText(R.string.checkin);
					btnAction.setBackgroundColor(ContextCompat.getColor(this,
							R.color.system_color));
				}
			} else {
				// Strict less-than: with signup 20 and signup_limit 20 the item shows full in
				// grey, and with 19 of 20 it still offers enroll.
				if (detail.getSignup() < detail.getSignup_limit()) {
					btnAction.setText(R.string.enroll);
					btnAction.setBackgroundColor(ContextCompat.getColor(this,
							R.color.system_color));
				} else {
					btnAction.setText(R.string.full);
					btnAction.setBackgroundColor(ContextCompat.getColor(this,
							R.color.system_grey));
				}
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void getWebData(String URL) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		// Any navigation inside the page goes through this client, so token handling and map
		// routing apply to every in-page link.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// Only links to the app host are decoded to read routeUrl; other links open in
					// an external viewer through ACTION_VIEW.
					if (url.startsWith(AppConfig.HOST)) {
						String routeUrl = MatchUtils.getUrlParamValue(
								URLDecoder.decode(url, "utf-8"), "routeUrl");
						if (MAP_PAGE_ROUTE_URL.equals(routeUrl)) {
							Intent intent = new Intent(
									DiscoveryDetailActivity.this,
									DiscoveryDetailMapActivity.class);
							Bundle bundle = new Bundle();
							// The map screen gets the raw, undecoded link without the extra
							// parameters added below.
							bundle.putString("url", url);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							// Each in-app page is reloaded with the same filterShow and token
							// parameters as the first load.
							String realUrl = url + "&filterShow=1"
									+ "&accessToken="
									+ PreferenceUtils.getPrefString(
											DiscoveryDetailActivity.this,
											"accessToken", "");
							// 日志中隐去 accessToken
							Log.d("webview shouldOverrideUrlLoading url="
									+ realUrl.replaceAll("accessToken=[^&]*",
											"accessToken=***"));
							view.loadUrl(realUrl);
						}
					} else {
						Log.d("webview shouldOverrideUrlLoading url=" + url);
						// With no app to handle the link, ActivityNotFoundException is caught
						// below and only its stack trace is printed.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				// Returning true in every case stops the WebView from loading the original URL
				// itself, so only the loads chosen above happen.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Image click hooks are attached after each page finishes loading, so pages loaded
				// later get them too.
				WebHelper.addImageClickListner(webView);
				promptView.hideLoaddingBar();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		WebHelper.registerCallback(this, webView, "CommonScope");
		// The regex masks the token value up to the next '&': "...&accessToken=abc&x=1" is logged
		// as "...&accessToken=***&x=1".
		Log.d("webview load url="
				+ URL.replaceAll("accessToken=[^&]*", "accessToken=***"));
		webView.loadUrl(URL);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		ShareEntity shareEntity;
		View contentView;
		// Popup items use this same listener, so their ids share this switch with the toolbar and
		// bottom buttons.
		switch (v.getId()) {
		case R.id.toolbar_back:
			finish();
			break;
		case R.id.toolbar_more:
			contentView = getLayoutInflater().inflate(
					R.layout.window_discovery_detail_operation, null);
			contentView.findViewById(R.id.pw_check_evaluate).setVisibility(
					View.GONE);
			contentView.findViewById(R.id.pw_report).setOnClickListener(this);
			contentView.findViewById(R.id.pw_cancel).setOnClickListener(this);
			View btnCancelEnroll = contentView
					.findViewById(R.id.pw_cancel_enroll);
			btnCancelEnroll.setOnClickListener(this);
			// Cancelling enrollment is offered only while the user is enrolled and has not yet
			// checked in.
			if (entity.getIs_enroll() == 1 && entity.getIs_sign() == 0) {
				btnCancelEnroll.setVisibility(View.VISIBLE);
			} else {
				btnCancelEnroll.setVisibility(View.GONE);
			}
			PopupWindowHelper.showBottomPopupWindow(this, v, contentView);
			break;
		case R.id.pw_cancel_enroll:
			AppHelper.initBaseStyleDialog(context)
					.centerView(R.string.cancel_enroll_prompt)
					.addButton(R.string.confirm,
							new CustomDialog.OnActionClickCallback() {
								@Override
								public boolean onClickCallback(
										CustomDialog dialog,
										View centerView, View responseView) {
									dialog.dismiss();
									// Both onSuccess and onFinish dismiss this loading dialog;
									// with a failed request only onFinish runs, so the dialog is
									// still closed.
									final Dialog loadingDialog = AppHelper
											.initLoadingDialog(
													DiscoveryDetailActivity.this,
													R.string.cancel_enrolling);
									loadingDialog.show();
									// Request objects are built on first use, reused for later
									// clicks, and released in onDestroy.
									if (discoveryCancelEnrollRequest == null) {
										discoveryCancelEnrollRequest = new DiscoveryCancelEnrollRequest(
												DiscoveryDetailActivity.this);
									}
									DiscoveryCancelEnrollRequestBean bean = new DiscoveryCancelEnrollRequestBean();
									bean.setDid(entity.getId());
									discoveryCancelEnrollRequest
											.doPost(
													bean,
													new MsgResponseCallback() {
														@Override
														public void onSuccess(
																String msg) {
															// 取消报名成功后设置活动为未报名
															entity.setIs_enroll(0);
															// Rebroadcasting the changed entity under
															// "updateDiscovery" lets other screens listening for
															// that action refresh their copy of this item.
															Intent intent = new Intent();
															Bundle bundle = new Bundle();
															bundle.putSerializable(
																	"discovery",
																	entity);
															intent.putExtras(bundle);
															intent.setAction("updateDiscovery");
															LocalBroadcastManager
																	.getInstance(
																			DiscoveryDetailActivity.this)
																	.sendBroadcast(
																			intent);
															setActionButton(
																	btnAction,
																	entity);
															loadingDialog
																	.dismiss();
															super.onSuccess(msg);
														}

														@Override
														public void onFinish() {
															loadingDialog
																	.dismiss();
															super.onFinish();
														}
													});
									return false;
								}
							})
					.addButton(R.string.cancel,
							new CustomDialog.OnActionClickCallback() {
								@Override
								public boolean onClickCallback(
										CustomDialog dialog,
										View centerView, View responseView) {
									dialog.dismiss();
									return true;
								}
							}).show();
			// Closes the operation popup straight away, while the confirm dialog stays open on its
			// own.
			PopupWindowHelper.dismissCurrent();
			break;
		case R.id.pw_check_evaluate:
			Intent intent = new Intent(this,
					DiscoveryCommentListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("discovery", entity);
			intent.putExtras(bundle);
			startActivity(intent);
			PopupWindowHelper.dismissCurrent();
			break;
		case R.id.pw_report:
			if (reportRequest == null) {
				reportRequest = new ReportRequest(this);
			}
			// The item id is sent as a decimal string, with "discover" as the report type; the
			// base callback handles the reply.
			ReportRequestBean bean = new ReportRequestBean(entity.getId() + "",
					"discover");
			reportRequest.doPost(bean, new MsgResponseCallback());
			PopupWindowHelper.dismissCurrent();
			break;
		case R.id.pw_cancel:
			PopupWindowHelper.dismissCurrent();
			break;
		case R.id.discovery_detail_share:
			shareEntity = new ShareEntity().content(entity.getName())
					.title(entity.getName()).url(entity.getUrl());
			// The first picture is the share cover when one exists; otherwise the app icon is
			// decoded as a bitmap.
			if (entity.getPics() != null && !entity.getPics().isEmpty()) {
				shareEntity.coverUrl(entity.getPics().get(0));
			} else {
				shareEntity.coverBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.appicon));
			}
			AppHelper.initShareDialog(this, shareEntity,
					new UmengHelper.OnShareItemCallback() {
						@Override
						public void onItemClickCallback(View view,
								ShareEntity shareEntity) {
							UmengHelper.performShare(
									DiscoveryDetailActivity.this, shareEntity,
									new UmengHelper.OnShareCallback() {
										@Override
										public Dialog onShowDialog() {
											// UmengHelper gets this loading dialog back from
											// onShowDialog while the share runs.
											Dialog dialog = AppHelper
													.initLoadingDialog(
															DiscoveryDetailActivity.this,
															R.string.sharing)
													.addButton(
															R.string.cancel,
															new CustomDialog.OnActionClickCallback() {
																@Override
																public boolean onClickCallback(
																		CustomDialog dialog,
																		View centerView,
																		View responseView) {
																	return false;
																}
															});
											dialog.show();
											return dialog;
										}
									});
						}
					}).show();
			break;
		case R.id.discovery_detail_action:
			final TextView tv = (TextView) v;
			// The action depends on the label setActionButton last wrote, so labels such as
			// overdue, full or already evaluated match no branch and do nothing.
			String text = tv.getText().toString();
			if (getString(R.string.enroll).equals(text)) {
				AppHelper
						.initBaseStyleDialog(context)
						.centerView(R.string.enroll_prompt)
						.addButton(R.string.confirm,
								new CustomDialog.OnActionClickCallback() {
									@Override
									public boolean onClickCallback(
											CustomDialog dialog,
											View centerView, View responseView) {
										final Dialog loadingDialog = AppHelper
												.initLoadingDialog(
														DiscoveryDetailActivity.this,
														R.string.enrolling);
										loadingDialog.show();
										if (discoveryEnrollRequest == null) {
											discoveryEnrollRequest = new DiscoveryEnrollRequest(
													DiscoveryDetailActivity.this);
										}
										DiscoveryActionRequestBean bean = new DiscoveryActionRequestBean();
										// The enroll request carries the current user's uid from
										// the app instance as well as the item id.
										bean.setUid(MyApp.getInstance()
												.getUser_2().getUid());
										bean.setDiscover_id(entity.getId());
										discoveryEnrollRequest
												.doPost(
														bean,
														new MsgResponseCallback() {
															@Override
															public void onSuccess(
																	String msg) {
																// 参加活动成功后设置活动为已参与
																entity.setIs_enroll(1);
																Intent intent = new Intent();
																Bundle bundle = new Bundle();
																bundle.putSerializable(
																		"discovery",
																		entity);
																intent.putExtras(bundle);
																intent.setAction("updateDiscovery");
																LocalBroadcastManager
																		.getInstance(
																				DiscoveryDetailActivity.this)
																		.sendBroadcast(
																				intent);
																setActionButton(
																		btnAction,
																		entity);
																super.onSuccess(msg);
															}

															@Override
															public void onFinish() {
																loadingDialog
																		.dismiss();
																super.onFinish();
															}
														});
										return false;
									}
								})
						.addButton(R.string.cancel,
								new CustomDialog.OnActionClickCallback() {
									@Override
									public boolean onClickCallback(
											CustomDialog dialog,
											View centerView, View responseView) {
										return false;
									}
								}).show();
			} else if (getString(R.string.checkin).equals(text)) {
				AppHelper
						.initBaseStyleDialog(context)
						.centerView(R.string.checkin_prompt)
						.addButton(R.string.confirm,
								new CustomDialog.OnActionClickCallback() {
									@Override
									public boolean onClickCallback(
											CustomDialog dialog,
											View centerView, View responseView) {
										dialog.dismiss();
										final Dialog loadingDialog = AppHelper
												.initLoadingDialog(
														DiscoveryDetailActivity.this,
														R.string.checkining);
										loadingDialog.show();
										if (discoveryCheckinRequest == null) {
											discoveryCheckinRequest = new DiscoveryCheckinRequest(
													DiscoveryDetailActivity.this);
										}
										DiscoveryCheckinRequestBean bean = new DiscoveryCheckinRequestBean();
										bean.setDid(entity.getId());
										discoveryCheckinRequest
												.doPost(
														bean,
														new MsgResponseCallback() {
															@Override
															public void onSuccess(
																	String msg) {
																// 签到成功后设置活动为已签到
																entity.setIs_sign(1);
																Intent intent = new Intent();
																Bundle bundle = new Bundle();
																bundle.putSerializable(
																		"discovery",
																		entity);
																intent.putExtras(bundle);
																intent.setAction("updateDiscovery");
																LocalBroadcastManager
																		.getInstance(
																				DiscoveryDetailActivity.this)
																		.sendBroadcast(
																				intent);
																setActionButton(
																		btnAction,
																		entity);
																super.onSuccess(msg);
															}

															@Override
															public void onFinish() {
																loadingDialog
																		.dismiss();
																super.onFinish();
															}
														});
										return true;
									}
								})
						.addButton(R.string.cancel,
								new CustomDialog.OnActionClickCallback() {
									@Override
									public boolean onClickCallback(
											CustomDialog dialog,
											View centerView, View responseView) {
										return false;
									}
								}).show();
			} else if (getString(R.string.evaluate).equals(text)) {
				intent = new Intent(this, DiscoveryEvaluateActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("discovery", entity);
				intent.putExtras(bundle);
				// The result comes back in onActivityResult under REQUEST_EVALUTE.
				startActivityForResult(intent, REQUEST_EVALUTE);
			} else if (getString(R.string.check_evaluate).equals(text)) {
				intent = new Intent(this, DiscoveryCommentListActivity.class);
				bundle = new Bundle();
				bundle.putSerializable("discovery", entity);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_EVALUTE:
			// Only RESULT_OK marks the item as commented; a cancelled evaluate screen leaves the
			// state unchanged.
			if (resultCode == RESULT_OK) {
				entity.setIs_comment(1);
				setActionButton(btnAction, entity);
				// Reloads the page so it is fetched again after the new comment is saved.
				webView.reload();
			}
			break;
		default:
			break;
		}
		// Every result, whatever its request code, is also passed to UmengHelper.
		UmengHelper.onActivityResult(this, requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 接收评论删除广播，更新活动的评论状态
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The deleted comment's id is compared as a string with the item id; for example, item
			// 42 matches only the id "42".
			if ("webDiscoveryCommentDelete".equals(intent.getAction())) {
				String id = intent.getExtras().getString("id");
				if (id != null && id.equals(entity.getId() + "")) {
					entity.setIs_comment(0);
					Bundle bundle = new Bundle();
					bundle.putSerializable("discovery", entity);
					// The incoming intent is reused, so the rebroadcast keeps the "id" extra and
					// now also carries the updated entity.
					intent.putExtras(bundle);
					intent.setAction("updateDiscovery");
					LocalBroadcastManager.getInstance(
							DiscoveryDetailActivity.this).sendBroadcast(intent);
					setActionButton(btnAction, entity);
				}
			} else if ("getWebPictures".equals(intent.getAction())) {
				// Each "getWebPictures" broadcast replaces the whole list.
				pics = intent.getExtras().getStringArrayList("pics");
			} else if ("webPictureClicked".equals(intent.getAction())) {
				String picUrl = intent.getExtras().getString("picUrl");
				// A clicked URL that is not in the current list is ignored, and the list index
				// gives the gallery its starting picture.
				if (pics != null && pics.indexOf(picUrl) != -1) {
					// The received intent is redirected to the gallery, keeping its original
					// extras alongside the image list and index.
					intent.setClass(DiscoveryDetailActivity.this, GalleryActivity.class);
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
