/*
 * Sets up the toolbar, then on a fresh start reads the filter and picks a result fragment by the
 * filter's catalog type. It puts that fragment into the container under the tag
 * "DiscoverySearchResult". The toolbar back view finishes the screen.
 */
package com.dm.liuliu.module.discovery.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.constant.GlobalConstants;
import com.dm.liuliu.entity.DiscoveryFilter;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.discovery.fragment.DiscoveryItemClubSearchFragment;
import com.dm.liuliu.module.discovery.fragment.DiscoveryItemCommonSearchFragment;

/**
 * Results of a discovery search: the filter of the "discoveryFilterData" extra goes to the club
 * search list for the club catalog, and to the common search list for the others.
 */
public class DiscoverySearchResultActivity extends CustomBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_search_result);
        AppHelper.initActivityStyle(this);
        initToolbar();
        // After a recreation the fragment manager restores the result fragment itself.
        if (savedInstanceState == null) {
            // The extra must be present and hold a DiscoveryFilter whose getCatalog() is not null;
            // otherwise this line or the next throws.
            DiscoveryFilter filter = (DiscoveryFilter) getIntent().getExtras().getSerializable("discoveryFilterData");
            Fragment fragment;
            // Only the club catalog type selects the club search list; every other type, including
            // unknown ones, falls back to the common list.
            if (filter.getCatalog().getType() == GlobalConstants.DiscoveryType.CLUB_TYPE) {
                fragment = DiscoveryItemClubSearchFragment.newInstance(filter);
            } else {
                fragment = DiscoveryItemCommonSearchFragment.newInstance(filter);
            }
            // replace removes whatever the container already holds. commit is asynchronous, so the
            // fragment attaches after onCreate returns rather than at once.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, "DiscoverySearchResult").commit();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_activity_discovery_search_result);
        View toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.toolbar_back) {
            finish();
        }
    }
}
