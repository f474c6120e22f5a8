/*
 * Shows a grid of discovery catalogs with a search box, and swaps in a filter fragment for the
 * chosen catalog. The intent supplies the current DiscoveryFilter and the catalog list, and init
 * marks the filter's catalog as checked in both. Picking another catalog clears the filter's pay,
 * space and sport types and its address, sets the new catalog, and replaces the fragment.
 * Searching, from the keyboard or the confirm button, takes the filter from the current fragment,
 * adds the typed name, and opens the search result screen.
 */
package com.dm.liuliu.module.discovery.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.adapter.DiscoveryTypeGridAdapter;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.view.CustomSearchView;
import com.dm.liuliu.entity.DiscoveryCatalog;
import com.dm.liuliu.entity.DiscoveryFilter;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.discovery.fragment.DiscoveryBaseFilterFragment;
import com.dm.liuliu.module.discovery.fragment.DiscoveryCommonFilterFragment;

import java.util.List;

@SuppressLint("NewApi")
public class DiscoveryFilterActivity extends CustomBaseActivity implements View.OnClickListener {
	/**
	 * 约战的分类集合
	 */
	private List<DiscoveryCatalog> dataList;
	/**
	 * 显示分类的网格视图
	 */
	private GridView dataGridView;
	/**
	 * 约战分类网格视图的数据适配器(适配器模式)
	 */
	private DiscoveryTypeGridAdapter dataGridAdapter;
	/**
	 * Toolbar
	 */
	private Toolbar toolbar;
	/**
	 * Toolbar的标题文本框
	 */
	private TextView toolbarTitle;
	/**
	 * Toolbar上的返回按钮
	 */
	private View toolbarBack;
	/**
	 * Toolbar上的确定按钮
	 */
	private View toolbarConfirm;
	/**
	 * 搜索视图
	 */
	private CustomSearchView searchView;
	/**
	 * 约战过滤条件实体类
	 */
	private DiscoveryFilter filterEntity;
	
	/**
	 * 当前fragment
	 */
	private DiscoveryBaseFilterFragment currentFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery_filter);
		AppHelper.initActivityStyle(this);
		
		init();
		initToolbar();
		initView();
		setViewData(savedInstanceState);
	}
	
	/** 
	 * 初始化数据
	 */
	private void init(){
		// Both extras are required; the filter's catalog must be found in the catalog list for the
		// index lookup below to succeed.
		filterEntity = (DiscoveryFilter) getIntent().getExtras().getSerializable("discoveryFilterData");
		dataList = (List<DiscoveryCatalog>) getIntent().getExtras().getSerializable("catalogData");
		filterEntity.getCatalog().setChecked(true);
		// indexOf uses DiscoveryCatalog equality, and the list entry is checked as well as the
		// filter's own object, so the grid shows the selection.
		int index = dataList.indexOf(filterEntity.getCatalog());
		dataList.get(index).setChecked(true);
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		searchView = (CustomSearchView) findViewById(R.id.searchview);
		searchView.setSearchViewListener(new CustomSearchView.SearchViewListener() {
			
			@Override
			public void onSearch(String str) {
				// Keyboard search and the confirm button both go through search().
				search();
			}
			
			@Override
			public void onRefreshAutoComplete(String str) {}
		});
	}
	
	/**
	 * 初始化数据
	 */
	private void setViewData(final Bundle savedInstanceState){
		dataGridView = (GridView) findViewById(R.id.discovery_filter_type_gridview);
		dataGridAdapter = new DiscoveryTypeGridAdapter(this, dataList,
				new DiscoveryTypeGridAdapter.OnTypeClickCallBack(){

			@Override
			public void OnClickCallBack(CompoundButton checkbox, DiscoveryCatalog entity) {
				// 分类修改了，原来约战列表项数据里的参数都得清空
				filterEntity.getPayTypes().clear();
				filterEntity.getSpaceTypes().clear();
				filterEntity.getSportTypes().clear();
				filterEntity.setAddress("");
				// 要更换碎片了，原来的过滤碎片要清除
				filterEntity.setCatalog(entity);
				// Reuses the creation-time bundle, so a fragment saved under the new catalog's
				// name can be restored instead of rebuilt.
				changeFragment(savedInstanceState, entity);
			}
			
		});
		dataGridView.setAdapter(dataGridAdapter);
		// Shows the fragment for the catalog checked in init.
		changeFragment(savedInstanceState, filterEntity.getCatalog());
	}
	
	/**
	 * 改变过滤器碎片
	 */
	private void changeFragment(Bundle savedInstanceState, DiscoveryCatalog entity){
		DiscoveryBaseFilterFragment fragment = null;
		// On recreation, first looks up a fragment saved under the catalog's name, the same tag
		// used in replace below.
		if(savedInstanceState != null ){
			fragment = (DiscoveryBaseFilterFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState, entity.getName());
		}
		// A new fragment is made only for a checked catalog of type 1 to 4, each getting the
		// common filter fragment built on the shared filterEntity; other types leave the current
		// fragment in place.
		if(fragment == null && entity.isChecked()){
			switch(entity.getType()){
				case 1:
					fragment = DiscoveryCommonFilterFragment.newInstance(filterEntity);
					break;
				case 2:
					fragment = DiscoveryCommonFilterFragment.newInstance(filterEntity);
					break;
				case 3:
					fragment = DiscoveryCommonFilterFragment.newInstance(filterEntity);
					break;
				case 4:
					fragment = DiscoveryCommonFilterFragment.newInstance(filterEntity);
					break;
			}
		}
		// currentFragment only changes when a replace is committed, so an already added fragment
		// keeps the previous reference.
		if(fragment != null && !fragment.isAdded()){
			getSupportFragmentManager()
			.beginTransaction()
			.replace(R.id.fragment_container,
					fragment, entity.getName())
			.commit();
			currentFragment = fragment;
		}
	}
	
	/**
	 * 设置Toolbar
	 */
	private void initToolbar(){
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		toolbar = (Toolbar)findViewById(R.id.toolbar); 
		toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(R.string.title_activity_discovery_search);
		
		toolbarBack = toolbar.findViewById(R.id.toolbar_back);
		toolbarBack.setOnClickListener(this);
		toolbarBack.setVisibility(View.VISIBLE);
		
		toolbarConfirm = toolbar.findViewById(R.id.toolbar_confirm);
		toolbarConfirm.setOnClickListener(this);
		toolbarConfirm.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 搜索
	 */
	private void search(){
		Intent intent = new Intent(this, DiscoverySearchResultActivity.class);
		Bundle bundle = new Bundle();
		// The filter comes from the current fragment, not filterEntity, and the search box text
		// becomes its name before it is sent under "discoveryFilterData".
		DiscoveryFilter bean = currentFragment.getDiscoveryFilterRequestBean();
		bean.setName(searchView.getEditText().getText().toString());
		bundle.putSerializable("discoveryFilterData", bean);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.toolbar_back: // 返回按钮
				// Back returns RESULT_CANCELED and passes no filter back.
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.toolbar_confirm: // 确定按钮
				search();
				break;
		}
	}
}
