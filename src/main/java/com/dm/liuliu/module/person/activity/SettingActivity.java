/*
 * Settings screen that shows four item rows and a toolbar back button, all handled by one onClick.
 * Depending on the view id, a click finishes the screen, opens another activity, or, after a
 * confirm dialog, clears user data and restarts at EntryActivity in a fresh task. onCreate must
 * set the layout before init, initToolbar and initView look up their views by id.
 */
package com.dm.liuliu.module.person.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.main.activity.EntryActivity;
import com.mitalia.customdialog.utils.CustomDialog;

@SuppressLint("NewApi")
public class SettingActivity extends CustomBaseActivity implements View.OnClickListener {

	/**
	 * Class Members
	 */
	private Toolbar toolbar;
	private TextView toolbarTitle;
	private View toolbarBack;

	/**
	 * Item rows from activity_setting. Each one uses this activity as its click listener, so
	 * onClick tells them apart only by view id.
	 */
	private View btnSwitchAccount;
	private View btnAbout;
	private View btnFeedback;
	private View btnBindAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be in place before the lookups below; otherwise findViewById returns
		// null and setting the listeners throws.
		setContentView(R.layout.activity_setting);
		AppHelper.initActivityStyle(this);
		init();
		initToolbar();
		initView();
	}

	private void init() {

	}

	private void initView() {
		//ItemView
		btnSwitchAccount = findViewById(R.id.self_setting_switch);
		btnSwitchAccount.setOnClickListener(this);
		btnAbout = findViewById(R.id.self_setting_about);
		btnAbout.setOnClickListener(this);
		btnFeedback = findViewById(R.id.self_setting_feedback);
		btnFeedback.setOnClickListener(this);
		btnBindAccount = findViewById(R.id.self_setting_bind);
		btnBindAccount.setOnClickListener(this);
	}

	/**
	 * initToolbar
	 */
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// An empty title keeps the action bar's own title from showing, because the text is put
		// into the separate toolbar_title TextView below.
		toolbar.setTitle("");
		// support actionbar setting
		setSupportActionBar(toolbar);
		// Up navigation is turned off, so the only back control is the toolbar_back view, which
		// onClick handles.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		//customer title and back button
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(R.string.title_activity_setting);
		toolbarBack = toolbar.findViewById(R.id.toolbar_back);
		toolbarBack.setOnClickListener(this);
		toolbarBack.setVisibility(View.VISIBLE);
	}

	
	
	/**
	 * Response to toolbar back and setting item clicks
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.toolbar_back:
			// Reports a cancel result to any caller that started this screen for a result.
			this.setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.self_setting_switch:
			//switch account
			AppHelper.initBaseStyleDialog(this)
					.centerView(R.string.switch_account_prompt)
					.addButton(R.string.confirm, new CustomDialog.OnActionClickCallback() {
						@Override
						public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
							// On confirm, user data is cleared before EntryActivity starts.
							// CLEAR_TASK together with NEW_TASK removes every activity in the
							// current task, so back navigation cannot return to screens of the
							// previous account.
							dialog.dismiss();
							MyApp.getInstance().clearUserData();
							Intent intent = new Intent(SettingActivity.this, EntryActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|
									Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction("switchAccount");
							startActivity(intent);
							finish();
							return true;
						}
					})
					.addButton(R.string.cancel, new CustomDialog.OnActionClickCallback() {
						@Override
						public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
							return false;
						}
					}).show();
			break;
		case R.id.self_setting_feedback:
			Intent feedbackIntent = new Intent(this, FeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		case R.id.self_setting_about:
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.self_setting_bind:
			Intent bindIntent = new Intent(this, BindAccountActivity.class);
			startActivity(bindIntent);
		default:break;
		}
	}
}
