/*
 * Fluent wrapper around a plain dialog. init must be called first, because every other method uses
 * the dialog it creates. setContentView must come before listeners and getView, because views are
 * looked up in that layout.
 */
package com.quadato.lflyapp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * 通用弹窗：指定布局、位置和点击事件
 */
public class DialogHelper {

    private Dialog dialog;

    public DialogHelper init(Activity activity, int gravity) {
        dialog = new Dialog(activity);
        // Gravity is set on the dialog's window, so Gravity.BOTTOM, for example, places the dialog
        // at the bottom of the screen.
        dialog.getWindow().setGravity(gravity);
        return this;
    }

    public DialogHelper setContentView(int layoutId) {
        dialog.setContentView(layoutId);
        return this;
    }

    /**
     * listener为null时点击关闭弹窗
     */
    public DialogHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        // Each call replaces the listener on that view, so the latest one wins.
        getView(viewId).setOnClickListener(listener != null ? listener : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return this;
    }

    public DialogHelper cancelOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public View getView(int viewId) {
        return dialog.findViewById(viewId);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
