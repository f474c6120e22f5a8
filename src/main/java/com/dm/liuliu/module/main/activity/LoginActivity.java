/*
 * Handles sign-in by phone number and password, or through the weixin, weibo and QQ buttons. Phone
 * login runs only after local validation and sends the password MD5-hashed. Each third-party path
 * goes through UmengHelper.performSSO, shows an authing dialog, and on success passes the AuthBean
 * to the shared request tool. onActivityResult logs in with credentials returned by registration
 * and opens the main screen after mobile binding. Back restarts EntryActivity with the "exit"
 * action instead of simply closing.
 */
package com.dm.liuliu.module.main.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.utils.CommonRequestTool;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.module.CustomBaseActivity;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.MD5;
import com.mitalia.commonutils.utils.MatchUtils;
import com.mitalia.customdialog.utils.CustomDialog;
import com.mitalia.thirdplatform.utils.AuthBean;
import com.mitalia.thirdplatform.utils.UmengHelper;

public class LoginActivity extends CustomBaseActivity implements View.OnClickListener{ 
	
	private static final String TAG = "authdebug";
	
	public class ViewHolder {
		public ImageView ivIcon;
		public TextView tvText;
	}
	
	/**
	 * Request code for RegisterActivity; a RESULT_OK carrying it triggers a login with the
	 * returned username and password.
	 */
	private static final int REQUEST_RIGISTER = 1;
	/**
	 * With RESULT_OK, onActivityResult opens MainFragmentActivity and finishes this screen.
	 */
	public static final int REQUEST_BIND_MOBILE = 2;
	
	/**
	 * Shared by phone login, the registration result and all three SSO callbacks. Each path
	 * creates it on first use, and onDestroy releases it only if it was created.
	 */
	CommonRequestTool userRequestTool;
	
	private EditText editTextUsername;
	private EditText editTextPassword;
	private View btnForget;
	private View btnRigister;
	private View btnLogin;
	private View btnWeixin;
	private View btnWeibo;
	private View btnQQ;
	
	/**
	 * Holds this activity, set in init; the request tool is built from it on most paths.
	 */
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		AppHelper.initActivityStyle(this);
		
		init();
		initView();
		
	}

	private	void init() {
		context = this;
	}
	
	private void initView() {
		btnLogin = this.findViewById(R.id.login_btn_login);
		btnLogin.setOnClickListener(this);
		btnForget = this.findViewById(R.id.login_btn_forget);
		btnForget.setOnClickListener(this);
		btnRigister = this.findViewById(R.id.login_btn_register);
		btnRigister.setOnClickListener(this);
		
		btnWeixin = this.findViewById(R.id.login_btn_weixin);
		btnWeixin.setOnClickListener(this);
		btnWeibo = this.findViewById(R.id.login_btn_weibo);
		btnWeibo.setOnClickListener(this);
		btnQQ = this.findViewById(R.id.login_btn_qq);
		btnQQ.setOnClickListener(this);
		
		editTextUsername = (EditText) this.findViewById(R.id.login_username_edit);
		editTextPassword = (EditText) this.findViewById(R.id.login_password_edit);
		
		// Prefills the username with the last stored value, or leaves it empty if there is none.
		editTextUsername.setText(PreferenceUtils.getPrefString(this, "username", ""));
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see the newest one, not the one
		// that created the activity.
		setIntent(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.login_btn_login:
			// A request is sent only if validation passes, and the password is hashed with MD5
			// here. The registration path in onActivityResult passes its password on as received.
			if(varlidate()) {
				if (userRequestTool == null) {
					userRequestTool = new CommonRequestTool(context);
				}
				userRequestTool.postLogin(editTextUsername.getEditableText().toString(), 
							MD5.stringToMD5(editTextPassword.getEditableText().toString()));
			}
			break;
		case R.id.login_btn_forget:
			{
				Intent intent = new Intent(this, ResetPasswordActivity.class);
				this.startActivity(intent);
			}
			break;
		case R.id.login_btn_register:
			{
				Intent intent = new Intent(this, RegisterActivity.class);
				this.startActivityForResult(intent, REQUEST_RIGISTER);
			}
			break;
		case R.id.login_btn_weixin:
			// Each SSO callback opens the authing dialog through onShowDialog and, on success,
			// sends the returned AuthBean to postAuthLogin; errors and cancels do nothing here.
			UmengHelper.performSSO(this, 2, new UmengHelper.OnAuthLoginCallback() {			
				@Override	
				public Dialog onShowDialog() {
					return showAuthingDialog();
				}
					
				@Override
				public void onSuccess(AuthBean authBean) {
					Log.d(TAG, "weixin auth success");
					if(userRequestTool == null) {
						userRequestTool = new CommonRequestTool(LoginActivity.this);
					}
					userRequestTool.postAuthLogin(authBean);
				}
					
				@Override
				public void onError(String msg) {
				}
					
				@Override
				public void onCancel() {
				}
			});
			break;
		case R.id.login_btn_weibo:
			UmengHelper.performSSO(this, 3, new UmengHelper.OnAuthLoginCallback() {
				@Override
				public Dialog onShowDialog() {
					return showAuthingDialog();
				}
					
				@Override
				public void onSuccess(AuthBean authBean) {
					Log.d(TAG, "weibo auth success");
					if(userRequestTool == null) {
						userRequestTool = new CommonRequestTool(context);
					}
					userRequestTool.postAuthLogin(authBean);
					
				}
					
				@Override
				public void onError(String msg) {
				}
					
				@Override
				public void onCancel() {
				}
			});
			break;
		case R.id.login_btn_qq:
			UmengHelper.performSSO(this, 1, new UmengHelper.OnAuthLoginCallback() {

				@Override
				public void onSuccess(AuthBean authBean) {
					Log.d(TAG, "QQ auth success");
					if(userRequestTool == null) {
						userRequestTool = new CommonRequestTool(context);
					}					
					userRequestTool.postAuthLogin(authBean);
					
				}
				
				@Override
				public void onError(String msg) {
					
				}
				
				@Override
				public void onCancel() {
					
				}

				@Override
				public Dialog onShowDialog() {
					return showAuthingDialog();
				}
			});
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the loading dialog with a cancel button, shows it at once, and returns it to the SSO
	 * callback that asked for it.
	 */
	private Dialog showAuthingDialog() {
		Dialog dialog = AppHelper.initLoadingDialog(this, R.string.authing).addButton(R.string.cancel, new CustomDialog.OnActionClickCallback() {
			@Override
			public boolean onClickCallback(CustomDialog customDialog, View clickedView, View clickedViewInCustomView) {
				return false;
			}
		});
		dialog.show();
		return dialog;
	}
	
	/**
	 * Checks in order: an empty username or password first, then the username against
	 * MatchUtils.isMobileNO. Each failure shows its own dialog and returns false, so only one
	 * message appears; for example, "abc" with a password gets phone_no_match.
	 */
	private boolean varlidate() {
		boolean valid = false;
		if (editTextUsername.getEditableText().toString().equals("") ||
				editTextPassword.getEditableText().toString().equals("")) {
			AppHelper.initBaseStyleDialog(this).centerView(R.string.login_no_null).addButton(R.string.confirm).show();
		} else if(!MatchUtils.isMobileNO(editTextUsername.getEditableText().toString())) {
			AppHelper.initBaseStyleDialog(this).centerView(R.string.phone_no_match).addButton(R.string.confirm).show();
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case REQUEST_RIGISTER:
			if(resultCode == RESULT_OK) {
				if(userRequestTool == null) {
					userRequestTool = new CommonRequestTool(context);
				}
				// Both values are read from the result extras and passed to postLogin unchanged.
				userRequestTool.postLogin(data.getExtras().getString("username"), 
											data.getExtras().getString("password"));
			}
			break;
		case REQUEST_BIND_MOBILE:
			if(resultCode == RESULT_OK) {
				Intent intent = new Intent(context, com.dm.liuliu.module.main.activity.MainFragmentActivity.class);
				this.startActivity(intent);
				this.finish();
			}
			break;
		default:
			break;
		}
		// UmengHelper.onActivityResult runs for every request code after the cases above, so
		// third-party sign-in results reach it as well.
		super.onActivityResult(requestCode, resultCode, data);
		UmengHelper.onActivityResult(this, requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		MyApp.getInstance().cancelHttpRequest(this);
		
		if (userRequestTool != null) {
			userRequestTool.onDestory();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnCode;
		// Back does not return to the previous screen: it starts EntryActivity in a cleared new
		// task with action "exit", whose init then finishes it. Other keys keep the default
		// handling.
		if(keyCode ==  KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
			intent.setClass(this, EntryActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.setAction("exit");
			startActivity(intent);
			this.finish();
			returnCode = true;
		}else{
			returnCode = super.onKeyDown(keyCode, event);
		}
		return returnCode;
	}
}
