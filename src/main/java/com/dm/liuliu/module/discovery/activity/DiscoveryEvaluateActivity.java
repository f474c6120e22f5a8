/*
 * Lets a user rate a discovery entry and leave a written comment on it. A loading prompt shows
 * first; 500 ms later the evaluation labels and satisfaction items for the entity's id are
 * fetched, and one checkbox per label and one rating bar per satisfaction item are built. View
 * lists are filled in the same order as their data lists, so index i of a view list matches index
 * i of its data list when the send request is built. Tapping send requires every rating bar to be
 * non-zero, then posts the comment. On success the entity is marked commented, broadcast locally
 * as "updateDiscovery", and the screen finishes with RESULT_OK.
 */
package com.dm.liuliu.module.discovery.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dm.liuliu.R;
import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.MsgResponseCallback;
import com.dm.liuliu.common.request.bean.EvaluationRequestBean;
import com.dm.liuliu.common.request.bean.SendEvaluationRequestBean;
import com.dm.liuliu.common.request.impl.DiscoveryCommentRequest;
import com.dm.liuliu.common.request.impl.DiscoveryEvaluationDataRequest;
import com.dm.liuliu.common.utils.AppHelper;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.common.view.PromptView;
import com.dm.liuliu.entity.DiscoveryBase;
import com.dm.liuliu.entity.Evaluation;
import com.dm.liuliu.entity.Satisfaction;
import com.dm.liuliu.module.CustomBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles both toolbar buttons through its own onClick; onDestroy releases requests and pending
 * delayed work.
 */
@SuppressLint("NewApi")
public class DiscoveryEvaluateActivity extends CustomBaseActivity implements View.OnClickListener{

	/**
	 * 限定评论内容长度为140个字符
	 */
	public final static int MAXIMUM_LIMIT = 140;
	/**
	 * 约战数据
	 */
	private DiscoveryBase entity;
	/**
	 * 提示界面
	 */
	private PromptView promptView;
	/**
	 * 评价项目列表多选框集合
	 */
	private List<CheckBox> labelViewList;
	/**
	 * 满意度评价条集合
	 */
	private List<RatingBar> satisfactionViewList;
	/**
	 * 盛放评价项目多选框的容器
	 */
	private ViewGroup evaluationContainer;
	/**
	 * 盛放满意度的容器
	 */
	private ViewGroup satisfactionContainer;
	/**
	 * 显示评论剩余字数的TextView
	 */
	private TextView limitText;
	/**
	 * 剩余字数的格式化字符串
	 */
	private String limitFormat;
	/**
	 * 编辑框
	 */
	private EditText editText;
	/**
	 * 评价项目的标签列表数据
	 */
	private List<Evaluation> labelList;
	/**
	 * 满意度的标签列表数据
	 */
	private List<Satisfaction> satisfactionList;
	/**
	 * 被选中的评价项目集合
	 */
	private List<Evaluation> checkedDataList;
	/**
	 * 延时执行网络请求
	 */
	private Handler handler;
	/**
	 * Toolbar
	 */
	private Toolbar toolbar;
	/**
	 * Toolbar上的确认按钮
	 */
	private View toolbarSend;
	/**
	 * Toolbar的标题文本框
	 */
	private TextView toolbarTitle;
	/**
	 * Toolbar上的返回按钮
	 */
	private View toolbarBack;
	/**
	 * 当前活动上下文
	 */
	private Context context;
	
	/**
	 * 获取最新状态的评论条目的网络请求
	 */
	private DiscoveryEvaluationDataRequest discoveryEvaluationDataRequest;
	/**
	 * 发送评论的网络请求
	 */
	private DiscoveryCommentRequest discoveryCommentRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discovery_evaluation);
		AppHelper.initActivityStyle(this);
		
		// init must run first because it creates the handler and lists the later steps use, and
		// initView must precede initContentData, which calls promptView.
		init();
		initToolbar();
		initView();
		initContentData();
	}

	/**
	 * 初始化变量
	 */
	private void init(){
		context = this;
		// Requires the launching intent to carry a serializable DiscoveryBase under "discovery";
		// its id keys both the load and the send request.
		entity = (DiscoveryBase) getIntent().getExtras().getSerializable("discovery");
		handler = new Handler();
		labelList = new ArrayList<>();
		checkedDataList = new ArrayList<>();
		labelViewList = new ArrayList<>();
		satisfactionViewList = new ArrayList<>();
		satisfactionList = new ArrayList<>();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels HTTP requests tied to this context, then releases each request object only if it
		// was ever created.
		MyApp.getInstance().cancelHttpRequest(context);
		if(discoveryEvaluationDataRequest != null)
			discoveryEvaluationDataRequest.onDestory();
		if(discoveryCommentRequest != null)
			discoveryCommentRequest.onDestory();
		// A null token removes every pending callback on this handler, so the 500 ms delayed load
		// cannot run after destruction.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		evaluationContainer = (ViewGroup) findViewById(R.id.discovery_evaluation_item_container);
		satisfactionContainer = (ViewGroup) findViewById(R.id.discovery_evaluation_satisfaction_container);
		limitText = (TextView)findViewById(R.id.discovery_evaluation_limit);
		editText = (EditText)findViewById(R.id.discovery_evaluation_edit);
		// The length filter caps input at 140 characters, which keeps the remaining count shown
		// below between 0 and 140.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAXIMUM_LIMIT) });
		limitFormat = this.getString(R.string.input_text_limit);
		limitText.setText(String.format(limitFormat, MAXIMUM_LIMIT));
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Remaining count is the limit minus the current length, e.g. 140 - 25 typed
				// characters shows 115.
				limitText.setText(String.format(limitFormat, MAXIMUM_LIMIT - s.length()));
			}
		});
		promptView = (PromptView)findViewById(R.id.promptView);
		// Tapping either the error or the empty prompt reruns the delayed load.
		promptView.setOnClickCallback(new PromptView.OnClickCallback() {
			
			@Override
			public void onErrorPromptClick(View v) {
				initContentData();
			}

			@Override
			public void onEmptyPromptClick(View v) {
				initContentData();
			}
		});
	}
	
	/**
	 * 设置Toolbar
	 */
	private void initToolbar(){
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Clears the default title so only the custom toolbar_title view shows a title.
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		toolbar = (Toolbar)findViewById(R.id.toolbar); 
		toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
		toolbarTitle.setText(R.string.title_activity_discovery_comment);
		
		toolbarBack = toolbar.findViewById(R.id.toolbar_back);
		toolbarBack.setOnClickListener(this);
		toolbarBack.setVisibility(View.VISIBLE);
		
		toolbarSend = toolbar.findViewById(R.id.toolbar_send);
		toolbarSend.setOnClickListener(this);
		toolbarSend.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化评价条目多选框
	 */
	@SuppressLint("InflateParams")
	private void initEvaluationView(){
		LayoutInflater layoutInflater = this.getLayoutInflater();
		for(Evaluation e : labelList){
			// Inflated with a null parent, so the container's default layout params apply when it
			// is added.
			CheckBox c = (CheckBox) layoutInflater.inflate(R.layout.checkbox_evaluation_item, null);
			c.setText(e.getName());
			// Each checkbox gets its own listener bound to its Evaluation, which adds it to or
			// removes it from checkedDataList.
			c.setOnCheckedChangeListener(new OnEvaluationCheckedChangeListener(e));
			// Appended in labelList order, which getRequestBean relies on to pair checkbox i with
			// labelList.get(i).
			labelViewList.add(c);
			evaluationContainer.addView(c);
		}
	}
	
	/**
	 * 初始化满意度项
	 */
	@SuppressLint("InflateParams")
	private void initSatisfactionView(){
		LayoutInflater layoutInflater = this.getLayoutInflater();
		for(Satisfaction s : satisfactionList){
			View layout = layoutInflater.inflate(R.layout.layout_satisfaction_item, null);
			TextView text = (TextView) layout.findViewById(R.id.discovery_satisfaction_text);
			RatingBar star = (RatingBar) layout.findViewById(R.id.discovery_satisfaction_ratingbar);
			text.setText(s.getName() + ":");
			// Only the rating bar is kept; its position in satisfactionViewList pairs it with the
			// same index in satisfactionList.
			satisfactionViewList.add(star);
			satisfactionContainer.addView(layout);
		}
	}
	
	/**
	 * 显示加载提示并延时获取约战活动评价最新项目列表数据
	 */
	private void initContentData() {
		promptView.showLoaddingBar();
		// The loading bar shows at once, while the request is posted 500 ms later on the
		// main-thread handler.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getLatestData();
			}
		}, 500);
	}
	
	/**
	 * 从服务器获取约战活动评价最新项目列表数据
	 */
	private void getLatestData(){
		// Created lazily and reused on retries; onDestroy releases it only when it exists.
		if(discoveryEvaluationDataRequest == null){
			discoveryEvaluationDataRequest = new DiscoveryEvaluationDataRequest(context);
		}
		discoveryEvaluationDataRequest.doPost(new EvaluationRequestBean(entity.getId())
		, new DiscoveryEvaluationDataRequest.ResponseCallback(){

			@Override
			public void onFinish() {
				// Runs whether or not the request succeeded, before onSuccess or onError.
				promptView.hidePrompt();
			}

			@Override
			public void onError(String msg) {
				// Runs after onFinish, so the error prompt, whose tap retries, stays in view.
				promptView.showErrorView();
			}

			@Override
			public void onSuccess(List<Evaluation> resultEntity1,
					List<Satisfaction> resultEntity2) {
				// A null list keeps the current data and builds no views for that section;
				// otherwise the field is replaced first, because the build loops read the field.
				if(resultEntity1 != null){
					labelList = resultEntity1;
					initEvaluationView();
				}
				if(resultEntity2 != null){
					satisfactionList = resultEntity2;
					initSatisfactionView();
				}
			}
			
		});
	}
	
	/**
	 * 将评论上传到服务器
	 */
	private void sendEvaluationServer(){
		// Created once and reused if send is tapped again.
		if(discoveryCommentRequest == null){
			discoveryCommentRequest = new DiscoveryCommentRequest(context);
		}
		discoveryCommentRequest.doPost(getRequestBean()
		, new MsgResponseCallback(){
			
			@Override
			public void onSuccess(String msg) {
				super.onSuccess(msg);
				// Sets the commented flag to 1 before the entity is put into the broadcast, so
				// receivers see the commented state.
				entity.setIs_comment(1);
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("discovery", entity);
				// 向上个界面发送广播
				intent.putExtras(bundle);
				intent.setAction("updateDiscovery");
				LocalBroadcastManager.getInstance(DiscoveryEvaluateActivity.this)
									 .sendBroadcast(intent);
				setResult(RESULT_OK);
				finish();
			}

		});
	}
	
	/**
	 * 获得评论的数据模型
	 * @return  SendEvaluationRequestBean 评论的数据模型
	 */
	private SendEvaluationRequestBean getRequestBean(){
		SendEvaluationRequestBean bean = new SendEvaluationRequestBean();
		int i;
		List<String> labelCheckedIdList = new ArrayList<String>();
		// Reads the id at the same index in labelList; e.g. boxes 0 and 2 checked with ids 5 and 9
		// give "5,9", and none checked gives "".
		for(i=0;i<labelViewList.size();i++){
			if(labelViewList.get(i).isChecked()){
				labelCheckedIdList.add(labelList.get(i).getId()+"");
			}
		}
		if(labelCheckedIdList.size() > 0)
			bean.setLableid(TextUtils.join(",", labelCheckedIdList));
		else
			bean.setLableid("");
		List<String> satisfactionValueList = new ArrayList<String>();
		// Each entry is id:rating with the float rating, e.g. ids 1 and 2 rated 4 and 3.5 give
		// "1:4.0,2:3.5".
		for(i=0;i<satisfactionViewList.size();i++){
			float rating = satisfactionViewList.get(i).getRating();
			String id = satisfactionList.get(i).getId();
			satisfactionValueList.add(id + ":" + rating);
		}
		if(satisfactionValueList.size() > 0)
			bean.setSatisfaction(TextUtils.join(",", satisfactionValueList));
		else
			bean.setSatisfaction("");
		// Empty text is sent as an empty string rather than left unset.
		if(!TextUtils.isEmpty(editText.getText()))
			bean.setContent(editText.getText().toString());
		else
			bean.setContent("");
		bean.setDiscoverid(entity.getId());
		return bean;
	}
	
	/**
	 * 验证页面数据
	 * @return boolean 是否合法
	 */
	private boolean varlidate(){
		// Stops at the first bar left at 0 and shows a toast; with no satisfaction items loaded
		// the check always passes.
		for(RatingBar ratingBar : satisfactionViewList){
			if(ratingBar.getRating() == 0){
				ToastHelper.getInstance(this).showToast(R.string.evaluate_not_null_prompt);
				return false;
			}
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.toolbar_back: // 返回按钮
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.toolbar_send: // 确认发送
				// Nothing is sent unless validation passes; the toast is then the only feedback.
				if(varlidate())
					sendEvaluationServer();
				break;
		}
	}
	
	/**
	 * @describe 选项卡的选中取消监听器
	 */
	private class OnEvaluationCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
		
		/**
		 * 评价条目实体类
		 */
		Evaluation entity;

		public OnEvaluationCheckedChangeListener(Evaluation entity){
			this.entity = entity;
		}
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Adds on check and removes on uncheck; remove drops the first element equal to this
			// entity.
			if(isChecked){
				checkedDataList.add(entity);
			}
			else{
				checkedDataList.remove(entity);
			}
		}
	}

}
