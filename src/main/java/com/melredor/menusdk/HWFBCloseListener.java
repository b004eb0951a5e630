package com.melredor.menusdk;

import android.view.View;

/**
 * The close button ends the page; its onDestroy shows the menu again.
 */
public class HWFBCloseListener implements View.OnClickListener {

    public final HWFBActivity activity;

    public HWFBCloseListener(HWFBActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
