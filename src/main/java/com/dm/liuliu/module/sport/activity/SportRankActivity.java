/*
 * Shows a sports ranking screen with a title that opens a popup to choose between two ranking
 * types: a week type and a month type. The checked flags in sportRankTypeList decide what is
 * shown. changeFragment finds the checked type and puts that type's SportRankRootFragment into
 * fragment_container, caching one fragment per type index. onItemClick updates the flags, then
 * calls changeFragment again. Activity results, including the one from the filter screen opened by
 * toolbar_search, are passed to the fragment currently shown.
 */
package com.dm.liuliu.module.sport.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.adapter.ListPopupWindowAdapter;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.entity.SportRankType;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.dynamic.activity.AddAttentionSearchActivity;
import com.dm.liuliu.module.sport.fragment.SportRankRootFragment;

import java.util.ArrayList;
import java.util.List;

public class SportRankActivity extends CustomBaseActivity implements View.OnClickListener,
    AdapterView.OnItemClickListener {

    private Toolbar toolbar;

    private TextView rankTypeView;

    private View toolbarBack;

    private View toolbarSearch;

    private ViewGroup toolbarCenterLayout;

    /**
     * Fragment that receives forwarded onActivityResult calls. It is set on every changeFragment
     * call that finds a checked type.
     */
    private Fragment currentFragment;

    /**
     * Cache whose entry i is the fragment for sportRankTypeList entry i. New fragments are
     * appended, so the indices line up only because index 0 is filled at startup. For example,
     * week is checked first and stored at 0, so picking month later appends at 1.
     */
    private List<Fragment> sportRankRootFragmentList;

    private List<SportRankType> sportRankTypeList;

    private ListPopupWindow listPopupWindow;

    private ListPopupWindowAdapter listPopupWindowAdapter;

    private Handler handler;

    /**
     * True while the popup is shown. It is cleared 200 ms after dismissal, so a title tap within
     * that window does not open the popup again.
     */
    private boolean isExpand = false;

    /**
     * Kept so that changeFragment calls coming later from onItemClick can still look up fragments
     * restored by the fragment manager.
     */
    private Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sport_rank);

        AppHelper.initActivityStyle(this);

        // init must run before initView and changeFragment, because both read the lists it
        // creates.
        init(savedInstanceState);

        initToolbar();

        initView();

        changeFragment(savedInstanceState);
    }

    @Override
    protected void onDestroy() {

        // Drops the pending delayed isExpand reset so it cannot run after the activity is
        // destroyed.
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    private void init(final Bundle savedInstanceState) {

        this.savedInstanceState = savedInstanceState;

        handler = new Handler();

        sportRankRootFragmentList = new ArrayList<>();

        sportRankTypeList = new ArrayList<>();

        // The week type starts checked, so the first changeFragment call selects index 0 and
        // currentFragment is set before any result can arrive. The string argument travels with
        // the entity into SportRankRootFragment.newInstance.
        sportRankTypeList.add(new SportRankType(this.getString(R.string.week_ranking), true, "7"));

        sportRankTypeList.add(new SportRankType(this.getString(R.string.month_ranking), false, "30"));
    }

    public void initToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbarBack = toolbar.findViewById(R.id.toolbar_back);

        toolbarBack.setVisibility(View.VISIBLE);

        toolbarBack.setOnClickListener(this);

        toolbarSearch = toolbar.findViewById(R.id.toolbar_search);

        toolbarSearch.setVisibility(View.GONE);

        toolbarSearch.setOnClickListener(this);

        toolbarCenterLayout = (ViewGroup) toolbar.findViewById(R.id.toolbar_center_layout);

        // Inflating against toolbarCenterLayout with attachToRoot false applies that parent's
        // layout params. The view is then added explicitly below.
        rankTypeView = (TextView) LayoutInflater.from(this)
                                                .inflate(R.layout.textview_sport_rank_type_title,
                                                    toolbarCenterLayout, false);

        rankTypeView.setOnClickListener(this);

        toolbarCenterLayout.addView(rankTypeView);
    }

    private void initView() {

        listPopupWindow = new ListPopupWindow(this);

        listPopupWindowAdapter = new ListPopupWindowAdapter(sportRankTypeList, this);

        // A transparent background leaves the popup's look to the adapter's rows.
        listPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        listPopupWindow.setAdapter(listPopupWindowAdapter);

        listPopupWindow.setOnItemClickListener(this);

        listPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        isExpand = false;
                    }
                }, 200);
            }
        });
    }

    /**
     * Picks the first checked type and uses its cached fragment if there is one. Otherwise it uses
     * the fragment the manager restored under the type's title, or creates a new one, and caches
     * it. The transaction uses the title as its tag, which the restore lookup depends on. If no
     * type is checked, nothing changes.
     */
    private void changeFragment(final Bundle savedInstanceState) {

        int index = -1;

        SportRankType entity = null;

        for (int i = 0; i < sportRankTypeList.size(); i++) {

            if (sportRankTypeList.get(i)
                                 .isChecked()) {

                index = i;

                entity = sportRankTypeList.get(i);

                break;
            }
        }

        if (index >= 0) {

            Fragment fragment = null;

            if (index <= sportRankRootFragmentList.size() - 1) {

                fragment = sportRankRootFragmentList.get(index);

            } else {

                if (savedInstanceState != null) {

                    // After recreation, the fragment the manager restored under the type's title
                    // is reused instead of building a second instance.
                    fragment = getSupportFragmentManager().findFragmentByTag(entity.getTitle());
                }

                if (fragment == null) {

                    fragment = SportRankRootFragment.newInstance(entity);
                }

                sportRankRootFragmentList.add(fragment);
            }

            // Skips the transaction when the chosen fragment is already attached, for example when
            // the type that is already shown is picked again.
            if (!fragment.isAdded()) {

                // replace removes the fragment that was shown before, but the cached instance
                // stays in the list for later reuse.
                getSupportFragmentManager().beginTransaction()
                                           .replace(R.id.fragment_container, fragment,
                                               entity.getTitle())
                                           .commit();
            }

            currentFragment = fragment;
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {

        super.onNewIntent(intent);

        // Stores the new intent so later getIntent calls return it rather than the launching one.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Forwards every result to the shown fragment, including request code 1 from
        // SportRankFilterActivity.
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {

        case R.id.attention_btn_search:

            Intent intent = new Intent(this, AddAttentionSearchActivity.class);

            this.startActivity(intent);

            break;

        case R.id.text_sport_rank_type:

            if (!isExpand) {

                listPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

                listPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                // The popup is anchored to the tapped title view, so it drops down from it.
                listPopupWindow.setAnchorView(v);

                listPopupWindow.show();

                isExpand = true;
            }

            break;

        case R.id.toolbar_back:

            this.finish();

            break;

        case R.id.toolbar_search:

            Intent inputIntent = new Intent(this, SportRankFilterActivity.class);

            // The filter screen's result comes back through onActivityResult with request code 1.
            this.startActivityForResult(inputIntent, 1);

            break;

        default:

            break;
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
                            final long id) {

        // Clears every flag before checking the tapped row, so exactly one type is checked and
        // changeFragment's first-match search finds it.
        for (int i = 0; i < sportRankTypeList.size(); i++) {

            sportRankTypeList.get(i)
                             .setChecked(false);
        }

        sportRankTypeList.get(position)
                         .setChecked(true);

        // Refreshes the popup rows so they show the new check state.
        listPopupWindowAdapter.notifyDataSetChanged();

        changeFragment(savedInstanceState);

        listPopupWindow.dismiss();
    }

    public class ViewHolder {

        public ImageView ivIcon;

        public TextView tvText;
    }
}
