/*
 * Listens for incoming SMS broadcasts while registered on an Activity. When a message body
 * contains the target string, it passes the body and the configured length to
 * MatchUtils.getFirstNumbers and hands the result to the callback. Create it with
 * registerSmsCatcher, which registers the receiver at once, then set targetString and codeLength
 * on the returned object. Call unRegisterSmsCatcher with the same Activity to stop.
 */
package com.mitalia.commonutils.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsMessage;

public class SmsCatcher {
    private static final String TAG = "SmsCatcher";

    SmsReciver smsReciver;
    /**
     * A message body must contain this text before any code is extracted from it.
     */
    private String tagetString = "";
    private int codeLength = 4;
    String ACTION_SMS_RECIVER = "android.provider.Telephony.SMS_RECEIVED";
    SmsCatcherCallback callback;

    public interface SmsCatcherCallback {
        void onAnalysisSuccess(String code);
    }

    private SmsCatcher(SmsCatcherCallback callback) {
        this.callback = callback;
    }

    public static SmsCatcher registerSmsCatcher(Activity activity, SmsCatcherCallback callback) {
        Log.d(TAG, "registerSmsCatcher");
        SmsCatcher smsCatcher = new SmsCatcher(callback);
        smsCatcher.registerReceiver(activity);
        return smsCatcher;
    }

    /**
     * Can be changed after registration, because the receiver reads tagetString and codeLength
     * afresh for each message.
     */
    public SmsCatcher targetString(String target) {
        tagetString = target;
        return this;
    }

    public SmsCatcher codeLength(int length) {
        codeLength = length;
        return this;
    }


    private void registerReceiver(Activity activity) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SMS_RECIVER);
        intentFilter.setPriority(1000); //设置最高优先级
        if (smsReciver == null) {
            smsReciver = new SmsReciver();
        }
        activity.registerReceiver(smsReciver, intentFilter);
    }

    public void unRegisterSmsCatcher(Activity activity) {
        // Nulling the field makes a repeat call a no-op, avoiding the exception Android throws
        // when unregistering a receiver that is not registered.
        if (smsReciver != null) {
            activity.unregisterReceiver(smsReciver);
            smsReciver = null;
        }
    }

    private void analysisVerify(String verifyMessage) {
        // Runs inside onReceive on the main thread, so the callback runs there too and is called
        // once for each matching PDU.
        if (verifyMessage.contains(tagetString)) {
            String code = MatchUtils.getFirstNumbers(verifyMessage, codeLength);
            callback.onAnalysisSuccess(code);
        }
    }


    private class SmsReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "onReceive");
            // One SMS can arrive as several PDUs; each is decoded and analysed on its own, so text
            // split across parts is never joined before matching.
            Object[] objs = (Object[]) intent.getExtras().get("pdus");
            String format = intent.getStringExtra("format");
            for (Object obj : objs) {
                byte[] pdu = (byte[]) obj;
                SmsMessage sms;
                // The createFromPdu overload that takes the "format" extra exists from API 23;
                // older releases only have the one-argument form.
                if (Build.VERSION.SDK_INT < 23) {
                    sms = SmsMessage.createFromPdu(pdu);
                } else {
                    sms = SmsMessage.createFromPdu(pdu, format);
                }
                String message = sms.getMessageBody();
                Log.d(TAG, "message received");
                String from = sms.getOriginatingAddress();
                Log.d(TAG, "from : " + from);

                analysisVerify(message);
            }
        }

    }
}
