/*
 * Keeps login state in static fields and chooses between manual and automatic login. startLogin
 * loads the AccountInfo prefs into accountPrefs and reads the bAutoLogin and flag2 flags, turning
 * both off when the last login type was "weixin". It opens the Login screen unless both flags are
 * true; in that case it posts an AutoLoginLauncher to the main thread. Other account classes read
 * the prefs, the callback and the in-progress flag through the static getters, so startLogin must
 * run before they need them.
 */
package app.account;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.solnomex.account.Login;
import com.solnomex.account.OnLoginListener;
import com.melredor.sdk.MLSDK;

import java.util.List;

import app.util.ImageUtils;

public class LoginManager {

    public static boolean autoLogin;
    public static Dialog loginDialog;
    public static boolean loginInProgress;
    public static OnLoginListener loginCallback;
    /**
     * Mirrors the flag2 preference. Auto-login needs both this and autoLogin to be true.
     */
    public static boolean autoLoginChecked;
    public static SharedPreferences accountPrefs;

    public static void startLogin(Activity activity, OnLoginListener callback) {
        if (activity == null) {
            Log.e("MLSDK", "MGame login activity is null");
            return;
        }
        // The request is dropped when a Login screen is already on top or isFastClick reports a
        // repeated click. Both cases only log the same "Fast Click" message.
        if (!isLoginScreenOnTop() && !ImageUtils.isFastClick()) {
            LoginManager.loginCallback = callback;
            accountPrefs = activity.getSharedPreferences("AccountInfo", Context.MODE_PRIVATE);
            autoLogin = accountPrefs.getBoolean("bAutoLogin", false);
            autoLoginChecked = accountPrefs.getBoolean("flag2", false);
            String loginType = accountPrefs.getString("loginType", "");
            // Example: bAutoLogin true, flag2 true, loginType "weixin". Both prefs are written
            // false and autoLogin becomes false, so the Login screen opens.
            if (loginType.equals("weixin")) {
                autoLogin = false;
                accountPrefs.edit().putBoolean("bAutoLogin", false).commit();
                accountPrefs.edit().putBoolean("flag2", false).commit();
            }
            // Both flags must be true. For example, bAutoLogin true with flag2 false still opens
            // the Login screen.
            if ((!autoLogin) || (!autoLoginChecked)) {
                openLoginScreen(activity);
                return;
            }
            startAutoLogin(activity);
        } else {
            Log.d("MLSDK", "Fast Click ..");
        }
    }

    public static void setAutoLogin(boolean autoLogin) {
        LoginManager.autoLogin = autoLogin;
    }

    public static Dialog getLoginDialog() {
        return loginDialog;
    }

    public static boolean isLoginInProgress() {
        return loginInProgress;
    }

    public static void setLoginDialog(Dialog loginDialog) {
        LoginManager.loginDialog = loginDialog;
    }

    public static boolean isAutoLogin() {
        return autoLogin;
    }

    public static void setLoginInProgress(boolean loginInProgress) {
        LoginManager.loginInProgress = loginInProgress;
    }

    public static SharedPreferences getAccountPrefs() {
        return accountPrefs;
    }

    public static void startAutoLogin(Activity activity) {
        // In-progress is cleared before launching. AutoLoginThread sets it true again only after
        // it confirms auto-login is enabled.
        loginInProgress = false;
        MLSDK.getInstance().runOnMainThread(new AutoLoginLauncher(activity));
    }

    public static OnLoginListener getLoginCallback() {
        // A missing callback is only logged, so callers must check the returned value for null, as
        // AutoLoginThread does.
        if (loginCallback == null) {
            Log.e("MLSDK", "msg:loginCallBack is null");
        }
        return loginCallback;
    }

    public static boolean isLoginScreenOnTop() {
        if (MLSDK.getInstance().getContext() == null) {
            // Without an SDK context the login screen counts as not on top, so startLogin goes
            // ahead.
            return false;
        }
        ActivityManager am = (ActivityManager) MLSDK.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
        // getRunningTasks(1) returns at most the foreground task. get(0) assumes the list is not
        // empty.
        ActivityManager.RunningTaskInfo info = runningTaskInfo.get(0);
        ComponentName topActivity = info.topActivity;
        Log.d("MLSDK", "isTopActivity = " + topActivity.getClassName());
        // Substring match on the class name, so com.solnomex.account.LoginXyz would also count.
        boolean isTop = topActivity.getClassName().contains("com.solnomex.account.Login");
        Log.d("MLSDK", "isTop = " + isTop);
        return isTop;
    }

    public static void openLoginScreen(Activity a) {
        Intent intent = new Intent(a, Login.class);
        a.startActivity(intent);
    }
}
