/*
 * Hosts NotificationRootFragment in fragment_container under the tag "NotificationRoot". On
 * recreation it picks up the restored fragment; otherwise it creates a new one. The transaction is
 * skipped when the fragment is already attached. Results from launched activities are forwarded to
 * the fragment. A click on attention_btn_search opens AddAttentionSearchActivity.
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
import com.dm.liuliu.module.person.fragment.NotificationRootFragment;

public class NotificationActivity extends BaseWebActivity implements View.OnClickListener {

    private Fragment rootFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);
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
        // On a fresh activity instance the field is always null, so the lookup and creation below
        // run once per onCreate.
        if (rootFragment == null) {
            if (savedInstanceState != null) {
                rootFragment = getSupportFragmentManager().findFragmentByTag("NotificationRoot");
            }
            // Falls back to a new instance when nothing was restored under "NotificationRoot".
            if (rootFragment == null) {
                rootFragment = NotificationRootFragment.newInstance();
            }
        }

        // The fragment manager re-adds a restored fragment on its own, so isAdded() is true in
        // that case. The check stops a second replace of the same fragment; only a newly created
        // one is committed.
        if (rootFragment != null && !rootFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, rootFragment, "NotificationRoot").commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent() calls return the newest intent, not the creating one.
        setIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is passed to rootFragment, which onCreate has already set through
        // initFragment.
        rootFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Only attention_btn_search is acted on. It opens the search screen with a plain
        // startActivity.
        switch (view.getId()) {
            case R.id.attention_btn_search:
                Intent intent = new Intent(this, AddAttentionSearchActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * A non-static inner class holding one icon view and one text view.
     */
    public class ViewHolder {
        public ImageView ivIcon;
        public TextView tvText;
    }
}
