package com.melredor.menusdk;

import android.content.Intent;
import android.view.View;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;

/**
 * The personal centre's items, in layout order: customer service, portal, switch account,
 * log out, back to the game. Each leaves the centre.
 */
public class MenuItemListener implements View.OnClickListener {

    public final MultipleMenuActivity activity;
    public final int item;

    public MenuItemListener(MultipleMenuActivity activity, int item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        switch (item) {
            case 0: {
                Intent intent = new Intent(activity, KFActivity.class);
                intent.putExtra("kf", "kf");
                activity.startActivity(intent);
                break;
            }
            case 1: {
                MLSDKParams params = MLSDK.getInstance().getSDKParams();
                Intent intent = new Intent(activity, HWFBActivity.class);
                intent.putExtra("gwUrl", params.getString("ML_KFURL"));
                activity.startActivity(intent);
                break;
            }
            case 2:
                MLSDK.getInstance().switchAccount();
                break;
            case 3:
                MLSDK.getInstance().logout();
                break;
            default:
                // The pages above show the menu when they close; the next login shows it after 2 and 3.
                MLMUSDK.getInstance().setMenuViewVis();
                break;
        }
        activity.finish();
    }
}
