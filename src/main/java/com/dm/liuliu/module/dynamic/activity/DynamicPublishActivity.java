/*
 * Lets the user compose a post, either text with up to nine picked photos or text alone, as chosen
 * by the int extra under TYPE_KEY. Sub-screens for photos, audience and location are opened for a
 * result, and onActivityResult folds their answers into photoList, currentTarget and poiItem. On
 * send, validate gates doPublish, which packs everything into a Dynamic, hands it to UploadService
 * and broadcasts it locally before closing. In text-only mode unsent text outlives the screen as a
 * draft in preferences under "publishTextTemp"; it is restored on the next open and cleared on
 * publish.
 */
package com.dm.liuliu.module.dynamic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.ImageGridSelectAdapter;
import com.dm.liuliu.common.service.UploadService;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.entity.CustomPoiItem;
import com.dm.liuliu.entity.Dynamic;
import com.dm.liuliu.module.CustomBaseActivity;
import com.mitalia.customdialog.utils.CustomDialog;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DynamicPublishActivity extends CustomBaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Request codes for the three sub-screens; onActivityResult switches on them, so they must
     * stay distinct.
     */
    private static final int REQUEST_PHOTO = 0;
    // 限制最多9张图片
    private static final int IMAGE_MAX_COUNT = 9;
    // 默认可输入文本限制
    private static final int DEFAULT_MAXINUM_LIMIT = 140;

    private static final int REQUEST_TARGET = 1;
    private static final int REQUEST_ADDRESS = 2;

    /**
     * Intent extra key for the publish mode.
     */
    public static final String TYPE_KEY = "keyMode";

    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_TEXT_ONLY = 1;

    public static final int RESULT_PUBLISH_OK = 1;
    public static final int RESULT_PUBLISH_ERROR = 0;

    /**
     * Publish mode read from the launching intent in initView; it decides validation, back
     * behaviour and whether the photo grid is wired up.
     */
    private int currentMode;
    private GridView imageGridView;
    private ImageGridSelectAdapter imageGridAdapter;
    /**
     * Selected photos; the same list object is handed to the grid adapter, so it is only ever
     * changed in place.
     */
    private List<PhotoModel> photoList;

    // 可输入文本的最大长度
    public int maxinumLimit;
    private String limitFormat;
    private TextView limitText;

    private EditText descEditText;

    /**
     * Audience choice: 0 for personal and 1 for club, the values the target screen returns.
     */
    private int currentTarget;
    private TextView targetText;
    private View btnTarget;
    private TextView locationText;
    private ImageView locationImage;

    /**
     * Chosen location, or null when none; it is passed to the address screen when that screen is
     * opened.
     */
    private CustomPoiItem poiItem;

    private MyApp application;

    // toolbar
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private ImageView toolbarBack;
    private TextView toolbarSend;

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_publish_image);

        AppHelper.initActivityStyle(this);

        // init must run before initView, and both toolbar and view setup need the layout set first
        // because they look up views in it.
        init();
        initToolbar();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending messages or runnables on the handler before the activity goes away.
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    private void init() {
        application = (MyApp) this.getApplication();

        currentTarget = 0;

        handler = new Handler();
    }

    public void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_activity_dynamic_publish);
        toolbarBack = (ImageView) toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarBack.setOnClickListener(this);
        toolbarSend = (TextView) toolbar.findViewById(R.id.toolbar_send);
        toolbarSend.setVisibility(View.VISIBLE);
        toolbarSend.setOnClickListener(this);
    }

    private void initView() {
        photoList = new ArrayList<PhotoModel>();

        // The limit drives both the input filter and the counter, so it is settled first: zero or
        // below, as on a fresh instance, becomes 140.
        if (maxinumLimit <= 0) {
            maxinumLimit = DEFAULT_MAXINUM_LIMIT;
        }

        limitText = (TextView) findViewById(R.id.dynamic_publish_image_edittext_limit);
        limitText.setText(getString(R.string.input_text_limit, maxinumLimit));

        descEditText = (EditText) findViewById(R.id.dynamic_publish_image_edittext);
        // The length filter caps the text at the limit, which keeps the remaining count shown by
        // the watcher from going negative.
        descEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxinumLimit)});
        descEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters left, e.g. 140 allowed and 30 typed gives 110.
                limitText.setText(getString(R.string.input_text_limit, maxinumLimit - s.length()));
            }

        });

        // A missing extra means image mode.
        currentMode = getIntent().getIntExtra(TYPE_KEY, TYPE_IMAGE);
        imageGridView = (GridView) findViewById(R.id.dynamic_publish_image_gridview);
        // Only image mode creates the adapter and the item listener; in text-only mode the grid is
        // hidden and imageGridAdapter stays null, so the photo paths below are reached from image
        // mode only.
        if (currentMode == TYPE_IMAGE) {
            imageGridAdapter = new ImageGridSelectAdapter(this, photoList);
            imageGridView.setAdapter(imageGridAdapter);
            imageGridView.setOnItemClickListener(this);

            imageGridView.setVisibility(View.VISIBLE);
        } else if (currentMode == TYPE_TEXT_ONLY) {
            // Restores the draft saved by onBack, or empty text when none was saved.
            descEditText.setText(PreferenceUtils.getPrefString(this, "publishTextTemp", ""));

            imageGridView.setVisibility(View.GONE);
        }

        btnTarget = findViewById(R.id.dynamic_publish_target);
        btnTarget.setOnClickListener(this);
        targetText = (TextView) findViewById(R.id.dynamic_publish_target_text);
        locationText = (TextView) findViewById(R.id.dynamic_publish_location_text);
        locationText.setOnClickListener(this);
        locationImage = (ImageView) findViewById(R.id.dynamic_publish_location_image);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int type = imageGridAdapter.getItemViewType(position);
        // View type 1 opens the selector with the nine-photo cap and the current selection; any
        // other cell opens a preview starting at that position.
        if (1 == type) {
            // 打开选择
            Intent intent = new Intent(this, PhotoSelectorActivity.class);
            intent.putExtra("key_max", IMAGE_MAX_COUNT);
            intent.putExtra("selectedPhotos", (Serializable) photoList);

            startActivityForResult(intent, REQUEST_PHOTO);
        } else {
            // 打开预览
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            bundle.putSerializable("photos", (Serializable) photoList);
            CommonUtils.launchActivity(this, PhotoPreviewActivity.class, bundle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_PHOTO:
                // A cancelled pick or a missing bundle leaves the selection untouched.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    List<PhotoModel> result = (List<PhotoModel>) data.getExtras().getSerializable("photos");
                    // A returned list replaces the selection as a whole; an empty or null one
                    // clears it, so deselecting everything in the selector empties the grid.
                    if (result != null && !result.isEmpty()) {
                        photoList.clear();
                        photoList.addAll(result);
                        imageGridAdapter.notifyDataSetChanged();
                    } else {
                        photoList.clear();
                        imageGridAdapter.notifyDataSetChanged();
                    }
                }
                break;

            case REQUEST_TARGET:
                if (resultCode == RESULT_OK) {
                    // Keeps the old target if the extra is absent; only 0 and 1 have a label, so
                    // any other value updates currentTarget but leaves the text as it was.
                    currentTarget = data.getIntExtra(DynamicPublishTargetSelectActivity.TARGET_DATA,
                            currentTarget);
                    if (currentTarget == 0) {
                        targetText.setText(R.string.personal);
                    } else if (currentTarget == 1) {
                        targetText.setText(R.string.club);
                    }
                }
                break;

            case REQUEST_ADDRESS:
                if (resultCode == RESULT_OK) {
                    // RESULT_OK with no intent is how the address screen's header reports no
                    // location: the place is cleared and the icon drawable goes back to level 0.
                    if (data == null) {
                        poiItem = null;
                        locationText.setText(R.string.publish_dynamic_location);
                        locationImage.getDrawable().setLevel(0);
                    } else {
                        Bundle bundle = data.getExtras();
                        // Level 1 on the icon drawable marks a chosen place; the label reads city,
                        // a dash, then title.
                        poiItem = (CustomPoiItem) bundle.getSerializable("selectedPoiItem");
                        locationText.setText(poiItem.getCityName() + "-" + poiItem.getTitle());
                        locationImage.getDrawable().setLevel(1);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns true only when the post has the content its mode needs: text in text-only mode, at
     * least one photo in image mode, where text may be empty; otherwise shows a dialog and returns
     * false.
     */
    public boolean validate() {
        boolean isValid = false;
        if (currentMode == TYPE_TEXT_ONLY) {
            if (TextUtils.isEmpty(descEditText.getText())) {
                AppHelper.initBaseStyleDialog(this).centerView(R.string.publish_text_no_null)
                        .addButton(R.string.confirm)
                        .show();
            } else {
                isValid = true;
            }
        } else {
            if (photoList == null || photoList.isEmpty()) {
                AppHelper.initBaseStyleDialog(this).centerView(R.string.publish_photo_no_null)
                        .addButton(R.string.confirm)
                        .show();
            } else {
                isValid = true;
            }
        }

        return isValid;
    }

    public void doPublish() {
        Intent intent = new Intent();

        Intent service = new Intent(this, UploadService.class);
        Bundle bundle = new Bundle();

        List<String> pictures = new ArrayList<String>();
        // Only the original path of each photo goes into the entity.
        for (PhotoModel photo : photoList) {
            pictures.add(photo.getOriginalPath());
        }
        Dynamic entity = new Dynamic();
        entity.setPictures(pictures);
        entity.setContent(descEditText.getText().toString());

        entity.setAvatar(application.getUser_2().getAvatar());
        entity.setNickname(application.getUser_2().getNickname());
        entity.setUid(application.getUser_2().getUid());
        // Create time is in whole seconds, and the id below is the uid followed by those seconds
        // as text, e.g. uid 42 at second 1000 gives "421000".
        entity.setCreate_time(System.currentTimeMillis() / 1000);
        // 生成用于判断的唯一ID，uid+timestamp
        entity.setIuid("" + application.getUser_2().getUid() + (System.currentTimeMillis() / 1000));
        // The audience type is taken from the label text rather than currentTarget; anything but
        // the club label counts as "person".
        if (getString(R.string.club).equals(targetText.getText())) {
            entity.setType("club");
        } else {
            entity.setType("person");
        }
        // Without a location the three fields are empty strings rather than null.
        if (poiItem != null) {
            entity.setLocation(poiItem.getTitle());
            entity.setLat("" + poiItem.getLat());
            entity.setLng("" + poiItem.getLng());
        } else {
            entity.setLocation("");
            entity.setLat("");
            entity.setLng("");
        }
        entity.setRoleid(application.getUser_2().getRoleid());

        // The same bundle feeds both the service start and the local broadcast, so both carry the
        // identical entity.
        bundle.putSerializable("dynamicData", entity);

        service.setAction("uploadStartDynamic");
        service.putExtras(bundle);
        // The screen does not wait for the upload; it clears the draft, broadcasts and finishes
        // straight after.
        startService(service);

        // 清除之前保存的文本消息
        PreferenceUtils.setPrefString(DynamicPublishActivity.this, "publishTextTemp", "");
        // 发送数据至目标页面
        intent.putExtras(bundle);
        intent.setAction("publishedNewDynamic");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        finish();
    }

    /**
     * Both the toolbar back button and the hardware back key come here. Image mode asks before
     * discarding the work; text-only mode leaves at once, saving non-empty text as the draft that
     * initView restores.
     */
    public void onBack() {
        if (currentMode == TYPE_IMAGE) {
            AppHelper.initBaseStyleDialog(this).centerView(R.string.exit_edit)
                    .addButton(R.string.exit, new CustomDialog.OnActionClickCallback() {

                        @Override
                        public boolean onClickCallback(CustomDialog dialog, View centerView,
                                                       View responseView) {
                            finish();
                            return false;
                        }

                    }).addButton(R.string.cancel, new CustomDialog.OnActionClickCallback() {

                @Override
                public boolean onClickCallback(CustomDialog dialog, View centerView,
                                               View responseView) {
                    return false;
                }

            }).show();
        } else {
            // Empty text is not written, so an earlier saved draft stays as it was.
            if (!TextUtils.isEmpty(descEditText.getEditableText())) {
                PreferenceUtils.setPrefString(this, "publishTextTemp",
                        descEditText.getEditableText().toString());
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dynamic_publish_target:
                Intent target = new Intent(this, DynamicPublishTargetSelectActivity.class);
                // The current choice goes along to the target screen; its answer comes back under
                // REQUEST_TARGET.
                target.putExtra(DynamicPublishTargetSelectActivity.TARGET_DATA, currentTarget);
                startActivityForResult(target, REQUEST_TARGET);
                break;

            case R.id.dynamic_publish_location_text:
                Intent address = new Intent(this, DynamicPublishAddressSelectActivity.class);
                Bundle bundle = new Bundle();
                // May be null when no location has been chosen yet.
                bundle.putSerializable("selectedPoiItem", poiItem);
                address.putExtras(bundle);
                startActivityForResult(address, REQUEST_ADDRESS);
                break;

            case R.id.toolbar_back:
                onBack();

                break;

            case R.id.toolbar_send:
                // Publishing happens only after validate passes; a failed check leaves the screen
                // open behind its dialog.
                if (validate()) {
                    doPublish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean detected;

        // The back key is consumed and routed to onBack, so it gets the same confirm or draft
        // handling as the toolbar button; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();

            detected = true;
        } else {
            detected = super.onKeyDown(keyCode, event);
        }

        return detected;
    }

}
