package com.melredor.menusdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.solnomex.utils.ResourceHelper;

/**
 * The personal centre the floating menu opens: unread messages, customer service, the portal,
 * switch account and log out.
 */
public class MultipleMenuActivity extends Activity {

    public TextView msgCountText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_menu_center"));
        msgCountText = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_menu_count"));
        String[] items = {"R.id.ml_menu_kf", "R.id.ml_menu_gw", "R.id.ml_menu_switch", "R.id.ml_menu_logout", "R.id.ml_menu_back"};
        for (int i = 0; i < items.length; i++) {
            findViewById(ResourceHelper.getIdentifier(this, items[i])).setOnClickListener(new MenuItemListener(this, i));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The count ReplyCountFetcher kept when the menu was shown.
        int count = getSharedPreferences("AccountVists", Context.MODE_PRIVATE).getInt("msgRedCount", 0);
        msgCountText.setText(getString(ResourceHelper.getIdentifier(this, "R.string.ml_menu_count"), count));
    }

    @Override
    public void onBackPressed() {
        MLMUSDK.getInstance().setMenuViewVis();
        super.onBackPressed();
    }
}
