/*
 * Stand-in for NDialog (com.necer.ndialog), which no registry here serves: a confirm dialog with a
 * title, a message and two buttons, styled by the setters the app calls. The listener hears 1 on
 * confirm and 0 on cancel.
 */
package com.necer.ndialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NDialog {

    public interface OnConfirmListener {
        void onClick(int which);
    }

    private final Context context;
    private String title;
    private String message;
    private int titleColor = 0xFF333333;
    private int messageColor = 0xFF555555;
    private int positiveTextColor = 0xFF333333;
    private int negativeTextColor = 0xFF8B8B89;
    private int titleSize = 18;
    private int messageSize = 16;
    private int buttonSize = 14;
    private boolean titleCenter;
    private boolean messageCenter;
    private boolean buttonCenter;
    private boolean cancleable = true;
    private OnConfirmListener listener;

    public NDialog(Context context) {
        this.context = context;
    }

    public NDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public NDialog setTitleColor(int color) {
        titleColor = color;
        return this;
    }

    public NDialog setTitleSize(int size) {
        titleSize = size;
        return this;
    }

    public NDialog setTitleCenter(boolean center) {
        titleCenter = center;
        return this;
    }

    public NDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public NDialog setMessageColor(int color) {
        messageColor = color;
        return this;
    }

    public NDialog setMessageSize(int size) {
        messageSize = size;
        return this;
    }

    public NDialog setMessageCenter(boolean center) {
        messageCenter = center;
        return this;
    }

    public NDialog setPositiveTextColor(int color) {
        positiveTextColor = color;
        return this;
    }

    public NDialog setNegativeTextColor(int color) {
        negativeTextColor = color;
        return this;
    }

    public NDialog setButtonSize(int size) {
        buttonSize = size;
        return this;
    }

    public NDialog setButtonCenter(boolean center) {
        buttonCenter = center;
        return this;
    }

    public NDialog setCancleable(boolean cancleable) {
        this.cancleable = cancleable;
        return this;
    }

    public NDialog setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The type is ignored and a confirm dialog is always built, while NDialog also builds input
     * dialogs from other types.
     */
    public AlertDialog create(int type) {
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onClick(which == DialogInterface.BUTTON_POSITIVE ? 1 : 0);
                }
            }
        };
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setCustomTitle(text(title, titleColor, titleSize, titleCenter))
                .setView(text(message, messageColor, messageSize, messageCenter))
                .setPositiveButton("确定", click)
                .setNegativeButton("取消", click)
                .setCancelable(cancleable)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                style(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveTextColor);
                style(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeTextColor);
            }
        });
        return dialog;
    }

    private TextView text(String s, int color, int size, boolean center) {
        TextView view = new TextView(context);
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setText(s);
        view.setTextColor(color);
        view.setTextSize(size);
        view.setGravity(center ? Gravity.CENTER : Gravity.START);
        return view;
    }

    private void style(Button button, int color) {
        button.setTextColor(color);
        button.setTextSize(buttonSize);
        if (buttonCenter) {
            ((LinearLayout) button.getParent()).setGravity(Gravity.CENTER);
        }
    }
}
