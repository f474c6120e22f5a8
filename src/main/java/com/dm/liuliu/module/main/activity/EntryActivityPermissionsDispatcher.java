/*
 * Connects EntryActivity.init to the runtime permission flow. initWithCheck calls init at once
 * when all seven permissions are held, and otherwise requests them under REQUEST_INIT. When the
 * user answers, onRequestPermissionsResult routes that code to init or to showDeniedForCore; any
 * other request code is ignored.
 */
package com.dm.liuliu.module.main.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class EntryActivityPermissionsDispatcher {
  private static final int REQUEST_INIT = 0;

  private static final String[] PERMISSION_INIT = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE", "android.permission.RECEIVE_SMS", "android.permission.READ_SMS", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private EntryActivityPermissionsDispatcher() {
  }

  static void initWithCheck(EntryActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_INIT)) {
      target.init();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_INIT, REQUEST_INIT);
    }
  }

  static void onRequestPermissionsResult(EntryActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_INIT:
        // When the target SDK is below 23, the actual permission state is rechecked first, and any
        // permission not held counts as a denial before grantResults are read.
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_INIT)) {
          target.showDeniedForCore();
          return;
        }
        // Every entry must be granted; a single denial among the seven leads to showDeniedForCore.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.init();
        } else {
          target.showDeniedForCore();
        }
        break;
      default:
        break;
    }
  }
}
