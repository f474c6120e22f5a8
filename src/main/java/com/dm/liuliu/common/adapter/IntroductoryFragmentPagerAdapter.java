/*
 * Feeds a ViewPager with one IntroductoryFragment per Introductory entry. Each fragment gets its
 * page index, the total page count, the entry's image, title and content resource ids, and the one
 * listener shared by all pages. As a FragmentStatePagerAdapter it may drop off-screen fragments
 * and call getItem again for the same position later.
 */
package com.dm.liuliu.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dm.liuliu.entity.Introductory;
import com.dm.liuliu.module.main.fragment.IntroductoryFragment;

import java.util.List;

public class IntroductoryFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Read on every getCount and getItem call, so it must be non-null and should not change size
     * while the pager is showing it.
     */
    private List<Introductory> list;
    private IntroductoryFragment.FragmentListener fragmentListener;

    public IntroductoryFragmentPagerAdapter(FragmentManager fm, List<Introductory> list, IntroductoryFragment.FragmentListener fragmentListener) {
        super(fm);
        this.list = list;
        this.fragmentListener = fragmentListener;
    }

    @Override
    public Fragment getItem(int position) {
        // The total passed in is list.size() at the moment the fragment is created.
        return IntroductoryFragment.newInstance(position, list.size(), list.get(position).getImageId(), list.get(position).getTitleId(), list.get(position).getContentId(), fragmentListener);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
