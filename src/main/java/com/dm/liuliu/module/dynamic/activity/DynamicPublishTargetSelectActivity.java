/*
 * Lets the user pick who a post is for and returns the choice under TARGET_DATA: 0 for personal, 1
 * for club, the values the publish screen maps to its labels.
 */
package com.dm.liuliu.module.dynamic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.module.CustomBaseActivity;

public class DynamicPublishTargetSelectActivity extends CustomBaseActivity implements View.OnClickListener {

	/**
	 * targetData TYPE: {@code int}
	 *
	 */
	public static final String TARGET_DATA = "targetData";

	// toolbar
	private Toolbar toolbar;
	private TextView toolbarTitle;
	private View toolbarBack;

	private View btnClub;
	private View btnPersonal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dynamic_publish_target_select);

		AppHelper.initActivityStyle(this);

		init();
		initToolbar();
		initView();
	}

	private void init() {
	}

	private void initView() {
		btnClub = findViewById(R.id.dynamic_target_club);
		btnPersonal = findViewById(R.id.dynamic_target_personal);

		btnClub.setOnClickListener(this);
		btnPersonal.setOnClickListener(this);

		// The club option is shown only when the user's roleid is the string "2" or "10"; any
		// other value, null included, hides it.
		if (!"2".equals(MyApp.getInstance().getUser_2().getRoleid())
				&& !"10".equals(MyApp.getInstance().getUser_2().getRoleid())) {
			btnClub.setVisibility(View.GONE);
		}
	}

	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// 隐藏默认toolbar的title文本
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		// The toolbar's own title and back views take the place of the default action bar title
		// and up arrow.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(R.string.title_activity_dynamic_publish_target);
		toolbarBack = toolbar.findViewById(R.id.toolbar_back);
		toolbarBack.setVisibility(View.VISIBLE);
		toolbarBack.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.dynamic_target_personal:
				// Personal is 0, which is also the publish screen's starting value.
				Intent personal = new Intent();
				personal.putExtra(TARGET_DATA, 0);
				setResult(RESULT_OK, personal);
				finish();
				break;

			case R.id.dynamic_target_club:
				// Club is 1; the publish screen labels it with the club string, which doPublish
				// later turns into type "club".
				Intent club = new Intent();
				club.putExtra(TARGET_DATA, 1);
				setResult(RESULT_OK, club);
				finish();
				break;

			case R.id.toolbar_back:
				// Back finishes with no result set, so the caller gets RESULT_CANCELED and keeps
				// its current target.
				finish();
				break;

			default:
				break;
		}
	}

	public class ViewHolder {

		public ImageView ivIcon;
		public TextView tvText;

	}

}
