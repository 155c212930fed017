/*
 * Shows an update prompt that can't be dismissed by cancelling, only when the offered version is
 * newer than the installed one, and starts the download when the confirm button is pressed.
 */
package com.quadato.lflyapp.utils;

import android.graphics.Color;

import com.necer.ndialog.NDialog;
import com.quadato.lflyapp.WebActivity;

/**
 * 版本更新弹窗
 */
public class DialogUtils {

    public static void showUpdateDialog(final WebActivity activity, int type, String version, String tip, final String url) {
        // An equal or older version shows nothing.
        if (!isNewer(version, activity.getAppPackageInfo().versionName)) {
            return;
        }
        new NDialog(activity).setTitle("发现新版本 " + version)
                .setTitleColor(Color.parseColor("#333333"))
                .setMessage(tip)
                .setMessageColor(Color.parseColor("#555555"))
                .setCancleable(false)
                .setOnConfirmListener(new NDialog.OnConfirmListener() {
                    @Override
                    public void onClick(int which) {
                        // Only a which value of 1 starts the download of the given url.
                        if (which == 1) {
                            activity.download(url);
                        }
                    }
                }).create(type).show();
    }

    // 逐段比较版本号，如 1.10.0 比 1.9 新
    private static boolean isNewer(String version, String current) {
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        // A missing segment counts as 0, so 1.0 and 1 are equal and the result is false. For
        // 1.10.0 against 1.9 the second segment compares 10 > 9 and returns true. A segment that
        // isn't a number makes parseInt throw, and trim allows spaces around one.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
