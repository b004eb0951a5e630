package com.solnomex.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A toast-like message drawn in a PopupWindow over the caller's screen; the caller shows it, and
 * it closes itself after two seconds.
 */
public class ToastUtil {

    public static PopupWindow makeToast(final Activity activity, String text) {
        float dp = activity.getResources().getDisplayMetrics().density;
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setPadding((int) (16 * dp), (int) (10 * dp), (int) (16 * dp), (int) (10 * dp));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE0333333);
        bg.setCornerRadius(6 * dp);
        tv.setBackground(bg);
        final PopupWindow pw = new PopupWindow(tv, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pw.isShowing() && !activity.isDestroyed()) {
                    pw.dismiss();
                }
            }
        }, 2000);
        return pw;
    }
}
