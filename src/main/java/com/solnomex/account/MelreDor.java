/*
 * Login stores the caller's listener in LoginManager.loginCallback and starts the login screen. It
 * returns early, keeping the earlier listener, when a null activity is given or when the top
 * activity's class name contains "com.solnomex.account.Login".
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melredor.sdk.MLSDK;

import app.account.LoginManager;

/**
 * Entry point for opening the login screen. Its listener is LoginManager's, the single login
 * listener for the process.
 */
public class MelreDor {

    private static MelreDor instance;

    public static void Login(Activity activity,OnLoginListener callback) {
        if(activity == null){
            Log.e("MLSDK", "MGame login activity is null");
        }else{
            if(isTopActivity()){
                return ;
            }
            LoginManager.loginCallback = callback;
            Intent intent = new Intent(activity, Login.class);
            activity.startActivity(intent);
        }

    }

    /**
     * 单例
     */
    public static MelreDor getInstance() {
        if (instance == null) {
            instance = new MelreDor();
        }
        return instance;
    }

    public static OnLoginListener getLoginCallback() {
        return LoginManager.getLoginCallback();
    }
    /**
     * Returns false when MLSDK has no context, so the screen opens. Otherwise only the top
     * activity of the first running task is checked, by substring match on its class name.
     */
    private static boolean isTopActivity() {
        boolean isTop = false;
        if (MLSDK.getInstance().getContext() != null) {
            /* 获得当前任务栈的最顶层的activity，也就是当前运行的activity */
            ActivityManager am = (ActivityManager) MLSDK.getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo runningTask = am.getRunningTasks(1).get(0);
            ComponentName cn = runningTask.topActivity;
            Log.d("classname","isTopActivity = "+cn.getClassName());
            if (cn.getClassName().contains("com.solnomex.account.Login")) {
                isTop = true;
            }else{
                isTop = false;
            }
            Log.d("classname","isTop = "+isTop);
        }
        return isTop;
    }

}
