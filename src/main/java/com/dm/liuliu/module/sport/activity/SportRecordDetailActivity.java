/*
 * Shows one recorded sport session and lets the user share it. init reads the record id from the
 * launching intent. After a 500 ms delay a detail request fetches a SportData into entity. On
 * success the code fills five labelled value rows, the sport type, the duration, the title date
 * and the route on the map. The share button takes one of two paths. The in-app item screenshots
 * the map, saves it on a worker thread, then opens a compose dialog that hands a Dynamic to
 * UploadService. Every other item stores callback, screenshots and saves the map, uploads the
 * image when share_url is empty, then runs the external share. State shared across these steps
 * lives in entity, screenShotSrc, coverBitmap, loadingDialog and callback. The destroyed flag and
 * the handler stop posted work after the screen is gone.
 */
package com.dm.liuliu.module.sport.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.bean.SportRecordDetailRequestBean;
import com.dm.liuliu.common.request.bean.UploadShareImageRequestBean;
import com.dm.liuliu.common.request.impl.SportRecordDetailRequest;
import com.dm.liuliu.common.request.impl.UploadSportMapRequest;
import com.dm.liuliu.common.service.UploadService;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.Dynamic;
import com.dm.liuliu.entity.SportData;
import com.dm.liuliu.entity.SportParam;
import com.dm.liuliu.module.CustomBaseActivity;
import com.mitalia.commonutils.utils.BitmapUtils;
import com.mitalia.commonutils.utils.DateHelper;
import com.mitalia.commonutils.utils.FileUtils;
import com.mitalia.commonutils.utils.ThreadPoolHelper;
import com.mitalia.customdialog.utils.CustomDialog;
import com.mitalia.lbs.map.AMapHelper;
import com.mitalia.lbs.map.MapPoint;
import com.mitalia.lbs.map.MapScreenShotListener;
import com.mitalia.thirdplatform.utils.ShareEntity;
import com.mitalia.thirdplatform.utils.UmengHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener; initToolbar registers it on the toolbar back and share views,
 * and onClick tells them apart by view id.
 */
public class SportRecordDetailActivity extends CustomBaseActivity implements View.OnClickListener {

    /**
     * Holds the activity itself; it is used to create requests and as the key for cancelling HTTP
     * requests in onDestroy.
     */
    private Context context;
    /**
     * Read from the "id" extra in init. The launching intent must carry extras, because
     * getExtras() returns null otherwise and init would throw. The same id is sent in the detail
     * request.
     */
    private String id;

    /**
     * Holds five rows in a fixed order. Index i is paired with the i-th title, value and unit
     * views, so the list must never hold more entries than the holder has views.
     */
    private List<SportParam> sportParamList;
    private ViewHolder viewHolder;
    private Toolbar toolbar;
    private TextView toolbarTitle;
    private View toolbarBack;
    private View toolbarShare;

    /**
     * Created once by setUpMapIfNeeded and reused for markers, camera moves, the polyline and
     * screenshots.
     */
    private AMapHelper aMapHelper;
    /**
     * Starts as an empty SportData and is replaced by the server result, so a share started before
     * the data arrives reads the empty object's values.
     */
    private SportData entity;
    private SportRecordDetailRequest sportRecordDetailRequest;
    private PromptView promptView;
    /**
     * Formats every numeric value with two decimals; for example 3.456 becomes "3.46" and 5
     * becomes "5.00".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.00");
    private final static float DEFAULT_ZOOM_LEVEL = 18;
    /**
     * Absolute path of the latest saved map screenshot. It is written on the executor thread and
     * read on the main thread after handler.post.
     */
    private String screenShotSrc = null;
    private Handler handler;
    /**
     * Maximum length of the share comment; any value of zero or less is replaced by
     * DEFAULT_MAXINUM_LIMIT when the compose dialog opens.
     */
    public int maxinumLimit;
    private static final int DEFAULT_MAXINUM_LIMIT = 60;
    /**
     * Set by the external-share click just before doMapScreenShotAndDoGlobalShare, then read by
     * the posted runnable that follows the screenshot save.
     */
    private OnBeforeHandlerCallback callback;
    /**
     * Each share start replaces this dialog. It is dismissed by doCustomShare, by
     * doUploadImageAndCallGlobalShare when no upload is needed, or by the upload's onFinish.
     */
    private Dialog loadingDialog;
    private UploadSportMapRequest uploadSportMapRequest;
    /**
     * Holds the latest map screenshot. It stays null until the first screenshot, so the first
     * ShareEntity built in onClick has no cover.
     */
    private Bitmap coverBitmap;
    /**
     * Set in onDestroy; runnables posted after the background save check it so they do not build
     * dialogs on a finished activity.
     */
    private boolean destroyed = false;


    /**
     * The call order matters. init creates the lists and the handler, initView binds the holder
     * views, and getLatestData then posts through that handler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_record_detail);
        AppHelper.initActivityStyle(this);
        init();
        initToolbar();
        setUpMapIfNeeded();
        initView();
        getLatestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the first call in onCreate the map already exists, so this only creates it if it
        // is still null.
        setUpMapIfNeeded();
    }

    @Override
    protected void onDestroy() {
        // Cancels pending HTTP work and clears the handler, which drops the delayed detail request
        // if it has not run yet.
        MyApp.getInstance().cancelHttpRequest(context);
        if (sportRecordDetailRequest != null) {
            sportRecordDetailRequest.onDestory();
        }
        if (uploadSportMapRequest != null) {
            uploadSportMapRequest.onDestory();
        }
        handler.removeCallbacksAndMessages(null);
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Keeps three index-aligned lists of title, value and unit views. The five named value
     * references stay null until setParamsViewData assigns them by row name.
     */
    private class ViewHolder {
        private TextView textTitle1;
        private TextView textTitle2;
        private TextView textTitle3;
        private TextView textTitle4;
        private TextView textTitle5;
        private List<TextView> textTitles;

        private TextView textValue1;
        private TextView textValue2;
        private TextView textValue3;
        private TextView textValue4;
        private TextView textValue5;
        private List<TextView> textValues;

        private TextView textUnit1;
        private TextView textUnit2;
        private TextView textUnit3;
        private TextView textUnit4;
        private TextView textUnit5;
        private List<TextView> textUnits;

        private TextView textTimeValue;
        private ImageView typeValue;
        private TextView typeText;

        /**
         * These references are filled by matching row names in setParamsViewData, and
         * setParamsValue dereferences them, so that method must run first.
         */
        private TextView textAverageSpeedValue;
        private TextView textDistanceTotalValue;
        private TextView textCalorieValue;
        private TextView textMaxSpeedValue;
        private TextView textMinSpeedValue;
    }

    private void init() {
        context = this;
        id = getIntent().getExtras().getString("id");
        sportParamList = new ArrayList<>();
        entity = new SportData();
        handler = new Handler();
        initDefault();
    }

    /**
     * The add order fixes the row layout: average speed in row 1, slowest speed in row 2, fastest
     * speed in row 3, total distance in row 4 and calories in row 5.
     */
    private void initDefault() {
        sportParamList.add(new SportParam(getString(R.string.average_speed), getString(R.string.speed_unit)));
        sportParamList.add(new SportParam(getString(R.string.slowest_speed), getString(R.string.speed_unit)));
        sportParamList.add(new SportParam(getString(R.string.fastest_speed), getString(R.string.speed_unit)));
        sportParamList.add(new SportParam(getString(R.string.distance_total), getString(R.string.distance_unit)));
        sportParamList.add(new SportParam(getString(R.string.calorie), getString(R.string.calorie_unit)));
    }

    /**
     * The built-in title is cleared and home-as-up is disabled because the custom toolbar_title
     * and toolbar_back views take those roles.
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarBack.setOnClickListener(this);
        toolbarShare = toolbar.findViewById(R.id.toolbar_share);
        toolbarShare.setVisibility(View.VISIBLE);
        toolbarShare.setOnClickListener(this);
    }

    /**
     * The loading bar shown here stays visible until the detail request reports success or error.
     */
    private void initView() {
        promptView = (PromptView) findViewById(R.id.promptView);
        promptView.showLoaddingBar();
        viewHolder = new ViewHolder();
        viewHolder.textTitles = new ArrayList<TextView>();
        viewHolder.textValues = new ArrayList<TextView>();
        viewHolder.textUnits = new ArrayList<TextView>();
        viewHolder.textTimeValue = (TextView) findViewById(R.id.sport_params_total_time_value);
        viewHolder.typeValue = (ImageView) findViewById(R.id.sport_params_type_value);
        viewHolder.typeText = (TextView) findViewById(R.id.sport_params_type_name);

        viewHolder.textTitle1 = (TextView) findViewById(R.id.sport_params_name1);
        viewHolder.textTitle2 = (TextView) findViewById(R.id.sport_params_name2);
        viewHolder.textTitle3 = (TextView) findViewById(R.id.sport_params_name3);
        viewHolder.textTitle4 = (TextView) findViewById(R.id.sport_params_name4);
        viewHolder.textTitle5 = (TextView) findViewById(R.id.sport_params_name5);
        viewHolder.textTitles.add(viewHolder.textTitle1);
        viewHolder.textTitles.add(viewHolder.textTitle2);
        viewHolder.textTitles.add(viewHolder.textTitle3);
        viewHolder.textTitles.add(viewHolder.textTitle4);
        viewHolder.textTitles.add(viewHolder.textTitle5);

        viewHolder.textValue1 = (TextView) findViewById(R.id.sport_params_value1);
        viewHolder.textValue2 = (TextView) findViewById(R.id.sport_params_value2);
        viewHolder.textValue3 = (TextView) findViewById(R.id.sport_params_value3);
        viewHolder.textValue4 = (TextView) findViewById(R.id.sport_params_value4);
        viewHolder.textValue5 = (TextView) findViewById(R.id.sport_params_value5);
        viewHolder.textValues.add(viewHolder.textValue1);
        viewHolder.textValues.add(viewHolder.textValue2);
        viewHolder.textValues.add(viewHolder.textValue3);
        viewHolder.textValues.add(viewHolder.textValue4);
        viewHolder.textValues.add(viewHolder.textValue5);

        viewHolder.textUnit1 = (TextView) findViewById(R.id.sport_params_unit1);
        viewHolder.textUnit2 = (TextView) findViewById(R.id.sport_params_unit2);
        viewHolder.textUnit3 = (TextView) findViewById(R.id.sport_params_unit3);
        viewHolder.textUnit4 = (TextView) findViewById(R.id.sport_params_unit4);
        viewHolder.textUnit5 = (TextView) findViewById(R.id.sport_params_unit5);
        viewHolder.textUnits.add(viewHolder.textUnit1);
        viewHolder.textUnits.add(viewHolder.textUnit2);
        viewHolder.textUnits.add(viewHolder.textUnit3);
        viewHolder.textUnits.add(viewHolder.textUnit4);
        viewHolder.textUnits.add(viewHolder.textUnit5);
    }

    /**
     * setParamsViewData runs before setParamsValue because it assigns the value views that
     * setParamsValue writes to. create_time is in seconds; for example 1500 becomes 1,500,000 ms
     * for the Date.
     */
    private void setViewData() {
        setParamsViewData();
        setParamsValue(entity);
        setMapViewData();
        toolbarTitle.setText(DateHelper.formatDate(new Date(entity.getCreate_time() * 1000L)));
    }

    /**
     * With more than two points, start and end markers are placed and the camera moves to their
     * midpoint; for example latitudes 30.0 and 30.2 give 30.1. With one or two points the camera
     * goes to the first point and no markers are drawn. With a null or empty record the camera is
     * not moved. The zoom and the polyline call run in every case.
     */
    private void setMapViewData() {
        if (entity.getRecord() != null && entity.getRecord().size() > 0) {
            if (entity.getRecord().size() > 2) {
                MapPoint startPoint = entity.getRecord().get(0);
                MapPoint endPoint = entity.getRecord().get(entity.getRecord().size() - 1);
                aMapHelper.addImageMarkerFromResource(startPoint.getLat(), startPoint.getLng(), R.drawable.start);
                aMapHelper.addImageMarkerFromResource(endPoint.getLat(), endPoint.getLng(), R.drawable.end);
                aMapHelper.moveCamera((startPoint.getLat() + endPoint.getLat()) / 2, (startPoint.getLng() + endPoint.getLng()) / 2);
            } else {
                MapPoint startPoint = entity.getRecord().get(0);
                aMapHelper.moveCamera(startPoint.getLat(), startPoint.getLng());
            }
        }
        aMapHelper.zoomTo(DEFAULT_ZOOM_LEVEL);
        aMapHelper.drawPolyLine(entity.getRecord());
    }


    /**
     * Titles and units come from sportParamList row by row, and each value view is linked to its
     * field by comparing the row name with the string resources.
     */
    private void setParamsViewData() {
        for (int i = 0; i < sportParamList.size(); i++) {
            // This local entity is a SportParam and shadows the SportData field only inside the
            // loop.
            SportParam entity = sportParamList.get(i);
            TextView title = viewHolder.textTitles.get(i);
            TextView value = viewHolder.textValues.get(i);
            TextView unit = viewHolder.textUnits.get(i);
            title.setText(entity.getName());
            unit.setText(entity.getUnit());

            if (getString(R.string.average_speed).equals(entity.getName())) {
                viewHolder.textAverageSpeedValue = value;
            } else if (getString(R.string.calorie).equals(entity.getName())) {
                viewHolder.textCalorieValue = value;
            } else if (getString(R.string.distance_total).equals(entity.getName())) {
                viewHolder.textDistanceTotalValue = value;
            } else if (getString(R.string.fastest_speed).equals(entity.getName())) {
                viewHolder.textMaxSpeedValue = value;
            } else if (getString(R.string.slowest_speed).equals(entity.getName())) {
                viewHolder.textMinSpeedValue = value;
            }
        }

        // Here entity is again the SportData field. Codes "1" to "5" pick an icon and label, and
        // any other code falls back to the same display as "1". A null type would throw, because
        // switching on a null String throws NullPointerException.
        switch (entity.getType()) {
            case "5":
                viewHolder.typeValue.setImageResource(R.drawable.lunhuaqiu);
                viewHolder.typeText.setText(R.string.lunhuaqiu);
                break;
            case "4":
                viewHolder.typeValue.setImageResource(R.drawable.malasong);
                viewHolder.typeText.setText(R.string.malasong);
                break;
            case "3":
                viewHolder.typeValue.setImageResource(R.drawable.shuajie);
                viewHolder.typeText.setText(R.string.shuajie);
                break;
            case "2":
                viewHolder.typeValue.setImageResource(R.drawable.suhua);
                viewHolder.typeText.setText(R.string.suhua);
                break;
            case "1":
                viewHolder.typeValue.setImageResource(R.drawable.ziyoushi);
                viewHolder.typeText.setText(R.string.ziyoushi);
                break;
            default:
                viewHolder.typeValue.setImageResource(R.drawable.ziyoushi);
                viewHolder.typeText.setText(R.string.ziyoushi);
                break;
        }
    }

    /**
     * total_time is in seconds and is converted to milliseconds for DateHelper; for example 90
     * becomes 90,000. This must run after setParamsViewData, or the value references are still
     * null.
     */
    public void setParamsValue(SportData entity) {
        viewHolder.textTimeValue.setText(DateHelper.getTimeString(entity.getTotal_time() * 1000L));  // 时长
        viewHolder.textAverageSpeedValue.setText(decimalFormat.format(entity.getAv_speed()));  //  平均速度
        viewHolder.textDistanceTotalValue.setText(decimalFormat.format(entity.getMileage()));  // 路程
        viewHolder.textMaxSpeedValue.setText(decimalFormat.format(entity.getBest_speed()));  //  极速
        viewHolder.textMinSpeedValue.setText(decimalFormat.format(entity.getWorst_speed()));  // 最低速度
        viewHolder.textCalorieValue.setText(decimalFormat.format(entity.getCalorie()));  // 卡路里
    }


    /**
     * Also turns off the my-location button, the my-location layer and the zoom controls, and
     * applies the default zoom.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (aMapHelper == null) {
            aMapHelper = AMapHelper.newInstance(this, R.id.map);
            aMapHelper.getMap().getUiSettings().setMyLocationButtonEnabled(false);
            aMapHelper.getMap().setMyLocationEnabled(false);
            aMapHelper.setMapLocationType(2);
            aMapHelper.getMap().getUiSettings().setZoomControlsEnabled(false);
            aMapHelper.zoomTo(DEFAULT_ZOOM_LEVEL);
        }
    }


    private void getLatestData() {
        // The first request is posted 500 ms late on handler. onDestroy clears handler, so it
        // never fires after the screen is gone. Both onSuccess and onError hide the loading prompt;
        // on error the message is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sportRecordDetailRequest == null) {
                    sportRecordDetailRequest = new SportRecordDetailRequest(context);
                }
                // The request carries only the record id. The shown callbacks do not retry on
                // error.
                sportRecordDetailRequest.doPost(new SportRecordDetailRequestBean(id), new SportRecordDetailRequest.ResponseCallback() {
                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onError(String msg) {
                        promptView.hidePrompt();
                        super.onError(msg);
                    }

                    @Override
                    public void onSuccess(SportData resultEntity) {
                        entity = resultEntity;
                        promptView.hidePrompt();
                        setViewData();
                    }
                });
            }
        }, 500);
    }

    /**
     * The six arguments must match the order of the placeholders in sport_custom_share_content:
     * duration, distance, top speed, lowest speed, average speed and calories.
     */
    private String getCustomShareString() {
        return getString(R.string.sport_custom_share_content,
                DateHelper.getTimeString(entity.getTotal_time() * 1000L), // 时长
                entity.getMileage(),  // 路程
                entity.getBest_speed(),  //  极速
                entity.getWorst_speed(), // 最低速度
                entity.getAv_speed(), //  平均速度
                entity.getCalorie()  // 卡路里
        );
    }

    /**
     * Runs on the main thread after the screenshot file is saved. It dismisses the loading dialog,
     * then builds a dialog with the decoded image, the summary text and a comment field capped at
     * maxinumLimit characters.
     */
    @SuppressLint("InflateParams")
    public void doCustomShare(final String imagePath) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        View popView = getLayoutInflater().inflate(R.layout.dialog_share_box, null);
        ImageView image = (ImageView) popView.findViewById(R.id.image);
        image.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        TextView text = (TextView) popView.findViewById(R.id.text);
        text.setText(getCustomShareString());
        final EditText edittext = (EditText) popView.findViewById(R.id.edittext);
        // Guards against an unset or negative limit; for example 0 becomes 60, and the hint then
        // shows 60.
        if (maxinumLimit <= 0) {
            maxinumLimit = DEFAULT_MAXINUM_LIMIT;
        }
        edittext.setHint(getString(R.string.comment_text_limit, maxinumLimit));
        edittext.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxinumLimit)});


        AppHelper.initBaseStyleDialog(context).centerView(popView).
                addButton(R.string.send, new CustomDialog.OnActionClickCallback() {
                    @Override
                    public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
                        // The Dynamic content is the typed comment, a newline, then the sport
                        // summary. The success toast is shown as soon as the service is started,
                        // not when the upload completes.
                        String msg = edittext.getEditableText().toString();
                        Intent resultIntent = new Intent();
                        Intent serviceIntent = new Intent(SportRecordDetailActivity.this, UploadService.class);
                        Bundle bundle = new Bundle();
                        List<String> imageList = new ArrayList();
                        imageList.add(imagePath);
                        Dynamic dynamic = new Dynamic();
                        dynamic.setPictures(imageList);
                        dynamic.setContent(msg + "\n" + getCustomShareString());
                        dynamic.setAvatar(MyApp.getInstance().getUser_2().getAvatar());
                        dynamic.setNickname(MyApp.getInstance().getUser_2().getNickname());
                        dynamic.setUid(MyApp.getInstance().getUser_2().getUid());
                        // create_time is in seconds here, which matches how the detail screen
                        // reads its own create_time.
                        dynamic.setCreate_time(System.currentTimeMillis() / 1000);
                        // iuid joins the user id and the seconds timestamp as text; for example
                        // uid 42 at 1700 seconds gives "421700".
                        dynamic.setIuid("" + MyApp.getInstance().getUser_2().getUid() + System.currentTimeMillis() / 1000);
                        dynamic.setType("person");
                        dynamic.setLat("");
                        dynamic.setLng("");
                        dynamic.setRoleid(MyApp.getInstance().getUser_2().getRoleid());
                        // The same bundle goes to UploadService under action "uploadStartDynamic"
                        // and to a local broadcast under action "publishedNewDynamic".
                        bundle.putSerializable("dynamicData", dynamic);
                        serviceIntent.setAction("uploadStartDynamic");
                        serviceIntent.putExtras(bundle);
                        startService(serviceIntent);
                        resultIntent.putExtras(bundle);
                        resultIntent.setAction("publishedNewDynamic");
                        LocalBroadcastManager.getInstance(SportRecordDetailActivity.this).sendBroadcast(resultIntent);
                        ToastHelper.getInstance(SportRecordDetailActivity.this).showToast(R.string.share_custom_success);
                        return false;
                    }
                }).addButton(R.string.cancel, new CustomDialog.OnActionClickCallback() {
            @Override
            public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
                return false;
            }
        }).show();

    }

    /**
     * When entity has no share_url, the screenshot is uploaded first and handlerCallback runs only
     * after the upload succeeds. When share_url is already set, the loading dialog is dismissed
     * and handlerCallback runs at once.
     */
    public void doUploadImageAndCallGlobalShare(Bitmap bitmap, final OnBeforeHandlerCallback handlerCallback) {
        if (TextUtils.isEmpty(entity.getShare_url())) {
            uploadShareImage(entity, handlerCallback);
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            handlerCallback.onBeforeHandlerOK();
        }
    }


    /**
     * Sends the saved screenshot as a Base64 string together with the record id. onFinish
     * dismisses the loading dialog, and only onSuccess continues to the share.
     */
    private void uploadShareImage(final SportData entity, final OnBeforeHandlerCallback handlerCallback) {

        // Shows a toast instead of uploading when no screenshot path has been stored yet.
        if (screenShotSrc == null) {
            ToastHelper.getInstance(this).showToast(R.string.load_map_image_error);
        } else {
            if (uploadSportMapRequest == null) {
                uploadSportMapRequest = new UploadSportMapRequest(this);
            }
            UploadShareImageRequestBean bean = new UploadShareImageRequestBean();
            bean.setId(entity.getId());
            bean.setPicture(BitmapUtils.imageFileToBase64String(screenShotSrc));
            uploadSportMapRequest.doPost(bean, new UploadSportMapRequest.ResponseCallback() {
                @Override
                public void onFinish() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                }

                @Override
                public void onSuccess(String msg, String resultEntity) {
                    handlerCallback.onBeforeHandlerOK();
                }


            });
        }
    }

    /**
     * Back closes the screen. Share opens the app share dialog with a callback that chooses the
     * in-app path or the external path.
     */
    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_back:
                finish();
                break;
            case R.id.toolbar_share:
                // This entity uses the current share_url and coverBitmap, which may still be null
                // before any screenshot has been taken.
                ShareEntity shareEntity = new ShareEntity()
                        .content(getString(R.string.share_sport_content))
                        .title(getString(R.string.share_sport_title))
                        .url(entity.getShare_url()).coverBitmap(coverBitmap);
                UmengHelper.OnShareItemCallback callback = new UmengHelper.OnShareItemCallback() {
                    @Override
                    public void onItemClickCallback(View v, ShareEntity shareEntity) {
                        // The in-app item goes straight to the screenshot and compose flow. Every
                        // other item first stores a callback that captures the chosen media and
                        // then starts the screenshot and upload flow.
                        if (v.getId() == R.id.pw_share_liuliu) {
                            doMapScreenShotAndDoCustomShare();
                        } else {
                            final ShareEntity chosen = shareEntity;
                            SportRecordDetailActivity.this.callback = new OnBeforeHandlerCallback() {
                                @Override
                                public void onBeforeHandlerOK() {
                                    // The ShareEntity is rebuilt here so that it reads coverBitmap
                                    // and share_url as they are after the screenshot, not as they
                                    // were when the dialog opened.
                                    ShareEntity shareEntity = new ShareEntity()
                                            .content(getString(R.string.share_sport_content))
                                            .title(getString(R.string.share_sport_title))
                                            .url(entity.getShare_url()).coverBitmap(coverBitmap);
                                    shareEntity.setShareMedia(chosen.getShareMedia());
                                    UmengHelper.performShare(SportRecordDetailActivity.this, shareEntity, new UmengHelper.OnShareCallback() {
                                        @Override
                                        public Dialog onShowDialog() {
                                            // The share helper uses this dialog as its "sharing"
                                            // indicator, and the dialog offers a cancel button.
                                            Dialog dialog = AppHelper.initLoadingDialog(SportRecordDetailActivity.this, R.string.sharing).
                                                    addButton(R.string.cancel, new CustomDialog.OnActionClickCallback() {
                                                        @Override
                                                        public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
                                                            return false;
                                                        }
                                                    });
                                            dialog.show();
                                            return dialog;
                                        }
                                    });
                                }
                            };
                            SportRecordDetailActivity.this.doMapScreenShotAndDoGlobalShare();
                        }
                    }
                };
                AppHelper.initShareDialog(this, shareEntity, true, callback).show();
                break;
        }
    }

    /**
     * The loading dialog is shown before the asynchronous screenshot. The bitmap is kept as the
     * cover, saved on a single-thread executor, and the main handler then continues with the
     * upload check. The destroyed check stops that step if the activity has already finished.
     */
    public void doMapScreenShotAndDoGlobalShare() {
        loadingDialog = AppHelper.initLoadingDialog(this, R.string.sharing);
        loadingDialog.show();
        aMapHelper.getScreenShot(new MapScreenShotListener() {
            @Override
            public void onCustomMapScreenShot(final Bitmap bitmap) {
                coverBitmap = bitmap;
                ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The file name is the current time in milliseconds plus ".jpg"; for
                        // example 1234 gives "1234.jpg".
                        screenShotSrc = FileUtils.saveFile(SportRecordDetailActivity.this, System.currentTimeMillis() + ".jpg", bitmap).getAbsolutePath();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (destroyed) {
                                    return;
                                }
                                doUploadImageAndCallGlobalShare(bitmap, callback);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Follows the same screenshot and save sequence as the global path, but ends in doCustomShare
     * with the saved path instead of the upload check.
     */
    public void doMapScreenShotAndDoCustomShare() {
        loadingDialog = AppHelper.initLoadingDialog(this, R.string.sharing);
        loadingDialog.show();
        aMapHelper.getScreenShot(new MapScreenShotListener() {
            @Override
            public void onCustomMapScreenShot(final Bitmap bitmap) {
                coverBitmap = bitmap;
                ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        screenShotSrc = FileUtils.saveFile(SportRecordDetailActivity.this, System.currentTimeMillis() + ".jpg", bitmap).getAbsolutePath();

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (destroyed) {
                                    return;
                                }
                                doCustomShare(screenShotSrc);
                            }
                        });
                    }
                });
            }
        });
    }


    /**
     * Single hook that runs once the work before sharing is done, either right away or after the
     * screenshot upload succeeds.
     */
    public interface OnBeforeHandlerCallback {
        public void onBeforeHandlerOK();
    }
}
