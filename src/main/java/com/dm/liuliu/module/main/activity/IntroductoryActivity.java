/*
 * Shows a swipeable series of intro pages. init builds one Introductory entity per index from
 * three parallel resource arrays and wraps the list in a fragment pager adapter. setViewData then
 * attaches that adapter to the ViewPager and ties the circle indicator to the pager. The order in
 * onCreate matters: the adapter and views must exist before setViewData uses them. Pages call back
 * through FragmentListener to jump to the end.
 */
package com.dm.liuliu.module.main.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dm.liuliu.R;
import com.dm.liuliu.common.adapter.IntroductoryFragmentPagerAdapter;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.entity.Introductory;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.main.fragment.IntroductoryFragment;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class IntroductoryActivity extends CustomBaseActivity implements IntroductoryFragment.FragmentListener{

	ViewPager viewPager;
	PageIndicator indicator;
	IntroductoryFragmentPagerAdapter adapter;
	List<Introductory> dataList;
	
	/**
	 * The three arrays are parallel: index i of each describes the same page, and init's loop is
	 * bounded by this array's length, so all three must keep the same size.
	 */
	int[] photoIdList = {
		R.drawable.pic1,
		R.drawable.pic2,
		R.drawable.pic3,
		R.drawable.pic4
		
	};
	
	int[] titleIdList = {
			R.string.liuliuquan,
			R.string.information,
			R.string.liuliu,
			R.string.discovery
	};
	
	int[] contentIdList = {
			R.string.liuliuquan_introduction,
			R.string.information_introduction,
			R.string.liuliu_introduction,
			R.string.discovery_introduction
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_introductory);
		AppHelper.initActivityStyle(this);
		
		init();
		initView();
		setViewData();
	}
	
	private void init() {
		dataList = new ArrayList<Introductory>();
		for(int i=0; i<photoIdList.length; i++) {
			Introductory entity = new Introductory();
			entity.setContentId(contentIdList[i]);
			entity.setTitleId(titleIdList[i]);
			entity.setImageId(photoIdList[i]);
			dataList.add(entity);
		}
		
		// Passes this activity as the listener, so the fragments can reach onSkipClickCallback.
		adapter = new IntroductoryFragmentPagerAdapter(getSupportFragmentManager(), dataList, this);
	}

	private void initView() {
		viewPager = (ViewPager) this.findViewById(R.id.pager);
		indicator = (CirclePageIndicator) this.findViewById(R.id.indicator);
	}
	
	private void setViewData() {
		viewPager.setAdapter(adapter);
		indicator.setViewPager(viewPager);
	}

	@Override
	public void onSkipClickCallback() {
		// Skip moves to the final page (index 3 with four entries) rather than closing the
		// activity.
		viewPager.setCurrentItem(dataList.size()-1);
	}

}
