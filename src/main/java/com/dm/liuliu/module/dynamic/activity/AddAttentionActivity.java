/*
 * Hosts the screen for adding people to follow. onCreate sets the layout and style, wires the
 * toolbar's search button to open AddAttentionSearchActivity, and then places an
 * AttentionRootFragment into R.id.fragment_container under the tag "AttentionRootFragment".
 * onNewIntent keeps the newest launching intent.
 */
package com.dm.liuliu.module.dynamic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.dynamic.fragment.AttentionRootFragment;

public class AddAttentionActivity extends CustomBaseActivity implements View.OnClickListener{
	private Toolbar toolbar;
	private View btnSearch;
	private Fragment attentionRootFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_attention);
		
		AppHelper.initActivityStyle(this);
		init();
		initToolbar();
		initView();
		
		// set fragment
		initFragment(savedInstanceState);
	}
	
	private void init(){
		
	}

	private void initView() {
		
	}
	
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);

	    toolbar.setTitle("");
	    setSupportActionBar(toolbar);
	    // The up arrow stays hidden, so this screen's toolbar shows only the custom views from the
	    // layout, such as the search button.
	    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	    
	    btnSearch = findViewById(R.id.attention_btn_search);
	    btnSearch.setOnClickListener(this);
	}
	
	private void initFragment(Bundle savedInstanceState){
		// After recreation, the fragment the manager restored under the tag "AttentionRootFragment"
		// is reused; otherwise a new one is built.
		if (savedInstanceState != null) {
			attentionRootFragment = getSupportFragmentManager().findFragmentByTag("AttentionRootFragment");
        }
		if (attentionRootFragment == null){
			attentionRootFragment = AttentionRootFragment.newInstance();
		}
		// replace removes whatever fragment the container already holds, so after this commit the
		// container holds only attentionRootFragment.
		getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.fragment_container, attentionRootFragment, "AttentionRootFragment")
			.commit();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent stores the new intent, so later getIntent calls return it rather than the one
		// that first created the activity.
		setIntent(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attention_btn_search:
			Intent intent = new Intent(this, AddAttentionSearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	public class ViewHolder{
		public ImageView ivIcon;
		public TextView tvText;
	}
}
