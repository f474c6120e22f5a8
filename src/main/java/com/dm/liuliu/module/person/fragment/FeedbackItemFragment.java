/*
 * Feedback form page with an email field, a content field capped at 140 characters, and a submit
 * button that posts both values as a FeedbackRequestBean. A loading dialog shows while the request
 * runs. On success, a dialog shows the server message, or a fixed success text when the message is
 * empty, and confirming it finishes the host activity. The view, context and request are cached in
 * fields set during the first onCreateView, and the request is released in onDestroy.
 */
package com.dm.liuliu.module.person.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.bean.FeedbackRequestBean;
import com.dm.liuliu.common.request.impl.FeedbackRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.module.discovery.fragment.DiscoveryItemBaseFragment;
import com.mitalia.customdialog.utils.CustomDialog;

public class FeedbackItemFragment extends DiscoveryItemBaseFragment 
	implements View.OnClickListener
{
	
	/**
	 * Class Members
	 */
	private static final int MAXIMUM_LIMIT = 140;
	
	private View convertView;
	/**
	 * Set once in init during the first onCreateView. It is used to build the request and to
	 * cancel this page's HTTP requests in onDestroy.
	 */
	private Context context;
	private View btnSubmit;
	private EditText editTextContent;
	private EditText editTextEmail;
	private TextView maxinumText;
	
	
	/**
	 * Created on the first submit and reused for later ones.
	 */
	private FeedbackRequest feedbackRequest;
	
	/**
	 * @Name newInstance
	 * @Description static factory method
	 * 			    init field to build bundle args
	 * @param title
	 */
	public static FeedbackItemFragment newInstance(String title) {
		final FeedbackItemFragment f = new FeedbackItemFragment();
		final Bundle args = new Bundle();
		args.putString("title", title);
		f.setArguments(args);
		return f;
	}


	@Override
	public void onStart() {
		super.onStart();
		
	}

	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		/*
		 * Cancel HttpRequest Queue
		 */
		MyApp.getInstance().cancelHttpRequest(context);
		
		/*
		 * destory the request
		 */
		if( feedbackRequest != null ) {
			feedbackRequest.onDestory();
		}
		
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate only once. init runs before initView so that context is set before any submit
		// can happen.
		if( convertView == null ) {
			convertView = inflater.inflate(R.layout.fragment_feedback_item, container, false);
			init();
			initView();
		}
		
		// A cached view may still hang on its previous parent and must be detached before it is
		// returned again.
		ViewGroup parent = (ViewGroup) convertView.getParent();
		if( parent != null ) {
			parent.removeView(convertView);
		}
		return convertView;
	}

	
	/**
	 * @Name init
	 */
	private void init() {
		context = getContext();
	}


	/**
	 * @Name initView
	 */
	private void initView() {
		editTextContent = (EditText)convertView.findViewById(R.id.feedback_content);
		// LengthFilter stops typing past MAXIMUM_LIMIT, so the content sent is at most 140
		// characters.
		editTextContent.setFilters(new InputFilter[]{
				new InputFilter.LengthFilter(MAXIMUM_LIMIT)
		});
		
		editTextEmail = (EditText)convertView.findViewById(R.id.feedback_email);
		btnSubmit = convertView.findViewById(R.id.feedback_submit);
		btnSubmit.setOnClickListener(this);
		
		maxinumText = (TextView)convertView.findViewById(R.id.feedback_maxinum_text);
		// The same constant fills the word-limit label, so the label and the filter match.
		maxinumText.setText(getString(R.string.feedback_word_limit, MAXIMUM_LIMIT));
	}

	
	/**
	 * @Name validate
	 */
	private boolean validate() {
		// Performs no checks, so doSendFeedback always goes on to sendFeedback.
		return true;
	}

	/**
	 * @Name doSendFeedback
	 */
	private void doSendFeedback() {
		if(validate())
		sendFeedback();
	}
	
	
	/**
	 * @Name sendFeedback
	 */
	private void sendFeedback() {
		Dialog loadingDialog = AppHelper
				.initLoadingDialog(getContext(), R.string.submiting);
		loadingDialog.show();
			
		if( feedbackRequest == null ) {
			feedbackRequest = new FeedbackRequest(context);
		}
		FeedbackRequestBean bean = new FeedbackRequestBean();
		// Both fields are read at submit time; an empty field is sent as an empty string.
		bean.setEmail(editTextEmail.getEditableText().toString());
		bean.setContent(editTextContent.getEditableText().toString());
		
		feedbackRequest
			.doPost(bean, 
					new MsgResponseCallback(){

						@Override
						public void onSuccess(String msg) {
							super.onSuccess(msg);
							// A non-empty server message is shown as it is; otherwise the fixed
							// feedback_success text is used. Either dialog finishes the host
							// activity on confirm.
							if(!TextUtils.isEmpty(msg)){
								AppHelper
									.initBaseStyleDialog(getContext())
									.centerView(msg)
									.addButton(R.string.confirm, new CustomDialog.OnActionClickCallback(){
										@Override
										public boolean onClickCallback(
												CustomDialog dialog,
												View centerView,
												View responseView) {
											dialog.dismiss();
											// Finishing the activity leaves the whole feedback
											// screen once the user acknowledges the result.
											getActivity().finish();
											return true;
										}
									})
									.show();
							}else{
								AppHelper
									.initBaseStyleDialog(getContext())
									.centerView(R.string.feedback_success)
									.addButton(R.string.confirm, new CustomDialog.OnActionClickCallback(){
										@Override
										public boolean onClickCallback(
												CustomDialog dialog,
												View centerView,
												View responseView) {
											dialog.dismiss();
											getActivity().finish();
											return true;
										}
									})
									.show();
							}
							
						}

						@Override
						public void onError(String msg) {
							super.onError(msg);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							if( loadingDialog != null ) {
								loadingDialog.dismiss();
							}
						}
				
			});
		
	}

	/*
	 *  1. onClick Listener
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.feedback_submit:
				doSendFeedback();
				break;
			default:break;
		}
	}

}
