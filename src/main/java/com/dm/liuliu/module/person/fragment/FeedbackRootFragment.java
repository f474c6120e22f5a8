/*
 * Root of the feedback screen. It builds two tabs from string ids, a Q&A page and a
 * FeedbackItemFragment form, shows them in a ViewPager with a TabPageIndicator, and points the
 * host activity's toolbar title and back button at this fragment. Tab names also serve as keys for
 * saving and restoring the child fragments through the child FragmentManager. For that reason,
 * init must fill catalogList before initFragment reads fragments back and before
 * onSaveInstanceState writes them.
 */
package com.dm.liuliu.module.person.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.adapter.CatalogPagerAdapter;
import com.dm.liuliu.entity.Catalog;
import com.dm.liuliu.module.CustomBaseFragment;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class FeedbackRootFragment extends CustomBaseFragment
	implements View.OnClickListener {

	/**
	 * Class Members
	 */
	public static final int REQUEST_PUBLISH_DATA = 0x137;
	private View convertView;

	//ToolBar View
	private Toolbar toolbar;
	private TextView toolbarTitile;
	private View toolbarback;
	
	private ViewPager catalogViewPager;
	private TabPageIndicator indicator;

	/**
	 * Kept parallel to catalogList by index. initFragment adds exactly one fragment per tab, so
	 * get(i) in both lists refers to the same tab.
	 */
	private List<Fragment> fragmentItemList;
	private List<Catalog> catalogList;
	private CatalogPagerAdapter catalogPagerAdapter;

	// Catalog Strings Resources ID.
	private int[] catalogTitlesId = { 

			R.string.tab_title_qna, 
			R.string.tab_title_feedback };

	/**
	 * @Name newInstance
	 * @Description static factory method
	 */
	public static FeedbackRootFragment newInstance() {
		final FeedbackRootFragment f = new FeedbackRootFragment();
		return f;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Each child is stored under its tab name, the same key initFragment reads back; for
		// example, the Q&A page is saved under the tab_title_qna text.
		for (int i = 0; i < fragmentItemList.size(); i++) {
			Fragment f = fragmentItemList.get(i);
			getChildFragmentManager().putFragment(outState,
					catalogList.get(i).getName(), f);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_feedback_root,
					container, false);
			init();
			initView();
			// savedInstanceState is used only on the first onCreateView. Later calls reuse
			// convertView and skip restoring.
			initFragment(savedInstanceState);
		}

		ViewGroup parentView = (ViewGroup) convertView.getParent();
		if (parentView != null) {
			parentView.removeView(convertView);
		}
		return convertView;
	}

	@Override
	public void onStart() {
		// The toolbar belongs to the activity, so it is set up on every start to re-apply this
		// fragment's title and back handler.
		initToolbar();
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * @Name initToolbar
	 */
	public void initToolbar() {
		// Searches the activity's layout, so the host must contain R.id.toolbar with toolbar_title
		// and toolbar_back children.
		toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);
		toolbarTitile = (TextView)toolbar.findViewById(R.id.toolbar_title);
		toolbarback = toolbar.findViewById(R.id.toolbar_back);
		
		toolbarTitile.setText(R.string.title_activity_feedback);
		toolbarback.setVisibility(View.VISIBLE);
		toolbarback.setOnClickListener(this);
		
	}

	/**
	 * @Name init
	 * @Description Initial Data Fields.
	 */
	public void init() {
		catalogList = new ArrayList<Catalog>();
		for (int i = 0; i < catalogTitlesId.length; i++) {
			Catalog catalog = new Catalog();
			// The tab id is the index as a string: "0" for Q&A and "1" for feedback. The remark
			// just copies the name.
			catalog.setTid("" + i);
			catalog.setName(getString(catalogTitlesId[i]));
			catalog.setRemark(catalog.getName());
			catalogList.add(catalog);
		}
		fragmentItemList = new ArrayList<>();
	}

	/**
	 * @Name initView
	 * @Description InitView
	 */
	public void initView() {
		catalogViewPager = (ViewPager) convertView.findViewById(R.id.viewpager);
		indicator = (TabPageIndicator) convertView.findViewById(R.id.indicator);
	}
	
	/**
	 * initFragment
	 */
	private void initFragment(Bundle savedInstanceState) {
		for (int i = 0; i < catalogList.size(); i++) {
			Fragment fragment = null;
			// On restore, the child fragment kept by the FragmentManager is reused instead of
			// creating a duplicate.
			if (savedInstanceState != null) {
				fragment = getChildFragmentManager().getFragment(
						savedInstanceState, catalogList.get(i).getName());
			}

			if (fragment == null ) {
				// The page type is chosen by comparing the tab name with the Q&A string. Any other
				// name, here only the feedback tab, gets a FeedbackItemFragment.
				if( getString(R.string.tab_title_qna).equals(catalogList.get(i).getName()) ) {
					fragment = QNAItemFragment.newInstance(catalogList.get(i).getName());
				} else {
					fragment = FeedbackItemFragment.newInstance(catalogList.get(i).getName());
				}
			}

			if (fragment != null) {
				fragmentItemList.add(fragment);
			}
		}

		// The child FragmentManager is used because the pages are nested inside this fragment.
		catalogPagerAdapter = new CatalogPagerAdapter(getChildFragmentManager(),
				fragmentItemList);
		// A limit of three pages on each side means that with two tabs, both pages keep their
		// views while swiping.
		catalogViewPager.setOffscreenPageLimit(3);
		catalogViewPager.setAdapter(catalogPagerAdapter);
		indicator.setViewPager(catalogViewPager);
		indicator.setVisibility(View.VISIBLE);
		// Set through the indicator, which forwards the pager's events; every callback here is
		// empty.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	/*
	 * 1. onClick Listener
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.toolbar_back:
				// Back finishes the host activity directly instead of popping this fragment.
				getActivity().finish();
				break;
			default:break;
		}
	}
	
}
