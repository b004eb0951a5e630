package com.melredor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.melredor.menusdk.MLMUSDK;
import com.melredor.sdk.verify.MelreDorToken;
import com.solnomex.account.OnLoginListener;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import app.account.LoginManager;

/**
 * SDK entry point: reads the settings, starts the login and reports every result to the game's
 * MelreDorListener.
 */
public class MLSDK {

    public static final String CONFIG_FILE = "ml_developer_config.properties";

    private static MLSDK instance;

    private Activity context;
    private MelreDorListener listener;
    private MLSDKParams params;
    // Set by switchAccount, so the next login is also reported as onSwitchAccount(map).
    private boolean switchingAccount;

    public static MLSDK getInstance() {
        if (instance == null) {
            instance = new MLSDK();
        }
        return instance;
    }

    public void setSDKListener(MelreDorListener listener) {
        this.listener = listener;
    }

    public Activity getContext() {
        return context;
    }

    public MLSDKParams getSDKParams() {
        return params;
    }

    public String getMainURL() {
        return params == null ? null : params.getString("ML_MAIN_URL");
    }

    public String getAppKey() {
        return params == null ? null : params.getString("ML_APPKEY");
    }

    public String getPublicKey() {
        return params == null ? null : params.getString("ML_PUBLIC_KEY");
    }

    public int getCurrChannel() {
        return params == null ? 0 : Integer.parseInt(params.getString("ML_CHANNEL"));
    }

    public void runOnMainThread(Runnable runnable) {
        context.runOnUiThread(runnable);
    }

    /**
     * Reads the settings from the assets and reports 1, or 2 when they can't be read.
     */
    public void init(Activity activity) {
        this.context = activity;
        try (InputStream in = activity.getAssets().open(CONFIG_FILE)) {
            Properties properties = new Properties();
            properties.load(new InputStreamReader(in, "UTF-8"));
            params = new MLSDKParams(properties);
            onResult(1, "init success");
        } catch (IOException e) {
            e.printStackTrace();
            onResult(2, "init failed: " + e.getMessage());
        }
    }

    public void onCreate() {
        LoginManager.startLogin(context, loginListener);
    }

    /**
     * Personal centre: the game drops its login and the login screen opens for another account,
     * with its auto-login box (flag2) off so it waits for that account.
     */
    public void switchAccount() {
        switchingAccount = true;
        if (listener != null) {
            listener.onSwitchAccount();
        }
        context.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit().putBoolean("flag2", false).commit();
        LoginManager.openLoginScreen(context);
    }

    /**
     * Personal centre: logs out, turns auto-login off (the login screen's box too) and opens the
     * login screen.
     */
    public void logout() {
        onResult(8, "logout");
        if (listener != null) {
            listener.onLogout();
        }
        LoginManager.setAutoLogin(false);
        context.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE).edit().putBoolean("bAutoLogin", false).putBoolean("flag2", false).commit();
        LoginManager.openLoginScreen(context);
    }

    private void onResult(int code, String msg) {
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    private final OnLoginListener loginListener = new OnLoginListener() {
        @Override
        public void onSuccess(JSONObject data) {
            if (listener != null) {
                if (switchingAccount) {
                    switchingAccount = false;
                    Map<String, String> extras = new HashMap<>();
                    Iterator<String> keys = data.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        extras.put(key, data.optString(key));
                    }
                    listener.onSwitchAccount(extras);
                }
                listener.onAuthResult(new MelreDorToken(data.optString("userID"), data.optString("token")));
            }
            // A login can finish on a worker thread; the menu is a view and is built on the main one.
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    MLMUSDK.getInstance().init(context);
                    MLMUSDK.setPendingData(MLMUSDK.getInstance(), data.toString());
                    MLMUSDK.getInstance().showMenuView(100);
                }
            });
        }

        @Override
        public void onFailure(int code) {
            onResult(5, "login failed: " + code);
        }
    };

    // Lifecycle forwards from the game's activity; no part of this SDK needs them yet.
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    public void onBackPressed() { }

    public void onConfigurationChanged(Configuration newConfig) { }

    public void onDestroy() { }

    public void onNewIntent(Intent intent) { }

    public void onPause() { }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) { }

    public void onRestart() { }

    public void onResume() { }

    public void onStart() { }

    public void onStop() { }
}
