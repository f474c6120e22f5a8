/*
 * Lets the user pick how the ranking is filtered and returns the choice to the caller. Every
 * choice ends with RESULT_OK and a SportRankFilter under the key "sportRnkFilter". Picking an area
 * sets province, city and search type "1". Nearby sets latitude, longitude and search type "2".
 * Friend sets goodfriend "1". Back returns RESULT_CANCELED. The area choice goes through
 * AreaPickerActivity and onActivityResult, while nearby goes through the LocationHelper callbacks
 * set up in init.
 */
package com.dm.liuliu.module.sport.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.entity.Site;
import com.dm.liuliu.entity.SportRankFilter;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.common.activity.AreaPickerActivity;
import com.mitalia.lbs.location.LocationHelper;

public class SportRankFilterActivity extends CustomBaseActivity implements View.OnClickListener {

    /**
     * Request code that links the AreaPickerActivity launch in onClick to its handling in
     * onActivityResult.
     */
    private static final int REQUEST_AREA = 1;

    private Toolbar toolbar;

    private TextView toolbarTitle;

    private View toolbarBack;

    private View btnSite;

    private View btnFriend;

    private View btnNearby;

    /**
     * Created in init, before any click can start a location request, and released in onDestroy.
     */
    private LocationHelper locationHelper;

    /**
     * Null until the first onLocationStart, which is why the stop and finish callbacks check it
     * before dismissing.
     */
    private Dialog locatingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sport_rank_filter);

        // 初始化Activity样式
        AppHelper.initActivityStyle(this);

        init();

        initToolbar();

        initView();
    }

    @Override
    protected void onDestroy() {

        locationHelper.onDestory();

        super.onDestroy();
    }

    private void init() {

        locationHelper = new LocationHelper(this, new LocationHelper.OnLocationCallback() {

            @Override
            public void onLocationStart() {

                // A new loading dialog is built for each location start and replaces the previous
                // reference.
                locatingDialog = AppHelper.initLoadingDialog(SportRankFilterActivity.this,
                    R.string.locating);

                locatingDialog.show();
            }

            @Override
            public void onLocationStop() {

                if (locatingDialog != null) {

                    locatingDialog.dismiss();
                }
            }

            @Override
            public void onLocationFinish(final AMapLocation locationData) {

                if (locatingDialog != null) {

                    locatingDialog.dismiss();
                }

                Intent intent = new Intent();

                Bundle bundle = new Bundle();

                SportRankFilter sportRankFilter = new SportRankFilter();

                // Copies the coordinates from the fix that was delivered. Search type "2" tells
                // the reader this filter is location based.
                sportRankFilter.setLat(locationData.getLatitude());

                sportRankFilter.setLng(locationData.getLongitude());

                sportRankFilter.setSearchType("2");

                // Every result path uses this same key, so the screen reading the result must look
                // it up by exactly this name.
                bundle.putSerializable("sportRnkFilter", sportRankFilter);

                intent.putExtras(bundle);

                setResult(Activity.RESULT_OK, intent);

                // The screen closes as soon as a location is delivered, so one location request
                // yields at most one result.
                finish();
            }
        });

    }

    private void initView() {

        btnSite = findViewById(R.id.sport_rank_filter_site);

        btnFriend = findViewById(R.id.sport_rank_filter_friend);

        btnNearby = findViewById(R.id.sport_rank_filter_nearby);

        btnSite.setOnClickListener(this);

        btnNearby.setOnClickListener(this);

        btnFriend.setOnClickListener(this);

        // The friend button is hidden, so only the site and nearby choices are shown.
        btnFriend.setVisibility(View.GONE);
    }

    private void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        // The custom toolbar_back view handles going back instead of the action bar's up arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);

        toolbarTitle.setText(R.string.title_activity_sport_rank_filter);

        toolbarBack = toolbar.findViewById(R.id.toolbar_back);

        toolbarBack.setOnClickListener(this);

        toolbarBack.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        switch (requestCode) {

        case REQUEST_AREA:

            if (resultCode == Activity.RESULT_OK) {

                // With RESULT_OK this relies on the picker returning a Site under "siteData". Only
                // province and city are copied from it.
                Site site = (Site) data.getExtras()
                                       .getSerializable("siteData");

                SportRankFilter sportRankFilter = new SportRankFilter();

                sportRankFilter.setProvince(site.getProvince());

                sportRankFilter.setCity(site.getCity());

                sportRankFilter.setSearchType("1");

                Intent intent = new Intent();

                Bundle bundle = new Bundle();

                bundle.putSerializable("sportRnkFilter", sportRankFilter);

                intent.putExtras(bundle);

                setResult(Activity.RESULT_OK, intent);

                // finish ends the screen, but super.onActivityResult below still runs first.
                finish();
            }

            break;

        default:

            break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {

        case R.id.sport_rank_filter_site:

            Intent intent = new Intent(this, AreaPickerActivity.class);

            Bundle bundle = new Bundle();

            // The picker is opened with mode 1.
            bundle.putInt("mode", 1);

            intent.putExtras(bundle);

            this.startActivityForResult(intent, REQUEST_AREA);

            break;

        case R.id.sport_rank_filter_nearby:

            // Returns at once. The outcome arrives through the callbacks registered in init.
            locationHelper.startLocation(true);

            break;

        case R.id.sport_rank_filter_friend:

            Intent intent1 = new Intent();

            Bundle bundle1 = new Bundle();

            SportRankFilter sportRankFilter = new SportRankFilter();

            sportRankFilter.setGoodfriend("1");

            bundle1.putSerializable("sportRnkFilter", sportRankFilter);

            intent1.putExtras(bundle1);

            setResult(Activity.RESULT_OK, intent1);

            finish();

            break;

        case R.id.toolbar_back:

            // Canceled results carry no data, so the caller receives no filter.
            setResult(Activity.RESULT_CANCELED);

            finish();

            break;

        default:

            break;
        }
    }
}
