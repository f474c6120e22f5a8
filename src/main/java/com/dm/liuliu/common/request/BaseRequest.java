/*
 * Base for JSON POST requests whose subclasses supply the URL and the body for a bean. doPost
 * picks the path by callback type. A business callback gets a TokenRefreshCallback that re-sends
 * the same bean after a refresh, and a common callback is sent once. Both paths hand the callback
 * this request's handler and context, build the body on the calling thread, and execute the call
 * on a single-thread executor. initRequestJson builds the standard envelope that subclasses can
 * use.
 */
package com.dm.liuliu.common.request;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.application.MyApp;
import com.dm.liuliu.common.request.bean.LoginRequestBean;
import com.dm.liuliu.common.request.bean.RegisterRequestBean;
import com.dm.liuliu.common.request.bean.VerificationCodeRequestBean;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.Log;
import com.mitalia.commonutils.utils.ThreadPoolHelper;
import com.mitalia.thirdplatform.utils.AuthBean;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.MediaType;

public abstract class BaseRequest<T> {
    
	private static final String TAG = "huazhe";
	public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	
	public BaseRequest(Context cont) {
		context = cont;
	}

	/**
	 * Called on the caller's thread in postToServer, while getUrl is called later on the executor
	 * thread.
	 */
	public abstract String getRequestContent(T bean) ;
	public abstract String getUrl();
	protected Context context;
	protected Handler handler;
	

	
	public void doPost(BaseBusinessCallback resultCallBack) {
		// Sends with a null bean.
		doPost(null, resultCallBack);
	}


    
	public void doPost(final T bean, final BaseCallback resultCallBack) {
		
		if(handler == null){
			// A Handler built with no arguments binds to the calling thread's Looper, so the first
			// doPost must come from a thread that has one. Every callback result is posted there.
			handler = new Handler();
		}
		
    	// Callbacks that are neither BaseBusinessCallback nor BaseCommonCallback are not sent.
    	if(resultCallBack instanceof BaseBusinessCallback){
    		TokenRefreshCallback callback = new TokenRefreshCallback() {
				
				@Override
				public void doTokenRefreshSuccessCallBack() {
					// Re-sends the same bean with the same callback, which increments its try
					// count again.
					postToServer(bean, (BaseBusinessCallback)resultCallBack);
				}
				@Override
				public void doTokenRefreshErrorCallBack() {
					
				}
			};
			((BaseBusinessCallback)resultCallBack).setCallback(callback);
			postToServer(bean, (BaseBusinessCallback)resultCallBack);
    	}else if(resultCallBack instanceof BaseCommonCallback){
    		postToServer(bean, (BaseCommonCallback)resultCallBack);
    	}

    	
	}

    public void postToServer(final T bean, final BaseBusinessCallback resultCallback) {
    	// Each send, including each re-send after a refresh, raises the count that
    	// BaseBusinessCallback compares with its limit.
    	resultCallback.currentTryCount ++;
    	resultCallback.setHandler(handler);
    	resultCallback.setContext(context);
    	// The body is built now, so a later page() on this shared request can't change its page.
    	final String json = getRequestContent(bean);
    	// Sends from every request share one background thread, so they run one at a time in
    	// submission order.
    	ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
    		@Override
            public void run() {

                String url = getUrl();
                
                Log.d(TAG, url);
                
                OkHttpUtils.postString().url(url).content(json).tag(context).build().execute(resultCallback);
            }
    	});
    }
    
    public void postToServer(final T bean, final BaseCommonCallback resultCallback) {
    	resultCallback.setHandler(handler);
    	resultCallback.setContext(context);
    	// The body is built now, so a later page() on this shared request can't change its page.
    	final String json = getRequestContent(bean);
    	ThreadPoolHelper.getInstanceSingleThreadExecutor().execute(new Runnable() {
    		@Override
            public void run() {

                String url = getUrl();
                
                Log.d(TAG, url);
                
                OkHttpUtils.postString().url(url).content(json).tag(context).build().execute(resultCallback);
            }
    	});
    }
    
	/**
	 * Builds {accessToken?, data:{params:<bean as JSON>}, mobileno, v, app:"1"}. For a null bean,
	 * Gson's toJsonTree yields a JSON null under params.
	 */
	public JsonObject initRequestJson(T bean) {
		JsonObject json1 = new JsonObject();
		Gson gson = new Gson();
		String accessToken = PreferenceUtils.getPrefString(context, "accessToken", "");
		// A null bean or a NullBean gets the token here. A null bean also reaches the final else
		// below, which writes the same value again.
		if((bean instanceof NullBean) || bean == null){
			json1.addProperty("accessToken", accessToken);
		}
		JsonElement je = gson.toJsonTree(bean);
		JsonObject json2 = new JsonObject();
		json2.add("params", je);
		json1.add("data", json2);


		// login, register and verification code requests are sent without a token
		if(bean instanceof LoginRequestBean || bean instanceof RegisterRequestBean || bean instanceof VerificationCodeRequestBean){

		}else{
			// An AuthBean carries the token only when its type is 1. For example, a type 2
			// AuthBean is sent without one.
			if(bean instanceof AuthBean){
				AuthBean authRequestBean = (AuthBean)bean;
				if(authRequestBean.getType() == 1){
					json1.addProperty("accessToken", accessToken);
				}
			}else{
				json1.addProperty("accessToken", accessToken);
			}
		}


		// The device id and app version come from the application instance, and app is always "1".
		json1.addProperty("mobileno", MyApp.getInstance().getImei());
		json1.addProperty("v", MyApp.getInstance().getVersion());
		json1.addProperty("app", "1");

		
		return json1;
	}


	 /**
     * when destory,remove all callbacks
     */
    public void onDestory() {
    	if(handler != null){
    		// A null token removes every pending post, so no finish or error runnable runs on a
    		// destroyed screen.
    		handler.removeCallbacksAndMessages(null);
    	}
	}
	
	public static class NullBean{}

}
