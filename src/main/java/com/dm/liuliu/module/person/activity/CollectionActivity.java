/*
 * Shows a screen with a custom toolbar (title text and a back control) above one
 * InformationItemFragment that lists entries for a Catalog named from R.string.collect with tid
 * "0". onCreate sets the layout and shared style, then builds the toolbar, then attaches the
 * fragment to fragment_container under the tag "CollectionFragment". After recreation the fragment
 * restored under that tag is reused instead of building a new one. The back control finishes the
 * activity.
 */
package com.dm.liuliu.module.person.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.entity.Catalog;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.information.fragment.InformationItemFragment;

public class CollectionActivity extends CustomBaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private TextView toolbarTitle;
    private View toolbarBack;
    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_collection);
        AppHelper.initActivityStyle(this);

        init();
        initToolbar();
        initView();
        initFragment(savedInstanceState);
    }

    /**
     * Empty. onCreate calls it, and initView, before the toolbar and fragment are set up.
     */
    private void init() {
    }

    private void initView() {
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Clears the action bar's own title so that only the toolbar_title TextView shows text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // getSupportActionBar() is only non-null after setSupportActionBar, so these two calls
        // must stay in this order. The built-in up arrow is hidden because toolbar_back handles
        // going back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarBack.setOnClickListener(this);

        toolbarTitle.setText(R.string.title_activity_my_collection);
    }

    private void initFragment(Bundle savedInstanceState) {
        // After recreation, this looks for the restored fragment tagged "CollectionFragment". If
        // none is found, the branch below builds a new one.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentByTag("CollectionFragment");
        }
        if (fragment == null) {
            Catalog catalog = new Catalog();
            catalog.setName(getString(R.string.collect));
            catalog.setTid("0");
            fragment = InformationItemFragment.newInstance(catalog);
        }

        // Uses the same tag that the lookup above searches for, so the next recreation finds this
        // fragment. replace first removes whatever sits in the container.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment, "CollectionFragment")
                .commit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent() calls return the newest intent, not the one that first created
        // the activity.
        setIntent(intent);
    }

    @Override
    public void onClick(View view) {
        // Only toolbar_back is handled. Clicks from any other view are ignored.
        switch (view.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
        }
    }

    /**
     * A non-static inner class, so each instance is bound to an enclosing activity. It holds one
     * icon view and one text view.
     */
    public class ViewHolder {
        public ImageView ivIcon;
        public TextView tvText;
    }
}
