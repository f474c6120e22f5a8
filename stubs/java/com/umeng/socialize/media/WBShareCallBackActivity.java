// Plain stand-in for the Umeng social share SDK (not rebuilt): the screen the Weibo app returns to
// after a share. No Weibo app answers here, so it just closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
