/*
 * Shows the signed-in user's profile and lets the user edit it and manage the avatar images. On
 * create, the activity registers a local broadcast receiver and wires the toolbar and rows. It
 * then fetches the latest user; on success that user is stored in the application and copied into
 * the value labels. Edits only change those labels. Text fields come back from editor activities
 * in onActivityResult, while sex, birthday, height and weight are set in place by popups and
 * picker dialogs. The confirm button reads every label back into one request. Avatars go through
 * camera or album, then system crop, a confirm dialog and a base64 upload. A new main avatar is
 * broadcast as "selectAvatar", and the receiver uses it to reflag the app user's image list, which
 * backs the grid adapter.
 */
package com.dm.liuliu.module.person.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.AvatarSelectGridAdapter;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.bean.InfoEditRequestBean;
import com.dm.liuliu.common.request.bean.SelectAvatarRequestBean;
import com.dm.liuliu.common.request.bean.UploadAvatarRequestBean;
import com.dm.liuliu.common.request.bean.UserInfoRequestBean;
import com.dm.liuliu.common.request.impl.EditUserDataRequest;
import com.dm.liuliu.common.request.impl.SelectAvatarRequest;
import com.dm.liuliu.common.request.impl.UploadAvatarRequest;
import com.dm.liuliu.common.request.impl.UserInfoRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.PopupWindowHelper;
import com.dm.liuliu.entity.User;
import com.dm.liuliu.entity.UserAvatar;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.common.activity.AreaPickerActivity;
import com.dm.liuliu.module.common.activity.InfoEditEmailActivity;
import com.dm.liuliu.module.common.activity.InfoEditLongTextActivity;
import com.dm.liuliu.module.common.activity.InfoEditNameActivity;
import com.dm.liuliu.module.common.activity.InfoEditPhoneActivity;
import com.mitalia.commonutils.utils.BitmapUtils;
import com.mitalia.commonutils.utils.DateHelper;
import com.mitalia.customdialog.utils.CustomDialog;
import com.mitalia.picker.utils.ChangeBirthDialog;
import com.mitalia.picker.utils.ChangeHeightDialog;
import com.mitalia.picker.utils.ChangeWeightDialog;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;

@SuppressLint({ "NewApi", "InflateParams" })
public class PersonalInfoActivity extends CustomBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    // The camera branch writes the shot to this name in the external storage root, and the
    // take-photo result reads the same path back, so both places must keep the same name.
    private static final String IMAGE_FILE_NAME = "avatarImage.jpg";// 头像名称
    
    // Request codes passed to startActivityForResult and matched in onActivityResult. Each must
    // stay distinct, because the switch there picks its branch by this number alone.
    private static final int REQUEST_LOCATION = 1;
    
    private static final int REQUEST_NAME = 2;
    
    private static final int REQUEST_SLOGAN = 3;
    
    private static final int REQUEST_EMAIL = 4;
    
    private static final int REQUEST_PHONE = 5;
    
    // The photo codes form a chain: a TAKE or PICK result calls startPhotoZoom, which starts the
    // crop under CUT, and the CUT result carries the cropped bitmap.
    private static final int REQUEST_PHOTO_TAKE = 6;
    
    private static final int REQUEST_PHOTO_PICK = 7;
    
    private static final int REQUEST_PHOTO_CUT = 8;
    
    // Only passed to the long-text editor as the "maxLength" extra; this class does not check the
    // slogan length itself.
    private static final int MAX_SLOGAN_LENGTH = 50;
    
    // Given to the avatar grid adapter as its third constructor argument.
    private static final int MAX_AVATAR_COUNT = 8;
    
    // Created in initView. Almost every other method and callback reads or writes these views, so
    // initView must run before any of them.
    private ViewHolder holder;
    
    // Registered in init and unregistered in onDestroy, so it only receives broadcasts while this
    // activity exists.
    private MyBroadcastReceiver receiver;
    
    private MyApp application;
    
    private Context context;
    
    private Toolbar toolbar;
    
    private TextView toolbarTitle;
    
    private View toolbarBack;
    
    private View toolbarConfirm;
    
    // Holds the last cropped avatar as bytes. It is set in the crop result just before the upload
    // confirm dialog opens.
    private byte[] avatar;
    
    // Each request object is created on first use and then reused. onDestroy releases only the
    // ones that were created.
    private UploadAvatarRequest uploadAvatarRequest;
    
    private SelectAvatarRequest selectAvatarRequest;
    
    private EditUserDataRequest editUserDataRequest;
    
    private UserInfoRequest userInfoRequest;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // init must come before initView and getLatestData, because it sets context and
        // application. getLatestData runs last because its callbacks touch holder and
        // toolbarConfirm.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info_edit);
        AppHelper.initActivityStyle(this);
        init();
        initToolbar();
        initView();
        getLatestData();
    }
    
    @Override
    protected void onDestroy()
    {
        // Cancels the HTTP requests registered under this activity's context, then calls onDestory
        // on each request object that was ever built. A null field means that request was never
        // used.
        MyApp.getInstance().cancelHttpRequest(context);
        if (uploadAvatarRequest != null)
        {
            uploadAvatarRequest.onDestory();
        }
        if (selectAvatarRequest != null)
        {
            selectAvatarRequest.onDestory();
        }
        if (editUserDataRequest != null)
        {
            editUserDataRequest.onDestory();
        }
        if (userInfoRequest != null)
        {
            userInfoRequest.onDestory();
        }
        // Matches the registration in init, so the same receiver instance is removed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }
    
    private void init()
    {
        // Kept as a field so the anonymous callbacks and the adapter can use the activity as a
        // Context.
        context = this;
        application = (MyApp)getApplication();
        receiver = new MyBroadcastReceiver();
        // Only these two actions reach the receiver. This class sends "selectAvatar" itself after
        // an upload or a selection; "deleteAvatar" is not sent here.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("deleteAvatar");
        intentFilter.addAction("selectAvatar");
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
    }
    
    private void initView()
    {
        holder = new ViewHolder();
        // Each row pairs a clickable layout with a value TextView. The TextViews are the working
        // copy of the form that uploadUserDataToServer reads back.
        holder.name = findViewById(R.id.personal_name_edit_layout);
        holder.nameValue = (TextView)findViewById(R.id.personal_name_edit_value);
        holder.sex = findViewById(R.id.personal_sex_edit_layout);
        holder.sexValue = (TextView)findViewById(R.id.personal_sex_edit_value);
        holder.birthday = findViewById(R.id.personal_birthday_edit_layout);
        holder.birthValue = (TextView)findViewById(R.id.personal_birthday_edit_value);
        holder.site = findViewById(R.id.personal_site_edit_layout);
        holder.siteValue = (TextView)findViewById(R.id.personal_site_edit_value);
        holder.slogan = findViewById(R.id.personal_slogan_edit_layout);
        holder.sloganValue = (TextView)findViewById(R.id.personal_slogan_edit_value);
        holder.email = findViewById(R.id.personal_my_email_edit_layout);
        holder.emailValue = (TextView)findViewById(R.id.personal_my_email_edit_value);
        holder.mobile = findViewById(R.id.personal_my_mobile_edit_layout);
        holder.mobileValue = (TextView)findViewById(R.id.personal_my_mobile_edit_value);
        holder.weight = findViewById(R.id.personal_weight_edit_layout);// 点击后弹出弹框
        holder.weightValue = (TextView)findViewById(R.id.personal_weight_edit_value);
        holder.height = findViewById(R.id.personal_height_edit_layout);// 点击后弹出弹框
        holder.heightValue = (TextView)findViewById(R.id.personal_height_edit_value);
        holder.avatarGridView = (GridView)findViewById(R.id.personal_avatar_gridview);
        // The grid gets both click kinds: a tap adds or previews an avatar, and a long press
        // offers it as the main avatar.
        holder.avatarGridView.setOnItemClickListener(this);
        holder.avatarGridView.setOnItemLongClickListener(this);
        holder.name.setOnClickListener(this);
        holder.sex.setOnClickListener(this);
        holder.birthday.setOnClickListener(this);
        holder.site.setOnClickListener(this);
        holder.slogan.setOnClickListener(this);
        holder.email.setOnClickListener(this);
        holder.weight.setOnClickListener(this);
        holder.height.setOnClickListener(this);
    }
    
    private void setViewData()
    {
        // Reads every value from the application's current user, so it must run only after that
        // user has been replaced by the fetched one.
        holder.nameValue.setText(application.getUser_2().getNickname());
        // "1".equals is safe on null. Gender "1" shows male; any other value, including null or
        // "0", shows female.
        if ("1".equals(application.getUser_2().getGender()))
        {
            holder.sexValue.setText(R.string.male);
        }
        else
        {
            holder.sexValue.setText(R.string.female);
        }
        holder.birthValue.setText(application.getUser_2().getBirthday());
        holder.siteValue.setText(application.getUser_2().getLocation());
        holder.emailValue.setText(application.getUser_2().getEmail());
        holder.sloganValue.setText(application.getUser_2().getSignature());
        holder.mobileValue.setText(application.getUser_2().getMobile());
        // Concatenating with "" turns whatever getHeight and getWeight return into text. For
        // example, 175 becomes "175".
        holder.heightValue.setText("" + application.getUser_2().getHeight());
        holder.weightValue.setText("" + application.getUser_2().getWeight());
        // The adapter is built and bound only once. Later calls refresh the labels but keep the
        // adapter and the list it was given.
        if (holder.avatarGridAdapter == null)
        {
            holder.avatarGridAdapter =
                new AvatarSelectGridAdapter(context, MyApp.getInstance().getUser_2().getImglist(), MAX_AVATAR_COUNT);
            holder.avatarGridView.setAdapter(holder.avatarGridAdapter);
        }
    }
    
    private void initToolbar()
    {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        // The title is cleared before setSupportActionBar so the default title does not appear
        // next to the custom toolbar_title TextView.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbarTitle = (TextView)toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.title_activity_personal_info);
        toolbarBack = toolbar.findViewById(R.id.toolbar_back);
        toolbarBack.setOnClickListener(this);
        toolbarBack.setVisibility(View.VISIBLE);
        toolbarConfirm = toolbar.findViewById(R.id.toolbar_confirm);
        toolbarConfirm.setOnClickListener(this);
        toolbarConfirm.setVisibility(View.VISIBLE);
    }
    
    private void getLatestData()
    {
        if (userInfoRequest == null)
        {
            userInfoRequest = new UserInfoRequest(this);
        }
        // The user id is turned into a String by appending "" because the request bean takes text.
        userInfoRequest.doPost(new UserInfoRequestBean(MyApp.getInstance().getUser_2().getUid() + ""), new UserInfoRequest.ResponseCallback()
        {
            
            @Override
            public void onFinish()
            {
            }
            
            @Override
            public void onError(String msg)
            {
                // Without the fetched profile the labels are not filled, so submitting is not offered.
                toolbarConfirm.setVisibility(View.GONE);
                super.onError(msg);
            }
            
            @Override
            public void onSuccess(User resultEntity)
            {
                // The fetched user replaces the app user before setViewData, because setViewData
                // reads every value from application.getUser_2(). If the fetch fails, the fields
                // stay as laid out.
                application.setUser(resultEntity);
                setViewData();
            }
        });
    }
    
    private void uploadUserDataToServer()
    {
        // The loading dialog is closed in onFinish, whatever the outcome of the request.
        final Dialog loadingDialog = AppHelper.initLoadingDialog(this, R.string.submiting);
        loadingDialog.show();
        if (editUserDataRequest == null)
        {
            editUserDataRequest = new EditUserDataRequest(this);
        }
        final InfoEditRequestBean bean = new InfoEditRequestBean();
        // The bean is built only from the displayed labels, not from the cached user, so the
        // server receives exactly what is on screen, including labels never filled in. Appending
        // "" turns each CharSequence into a String.
        bean.setEmail(holder.emailValue.getText() + "");
        // Mirrors setViewData: a label equal to the localized male string sends "1", and any other
        // text sends "0".
        if (getString(R.string.male).equals(holder.sexValue.getText().toString()))
        {
            bean.setGender("1");
        }
        else
        {
            bean.setGender("0");
        }
        bean.setHeight(holder.heightValue.getText() + "");
        bean.setWeight(holder.weightValue.getText() + "");
        bean.setNickname(holder.nameValue.getText() + "");
        bean.setSignature(holder.sloganValue.getText() + "");
        bean.setLocation(holder.siteValue.getText() + "");
        bean.setBirthday(holder.birthValue.getText() + "");
        editUserDataRequest.doPost(bean, new MsgResponseCallback()
        {
            @Override
            public void onFinish()
            {
                super.onFinish();
                loadingDialog.dismiss();
            }
            
            @Override
            public void onSuccess(String msg)
            {
                super.onSuccess(msg);
                // The cached application user is updated from the same bean only after the server
                // reports success, so a failed submit leaves it untouched.
                MyApp.getInstance().editUserInfo(bean);
            }
        });
        
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
        
    }
    
    // Sends the image to the system crop activity with a 1:1 aspect and a 300x300 output.
    // return-data true makes the cropped bitmap come back in the result extras under "data", which
    // the CUT branch reads.
    public void startPhotoZoom(Uri uri)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, REQUEST_PHOTO_CUT);
    }
    
    // Asks before uploading. Only the confirm button converts the bytes to a base64 string and
    // starts the upload; cancel does nothing else.
    private void uploadConfirm(final byte[] image)
    {
        AppHelper.initBaseStyleDialog(context)
            .centerView(R.string.upload_avatar_prompt)
            .addButton(R.string.confirm, new CustomDialog.OnActionClickCallback()
            {
                @Override
                public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView)
                {
                    doUploadAvatar(BitmapUtils.byteToBase64String(image));
                    return false;
                }
            })
            .addButton(R.string.cancel, new CustomDialog.OnActionClickCallback()
            {
                @Override
                public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView)
                {
                    return false;
                }
            })
            .show();
    }
    
    // Posts the base64 image, closes the loading dialog in onFinish, and handles success in
    // onSuccess.
    private void doUploadAvatar(final String imageString)
    {
        final Dialog loadingDialog = AppHelper.initLoadingDialog(this, R.string.uploading_avatar);
        loadingDialog.show();
        if (uploadAvatarRequest == null)
        {
            uploadAvatarRequest = new UploadAvatarRequest(this);
        }
        uploadAvatarRequest.doPost(new UploadAvatarRequestBean(imageString), new UploadAvatarRequest.ResponseCallback()
        {
            
            @Override
            public void onFinish()
            {
                loadingDialog.dismiss();
            }
            
            @Override
            public void onError(String msg)
            {
            }
            
            @Override
            public void onSuccess(String msg, UserAvatar resultEntity)
            {
                // The returned avatar is appended to the app user's image list, and the grid is
                // then told that its data changed.
                MyApp.getInstance().getUser_2().getImglist().add(resultEntity);
                holder.avatarGridAdapter.notifyDataSetChanged();
                // The server may mark the new image as the main one. Only then is the app avatar
                // URL updated and a "selectAvatar" broadcast sent, which this activity's own
                // receiver uses to reset the main flags.
                if (resultEntity.getIsmain() == 1)
                {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("avatarData", resultEntity);
                    intent.putExtras(bundle);
                    intent.setAction("selectAvatar");
                    MyApp.getInstance().getUser_2().setAvatar(resultEntity.getUrl());
                    MyApp.getInstance().updateInstanceUser();
                    LocalBroadcastManager.getInstance(PersonalInfoActivity.this).sendBroadcast(intent);
                }
            }
        });
    }
    
    // Sends only the image id of the chosen avatar. The loading dialog closes in onFinish.
    private void doSelectAvatar(final UserAvatar userAvatar)
    {
        final Dialog loadingDialog = AppHelper.initLoadingDialog(this, R.string.submiting);
        loadingDialog.show();
        if (selectAvatarRequest == null)
        {
            selectAvatarRequest = new SelectAvatarRequest(this);
        }
        selectAvatarRequest.doPost(new SelectAvatarRequestBean(userAvatar.getImgId()), new MsgResponseCallback()
        {
            
            @Override
            public void onSuccess(String msg)
            {
                // On success this does the same as the main-avatar branch of the upload: it sets
                // the app avatar URL, calls updateInstanceUser, then broadcasts "selectAvatar"
                // with the chosen avatar.
                super.onSuccess(msg);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("avatarData", userAvatar);
                intent.putExtras(bundle);
                intent.setAction("selectAvatar");
                MyApp.getInstance().getUser_2().setAvatar(userAvatar.getUrl());
                MyApp.getInstance().updateInstanceUser();
                LocalBroadcastManager.getInstance(PersonalInfoActivity.this).sendBroadcast(intent);
            }
            
            @Override
            public void onFinish()
            {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }
    
    @Override
    public void onClick(View v)
    {
        // One listener serves the rows, the toolbar buttons and the buttons of the inflated
        // popups, because each popup sets this activity as the listener for its buttons.
        switch (v.getId())
        {
            case R.id.personal_name_edit_layout:
                // The current label is passed under "nameData", and the REQUEST_NAME result is
                // read back under the same key.
                Intent intent = new Intent(this, InfoEditNameActivity.class);
                Bundle bunlde = new Bundle();
                bunlde.putString("nameData", holder.nameValue.getText().toString());
                intent.putExtras(bunlde);
                startActivityForResult(intent, REQUEST_NAME);
                break;
            
            case R.id.personal_sex_edit_layout:
                // The popup buttons are routed back to this method. The male and female cases
                // below set the label and dismiss the popup.
                View popView = getLayoutInflater().inflate(R.layout.window_personal_info_edit_sex, null);
                popView.findViewById(R.id.pw_cancel).setOnClickListener(this);
                popView.findViewById(R.id.pw_personal_info_edit_sex_male).setOnClickListener(this);
                popView.findViewById(R.id.pw_personal_info_edit_sex_female).setOnClickListener(this);
                PopupWindowHelper.showBottomPopupWindow(this, v, popView);
                break;
            case R.id.personal_birthday_edit_layout:
                ChangeBirthDialog changeBirthDialog = new ChangeBirthDialog(this);
                // The picker always opens at 2000-01-01, not at the date currently shown in the
                // label.
                changeBirthDialog.setDate(2000, 1, 1);
                changeBirthDialog.show();
                changeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener()
                {
                    
                    @Override
                    public void onClick(String year, String month, String day)
                    {
                        // Builds text such as "1990-5-3" from year "1990", month "5" and day "3",
                        // then parses and reformats it with DateHelper. If parsing fails,
                        // formatDate stays empty and the label keeps its old value.
                        String strDate = year + "-" + month + "-" + day;
                        String formatDate = "";
                        try
                        {
                            formatDate = DateHelper.formatDate(DateHelper.parse(strDate));
                        }
                        catch (ParseException e)
                        {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(formatDate))
                        {
                            holder.birthValue.setText(formatDate);
                        }
                    }
                });
                break;
            case R.id.personal_site_edit_layout:
                // The current location text goes out as "siteText" and comes back under the same
                // key in the REQUEST_LOCATION result.
                intent = new Intent(this, AreaPickerActivity.class);
                bunlde = new Bundle();
                bunlde.putString("siteText", holder.siteValue.getText().toString());
                intent.putExtras(bunlde);
                startActivityForResult(intent, REQUEST_LOCATION);
                break;
            case R.id.personal_slogan_edit_layout:
                // The editor receives the current slogan plus the length limit, and its result
                // comes back under "longText".
                intent = new Intent(this, InfoEditLongTextActivity.class);
                bunlde = new Bundle();
                bunlde.putString("longText", holder.sloganValue.getText().toString());
                bunlde.putInt("maxLength", MAX_SLOGAN_LENGTH);
                intent.putExtras(bunlde);
                startActivityForResult(intent, REQUEST_SLOGAN);
                break;
            case R.id.personal_my_email_edit_layout:
                // The current email goes out as "emailData", the same key the REQUEST_EMAIL result
                // is read from.
                intent = new Intent(this, InfoEditEmailActivity.class);
                bunlde = new Bundle();
                bunlde.putString("emailData", holder.emailValue.getText().toString());
                intent.putExtras(bunlde);
                startActivityForResult(intent, REQUEST_EMAIL);
                break;
            case R.id.personal_my_mobile_edit_layout:
                // The current mobile number goes out as "phoneData".
                intent = new Intent(this, InfoEditPhoneActivity.class);
                bunlde = new Bundle();
                bunlde.putString("phoneData", holder.mobileValue.getText().toString());
                intent.putExtras(bunlde);
                startActivityForResult(intent, REQUEST_PHONE);
                break;
            case R.id.personal_height_edit_layout:
                // The dialog starts from the current label text. An empty confirmed value is
                // ignored, so the label keeps its old height.
                ChangeHeightDialog changeHeightDialog =
                    new ChangeHeightDialog(this, holder.heightValue.getText().toString(), new ChangeHeightDialog.OnConfirmCallback()
                    {
                        
                        @Override
                        public void onConfirm(String text)
                        {
                            if (!TextUtils.isEmpty(text))
                            {
                                holder.heightValue.setText(text);
                            }
                        }
                    });
                changeHeightDialog.show();
                break;
            case R.id.personal_weight_edit_layout:
                ChangeWeightDialog changeWeightDialog =
                    new ChangeWeightDialog(this, holder.weightValue.getText().toString(), new ChangeWeightDialog.OnConfirmCallback()
                    {
                        
                        @Override
                        public void onConfirm(String text)
                        {
                            if (!TextUtils.isEmpty(text))
                            {
                                holder.weightValue.setText(text);
                            }
                        }
                    });
                changeWeightDialog.show();
                break;
            
            case R.id.toolbar_back:
                // Finishes without submitting, so edits that exist only in the labels are dropped.
                finish();
                break;
            case R.id.toolbar_confirm:
                // Submits everything shown in the labels in one request.
                uploadUserDataToServer();
                break;
            
            case R.id.pw_cancel:
                PopupWindowHelper.dismissCurrent();
                break;
            case R.id.pw_personal_info_edit_avatar_photograph:
                PopupWindowHelper.dismissCurrent();
                // The camera writes the full image to the file named by EXTRA_OUTPUT. The
                // REQUEST_PHOTO_TAKE result rebuilds that path instead of reading the returned
                // intent.
                Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                startActivityForResult(takeIntent, REQUEST_PHOTO_TAKE);
                break;
            case R.id.pw_personal_info_edit_avatar_album:
                PopupWindowHelper.dismissCurrent();
                // Picks from the external media store. The chosen image's Uri comes back as the
                // result data.
                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(pickIntent, REQUEST_PHOTO_PICK);
                break;
            case R.id.pw_personal_info_edit_sex_male:
                // Changes only the label; the new gender reaches the server on confirm.
                holder.sexValue.setText(R.string.male);
                PopupWindowHelper.dismissCurrent();
                break;
            
            case R.id.pw_personal_info_edit_sex_female:
                holder.sexValue.setText(R.string.female);
                PopupWindowHelper.dismissCurrent();
                break;
            
            default:
                break;
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // A type 1 cell opens the camera-or-album popup. Any other type opens
        // AvatarPreviewActivity with the adapter's whole list and the clicked position as the
        // starting index.
        int type = holder.avatarGridAdapter.getItemViewType(position);
        if (1 == type)
        {
            View popView = getLayoutInflater().inflate(R.layout.window_info_edit_avatar, null);
            popView.findViewById(R.id.pw_cancel).setOnClickListener(this);
            popView.findViewById(R.id.pw_personal_info_edit_avatar_album).setOnClickListener(this);
            popView.findViewById(R.id.pw_personal_info_edit_avatar_photograph).setOnClickListener(this);
            PopupWindowHelper.showBottomPopupWindow(this, view, popView);
        }
        else
        {
            Intent intent = new Intent(context, AvatarPreviewActivity.class);
            Bundle bundle = new Bundle();
            // The cast requires the runtime list to be Serializable; otherwise a
            // ClassCastException is thrown here.
            bundle.putSerializable("imageList", (Serializable)holder.avatarGridAdapter.getDataList());
            bundle.putInt("imageClickedIndex", position);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
    {
        // Only type 0 cells offer to become the main avatar. Returning true consumes the long
        // press for every type, so no tap is also delivered for it.
        int type = holder.avatarGridAdapter.getItemViewType(position);
        if (type == 0)
        {
            AppHelper.initBaseStyleDialog(this)
                .centerView(R.string.avatar_select_prompt)
                .addButton(R.string.confirm, new CustomDialog.OnActionClickCallback()
                {
                    @Override
                    public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView)
                    {
                        // The avatar is looked up by the captured position when confirm is
                        // pressed, not at the moment of the long press.
                        UserAvatar avatar = (UserAvatar)holder.avatarGridAdapter.getDataList().get(position);
                        doSelectAvatar(avatar);
                        return false;
                    }
                })
                .addButton(R.string.cancel, new CustomDialog.OnActionClickCallback()
                {
                    @Override
                    public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView)
                    {
                        return false;
                    }
                })
                .show();
        }
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Each branch acts only on RESULT_OK, so a cancelled editor or picker leaves the labels
        // and avatars as they were. The text branches read the same extra keys that onClick sent.
        switch (requestCode)
        {
            case REQUEST_LOCATION:
                if (resultCode == RESULT_OK)
                {
                    String locationStr = data.getExtras().getString("siteText");
                    holder.siteValue.setText(locationStr);
                }
                break;
            case REQUEST_NAME:
                if (resultCode == RESULT_OK)
                {
                    String nameStr = data.getExtras().getString("nameData");
                    holder.nameValue.setText(nameStr);
                }
                break;
            case REQUEST_SLOGAN:
                if (resultCode == RESULT_OK)
                {
                    String nameStr = data.getExtras().getString("longText");
                    holder.sloganValue.setText(nameStr);
                }
                break;
            case REQUEST_EMAIL:
                if (resultCode == RESULT_OK)
                {
                    String nameStr = data.getExtras().getString("emailData");
                    holder.emailValue.setText(nameStr);
                }
                break;
            case REQUEST_PHOTO_TAKE:
                if (resultCode == RESULT_OK)
                {
                    // Rebuilds the path of the file the camera wrote to, and sends that file on to
                    // the crop step.
                    File temp = new File(Environment.getExternalStorageDirectory() + "/" + IMAGE_FILE_NAME);
                    startPhotoZoom(Uri.fromFile(temp));
                }
                break;
            case REQUEST_PHOTO_PICK:
                if (resultCode == RESULT_OK)
                {
                    try
                    {
                        // If the picker returns no intent, the NullPointerException is caught and
                        // logged, and no crop starts.
                        startPhotoZoom(data.getData());
                    }
                    catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_PHOTO_CUT:
                if (resultCode == RESULT_OK)
                {
                    // The crop result's data and extras are checked for null before the bitmap
                    // under "data" is turned into bytes and offered for upload.
                    if (data != null)
                    {
                        Bundle extras = data.getExtras();
                        if (extras != null)
                        {
                            Bitmap photo = extras.getParcelable("data");
                            avatar = BitmapUtils.bitmapToByte(photo);
                            uploadConfirm(avatar);
                        }
                    }
                }
                break;
            default:
                break;
        }
        
        // super runs after this class has handled the result.
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    // Pairs each profile row's clickable layout with its value label, and holds the avatar grid
    // and its adapter.
    public class ViewHolder
    {
        View name;
        
        TextView nameValue;
        
        View sex;
        
        TextView sexValue;
        
        View birthday;
        
        TextView birthValue;
        
        View site;
        
        TextView siteValue;
        
        View slogan;
        
        TextView sloganValue;
        
        View email;
        
        TextView emailValue;
        
        View mobile;
        
        TextView mobileValue;
        
        View height;
        
        TextView heightValue;
        
        View weight;
        
        TextView weightValue;
        
        GridView avatarGridView;
        
        AvatarSelectGridAdapter avatarGridAdapter;
    }
    
    // Keeps the app user's image list in step with avatar events. It calls notifyDataSetChanged
    // after each change so the grid redraws.
    public class MyBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("deleteAvatar".equals(intent.getAction()))
            {
                UserAvatar temp = (UserAvatar)intent.getExtras().getSerializable("avatarData");
                // Removal finds the entry through UserAvatar.equals, then calls
                // updateInstanceUser.
                MyApp.getInstance().getUser_2().getImglist().remove(temp);
                MyApp.getInstance().updateInstanceUser();
                holder.avatarGridAdapter.notifyDataSetChanged();
            }
            else if ("selectAvatar".equals(intent.getAction()))
            {
                UserAvatar temp = (UserAvatar)intent.getExtras().getSerializable("avatarData");
                // Entries equal to the broadcast avatar get ismain 1 and all others get 0. For
                // example, with A as main in [A, B, C], selecting C leaves A 0, B 0 and C 1.
                for (UserAvatar entity : MyApp.getInstance().getUser_2().getImglist())
                {
                    if (entity.equals(temp))
                    {
                        entity.setIsmain(1);
                    }
                    else
                    {
                        entity.setIsmain(0);
                    }
                }
                holder.avatarGridAdapter.notifyDataSetChanged();
            }
        }
    }
    
}
