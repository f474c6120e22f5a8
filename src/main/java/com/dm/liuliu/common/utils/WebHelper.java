/*
 * Connects page script in a WebView to native app actions. registerCallback installs a
 * CustomActivityWebChromeClient, an InjectedChromeClient given a scope name and the CommonScope
 * class, so the page can call CommonScope's static methods under that name. Those methods read
 * fields from the JSON the script sends and then start activities, send local broadcasts, update
 * the app user's unread counts, or refresh the access token and reload the page.
 * addImageClickListner injects script that calls back into CommonScope by that exact name. The
 * chrome client also shows JavaScript alert and confirm in app dialogs, and shows fullscreen video
 * by swapping views and screen orientation.
 */
package com.dm.liuliu.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import cn.pedant.SafeWebViewBridge.InjectedChromeClient;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.utils.CommonRequestTool;
import com.dm.liuliu.module.BaseWebActivity;
import com.dm.liuliu.module.common.activity.ClubPageActivity;
import com.dm.liuliu.module.information.activity.InformationDetailActivity;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.customdialog.utils.CustomDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebHelper {
	public static final String CALLBACK_COMMON_SCOPE = "CommonScope";

	/**
	 * Both branches pass CommonScope.class, so every scope name exposes the same methods; only the
	 * name the script uses to reach them differs. scope must not be null, because equals is called
	 * on it.
	 */
	public static void registerCallback(Activity activity, WebView webView, String scope)
	{
		InjectedChromeClient webChromeClient;
		if (scope.equals(CALLBACK_COMMON_SCOPE)) {
			webChromeClient = new CustomActivityWebChromeClient(activity, webView, CALLBACK_COMMON_SCOPE, CommonScope.class);
		}	else {
			webChromeClient = new CustomActivityWebChromeClient(activity, webView, scope, CommonScope.class);
		}
		webView.setWebChromeClient(webChromeClient);
	}

	/**
	 * Unlike the Activity variant, this does not hand the WebView to a BaseWebActivity. The client
	 * stores fragment.getActivity() once at construction, so the fragment should be attached when
	 * this is called.
	 */
	public static void registerCallback(Fragment fragment, WebView webView, String scope)
	{
		InjectedChromeClient webChromeClient;
		if (scope.equals(CALLBACK_COMMON_SCOPE)) {
			webChromeClient = new CustomActivityWebChromeClient(fragment, webView, CALLBACK_COMMON_SCOPE, CommonScope.class);
		}	else {
			webChromeClient = new CustomActivityWebChromeClient(fragment, webView, scope, CommonScope.class);
		}
		webView.setWebChromeClient(webChromeClient);
	}

	/**
	 * Each method takes the calling WebView first and uses its context. Failures are caught and
	 * logged, and none is rethrown to the page.
	 */
	public static class CommonScope {
		public static void toast(WebView webView, final String message) {
			ToastHelper.getInstance(webView.getContext()).showToast(message);
		}
		/**
		 * If "deptid" is missing, getString throws, the broad catch logs it, and no page is
		 * opened.
		 */
		public static void toClubPage(WebView webView, final JSONObject json) {
			Log.d("toClubPage");
			try {
				Intent intent = new Intent(webView.getContext(), ClubPageActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("deptid", json.getString("deptid"));
				intent.putExtras(mBundle);
				webView.getContext().startActivity(intent);
			}catch (Exception e) {
				Log.w(CommonScope.class.getName()+".toClubPage error",e);
			}
		}

		/**
		 * The page URL is read now, before the asynchronous refresh, so the later origin check
		 * compares against the page that made the request.
		 */
		public static void onTokenObsolete(final WebView webView, final JSONObject json) {
			Log.d("onTokenObsolete");
			final String pageUrl = webView.getUrl();
			CommonRequestTool tool = CommonRequestTool.newInstance(webView.getContext());
			try {
				ToastHelper.getInstance(webView.getContext()).showToast("url="+json.getString("url"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			tool.refreshToken(new TokenRefreshCallback()
			{
				@Override
                public void doTokenRefreshSuccessCallBack()
				{
					try {
						String url = json.getString("url").replaceAll("accessToken=[^&]*", "").replaceAll("[&]{2,}+", "&");
						// The URL is reloaded only if it has the page's scheme, host and port, so
						// the fresh token is never appended to a URL on another origin.
						if (!isSameOrigin(url, pageUrl)) {
							Log.w("doTokenRefreshSuccessCallBack url does not match current page origin");
							return;
						}
						// "&" is added unconditionally. If no token is stored, the preference
						// default "" gives a trailing "accessToken=".
						url = url+"&accessToken=" + PreferenceUtils.getPrefString(webView.getContext(), "accessToken" , "");
						// The token value is masked as "***" before the URL is logged.
						Log.d("doTokenRefreshSuccessCallBack url"+ url.replaceAll("accessToken=[^&]*", "accessToken=***"));

						webView.loadUrl(url);
					}catch (Exception e){
						Log.w("doTokenRefreshSuccessCallBack error",e);
						e.printStackTrace();
					}
                }

				// If the refresh fails, nothing is loaded and the page stays as it was.
				@Override
                public void doTokenRefreshErrorCallBack()
				{
                }
			} , new Handler());
		}

		private static boolean isSameOrigin(String url, String pageUrl) {
			if (url == null || pageUrl == null) return false;
			Uri target = Uri.parse(url);
			Uri page = Uri.parse(pageUrl);
			return target.getScheme() != null && target.getScheme().equalsIgnoreCase(page.getScheme())
					&& target.getHost() != null && target.getHost().equalsIgnoreCase(page.getHost())
					&& target.getPort() == page.getPort();
		}

		/**
		 * The id is sent as a LocalBroadcastManager broadcast with action
		 * "webDiscoveryCommentDelete", so only receivers registered inside this app's process get
		 * it.
		 */
		public static void onCommentDeleted(final WebView webView, final JSONObject json)
		{
			Log.d("onCommentDeleted");
			try {
				String id = json.getString("id");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("id",id);
				intent.putExtras(bundle);
				intent.setAction("webDiscoveryCommentDelete");
				LocalBroadcastManager.getInstance(webView.getContext()).sendBroadcast(intent);
			} catch (JSONException e) {
				Log.w("onCommentDeleted error",e);
				e.printStackTrace();
			}
		}

		/**
		 * Broadcasts the clicked image URL under "picUrl" with action "webPictureClicked". This is
		 * the target of the onclick handlers that addImageClickListner installs.
		 */
		public static void onPictureClicked(final WebView webView, final JSONObject json)
		{
			Log.d("onPictureClicked");
			try {
				String picUrl = json.getString("picUrl");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("picUrl",picUrl);
				intent.putExtras(bundle);
				intent.setAction("webPictureClicked");
				LocalBroadcastManager.getInstance(webView.getContext()).sendBroadcast(intent);
			} catch (JSONException e) {
				Log.w("onPictureClicked error",e);
				e.printStackTrace();
			}
		}

		/**
		 * Copies the JSON array into an ArrayList<String>, which a Bundle can hold. An empty
		 * "pics" array still sends a broadcast, with an empty list.
		 */
		public static void onGetPictureUrls(final WebView webView, final JSONObject json)
		{
			Log.d("onGetPictureUrls");
			try {
				JSONArray ja  = json.getJSONArray("pics");
				ArrayList<String> pics = new ArrayList<>();
				for (int i = 0; i < ja.length(); i++) {
					pics.add(ja.getString(i));
				}
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("pics",pics);
				intent.putExtras(bundle);
				intent.setAction("getWebPictures");
				LocalBroadcastManager.getInstance(webView.getContext()).sendBroadcast(intent);
			} catch (JSONException e) {
				Log.w("onGetPictureUrls error",e);
				e.printStackTrace();
			}
		}

		/**
		 * Opens InformationDetailActivity with "informationId". A missing key is logged and
		 * nothing opens.
		 */
		public static void toNewInformationPage(final WebView webView, final JSONObject json)
		{
			Log.d("toNewInformationPage");
			try {
				String informationId = json.getString("informationId");
				Intent intent = new Intent(webView.getContext(), InformationDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putString("informationId",informationId);
				intent.putExtras(mBundle);
				webView.getContext().startActivity(intent);
			} catch (JSONException e) {
				Log.w("onPictureClicked error",e);
				e.printStackTrace();
			}
		}

		/**
		 * Finishes the host screen only when the WebView's context is an Activity. Any other
		 * context makes the cast throw, the exception is caught, and nothing closes.
		 */
		public static void onCloseCurrentPageClicked(final WebView webView)
		{
			Log.d("closeCurrentPage");

			try {
				Activity activity = (Activity)webView.getContext();
				activity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Types "1" and "2" both set the unread dynamic count, and "4" sets the unread notice
		 * count. Any other type changes no count but still sends "notifyUnread". A missing key or
		 * a non-integer count throws before the broadcast, so nothing is sent.
		 */
		public static void onNotificationUpdate(final WebView webView, final JSONObject json)
		{
			Log.d("onNotificationUpdate");
			try {
				String notifycationType = json.getString("notificationType");
				int notifycationCount = json.getInt("notificationCount");

				switch (notifycationType)
				{
					case "1": {
						MyApp.getInstance().getUser_2().setNotReadDynamicCount(notifycationCount);
						MyApp.getInstance().updateInstanceUser();
						break;
					}
					case "2": {
						MyApp.getInstance().getUser_2().setNotReadDynamicCount(notifycationCount);
						MyApp.getInstance().updateInstanceUser();
						break;
					}
					case "4": {
						MyApp.getInstance().getUser_2().setNotReadNoticeCount(notifycationCount);
						MyApp.getInstance().updateInstanceUser();
						break;
					}
				}

				Intent intent = new Intent();
				intent.setAction("notifyUnread");
				LocalBroadcastManager.getInstance(webView.getContext()).sendBroadcast(intent);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Forwards its two methods to CommonScope unchanged, so both scopes behave the same for toast
	 * and token refresh.
	 */
	public static class OtherScope {
		public static void toast(WebView webView, String message) {
			CommonScope.toast(webView,message);
		}
		public static void onTokenObsolete(final WebView webView, final JSONObject json) {
			CommonScope.onTokenObsolete(webView,json);
		}
	}

	/**
	 * Runs script in the loaded page. It collects the src of every element with class "i_img" and
	 * gives each one an onclick that reports its own src. It then sends the whole list once via
	 * onGetPictureUrls. It works only if the bridge is registered under the name "CommonScope". A
	 * page with no such images sends an empty list.
	 */
	public static void addImageClickListner(WebView webView) {
		Log.d("try to do addImageClickListner");
		webView.loadUrl("javascript:(function(){var objs = document.getElementsByClassName(\"i_img\"); " +
				"var pics=[];" +
				"for(var i=0;i<objs.length;i++){" +
				"\tpics.push(objs[i].src);" +
				"\tobjs[i].onclick=function(){" +
				"CommonScope.onPictureClicked({'picUrl':this.src});" +
				"}" +
				"}" +
				"CommonScope.onGetPictureUrls({'pics':pics});" +
				"})()");
	}

	/**
	 * The fields keep the fullscreen video state between onShowCustomView and onHideCustomView.
	 */
	public static class CustomActivityWebChromeClient extends InjectedChromeClient
	{
		private View contentView;
		private View customView;
		private WebChromeClient.CustomViewCallback customViewCallback;
		private FrameLayout videoViewContainer;
		private Activity activity;

		/**
		 * If the activity is a BaseWebActivity, it is given the WebView here.
		 */
		public CustomActivityWebChromeClient(Activity activity, WebView webView, String injectedName, Class injectedCls)
		{
			super(injectedName, injectedCls);
			if (activity instanceof BaseWebActivity)
			((BaseWebActivity) activity).setWebview(webView);
			this.activity = activity;
		}

		public CustomActivityWebChromeClient(Fragment fragment, WebView webView, String injectedName, Class injectedCls)
		{
			super(injectedName, injectedCls);
			this.activity = fragment.getActivity();
		}


		/**
		 * Returning true tells the WebView the app handles the alert. The script stays blocked
		 * until a button resolves result with confirm or cancel.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{
			int color = getNativeColor(view.getContext());
			AppHelper.initBaseStyleDialog(view.getContext())
					.centerView(message)
					.addButton(R.string.confirm, new CustomDialog.OnActionClickCallback()
					{
						@Override
						public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView)
						{
							result.confirm();
							return false;
						}
					}).addButton(R.string.cancel, new CustomDialog.OnActionClickCallback()
			{
				@Override
				public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView)
				{
					result.cancel();
					return false;
				}
			})
					.setHeaderLineColor(color)
					.titleTextColor(color)
					.show();
			return true;
		}

		/**
		 * Confirm resolves the script's confirm() as true and cancel resolves it as false.
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result)
		{
			int color = getNativeColor(view.getContext());
			AppHelper.initBaseStyleDialog(view.getContext())
					.centerView(message)
					.addButton(R.string.confirm, new CustomDialog.OnActionClickCallback()
					{
						@Override
						public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView)
						{
							result.confirm();
							return false;
						}
					}).addButton(R.string.cancel, new CustomDialog.OnActionClickCallback()
			{
				@Override
				public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView)
				{
					result.cancel();
					return false;
				}
			})
					.setHeaderLineColor(color)
					.titleTextColor(color)
					.show();
			return true;
		}

		/**
		 * 全屏播放视频时切换为横屏，并用全屏容器显示视频
		 */
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
		{
			// Landscape is requested before the duplicate check, so even a rejected second view
			// switches the screen to landscape.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// Only one custom view is shown at a time. A second one is declined at once through
			// its own callback.
			if (customView != null)
			{
				callback.onCustomViewHidden();
				return;
			}

			if (activity instanceof BaseWebActivity)
				((BaseWebActivity)activity).setCustomViewCallback(callback);

			// The activity layout must contain fullscreen_custom_content and fullcontent, or these
			// lookups return null and the calls below throw.
			videoViewContainer = (FrameLayout) activity.findViewById(R.id.fullscreen_custom_content);
			videoViewContainer.addView(view);
			customView = view;
			customViewCallback = callback;
			contentView = (View) activity.findViewById(R.id.fullcontent);
			contentView.setVisibility(View.GONE);
			videoViewContainer.setVisibility(View.VISIBLE);
			videoViewContainer.bringToFront();
		}

		@Override
		public void onHideCustomView()
		{
			// A null contentView means no custom view has been shown yet, so there is nothing to
			// restore.
			if (contentView == null)
				return;

			contentView.setVisibility(View.VISIBLE);
			customView.setVisibility(View.GONE);
			videoViewContainer.removeView(customView);
			customView = null;
			if (activity instanceof BaseWebActivity)
				((BaseWebActivity)activity).setCustomViewCallback(null);
			videoViewContainer.setVisibility(View.GONE);
			// An exception from the callback is swallowed so the orientation below is still
			// restored.
			try
			{
				customViewCallback.onCustomViewHidden();
			} catch (Exception e) {}
			// Always returns to portrait, whatever the orientation was before the video.
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		/**
		 * Dialog accents use the BaseWebActivity's own color when there is one, and otherwise
		 * R.color.system_color from the given context.
		 */
		public int getNativeColor(Context context) {
			int color;
			if (activity!=null && activity instanceof BaseWebActivity) {
				color = ((BaseWebActivity)((Activity)activity)).getNativeColor();
			} else color = ContextCompat.getColor(context, R.color.system_color);
			return color;
		}
	}
}
