/*
 * Keeps at most one loading dialog in a static field, so showing a new one first dismisses the one
 * before it.
 */
package com.quadato.lflyapp;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载框
 */
public class Dialog {

    private static ProgressDialog progressDialog;

    public static void showProgressingDialog(Activity activity) {
        dismissProgressDialog();
        // The two true arguments make the dialog indeterminate and cancelable with the back key.
        progressDialog = ProgressDialog.show(activity, null, "加载中...", true, true);
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
