/*
 * Adds nothing to WXCallbackActivity, so every behaviour comes from that parent class.
 */
package com.dm.liuliu.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
