/*
 * Builds the pager once in onCreate. The adapter creates an ImageFragment per position from
 * imageList, and the page listener together with the first showIndex call keeps the counter text
 * in step with the current page. FragmentStatePagerAdapter destroys fragments of pages far from
 * view, so a long list does not keep every picture in memory.
 */
package com.dm.liuliu.module.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.common.fragment.ImageFragment;

import java.util.List;

/**
 * Full screen pictures: one ImageFragment per URL of the "imageList" extra, opened at
 * "imageClickedIndex", with "n/total" below. A tap on a picture closes the screen, a long press
 * offers to save it (ImageFragment).
 */
public class GalleryActivity extends CustomBaseActivity {

    private List<String> imageList;
    private ViewPager viewPager;
    private TextView indexText;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        Bundle extras = getIntent().getExtras();
        // Unchecked cast: the extra must hold a List of strings, and the intent must carry extras
        // at all, or this line throws a NullPointerException.
        imageList = (List<String>) extras.getSerializable("imageList");
        // A missing index yields 0, the first picture.
        int index = extras.getInt("imageClickedIndex");

        indexText = (TextView) findViewById(R.id.gallery_index);
        viewPager = (ViewPager) findViewById(R.id.gallery_viewpager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ImageFragment.newInstance(imageList.get(position));
            }

            @Override
            public int getCount() {
                return imageList.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // ViewPager clamps an out-of-range index, e.g. 9 on a five-item list opens the last page.
        viewPager.setCurrentItem(index);
        // The listener fires only when the page changes, so for index 0 the counter would stay
        // empty without this call; reading the position back shows the clamped value.
        showIndex(viewPager.getCurrentItem());
    }

    private void showIndex(int position) {
        // One-based display, e.g. position 2 of 5 pictures reads "3/5".
        indexText.setText((position + 1) + "/" + imageList.size());
    }
}
