/*
 * The photo list read from the extras backs both the FragmentStatePagerAdapter and the "n/total"
 * caption. The receiver removes entries from that same list, then calls notifyDataSetChanged and
 * showIndex, which keeps pages and caption in step. The receiver is registered with
 * LocalBroadcastManager in onCreate and unregistered in onDestroy, so deletes are heard only while
 * this screen exists.
 */
package com.dm.liuliu.module.person.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.entity.UserAvatar;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.person.fragment.AvatarPreviewFragment;

import java.util.List;

/**
 * Full screen preview of my profile photos ("imageList", a list of UserAvatar), opened at
 * "imageClickedIndex". AvatarPreviewFragment deletes a photo and broadcasts "deleteAvatar";
 * PersonalInfoActivity updates the user from that broadcast, and this screen drops the page (and
 * closes when none is left).
 */
public class AvatarPreviewActivity extends CustomBaseActivity {

    private List<UserAvatar> imageList;
    private ViewPager viewPager;
    private TextView indexText;
    private PagerAdapter pagerAdapter;
    private MyBroadcastReceiver receiver;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Bundle extras = getIntent().getExtras();
        // The cast is unchecked, hence the suppression. The receiver later changes this list in
        // place, and getItem, getCount and showIndex all read it directly.
        imageList = (List<UserAvatar>) extras.getSerializable("imageList");
        // getInt yields 0 when the key is absent, so the pager then opens on the first photo.
        int index = extras.getInt("imageClickedIndex");

        receiver = new MyBroadcastReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("deleteAvatar"));

        indexText = (TextView) findViewById(R.id.gallery_index);
        viewPager = (ViewPager) findViewById(R.id.gallery_viewpager);
        pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets the avatar at its position. After a removal the later entries
                // shift down by one, so page i shows what used to be at i+1.
                return AvatarPreviewFragment.newInstance(imageList.get(position));
            }

            @Override
            public int getCount() {
                return imageList.size();
            }

            @Override
            public int getItemPosition(Object object) {
                // pages are rebuilt after a delete, so no page shows a removed photo
                return POSITION_NONE;
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // showIndex is called directly after selecting the page, so the caption is set even when
        // the selection does not change (index 0). It reads getCurrentItem, which is the page the
        // pager actually selected.
        viewPager.setCurrentItem(index);
        showIndex(viewPager.getCurrentItem());
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private void showIndex(int position) {
        // Shows a 1-based position over the current size; for example, position 2 with 5 photos
        // gives "3/5".
        indexText.setText((position + 1) + "/" + imageList.size());
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The deleted avatar is matched by getImgId through TextUtils.equals, which also
            // counts two null ids as equal.
            UserAvatar deleted = (UserAvatar) intent.getExtras().getSerializable("avatarData");
            for (int i = 0; i < imageList.size(); i++) {
                if (TextUtils.equals(imageList.get(i).getImgId(), deleted.getImgId())) {
                    imageList.remove(i);
                    // Only the first match is removed. An id that is not in the list removes
                    // nothing, but the pages are still refreshed.
                    break;
                }
            }
            if (imageList.isEmpty()) {
                // With no photos left there is nothing to page through, so the screen closes
                // before the adapter is touched.
                finish();
                return;
            }
            // Because getItemPosition returns POSITION_NONE, this rebuilds every page from the
            // shortened list. For example, deleting the last of 3 while on "3/3" moves the pager
            // to item 1, and the caption becomes "2/2".
            pagerAdapter.notifyDataSetChanged();
            showIndex(viewPager.getCurrentItem());
        }
    }
}
