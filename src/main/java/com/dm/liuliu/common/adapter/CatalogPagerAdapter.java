package com.dm.liuliu.common.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One tab per fragment of the list. The tab title is the "title" argument each item fragment's
 * newInstance stores. The state adapter keeps its pages by position rather than by a tag built
 * from the ViewPager id, so several root fragments can share one FragmentManager; their
 * offscreen limits keep every page added, which their putFragment calls rely on.
 */
public class CatalogPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> list;

    public CatalogPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    public List<Fragment> getList() {
        return list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Bundle args = list.get(position).getArguments();
        // A fragment without a "title" argument gets an empty tab title.
        String title = args == null ? null : args.getString("title");
        return title == null ? "" : title;
    }
}
