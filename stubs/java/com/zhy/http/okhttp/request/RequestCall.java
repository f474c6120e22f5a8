// Stand-in for okhttputils' RequestCall: enqueues the request on the shared OkHttpClient and hands
// the result to the Callback on the main thread (onBefore, onResponse or onError, then onAfter).
package com.zhy.http.okhttp.request;

import android.os.Handler;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    /**
     * Every callback receives id 0 in this stub, whereas okhttputils passes on the id set on the
     * request builder.
     */
    private static final int ID = 0;
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * A null callback throws NullPointerException here, whereas okhttputils replaces it with a
     * default callback that does nothing.
     */
    public void execute(final Callback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        final Handler delivery = utils.getDelivery();
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request, ID);
            }
        });
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFail(delivery, call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendFail(delivery, call, new IOException("Canceled"), callback);
                        return;
                    }
                    // 非 2xx 状态按失败处理
                    if (!callback.validateReponse(response, ID)) {
                        sendFail(delivery, call, new IOException("request failed, response code is: "
                                + response.code()), callback);
                        return;
                    }
                    sendSuccess(delivery, callback.parseNetworkResponse(response, ID), callback);
                } catch (Exception e) {
                    sendFail(delivery, call, e, callback);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void sendSuccess(Handler delivery, final Object result, final Callback callback) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result, ID);
                callback.onAfter(ID);
            }
        });
    }

    private static void sendFail(Handler delivery, final Call call, final Exception e, final Callback callback) {
        delivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
                callback.onAfter(ID);
            }
        });
    }
}
