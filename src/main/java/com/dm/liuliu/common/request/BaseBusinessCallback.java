/*
 * Parses a JSON response by its integer "status" and routes the result to the subclass. For every
 * response or network error it posts onFinish to the handler first. Status 1 goes to
 * onStatusSuccess, and the other statuses post a toast with the server's "msg" or a fallback
 * string. Status -1 triggers a token refresh through CommonRequestTool and the
 * TokenRefreshCallback that BaseRequest installs. After repeated -1 responses it restarts
 * EntryActivity with the "switchAccount" action.
 */
package com.dm.liuliu.common.request;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.dm.liuliu.R;
import com.dm.liuliu.common.request.utils.CommonRequestTool;
import com.dm.liuliu.common.utils.ToastHelper;
import com.dm.liuliu.module.main.activity.EntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mitalia.commonutils.utils.Log;

import okhttp3.Call;

public abstract class BaseBusinessCallback extends BaseCallback {
	protected static final String TAG = "huazhe";
	// 回调
	public TokenRefreshCallback callback;
	protected Context context;

	public BaseBusinessCallback(){
		
	}
	public BaseBusinessCallback(Context cont, TokenRefreshCallback call, android.os.Handler hand) {
		callback = call;
		context = cont;
		handler = hand;
	}
	/**
	 * Counts sends of the current request. BaseRequest.postToServer increments it before each
	 * send, and a status 1 resets it to 0.
	 */
	public int currentTryCount = 0;
	/**
	 * Trace: the first send makes the count 1, and a -1 refreshes because 1 < 2. The re-send after
	 * the refresh makes it 2, so a second -1 gives up and opens EntryActivity.
	 */
	private static final int MAX_TRY_COUNT = 2;
	private Handler handler;

	/*
	 * 业务处理成功
	 */
	public abstract void onStatusSuccess(int status, JsonObject response);

	/**
	 * Called on the handler thread once a response or error has arrived
	 * */
	public abstract void onFinish();

	/**
	 * An empty or null message shows nothing, so passing null keeps an error silent.
	 */
	public void onError(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			ToastHelper.getInstance(context).showToast(msg);
		}
	}
	
	/**
	 * handler must be set before a response arrives, which BaseRequest.postToServer does, since
	 * every result is posted through it.
	 */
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
		// onFinish is posted before anything else, so end-of-request work runs even for the
		// skipped errors below.
		handleFinishOnMainThread();
        Log.w(TAG,"exception",e);
        // A cancelled call or a closed socket is only logged. Any other failure shows
        // connect_error.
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
    	try{
    		JsonParser parser = new JsonParser();
    		JsonObject json = parser.parse(response).getAsJsonObject();
    		// A body that is not a JSON object, or one with no "status", throws into the outer
    		// catch and shows connect_error.
    		int status = json.get("status").getAsInt();
    		String msgStr = "";
			switch (status) {
			case -1:
				Log.d("huazhe","try count="+currentTryCount);
				/**
				 * try refresh token
				 */
				if(currentTryCount >= MAX_TRY_COUNT){//防止死循环
					doAccessTokenError();
				}else{
					// The refresh is started from the handler. It is given the callback that
					// BaseRequest installed, whose success re-sends the original request.
					getHandler().post(new Runnable() {
						public void run() {
							if(commonRequestTool == null)
								commonRequestTool = CommonRequestTool.newInstance(context);
							commonRequestTool.refreshToken(callback, handler);
						}
					});
				}
				break;
			case 1:
				currentTryCount = 0;
				// Called directly on the thread delivering the response, not posted to the
				// handler.
				onStatusSuccess(status, json);
				break;
			case 0:
				try{
					msgStr = json.get("msg").getAsString();
					handleErrorOnMainThread(msgStr);
				}catch(Exception e){
					Log.d(TAG,"onValidatedResponse status="+status+" exception",e);
					handleErrorOnMainThread(context.getString(R.string.json_parse_error_prompt));
				}
				break;
			default:
				// Status -2 falls back to the other_device string, and any other status falls back
				// to undefined_error, when "msg" is missing.
				switch (status) {
					case -2:
						try{
							msgStr = json.get("msg").getAsString();
							handleErrorOnMainThread(msgStr);
						}catch(Exception e){
							Log.d(TAG,"onValidatedResponse status="+status+" exception",e);
							handleErrorOnMainThread(context.getString(R.string.other_device));
						}
						break;
					default:
						try{
							msgStr = json.get("msg").getAsString();
							handleErrorOnMainThread(msgStr);
						}catch(Exception e){
							Log.d(TAG,"onValidatedResponse status="+status+" exception",e);
							handleErrorOnMainThread(context.getString(R.string.undefined_error));
						}
						break;
				}

				break;
			}
    	}catch (Exception e) {
    		Log.w(TAG,"exception",e);
    		handleErrorOnMainThread(context.getString(R.string.connect_error));
		}

    }
    CommonRequestTool commonRequestTool;
    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity. CLEAR_TASK drops
     * the existing back stack.
     */
    private void doAccessTokenError(){
		getHandler().post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(context, EntryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.setAction("switchAccount");
				context.startActivity(intent);
			}
		});

	}
	public Handler getHandler() {
		return handler;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public TokenRefreshCallback getCallback() {
		return callback;
	}
	public void setCallback(TokenRefreshCallback callback) {
		this.callback = callback;
	}
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}

}
