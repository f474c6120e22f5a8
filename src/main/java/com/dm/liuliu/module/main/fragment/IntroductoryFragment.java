/*
 * One page of an introductory pager. newInstance packs page position, page count and image, title
 * and text resource ids into arguments. onCreateView inflates the layout once, reads those
 * arguments and binds them, then reuses the same view. Only the last page shows the enter button;
 * the others show skip, which is passed to the listener given at creation. Entering either logs in
 * with stored credentials or opens registration, then records the app version and a first-enter
 * flag and finishes the host activity.
 */
package com.dm.liuliu.module.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.utils.CommonRequestTool;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.module.CustomBaseFragment;
import com.dm.liuliu.module.main.activity.RegisterActivity;
import com.mitalia.commonutils.utils.CommonAppUtils;

public final class IntroductoryFragment extends CustomBaseFragment implements View.OnClickListener {

    /**
     * Keys written by newInstance and read back in init; POSITION_DATA's key string differs from
     * its constant name.
     */
    public static final String IMAGE_DATA = "imageData";
    public static final String TITLE_DATA = "titleData";
    public static final String CONTENT_DATA = "contentData";
    public static final String POSITION_DATA = "indexData";
    public static final String SIZE_DATA = "sizeData";

    private View convertView;
    private ImageView image;
    private TextView titleText;
    private TextView contentText;
    private View btnSkip;
    private View btnEnter;

    private int imageId;
    private int titleId;
    private int contentId;
    private int size;
    private int position;

    private CommonRequestTool userRequestTool;

    /**
     * Example: index 2 with size 3 marks the last page, which shows the enter button.
     */
    public static IntroductoryFragment newInstance(int index, int size, int imageId, int titleId, int contentId, FragmentListener fragmentListener) {
        IntroductoryFragment newFragment = new IntroductoryFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION_DATA, index);
        bundle.putInt(SIZE_DATA, size);
        bundle.putInt(IMAGE_DATA, imageId);
        bundle.putInt(TITLE_DATA, titleId);
        bundle.putInt(CONTENT_DATA, contentId);
        // The listener is held in a field, not in the arguments bundle.
        newFragment.setFragmentListener(fragmentListener);
        newFragment.setArguments(bundle);
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and bound only once; later calls return the cached view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_introductory, container, false);
            init();
            initView();
            setViewData();
        }
        // A view can have only one parent, so the cached view is detached from its old container
        // before being returned again.
        ViewGroup parent = (ViewGroup) convertView.getParent();
        if (parent != null) {
            parent.removeView(convertView);
        }
        return convertView;
    }

    private void init() {
        Bundle bundle = getArguments();
        // Without arguments every field stays 0.
        if (bundle != null) {
            imageId = bundle.getInt(IMAGE_DATA);
            titleId = bundle.getInt(TITLE_DATA);
            contentId = bundle.getInt(CONTENT_DATA);
            position = bundle.getInt(POSITION_DATA);
            size = bundle.getInt(SIZE_DATA);
        }
    }

    private void initView() {
        image = (ImageView) convertView.findViewById(R.id.image);
        titleText = (TextView) convertView.findViewById(R.id.title);
        contentText = (TextView) convertView.findViewById(R.id.content);

        btnSkip = convertView.findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(this);
        btnEnter = convertView.findViewById(R.id.btn_enter);
        btnEnter.setOnClickListener(this);
        // Example: size 3, position 2 shows enter and hides skip; positions 0 and 1 do the
        // reverse. INVISIBLE keeps each hidden button's layout space.
        if (position == (size - 1)) {
            btnEnter.setVisibility(View.VISIBLE);
            btnSkip.setVisibility(View.INVISIBLE);
        } else {
            btnSkip.setVisibility(View.VISIBLE);
            btnEnter.setVisibility(View.INVISIBLE);
        }
    }

    private void setViewData() {
        image.setImageResource(imageId);
        titleText.setText(titleId);
        contentText.setText(contentId);
    }

    private void finishIntroduce() {
        // Missing preferences read as empty strings, which sends the user to registration.
        String username = PreferenceUtils.getPrefString(getContext(), "username", "");
        String password = PreferenceUtils.getPrefString(getContext(), "password", "");
        //用户名和密码不为空说明曾经登录成功
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && MyApp.getInstance().getUser_2() != null) {
            // Created on first use; onDestroy releases it only if it exists.
            if (userRequestTool == null) {
                userRequestTool = new CommonRequestTool(getActivity());
            }
            userRequestTool.postLogin(username, password, true);
        } else {
            // Without stored credentials or a current user, registration opens instead of a login.
            Intent intent = new Intent(getActivity(), RegisterActivity.class);
            startActivity(intent);
        }
        // Both preferences are written on either branch, so the intro counts as done for this
        // version code.
        PreferenceUtils.setPrefInt(getContext(), "lastVersonCode", CommonAppUtils.getVersionCode(getContext()));
        PreferenceUtils.setPrefBoolean(getContext(), "isFirstEnter", false);
        // The host activity closes right after the next screen is started or login is posted.
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_skip:
                // Skip is handled by the listener passed to newInstance.
                fragmentListener.onSkipClickCallback();
                break;
            case R.id.btn_enter:
                finishIntroduce();
                break;
        }
    }

    FragmentListener fragmentListener;

    public void setFragmentListener(FragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    public interface FragmentListener {
        void onSkipClickCallback();
    }

    @Override
    public void onDestroy() {
        if (userRequestTool != null) {
            // Releases the login helper when leaving, so a pending login call is not left bound to
            // this fragment.
            userRequestTool.onDestory();
        }
        super.onDestroy();
    }
}
