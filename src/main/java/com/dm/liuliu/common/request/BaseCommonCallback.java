/*
 * Parses a JSON response by its integer "status" and routes the result to the subclass, posting
 * onFinish and errors to the handler. Unlike the business variant, there is no token refresh or
 * retry. Statuses -1 and -2 clear the stored user and show the server's message. Unknown statuses
 * and unparseable bodies post a null message, which onError turns into no toast at all.
 */
package com.dm.liuliu.common.request;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dm.liuliu.R;
import com.dm.liuliu.common.utils.PreferenceUtils;
import com.dm.liuliu.common.utils.ToastHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitalia.commonutils.utils.Log;

import okhttp3.Call;

public abstract class BaseCommonCallback extends BaseCallback {
	protected static final String TAG = "huazhe";
	protected Context context;

	/*
	 * 业务处理成功
	 */
	public abstract void onStatusSuccess(int status, JsonObject response);

	public BaseCommonCallback(){}
	public BaseCommonCallback(Context cont, android.os.Handler hand) {
		context = cont;
		handler = hand;
	}
	private Handler handler;
	
	/**
	 * Called on the handler thread once a response or error has arrived
	 * */
	public abstract void onFinish();
	/**
	 * An empty or null message shows nothing. Both the default case and the parse-failure path
	 * below rely on this to stay silent.
	 */
	public void onError(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			ToastHelper.getInstance(context).showToast(msg);
		}
	}
	
	private void handleFinishOnMainThread(){ 
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				onFinish();
			}
		});
	}
	
	private void handleErrorOnMainThread(final String msg){ 
		getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				onError(msg);
			}
		});
	}
	
	@Override
    public void onError(Call request, Exception e,int error) { 
		// onFinish is posted first, so it runs even when the error is skipped.
		handleFinishOnMainThread();
        Log.w(TAG,"exception",e);
        if("Canceled".equals(e.getMessage())){
        	Log.w("huazhe","has skiped canceled error");
        }else if("Socket closed".equals(e.getMessage())){
			Log.w("huazhe","has skiped Socket closed error");
        }else{
        	handleErrorOnMainThread(context.getString(R.string.connect_error));
        }
    }
    
    public void onResponse(final String response,int id) {
    	handleFinishOnMainThread();
    	try {
    		JsonParser parser = new JsonParser();
    		JsonObject json = parser.parse(response).getAsJsonObject();
    		int status = json.get("status").getAsInt();
			String msgStr = "";
			switch (status) {
			case 0:
				try{
					msgStr = json.get("msg").getAsString();
					handleErrorOnMainThread(msgStr);
				}catch(Exception e){
					Log.d(TAG,"onValidatedResponse status="+status+" exception",e);
					handleErrorOnMainThread(context.getString(R.string.json_parse_error_prompt));
				}
				break;
			case -1:
				// The stored user is cleared before the message is shown. Case -2 does the same.
				PreferenceUtils.clearUser(context);
				try{
					msgStr = json.get("msg").getAsString();
					handleErrorOnMainThread(msgStr);
				}catch(Exception e){
					Log.d(TAG,"onValidatedResponse status="+status+" exception",e);
					handleErrorOnMainThread(context.getString(R.string.json_parse_error_prompt));
				}
				break;
			case -2:
				PreferenceUtils.clearUser(context);
				try{
					msgStr = json.get("msg").getAsString();
					handleErrorOnMainThread(msgStr);
				}catch(Exception e){
					Log.d(TAG,"onValidatedResponse status="+status+" exception",e);
					handleErrorOnMainThread(context.getString(R.string.json_parse_error_prompt));
				}
				break;
			case 1:
				// Called directly on the delivering thread, not through the handler.
				onStatusSuccess(status, json);
				break;
			default:
				Log.d(TAG,"undefined status="+status+"error:"+response.toString());
				// A null message makes onError show nothing, so an unknown status only appears in
				// the log.
				handleErrorOnMainThread(null);
				break;
			}
			
		} catch (Exception e) {
			Log.w(TAG,"exception",e);
			handleErrorOnMainThread(null);
		}
    }

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
  
}
