/*
 * Shows a single image from the URL passed in the arguments; URLs containing ".gif" go through the
 * GIF loader. The fragment is the click and long-click listener for both the image and the popup
 * buttons, so onClick dispatches by view id. A tap on the image finishes the hosting activity. A
 * long press opens a bottom popup: save starts DownloadService with the URL and a file name, and
 * cancel just dismisses the popup.
 */
package com.dm.liuliu.module.common.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dm.liuliu.R;
import com.dm.liuliu.common.service.DownloadService;
import com.dm.liuliu.common.utils.ImageHelper;
import com.dm.liuliu.common.utils.PopupWindowHelper;
import com.dm.liuliu.module.CustomBaseFragment;
import com.mitalia.commonutils.utils.Log;

/**
 * @Describe 查看图片界面
 */
public final class ImageFragment extends CustomBaseFragment implements View.OnLongClickListener,View.OnClickListener{
	private ImageView image;
	private String imageUrl;
    /**
     * Cached root view, so the image is loaded only once per fragment instance.
     */
    private View convertView;

	public static ImageFragment newInstance(String imageUrl) {
		ImageFragment fragment = new ImageFragment();
		Bundle args = new Bundle();
		args.putString("imageUrl", imageUrl);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (convertView == null) {
            convertView = inflater.inflate(R.layout.fragment_image, container, false);
			initView();
		}
		ViewGroup parent = (ViewGroup) convertView.getParent();
		if(parent != null){
			parent.removeView(convertView);
		}
        return convertView;
    }

	private void initView() {
		image = (ImageView) convertView.findViewById(R.id.full_photo);
		
		imageUrl = getArguments().getString("imageUrl");
		
		Log.d("imageUrl=" + imageUrl);
		
		image.setOnLongClickListener(this);
		image.setOnClickListener(this);

		// contains matches ".gif" anywhere in the URL, not only as the final extension.
		if (imageUrl.contains(".gif")) {
			ImageHelper.with(this).showGifWithSimpleTarget(imageUrl, image, new ImageHelper.ShowImageCallBack() {
				@Override
				public void onLoadImageFinished(byte[] data) {

				}
			});
		}else {
			ImageHelper.with(this).showImageWithSimpleTarget(imageUrl
					, image, new ImageHelper.ShowImageCallBack() {
				@Override
				public void onLoadImageFinished(byte[] data) {
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pw_save_image:
			
			// The file name is the text after the last "/". For example, "a/b/p1.png" gives
			// "p1.png"; with no "/", lastIndexOf returns -1 and the whole URL is used.
			String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
			Intent intent = new Intent(getActivity(), DownloadService.class);
			intent.setAction("downloadFile");
			intent.putExtra("fileName", fileName);
			intent.putExtra("url", imageUrl);
			getActivity().startService(intent);
			
			PopupWindowHelper.dismissCurrent();
			break;
		case R.id.pw_cancel:
			PopupWindowHelper.dismissCurrent();
			break;
		case R.id.full_photo:
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true to consume the long press, so releasing the finger does not also deliver
	 * onClick and close the activity. A fresh popup view is inflated with no parent on every long
	 * press.
	 */
	@SuppressLint("InflateParams")
	@Override
	public boolean onLongClick(View view) {
		
		View popView = LayoutInflater.from(getContext()).inflate(R.layout.window_gallery, null);
		popView.findViewById(R.id.pw_save_image).setOnClickListener(this);
		popView.findViewById(R.id.pw_cancel).setOnClickListener(this);
		
		PopupWindowHelper.showBottomPopupWindow(getActivity(), view, popView);
		return true;
	}

}
