/*
 * Shows the server's "msg" as a toast when a business response has status 1. It inherits the token
 * refresh and error handling of BaseBusinessCallback and does nothing on finish.
 */
package com.dm.liuliu.common.request;

import android.content.Context;
import android.os.Handler;

import com.dm.liuliu.common.utils.ToastHelper;
import com.google.gson.JsonObject;
import com.mitalia.commonutils.utils.Log;

public class MsgResponseCallback extends BaseBusinessCallback {

    public MsgResponseCallback(){}
	public MsgResponseCallback(Context cont, TokenRefreshCallback call,
			Handler hand) {
		super(cont, call, hand);
	}

	public void onSuccess(String msg) {
		ToastHelper.getInstance(context).showToast(msg);
	}
	@Override
	public void onStatusSuccess(int status, JsonObject response) {
		try {
			// A missing or non-string "msg" is only logged, so no toast appears.
			String msgStr = response.get("msg").getAsString();
			onSuccess(msgStr);
		} catch (Exception e) {
			Log.w(TAG,"MsgResponseCallback onStatusSuccess status="+status+" exception",e);
		}
	}

	@Override
	public void onFinish() {
		
	}
}
