/*
 * Full-screen preview of one user avatar passed in through the newInstance arguments. A long press
 * on the image opens a bottom popup whose delete and cancel buttons route back to onClick. Delete
 * is refused for the main avatar. Otherwise it is confirmed and sent as a request, and on success
 * a local broadcast with action "deleteAvatar" carries the avatar. The inflated view and the
 * request object are kept in fields so they are reused, and the request is released in onDestroy.
 */
package com.dm.liuliu.module.person.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.bean.DeleteAvatarRequestBean;
import com.dm.liuliu.common.request.impl.DeleteAvatarRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.common.utils.PopupWindowHelper;
import com.dm.liuliu.entity.UserAvatar;
import com.dm.liuliu.module.CustomBaseFragment;
import com.mitalia.customdialog.utils.CustomDialog;

public final class AvatarPreviewFragment extends CustomBaseFragment 
	implements View.OnLongClickListener, View.OnClickListener{

	/**
	 * Class Members
	 */
	private UserAvatar entity;
	private ImageView image;
	private View convertView;
	
	/**
	 * Created on the first delete and reused for later ones.
	 */
	private DeleteAvatarRequest deleteAvatarRequest;
	
	/**
	 * Liftecycle Override Method
	 */
	@Override
	public void onDestroy() {
		/*
		 * Cancel HttpRequest Queue
		 */
		MyApp.getInstance().cancelHttpRequest(getContext());
		
		/*
		 * destory the request
		 */
		if( deleteAvatarRequest != null ) {
			// Only present if a delete was attempted, since sendDeleteAvatar creates it lazily.
			deleteAvatarRequest.onDestory();
		}
		
		super.onDestroy();
	}

	
	
	/**
	 * Class Static Factory Constant(Static Factory Key)
	 */
	private static final String AVATAR_DATA = "avatarData";
	
	
	/**
	 * @Name newInstance
	 * @Description static factory method
	 * 			    init field to build bundle args
	 * @param userAvatar
	 */
	public static AvatarPreviewFragment newInstance(UserAvatar userAvatar){
		// The avatar travels as a Serializable argument, so it is restored together with the
		// fragment. initView reads it back under AVATAR_DATA.
		final AvatarPreviewFragment f = new AvatarPreviewFragment();
		final Bundle bundle = new Bundle();
		bundle.putSerializable(AVATAR_DATA, userAvatar);
		f.setArguments(bundle);
		return f;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate and bind only once. Later onCreateView calls return the same cached view.
		if( convertView == null ){
			convertView = inflater.inflate(R.layout.fragment_avatar_preview, container, false);
			initView();
		};
		
		// A reused view can still be attached to its old parent. It is detached first, because
		// adding a view that already has a parent throws IllegalStateException.
		ViewGroup parentView = (ViewGroup) convertView.getParent();
		
		if( parentView != null ){
			parentView.removeView(convertView);
		}
		
		return convertView;
	}
	
	/**
	 * initView
	 */
	private void initView() {
		image = (ImageView)convertView.findViewById(R.id.full_photo);
		// entity is only assigned here, so onClick and sendDeleteAvatar depend on initView having
		// run.
		entity = (UserAvatar)getArguments().getSerializable(AVATAR_DATA);
		
		image.setOnLongClickListener(this);
		ImageHelper
			.with(this)
			.showImageWithSimpleTarget(
					entity.getUrl(), 
					image
				);
	}
	
	/**
	 * sendDeleteAvatar
	 */
	private void sendDeleteAvatar() {
		Dialog loadingDialog = AppHelper
				.initLoadingDialog(getContext(), R.string.submiting);
		// The dialog is closed only in the callback's onFinish.
		loadingDialog.show();
		
		if( deleteAvatarRequest == null ) {
			deleteAvatarRequest = new DeleteAvatarRequest(getContext());
		}
		deleteAvatarRequest
			.doPost(
				new DeleteAvatarRequestBean(entity.getImgId()),
				new MsgResponseCallback(){
					@Override
					public void onSuccess(String msg) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						// Same key as AVATAR_DATA, so receivers find the deleted avatar under
						// "avatarData".
						bundle.putSerializable("avatarData", entity);
						intent.putExtras(bundle);
						intent.setAction("deleteAvatar");
						LocalBroadcastManager
							.getInstance(getContext())
							.sendBroadcast(intent);
						super.onSuccess(msg);
					}

					@Override
					public void onError(String msg) {
						super.onError(msg);
					}

					@Override
					public void onFinish() {
						loadingDialog.dismiss();
						super.onFinish();
					}
				}
			);
	}
	
	/*
	 * 1. Handle imageButton in popwindow view.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.pw_delete_image:
					// An avatar whose ismain is 1 gets only an explanatory dialog, and no request
					// is made.
					if( entity.getIsmain() == 1 ) {
						AppHelper
							.initBaseStyleDialog(getContext())
							.centerView(R.string.avatar_delete_forbid_prompt)
							.addButton(R.string.confirm, new CustomDialog.OnActionClickCallback(){
								@Override
								public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
									return false;
								}
							})
							.show();
					}else {
						AppHelper
							.initBaseStyleDialog(getContext())
							.centerView(R.string.avatar_delete_prompt)
							.addButton(R.string.confirm, new CustomDialog.OnActionClickCallback(){
								@Override
								public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
									// The delete request starts only after the user confirms in
									// this second dialog.
									sendDeleteAvatar();
									return false;
								}
							})
							.addButton(R.string.cancel, new CustomDialog.OnActionClickCallback(){
								@Override
								public boolean onClickCallback(CustomDialog dialog, View centerView, View responseView) {
									return false;
								}
							})
							.show();	
					}
					// Runs in both branches right after the dialog is shown, so the menu closes
					// while the dialog stays up.
					PopupWindowHelper.dismissCurrent();
				break;
			case R.id.pw_cancel:
					//close popwindow immediate
					PopupWindowHelper.dismissCurrent();
				break;
			default:
				break;
		}
	}

	/*
	 * 1. Show the avatar menu on long click
	 */
	@SuppressLint("InflateParams")
	@Override
	public boolean onLongClick(View v) {
		// Inflated with a null root because the view goes into a popup window, not into the
		// fragment's hierarchy; this is why InflateParams is suppressed.
		View popView = LayoutInflater
				.from(getContext())
				.inflate(R.layout.window_avatar_preview_menu, null);
		// Both menu buttons use this fragment as their listener, so onClick receives their ids.
		popView.findViewById(R.id.pw_delete_image).setOnClickListener(this);
		popView.findViewById(R.id.pw_cancel).setOnClickListener(this);
		//show popwindow
		PopupWindowHelper.showBottomPopupWindow(
				getActivity(),
				v, 
				popView);
		// Returning false reports the long click as not consumed.
		return false;
	}

}
