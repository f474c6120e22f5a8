/*
 * Hosts FeedbackRootFragment in fragment_container under the tag "FeedbackRoot". It reuses the
 * fragment that the fragment manager restored after recreation, or creates a new one when none
 * exists. Results from launched activities are passed straight to that fragment. A click on
 * attention_btn_search opens AddAttentionSearchActivity. onCreate runs the layout, the shared
 * style and the empty init hooks before initFragment.
 */
package com.dm.liuliu.module.person.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.module.BaseWebActivity;
import com.dm.liuliu.module.dynamic.activity.AddAttentionSearchActivity;
import com.dm.liuliu.module.person.fragment.FeedbackRootFragment;

public class FeedbackActivity extends BaseWebActivity implements View.OnClickListener {

    private Fragment rootFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        AppHelper.initActivityStyle(this);

        init();
        initView();
        initFragment(savedInstanceState);
    }

    private void init() {
    }

    private void initView() {
    }

    private void initFragment(Bundle savedInstanceState) {
        // On a fresh instance the field is null, so the fragment is the one restored or is
        // newly created.
        if (rootFragment == null) {
            if (savedInstanceState != null) {
                rootFragment = getSupportFragmentManager().findFragmentByTag("FeedbackRoot");
            }
            if (rootFragment == null) {
                rootFragment = FeedbackRootFragment.newInstance();
            }
        }

        // Commits the replace under the same tag the lookup uses, so later recreations can find
        // the fragment. A restored fragment is replaced by itself here.
        if (rootFragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, rootFragment, "FeedbackRoot").commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent() calls return the newest intent delivered to this activity.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to rootFragment. The field is set by initFragment during onCreate,
        // which runs before any result can arrive.
        rootFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Only the search button is handled. It starts the search screen without waiting for a
        // result.
        switch (view.getId()) {
            case R.id.attention_btn_search:
                Intent intent = new Intent(this, AddAttentionSearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * A non-static inner class that holds an icon view and a text view.
     */
    public class ViewHolder {
        public ImageView ivIcon;
        public TextView tvText;
    }
}
