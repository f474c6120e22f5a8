/*
 * Collects a club's registration form (avatar, name, applicant, email, phone, founding date,
 * location, address, profile and five audit photos) and posts it to the server. onCreate builds
 * the data holder and photo slots, wires the views, then prefills email and phone from the
 * logged-in user. Each field row opens a picker or editor activity under its own request code, and
 * onActivityResult copies the returned value into ClubRegisterData and the matching view. The
 * avatar goes through a camera capture or gallery pick, then a square crop, before its bytes are
 * stored. The action button runs validate and, only when it passes, builds a request bean and
 * posts it, closing the screen on success.
 */
package com.dm.liuliu.module.person.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.adapter.ClubAuditPhotoGridAdapter;
import com.dm.liuliu.common.request.TokenRefreshCallback;
import com.dm.liuliu.common.request.bean.ClubRegisterRequestBean;
import com.dm.liuliu.common.request.impl.ClubRegisterRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.common.utils.PopupWindowHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.entity.ClubRegisterPhoto;
import com.dm.liuliu.module.CustomBaseActivity;
import com.dm.liuliu.module.common.activity.AreaPickerActivity;
import com.dm.liuliu.module.common.activity.InfoEditEmailActivity;
import com.dm.liuliu.module.common.activity.InfoEditLongTextActivity;
import com.dm.liuliu.module.common.activity.InfoEditNameActivity;
import com.dm.liuliu.module.common.activity.InfoEditPhoneActivity;
import com.mitalia.commonutils.utils.BitmapUtils;
import com.mitalia.commonutils.utils.DateHelper;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.picker.utils.ChangeBirthDialog;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClubRegisterActivity extends CustomBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * Set to this activity in init and passed to cancelHttpRequest in onDestroy.
	 */
	private Context context;
	private Toolbar toolbar;
	private MyApp application;
	private TextView toolbarTitle;
	private View toolbarBack;
	private ViewHolder holder;
	/**
	 * Holds the form values; the views only display them, and submission reads from here, not from
	 * the views.
	 */
	private ClubRegisterData data;


    /**
     * Form state filled by onActivityResult and the date listener; each String stays null until
     * its editor returns, except email and tel, which setViewData may prefill.
     */
    private class ClubRegisterData {
        /**
         * Cropped avatar bytes from setPicToView; null until a crop succeeds, which validate
         * treats as missing.
         */
        private byte[] avatar;
        private String deptname;
        private String realname;
        private String email;
        private String tel;
        private String foundtime;
        private String location;
        private String addr;
        private String remark;
        /**
         * Maps an audit slot's display name to the picked file path; an entry exists only while
         * that slot holds a photo, so the map's size counts filled slots.
         */
        private Map<String,String> photoPaths;
        /**
         * One ClubRegisterPhoto per AUDIT_NAMES entry, in the same order, created in initPhotoGrid
         * and shared with the grid adapter, so grid position i is slot i.
         */
        private List<ClubRegisterPhoto> photoList;

        /**
         * Looks up a path by the localized text of a string resource, the same text initPhotoGrid
         * gives each slot; returns null when that slot has no photo.
         */
        private String getPhotoByNameId(Context context,int strId){
            return photoPaths.get(context.getString(strId));
        }

        /**
         * Checks the fields in a fixed order and shows a dialog for the first empty one only,
         * returning true only when all pass. The last check compares the photo count with the five
         * slot names: with four of five photos picked, 4 < 5, so the audit-data dialog shows and
         * false is returned.
         */
        public boolean validate(){
            boolean flag = false;
            if(avatar == null) {
                AppHelper.initBaseStyleDialog(ClubRegisterActivity.this).centerView(R.string.avatar_no_null)
                    .addButton(R.string.confirm).show();
            }else if(TextUtils.isEmpty(deptname)) {
                AppHelper.initBaseStyleDialog(ClubRegisterActivity.this).centerView(R.string.deptname_no_null)
                    .addButton(R.string.confirm).show();
            }else if(TextUtils.isEmpty(realname)) {
                AppHelper.initBaseStyleDialog(ClubRegisterActivity.this).centerView(R.string.applicant_no_null)
                    .addButton(R.string.confirm).show();
            }else if(TextUtils.isEmpty(email)) {
                AppHelper.initBaseStyleDialog(ClubRegisterActivity.this).centerView(R.string.email_no_null)
                    .addButton(R.string.confirm).show();
            }else if(TextUtils.isEmpty(tel)) {
                AppHelper.initBaseStyleDialog(ClubRegisterActivity.this).centerView(R.string.phone_no_null)
                    .addButton(R.string.confirm).show();
            }else if(TextUtils.isEmpty(foundtime)) {
                AppHelper.initBaseStyleDialog(ClubRegisterActivity.this).centerView(R.string.create_time_no_null)
                    .addButton(R.string.confirm).show();
            }else if(TextUtils.isEmpty(location)) {
                AppHelper.initBaseStyleDialog(ClubRegisterActivity.this).centerView(R.string.location_no_null)
                    .addButton(R.string.confirm).show();
            }else if(TextUtils.isEmpty(addr)) {
                AppHelper.initBaseStyleDialog(ClubRegisterActivity.this).centerView(R.string.address_no_null)
                    .addButton(R.string.confirm).show();
            }else if(TextUtils.isEmpty(remark)) {
                AppHelper.initBaseStyleDialog(ClubRegisterActivity.this).centerView(R.string.profiles_no_null)
                    .addButton(R.string.confirm).show();
            }else if(photoPaths.size() < AUDIT_NAMES.length) {
                AppHelper.initBaseStyleDialog(ClubRegisterActivity.this).centerView(R.string.audit_data_no_null)
                    .addButton(R.string.confirm).show();
            }else {
                flag = true;
            }
            return flag;
        }
    }

	/**
	 * Caches the form's views, found once in initView; the row views take clicks, while the Value
	 * views show the current data.
	 */
	public class ViewHolder {
		View avatar;
		ImageView avatarValue;
		ImageView avatagTagValue;
		View name;
		TextView nameValue;
		View applicant;
		TextView applicantValue;
		View email;
		TextView emailValue;
		View phone;
		TextView phoneValue;
		View date;
		TextView dataValue;
		View location;
		TextView locationValue;
		View address;
		TextView addressValue;
		TextView profilesValue;
		View btnAction;
		GridView dataGridView;
		ClubAuditPhotoGridAdapter dataListAdapter;
	}
	
	/**
	 * Order matters: init must create data and its photo list before setViewData hands that list
	 * to the adapter, and initView must fill holder before setViewData writes to it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_club_register);
		AppHelper.initActivityStyle(this);
        init();
        initToolbar();
        initView();
        setViewData();
	}

	/**
	 * Created on the first submit and reused for later ones; it is still null in onDestroy if
	 * nothing was submitted, hence the check there.
	 */
	private ClubRegisterRequest clubRegisterRequest;
	
	@Override
	protected void onDestroy() {
        // Cancels HTTP calls made with this context before the request object is torn down.
        MyApp.getInstance().cancelHttpRequest(context);
        if(clubRegisterRequest != null){
        	clubRegisterRequest.onDestory();
        }
		super.onDestroy();
	}
	
	private void init() {
		context = this;
        application = (MyApp) getApplication();
        data = new ClubRegisterData();
        // Both collections must exist before initPhotoGrid adds slots and before any result
        // handler writes paths.
        data.photoList = new ArrayList<ClubRegisterPhoto>();
        data.photoPaths = new HashMap<String, String>();
		initPhotoGrid();

	}
	
	/**
	 * Resource ids of the five required audit images; their order sets the grid order, and their
	 * count is the number of photos validate demands.
	 */
	private static final int[] AUDIT_NAMES = new int[] {
		R.string.business_license,R.string.idcard_front,R.string.idcard_behind,R.string.bankcard_front,R.string.bankcard_behind
	};
	
	private void initPhotoGrid(){
		for(int i=0;i<AUDIT_NAMES.length;i++){
			// Each slot is named by the localized text, which later serves as its key in
			// photoPaths.
			data.photoList.add(new ClubRegisterPhoto(getString(AUDIT_NAMES[i])));
		}
	}
	
	private void initView(){
		holder = new ViewHolder();
		holder.avatar = findViewById(R.id.club_avatar_edit_layout);
		holder.avatarValue = (ImageView) findViewById(R.id.club_avatar_edit_image);
		holder.avatagTagValue = (ImageView) findViewById(R.id.club_avatar_edit_tag);
		holder.name = findViewById(R.id.club_name_edit_layout);
		holder.nameValue = (TextView) findViewById(R.id.club_name_edit_value);
		holder.applicant = findViewById(R.id.club_applicant_edit_layout);
		holder.applicantValue = (TextView) findViewById(R.id.club_applicant_edit_value);
		holder.profilesValue = (TextView) findViewById(R.id.club_profiles_edit_value);
		holder.email = findViewById(R.id.club_email_edit_layout);
		holder.emailValue = (TextView) findViewById(R.id.club_email_edit_value);
		holder.phone = findViewById(R.id.club_phone_edit_layout);
		holder.phoneValue = (TextView) findViewById(R.id.club_phone_edit_value);
		holder.date = findViewById(R.id.club_date_edit_layout);
		holder.dataValue = (TextView) findViewById(R.id.club_date_edit_value);
		holder.location = findViewById(R.id.club_location_edit_layout);
		holder.locationValue = (TextView) findViewById(R.id.club_location_edit_value);
		holder.address = findViewById(R.id.club_address_edit_layout);
		holder.addressValue = (TextView) findViewById(R.id.club_address_edit_value);
		holder.btnAction = findViewById(R.id.club_action);
		holder.dataGridView = (GridView) findViewById(R.id.club_audit_data_gridview);
		
		// The profile is edited by tapping its value view directly, so its case in onClick is
		// club_profiles_edit_value rather than a layout id.
		holder.avatar.setOnClickListener(this);
		holder.name.setOnClickListener(this);
		holder.applicant.setOnClickListener(this);
		holder.profilesValue.setOnClickListener(this);
		holder.email.setOnClickListener(this);
		holder.phone.setOnClickListener(this);
		holder.btnAction.setOnClickListener(this);
		holder.date.setOnClickListener(this);
		holder.location.setOnClickListener(this);
		holder.address.setOnClickListener(this);
		// Grid taps go to onItemClick, which chooses the audit slot to fill.
		holder.dataGridView.setOnItemClickListener(this);

	}
	
	private void setViewData(){
		
		// Prefills the contact fields from the current user only when they are non-empty, so
		// validate still flags them if the account has none.
		if(!TextUtils.isEmpty(application.getUser_2().getEmail())){
			data.email = application.getUser_2().getEmail();
			holder.emailValue.setText(data.email);
		}
		if(!TextUtils.isEmpty(application.getUser_2().getMobile())){
			data.tel = application.getUser_2().getMobile();
			holder.phoneValue.setText(data.tel);
		}

		// The adapter gets the same list object as data.photoList, so setting a slot's path and
		// calling notifyDataSetChanged refreshes that cell.
		holder.dataListAdapter = new ClubAuditPhotoGridAdapter(this, data.photoList);
		holder.dataGridView.setAdapter(holder.dataListAdapter);
	}

	/**
	 * 初始化toolbar，标题等相关内容
	 */
	private void initToolbar() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The empty title hides the default action-bar title; the custom TextView inside the
		// toolbar shows the screen name instead.
		toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(R.string.title_activity_club_authentication);
		
		toolbarBack = toolbar.findViewById(R.id.toolbar_back);
		// The back view's click reaches onClick, whose toolbar_back case finishes the activity.
		toolbarBack.setOnClickListener(this);
		toolbarBack.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Builds the request bean from data and posts it; each photo field holds the path picked for
	 * its slot, looked up by the slot's name.
	 */
	private void uploadClubRegisterToServer(final TokenRefreshCallback refreshCallback){
        if(clubRegisterRequest == null) {
            clubRegisterRequest = new ClubRegisterRequest(this);
        }
        ClubRegisterRequestBean bean = new ClubRegisterRequestBean();
        bean.setAvatar(""+data.avatar);
        bean.setDeptname(""+data.deptname);
        bean.setRealname(""+data.realname);
        bean.setEmail(""+data.email);
        bean.setTel(""+data.tel);
        bean.setBusiness(data.getPhotoByNameId(this,R.string.business_license));
        bean.setBcfront(data.getPhotoByNameId(this,R.string.bankcard_front));
        bean.setBcbehind(data.getPhotoByNameId(this,R.string.bankcard_behind));
        bean.setLegalfront(data.getPhotoByNameId(this,R.string.idcard_front));
        bean.setLegalbehind(data.getPhotoByNameId(this,R.string.idcard_behind));
        bean.setAddr(data.addr);
        bean.setLocation(data.location);
        bean.setFoundtime(data.foundtime);
        // validate already required avatar, so on every submit from onClick this sets the avatar
        // field to the Base64 text of the cropped bytes, replacing the value set above.
        if(data.avatar != null){
            bean.setAvatar(BitmapUtils.byteToBase64String(data.avatar));
        }
        // The callbacks only show the server's message; success also closes the screen, while an
        // error leaves the form as it is for another try.
        clubRegisterRequest.doPost(bean,new ClubRegisterRequest.ResponseCallback() {

			@Override
			public void onFinish() {

			}

			@Override
			public void onError(String message) {
				if(message != null) {
					ToastHelper.getInstance(ClubRegisterActivity.this).showToast(message);
				}
			}

			@Override
			public void onSuccess(String message) {
				if(message != null) {
					ToastHelper.getInstance(ClubRegisterActivity.this).showToast(message);
				}
				ClubRegisterActivity.this.finish();
			}
		});
	}
	
	/**
	 * File in the external storage root that the camera writes to and that the REQUEST_PHOTO_TAKE
	 * case reads back.
	 */
	private static final String IMAGE_FILE_NAME = "clubAvatarImage.jpg";

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so that later getIntent calls see it rather than the one that
		// first started this activity.
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Asks a crop activity for a 1:1 crop scaled to 300 by 300 and, with return-data set, for the
	 * bitmap to come back in the result extras under "data", which setPicToView reads.
	 */
	public void startPhotoZoom(Uri uri) {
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

	/**
	 * Converts the returned bitmap to bytes for data.avatar and shows them; with no extras nothing
	 * changes, so the earlier avatar stays.
	 */
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			data.avatar = BitmapUtils.bitmapToByte(photo);
			ImageHelper.with(this).showImage(data.avatar, holder.avatarValue);
		}
	}

    /**
     * Request codes that onActivityResult switches on; each is paired with one launcher in onClick
     * or onItemClick.
     */
    private static final int REQUEST_CLUBNAME = 2;
    private static final int REQUEST_REALNAME = 3;
    private static final int REQUEST_EMAIL = 4;
    private static final int REQUEST_PHONE = 5;
    private static final int REQUEST_PHOTO_TAKE = 6;
    private static final int REQUEST_PHOTO_PICK = 7;
    private static final int REQUEST_PHOTO_CUT = 8;
    private static final int REQUEST_AUDIT_PHOTO = 9;
    private static final int REQUEST_PROFILES = 10;
    private static final int REQUEST_LOCATION = 11;
    private static final int REQUEST_ADDRESS = 12;

    /**
     * Sent as the maxLength extra to the editor activities: 15 for the club name, 10 for the
     * applicant, 50 for the profile and the address.
     */
    private static final int CLUBNAME_MAX_LENGTH = 15;
    private static final int REALNAME_MAX_LENGTH = 10;
    private static final int PROFILE_MAX_LENGTH = 50;
    private static final int ADDRESS_MAX_LENGTH = 50;

    /**
     * Sent as key_max to the photo selector; only the first returned photo is used.
     */
    private static final int IMAGE_MAX_COUNT = 1;

    @Override
    @SuppressLint("InflateParams")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.club_avatar_edit_layout:
                // Inflated fresh on each tap with no parent; its three buttons come back into this
                // same switch.
                View popView = getLayoutInflater().inflate(R.layout.window_info_edit_avatar, null);
                popView.findViewById(R.id.pw_cancel).setOnClickListener(this);
                popView.findViewById(R.id.pw_personal_info_edit_avatar_album).setOnClickListener(this);
                popView.findViewById(R.id.pw_personal_info_edit_avatar_photograph).setOnClickListener(this);
                PopupWindowHelper.showBottomPopupWindow(this, v, popView);
                break;
            case R.id.club_name_edit_layout:
                Intent clubnameIntent = new Intent(this, InfoEditNameActivity.class);
                Bundle clubnameBundle = new Bundle();
                // The name editor serves both club name and applicant, with a different title,
                // limit and request code; the result comes back under the same "nameData" key.
                clubnameBundle.putString("nameData", data.deptname);
                clubnameBundle.putInt("maxLength", CLUBNAME_MAX_LENGTH);
                clubnameBundle.putString("title", getString(R.string.title_edit_club_name));
                clubnameIntent.putExtras(clubnameBundle);
                startActivityForResult(clubnameIntent, REQUEST_CLUBNAME);
                break;
            case R.id.club_applicant_edit_layout:
                Intent applicantIntent = new Intent(this, InfoEditNameActivity.class);
                Bundle applicantBundle = new Bundle();
                applicantBundle.putString("nameData", data.realname);
                applicantBundle.putInt("maxLength", REALNAME_MAX_LENGTH);
                applicantBundle.putString("title", getString(R.string.title_edit_applicant));
                applicantIntent.putExtras(applicantBundle);
                startActivityForResult(applicantIntent, REQUEST_REALNAME);
                break;
            
            case R.id.club_email_edit_layout:
                Intent emailIntent = new Intent(this, InfoEditEmailActivity.class);
                Bundle emailBundle = new Bundle();
                emailBundle.putString("emailData", data.email);
                emailBundle.putString("title", getString(R.string.title_edit_email));
                emailIntent.putExtras(emailBundle);
                startActivityForResult(emailIntent, REQUEST_EMAIL);
                break;
            case R.id.club_phone_edit_layout:
                Intent phoneIntent = new Intent(this, InfoEditPhoneActivity.class);
                Bundle phoneBundle = new Bundle();
                phoneBundle.putString("phoneData", data.tel);
                phoneBundle.putString("title", getString(R.string.title_edit_phone));
                phoneIntent.putExtras(phoneBundle);
                startActivityForResult(phoneIntent, REQUEST_PHONE);
                break;
            
            case R.id.club_date_edit_layout:
        		ChangeBirthDialog changeBirthDialog = new ChangeBirthDialog(this);
    			// Starts the picker at 2000-1-1 each time, not at the date chosen before.
    			changeBirthDialog.setDate(2000, 1, 1);
    			changeBirthDialog.show();
    			changeBirthDialog.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {

    				@Override
    				public void onClick(String year, String month, String day) {
    					// Joins the picked parts and round-trips them through DateHelper to get
    					// its standard format; "2015", "3", "7" becomes "2015-3-7" before parsing.
    					String strDate = year+"-"+month+"-"+day;
    					String formatDate = "";
    					try {
							formatDate = DateHelper.formatDate(DateHelper.parse(strDate));
						} catch (ParseException e) {
							e.printStackTrace();
						}
    					// On a parse failure formatDate stays empty, so the previous foundtime and
    					// its label are kept.
    					if(!TextUtils.isEmpty(formatDate)){
    						data.foundtime = formatDate;
        					holder.dataValue.setText(data.foundtime);
    					}
    				}
    			});
                break;
            case R.id.club_location_edit_layout:
            	Intent areaIntent = new Intent(this,AreaPickerActivity.class);
            	// Sends the current area only when one exists, so the picker opens blank the first
            	// time; the result comes back under the same "siteText" key.
            	if(!TextUtils.isEmpty(data.location)){
                    Bundle bundle = new Bundle();
                    bundle.putString("siteText", data.location.toString());
                    areaIntent.putExtras(bundle);
                }
                startActivityForResult(areaIntent, REQUEST_LOCATION);
                break;
            case R.id.club_address_edit_layout:
            	Intent addressIntent = new Intent(this, InfoEditLongTextActivity.class);
                Bundle addressBundle = new Bundle();
                // The address goes out and comes back under "longText", the same key the profile
                // case uses, told apart by request code.
                if(!TextUtils.isEmpty(data.addr)) {
                    addressBundle.putString("longText", data.addr);
                }
                addressBundle.putInt("maxLength", ADDRESS_MAX_LENGTH);
                addressBundle.putString("title", getString(R.string.title_edit_address));
                addressIntent.putExtras(addressBundle);
                startActivityForResult(addressIntent, REQUEST_ADDRESS);
                break;
            case R.id.club_profiles_edit_value:
            	Intent profilesIntent = new Intent(this, InfoEditLongTextActivity.class);
            	Bundle profilesBundle = new Bundle();
            	// Unlike the address case, remark is put even while still null.
            	profilesBundle.putString("longText", data.remark);
            	profilesBundle.putInt("maxLength", PROFILE_MAX_LENGTH);
            	profilesBundle.putString("title", getString(R.string.title_edit_club_profiles));
            	profilesIntent.putExtras(profilesBundle);
                startActivityForResult(profilesIntent, REQUEST_PROFILES);
                break;
            case R.id.club_action:
                // validate shows its own dialog on failure, so nothing else is needed on that
                // path.
                if(data.validate()) {
                    uploadClubRegisterToServer(new TokenRefreshCallback() {
                        @Override
                        public void doTokenRefreshSuccessCallBack() {
                        }
                        @Override
                        public void doTokenRefreshErrorCallBack() {
                        }
                    });
                }
                break;
            case R.id.toolbar_back:
            	finish();
                break;
            case R.id.pw_cancel:
                // Closes the avatar popup without changing the avatar.
                PopupWindowHelper.dismissCurrent();
                break;
            case R.id.pw_personal_info_edit_avatar_photograph:
                PopupWindowHelper.dismissCurrent();
                Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Asks the camera to write the full image to IMAGE_FILE_NAME in external storage;
                // the REQUEST_PHOTO_TAKE case then reads that file back by path.
                takeIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                startActivityForResult(takeIntent, REQUEST_PHOTO_TAKE);
                break;
            case R.id.pw_personal_info_edit_avatar_album:
                PopupWindowHelper.dismissCurrent();
                // The gallery returns the chosen image's Uri as the result data, which goes
                // straight to the crop step.
                Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
                pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
                startActivityForResult(pickIntent, REQUEST_PHOTO_PICK);
                break;
            default:
                break;
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Text cases read the extra under the key their launcher used and expect extras on
		// RESULT_OK; photo cases chain capture or pick into a crop, and the crop into
		// setPicToView.
		switch (requestCode) {
		case REQUEST_CLUBNAME:
			if(resultCode == CustomBaseActivity.RESULT_OK){
                String clubname = intent.getExtras().getString("nameData");
                data.deptname = clubname;
                holder.nameValue.setText(data.deptname);
            }
			break;
		case REQUEST_REALNAME:
			if(resultCode == CustomBaseActivity.RESULT_OK){
                String applicant = intent.getExtras().getString("nameData");
                data.realname = applicant;
                holder.applicantValue.setText(data.realname);
            }
			break;
		case REQUEST_EMAIL:
			if(resultCode == CustomBaseActivity.RESULT_OK){
				String email = intent.getExtras().getString("emailData");
				data.email = email;
				holder.emailValue.setText(data.email);
            }
			break;
		case REQUEST_PHONE:
			if(resultCode == CustomBaseActivity.RESULT_OK){
				String phone = intent.getExtras().getString("phoneData");
				data.tel = phone;
				holder.phoneValue.setText(data.tel);
            }
			break;
		case REQUEST_PHOTO_TAKE:
			if(resultCode == RESULT_OK){
				// Rebuilds the same path the camera was told to write to, so the crop reads the
				// full-size capture.
				File temp = new File(Environment.getExternalStorageDirectory()
						+ "/" + IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(temp));
            }
			break;
		case REQUEST_PHOTO_PICK:
			if(resultCode == RESULT_OK){
                // The result intent may be missing here; the catch keeps that from crashing and
                // leaves the avatar unchanged.
                try {
                    startPhotoZoom(intent.getData());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
			break;
		case REQUEST_PHOTO_CUT:
			// The intent is checked because setPicToView reads its extras.
			if (resultCode == RESULT_OK && intent != null) {
				setPicToView(intent);
            }
			break;
		case REQUEST_AUDIT_PHOTO:
			if(resultCode == RESULT_OK){
				if (intent != null && intent.getExtras() != null) {
                    List<PhotoModel> photos = (List<PhotoModel>) intent.getExtras().getSerializable("photos");
                    if(photos != null && !photos.isEmpty()){
                    	// currentPhotoPick is the slot chosen in onItemClick; a new pick for the
                    	// same slot replaces its map entry, so the map never holds more entries
                    	// than there are slots.
                    	currentPhotoPick.setPath(photos.get(0).getOriginalPath());
                    	data.photoPaths.put(currentPhotoPick.getName(), photos.get(0).getOriginalPath());
                    	holder.dataListAdapter.notifyDataSetChanged();
                    } else {
                    	// An empty pick clears the slot's displayed path and its entry in
                    	// photoPaths.
                    	currentPhotoPick.setPath("");
                    	data.photoPaths.remove(currentPhotoPick.getName());
                    	holder.dataListAdapter.notifyDataSetChanged();
                    }
                    // Logs the slot's path after either branch, empty when cleared.
                    Log.d("current picked photo : "+currentPhotoPick.getPath());
                }
            } else {
				// a cancelled photo pick skips the super call
				return;
			}
			break;
		case REQUEST_PROFILES:
			if(resultCode == CustomBaseActivity.RESULT_OK){
				String profiles = intent.getExtras().getString("longText");
				data.remark = profiles;
				holder.profilesValue.setText(data.remark);
            }
			break;
		case REQUEST_ADDRESS:
			if(resultCode == CustomBaseActivity.RESULT_OK){
                String address = intent.getExtras().getString("longText");
                data.addr = address;
                holder.addressValue.setText(data.addr);
            }
			break;
		case REQUEST_LOCATION:
			if(resultCode == CustomBaseActivity.RESULT_OK){
				String location = intent.getExtras().getString("siteText");
				data.location = location;
				holder.locationValue.setText(data.location);
            }
			break;

		default:
			break;
		}
		// Every result reaches the superclass except a cancelled audit-photo pick.
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * The audit slot last tapped; set in onItemClick before the selector opens and read when
	 * REQUEST_AUDIT_PHOTO returns.
	 */
	private ClubRegisterPhoto currentPhotoPick;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid position indexes photoList directly because the adapter shows that same list.
		currentPhotoPick = (ClubRegisterPhoto) data.photoList.get(position);
		Intent photoSelectIntent = new Intent(this, PhotoSelectorActivity.class);
        photoSelectIntent.putExtra("key_max", IMAGE_MAX_COUNT);
        startActivityForResult(photoSelectIntent, REQUEST_AUDIT_PHOTO);
	}

}
