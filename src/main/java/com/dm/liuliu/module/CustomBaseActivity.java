package com.dm.liuliu.module;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base for activities; like CustomBaseFragment it adds nothing to AppCompatActivity. Each
 * screen cancels its own requests in onDestroy.
 */
public class CustomBaseActivity extends AppCompatActivity {

}
