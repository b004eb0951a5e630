/*
 * Lazily created singleton that holds the host activity, its "AccountVists" preferences and the
 * floating MainMenu button. init must run first, because showMenuView uses the activity and
 * updateMsgCount uses the preferences. showMenuView builds the menu once, sets its vertical
 * position, starts a ReplyCountFetcher thread, and attaches the view on the UI thread through
 * MenuViewAttacher. setMenuViewVis re-shows an existing menu and starts a ReplyCountFetcherWithLog
 * thread.
 */
package com.melredor.menusdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;

import com.solnomex.utils.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MLMUSDK {

    public Activity activity;
    public MainMenu menu;
    public static MLMUSDK instance;

    public SharedPreferences prefs;
    public final int menuRequestCode = 0x3B;
    /**
     * Read and written only through the static accessors.
     */
    public String pendingData = null;

    public MLMUSDK() {
    }

    /**
     * 获取唯一的MLMUSDK实例
     */
    public static MLMUSDK getInstance() {
        if (instance == null) {
            instance = new MLMUSDK();
        }

        return instance;
    }

    public Activity getContext() {
        return this.activity;
    }

    public void init(Activity activity) {
        this.activity = activity;

        // The preferences remain null when init receives a null activity.
        if(this.activity != null){
            this.prefs = activity.getSharedPreferences("AccountVists",
                    Activity.MODE_PRIVATE);
        }
    }

    public static void updateMsgCount(MLMUSDK mlmusdk, String data) throws JSONException
    {
        // Null or empty input leaves the stored count unchanged.
        if (data == null || data.length() == 0) {
            return;
        }

        JSONObject resultObj = new JSONObject(data);
        // For example, {"result":200,"data":{"msgCount":3}} stores 3 under "msgRedCount". Any
        // other result code is ignored. A 200 response with no data object throws JSONException.
        int code = resultObj.optInt("result");
        if (code == 200) {
            int msgCount = resultObj.getJSONObject("data").optInt("msgCount");
            mlmusdk.prefs.edit().putInt("msgRedCount", msgCount).commit();
        }
    }

    public void setMenuViewVis(){
        // Does nothing until showMenuView has created the menu.
        if (menu != null) {
            menu.setVisibility(View.VISIBLE);
            new Thread(new ReplyCountFetcherWithLog(this)).start();
        }
    }

    public void showMenuView(float pos_y) {
        FrameLayout.LayoutParams mWmParams = null;
        // The decor view is used as the FrameLayout parent that the button is overlaid on.
        FrameLayout content = (FrameLayout) this.activity.getWindow().getDecorView();
        mWmParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);

        // Repeated calls reuse the same button and only move it.
        if (this.menu == null) {
            this.menu = new MainMenu(this.activity);
            this.menu.setImageResource(ResourceHelper.getIdentifier(this.activity, "R.drawable.icon_menu_1"));
            this.menu.setAlpha(0.5f);
        }

        this.menu.setY(pos_y);
        this.menu.setInitTop(pos_y);
        new Thread(new ReplyCountFetcher(this)).start();

        // runOnUiThread runs at once if already on the UI thread; otherwise it posts the attach
        // step there.
        this.activity.runOnUiThread(new MenuViewAttacher(this, content, mWmParams));
    }


    public static MainMenu getMenu(MLMUSDK mlmusdk) {
        return mlmusdk.menu;
    }

    public static Activity getActivity(MLMUSDK mlmusdk) {
        return mlmusdk.activity;
    }

    public static SharedPreferences getPrefs(MLMUSDK mlmusdk) {
        return mlmusdk.prefs;
    }

    public static String getPendingData(MLMUSDK mlmusdk) {
        return mlmusdk.pendingData;
    }

    public static void setPendingData(MLMUSDK mlmusdk, String pendingData) {
        mlmusdk.pendingData = pendingData;
    }
}
