package com.melredor.menusdk;

import android.view.View;

/**
 * The close button ends the page and, as the page's own close does, shows the menu again.
 */
public class KFCloseListener implements View.OnClickListener {

    public final KFActivity activity;

    public KFCloseListener(KFActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!"hwkf".equals(KFActivity.getKfType(activity))) {
            MLMUSDK.getInstance().setMenuViewVis();
        }
        activity.finish();
    }
}
