/*
 * Decides where the app goes at launch. Half a second after onCreate it checks a fixed set of
 * runtime permissions through EntryActivityPermissionsDispatcher. Once all of them are held, init
 * routes by the intent action and stored preferences to the intro pages, the login screen, or a
 * background login with saved credentials. If the permissions are denied, it shows a prompt and
 * closes. Any result coming back from the login screen also ends this activity.
 */
package com.dm.liuliu.module.main.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.utils.CommonRequestTool;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.module.CustomBaseActivity;
import com.mitalia.commonutils.utils.CommonAppUtils;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class EntryActivity extends CustomBaseActivity {
	/**
	 * Request code for LoginActivity; onActivityResult finishes this activity for any result
	 * carrying it.
	 */
	private static final int REQUEST_LOGIN = 1;

	/**
	 * Created lazily, and only on the saved-credentials path, so it can still be null in
	 * onDestroy.
	 */
	private CommonRequestTool userRequestTool;

	private Handler handler;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entry);
		AppHelper.initActivityStyle(this);

		handler = new Handler();
		// The permission check, and anything init starts, runs 500 ms after onCreate, so the entry
		// layout is shown first.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				EntryActivityPermissionsDispatcher.initWithCheck(EntryActivity.this);
			}
		}, 500);
	}

	/**
	 * Runs only once every listed permission is held, either straight from initWithCheck or after
	 * the user grants them. Branch order decides priority: an "exit" or "switchAccount" action
	 * wins over the first-run flag, which wins over the version check.
	 */
	@NeedsPermission(value = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
	void init() {
		String actionCode = getIntent().getAction();
		if ("exit".equals(actionCode)) {
			finish();
		} else if ("switchAccount".equals(actionCode)) { //切换用户
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivityForResult(intent, REQUEST_LOGIN);
		} else if (PreferenceUtils.getPrefBoolean(this, "isFirstEnter", true)) { //首次进入
			Intent intent = new Intent(this, IntroductoryActivity.class);
			startActivity(intent);
		} else if (needIntroductory()) { //更新版本
			Intent intent = new Intent(this, IntroductoryActivity.class);
			startActivity(intent);
		} else {
			String username = PreferenceUtils.getPrefString(this,
					"username", "");
			String password = PreferenceUtils.getPrefString(this,
					"password", "");
			// Auto-login needs both stored strings to be non-empty and MyApp to already hold a
			// user; if any one is missing, the login screen opens instead.
			if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)
					|| MyApp.getInstance().getUser_2() == null) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			} else {
				if (userRequestTool == null) {
					userRequestTool = new CommonRequestTool(this);
				}
				// Sends the stored password string as saved and uses the three-argument postLogin
				// with true, unlike the two-argument calls in LoginActivity.
				userRequestTool.postLogin(username, password, true);
			}
		}
	}

	@OnPermissionDenied(value = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
	void showDeniedForCore() {
		ToastHelper.getInstance(this).showToast(R.string.core_permission_deny_prompt);
		finish();
	}

	/**
	 * Compares the stored "lastVersonCode" with the installed version code; a missing key reads as
	 * 0. For example, stored 3 against installed 5 gives true, and the intro shows until the
	 * stored value reaches the current version.
	 */
	private boolean needIntroductory() {
		int lastVersionCode = PreferenceUtils.getPrefInt(this, "lastVersonCode", 0);
		if (lastVersionCode < CommonAppUtils.getVersionCode(this)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REQUEST_LOGIN is handled, and it finishes regardless of resultCode or data.
		switch (requestCode) {
			case REQUEST_LOGIN:
				finish();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Asks MyApp to cancel HTTP requests for this activity before the request tool is
		// released.
		MyApp.getInstance().cancelHttpRequest(this);
		if (userRequestTool != null) {
			userRequestTool.onDestory();
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the grant results to the dispatcher, which calls init or showDeniedForCore for its
		// own request code.
		EntryActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}
}
