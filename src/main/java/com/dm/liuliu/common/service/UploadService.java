/*
 * Uploads a "dynamic" post in the background: an intent with action "uploadStartDynamic" carries a
 * Dynamic in the "dynamicData" extra. onHandleIntent hands it to uploadDynamicDataToServer, which
 * copies its fields into a request bean, turns each picture path into a Base64 string and posts
 * the bean. A non-null server result is sent back through LocalBroadcastManager with action
 * "uploadFinishDynamic" under the same "dynamicData" key.
 */
package com.dm.liuliu.common.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.dm.liuliu.common.request.bean.DynamicUploadRequestBean;
import com.dm.liuliu.common.request.impl.UploadDynamicRequest;
import com.dm.liuliu.entity.Dynamic;
import com.mitalia.commonutils.utils.BitmapUtils;
import com.mitalia.commonutils.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class UploadService extends IntentService {
    private final static java.lang.String TAG = "huazhe";
    /**
     * Built on the first upload with a main-looper Handler and released in onDestroy.
     */
    public UploadDynamicRequest uploadDynamicRequest;
    public static final int UNWORKDING = 0;
    public static final int WORKDING = 1;
    public static final int FINISH = 2;

    public static int uploadFlag = UNWORKDING;

    public UploadService() {
        super("UploadService");
    }

    public UploadService(String name) {
        super(name);
    }

    @Override
    public void setIntentRedelivery(boolean enabled) {
        // Ignores the argument and always turns redelivery on, so an intent that was still being
        // handled when the process was killed is delivered again.
        super.setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {

        if (uploadDynamicRequest != null) {
            uploadDynamicRequest.onDestory();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        if (intent != null) {
            Log.d(TAG, "intent no null");
        } else {
            Log.d(TAG, "intent null");
        }

        // Only logs whether an intent arrived; the superclass queues it for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Service onHandleIntent");
        // A switch on a null String throws a NullPointerException, so a missing intent or action
        // returns before the switch.
        if (intent == null || intent.getAction()==null) {
            return;
        }

        switch (intent.getAction()) {
            case "uploadStartDynamic":
                // Actions other than "uploadStartDynamic" are ignored.
                Dynamic dynamicEntity = (Dynamic) intent.getExtras().get("dynamicData");
                uploadDynamicDataToServer(dynamicEntity);
                break;
            default:
                break;
        }
    }

    public void uploadDynamicDataToServer(Dynamic dynamic) {
        Log.d(TAG, "uploadDataToServer");
        if (uploadDynamicRequest == null) {
            uploadDynamicRequest = new UploadDynamicRequest(getApplicationContext(), new Handler(getMainLooper()));
        }
        final DynamicUploadRequestBean bean = new DynamicUploadRequestBean();
        bean.setContent(dynamic.getContent());
        bean.setType(dynamic.getType());
        bean.setLocation(dynamic.getLocation());
        bean.setCreateTime(dynamic.getCreate_time());
        bean.setIuid(dynamic.getIuid());
        // Pictures are read from disk and encoded in list order, so two paths give two Base64
        // strings in the same order.
        List<String> picturesList = new ArrayList<>();
        for (String path : dynamic.getPictures()) {
            picturesList.add(BitmapUtils.imageFileToBase64String(path));
        }
        bean.setPictures(picturesList);

        uploadDynamicRequest.doPost(bean, new UploadDynamicRequest.ResponseCallback() {
            @Override
            public void onSuccess(Dynamic resultEntity) {
                // A null result sends no broadcast; neither errors nor null results are reported
                // to any listener.
                if (resultEntity != null) {
                    Intent intent1 = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dynamicData", resultEntity);
                    intent1.setAction("uploadFinishDynamic");
                    intent1.putExtras(bundle);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent1);
                }

            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
