/*
 * Hosts an HTML5 game in a WebView and connects it to a login SDK reached through MLSDK. onCreate
 * builds the WebView and starts loading the game page. initSdk then registers the SDK listener and
 * checks two runtime permissions. initGameSdk runs at once if both are held, or later from
 * onRequestPermissionsResult. SDK callbacks are reposted with runOnUiThread: a successful auth
 * logs the game in, and switch or logout events log it out. Most lifecycle callbacks go to the SDK
 * first and then, where one exists, to the matching gameWebView method.
 */
package com.solmevio.qszc.solnomex;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.webview.GameWebView;
import app.webview.WebBridge;
import app.webview.bridge.util.ActivityHelper;

import com.game.syzntf.hegs.R;
import com.melredor.sdk.IScreenCapturerCallBack;
import com.melredor.sdk.MelreDorListener;
import com.melredor.sdk.MLInitResult;
import com.melredor.sdk.MLPayResult;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.log.Log;
import com.melredor.sdk.plugin.MLAnalytics;
import com.melredor.sdk.plugin.UMLUser;
import com.melredor.sdk.utils.PhoneIUtils;
import com.melredor.sdk.verify.MelreDorToken;

import java.util.Map;

/**
 * gameWebView is set in onCreate and cleared in onDestroy. onPause, onResume and onDestroy check
 * it for null, while onStart, onStop, onRestart and onWindowFocusChanged call it directly.
 */
public class MainActivity extends Activity {

    /**
     * Handed to GameWebView.loadGame together with gameUrl in initWebView.
     */
    public final String channelId = "solnomex_android";
    public final String gameUrl = "https://h5.game-host.example/web-mobile/";
    public GameWebView gameWebView = null;


    /**
     * 显示Toast提示
     *
     * @param msg 提示消息
     */
    public static void showMessage(MainActivity activity, final CharSequence msg) {
        // Static, so the anonymous SDK listener can raise a toast through a given activity. Every
        // listener callback here reaches it from inside runOnUiThread.
        activity.showToast(msg);
    }

    /**
     * Returns null before initWebView has run and after onDestroy.
     */
    public static GameWebView getWebView(MainActivity activity) {
        return activity.gameWebView;
    }


    /**
     * 初始化sdk
     */
    private void initSdk() {
        WebBridge.init(this);

        //获取msa初始化
        PhoneIUtils.initMsaId(this);

        // The listener is set before initGameSdk can call MLSDK.init, on both the immediate path
        // and the permission-result path.
        MLSDK.getInstance().setSDKListener(new MelreDorListener() {
            /****************************************回调处理开始********************************************/

            /**
             * 登录验证结果
             */
            @Override
            public void onAuthResult(final MelreDorToken authResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (authResult.isSuc()) {
                            String token = authResult.getToken();
                            String userID = authResult.getUserID();
                            int currChannel = MLSDK.getInstance().getCurrChannel();
                            // Re-applies the immersive flags before control passes to the game's
                            // login.
                            hideSystemUi();
                            // The game login id joins the SDK user id and the current channel
                            // number with a '#'. For example, user id "u42" on channel 7 gives
                            // "u42#7"; the token goes as the second argument.
                            gameWebView.login(String.format("%s#%d", userID, currChannel), token);
                        } else {
                            showMessage(MainActivity.this, "获取Token失败");
                        }
                    }
                });
            }

            @Override
            public void onResult(int i, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MelreDorSDK", "onResult:" + msg);
                        // Codes 1, 2 and 5 show a toast. Code 8 logs the analytics user out
                        // without a toast. Any other code only logs the message.
                        switch (i) {
                            case 1:
                                showMessage(MainActivity.this, "初始化成功");
                                break;

                            case 2:
                                showMessage(MainActivity.this, "初始化失败");
                                break;

                            case 5:
                                showMessage(MainActivity.this, "登录失败");
                                break;

                            case 8:
                                MLAnalytics.getInstance().logout();
                                break;

                            default:
                                Log.d("MelreDorSDK", "message:" + msg);
                                break;
                        }
                    }
                });

            }

            /**
             * 初始化结果回调通知
             */
            @Override
            public void onInitResult(MLInitResult result) { }

            @Override
            public void onLoginResult(Map extrasData) {

            }

            @Override
            public Bitmap onBitmap() {
                return null;
            }

            /**
             * 切换
             */
            @Override
            public void onSwitchAccount(){
                // Every switch and logout path ends in gameWebView.logout, so the game drops back to
                // its own login state; the paths differ only in the toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(MainActivity.this, "切换帐号成功");
                        gameWebView.logout();
                    }
                });
            }

            /**
             * 切换并登录
             * @param extrasData
             */
            @Override
            public void onSwitchAccount(Map extrasData){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(MainActivity.this, "切换帐号并登录成功");
                        gameWebView.logout();
                    }
                });
            }

            @Override
            public void onPayResult(MLPayResult mlPayResult) {
            }

            /**
             * 退出游戏到SDK登录界面
             */
            @Override
            public void onLogout() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.showMessage(MainActivity.this, "个人中心退出帐号成功");
                        gameWebView.logout();
                    }
                });

            }


            @Override
            public void onCustomData(String cpCall) {

            }

            @Override
            public void onScreenCapturer(IScreenCapturerCallBack imageCallBack) {

            }

            /****************************************回调处理结束********************************************/

        });

        // Both READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE must already be held to start the SDK
        // here. If either is missing, both are requested with request code 1, and initGameSdk
        // waits for onRequestPermissionsResult.
        try {
            int hasReadPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
            int hasWritePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasReadPermission != PackageManager.PERMISSION_GRANTED || hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                initGameSdk();
            }
        } catch (Exception e) {
            // If the check itself throws, the same request is made, so startup still goes on
            // through onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Built on the application context, not on the activity.
        WebView wv = new WebView(this.getApplicationContext());
        wv.setLayoutParams(layoutParams);
        ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.game_layout);
        // Index -1 appends the WebView after the layout's existing children.
        layout.addView(wv, -1);

        wv.setBackgroundColor(Color.TRANSPARENT);
        // The view starts transparent and invisible; this file never sets it visible.
        wv.setVisibility(View.INVISIBLE);

        // GameWebView wraps the raw WebView. loadGame receives the page URL and channelId.
        gameWebView = new GameWebView(this, wv);
        gameWebView.loadGame(gameUrl, channelId);
    }

    // 隐藏自带的系统UI界面
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch re-applies the immersive flags before the event reaches the views. Bars
        // revealed by a swipe are hidden again on the next tap.
        hideSystemUi();
        return super.dispatchTouchEvent(event);
    }

    private void showToast(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public void confirmExit() {
        // When the SDK supports its own exit flow, that flow replaces the local dialog.
        if (UMLUser.getInstance().isSupport("exit")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UMLUser.getInstance().exit();
                }
            });
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("退出框");
            builder.setMessage("退出确认");
            builder.setCancelable(true);
            // The positive button is labelled cancel and only closes the dialog; the neutral
            // button confirms the exit.
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    // System.exit(0) ends the whole process, not only this activity.
                    System.exit(0);
                }
            });

            builder.show();
        }
    }

    // 隐藏自带的系统UI界面
    public void hideSystemUi() {
        // 游戏场景：无需虚拟按键或其它导航空间
        int uiOption;
        // From KitKat on, IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide
        // again. Older versions lack that flag and use LOW_PROFILE instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOption = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        } else {
            uiOption = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOption);
    }

    /**
     * Reached from initSdk when both permissions are held, or from onRequestPermissionsResult when
     * the first result is a grant.
     */
    public void initGameSdk() {
        MLSDK.getInstance().init(MainActivity.this);
        MLSDK.getInstance().onCreate();

        // sdkReady is set only after the SDK's init and onCreate. gameWebView must already exist
        // here, because its onBackPressed is called next.
        WebBridge.sdkReady = true;
        gameWebView.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MelreDorSDK", "message:onActivityResult==================");
        // The SDK sees the result before the framework does.
        MLSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    //去掉系统返回键
    @Override
    public void onBackPressed() {
        Log.d("MelreDorSDK", "OnBackPressed.");
        // Back goes to the SDK, then to the exit flow. super.onBackPressed is never called, so
        // Back alone never finishes the activity.
        MLSDK.getInstance().onBackPressed();
        confirmExit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d("MelreDorSDK", "onConfigurationChanged==================" + newConfig.orientation);
        MLSDK.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, so the order of these calls
        // matters.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //全屏
        setContentView(R.layout.activity_main);

        ActivityHelper.setup(this);
        hideSystemUi();
        // Keeps the display awake while this window is shown.
        getWindow().getDecorView().setKeepScreenOn(true);

        // The WebView is built and loaded first: with the permissions already held, the SDK
        // starts at once in initSdk and reaches gameWebView.
        initWebView();
        initSdk();
    }

    @Override
    public void onDestroy() {
        Log.d("MelreDorSDK", "onDestroy==================");
        MLSDK.getInstance().onDestroy();
        // gameWebView is nulled after destroy so the null checks in onPause and onResume skip it.
        if (gameWebView != null) {
            gameWebView.destroy();
            gameWebView = null;
        }

        super.onDestroy();
    }

    //去掉系统返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted on key down to run the exit flow and is not passed to super. Every
        // other key takes the default path.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        Log.d("MelreDorSDK", "onNewIntent==================");
        MLSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        Log.d("MelreDorSDK", "onPause==================");
        MLSDK.getInstance().onPause();
        if (gameWebView != null) {
            gameWebView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MLSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is READ_PHONE_STATE, the first permission in the
        // request. Denial, or an interrupted request with no results, shows a dialog that cannot be
        // dismissed and ends the process.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initGameSdk();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("退出框");
            builder.setMessage("禁用了部分权限，游戏无法运行");
            builder.setCancelable(false);
            builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    System.exit(0);
                }
            });
            builder.show();
        }
    }

    @Override
    public void onRestart() {
        Log.d("MelreDorSDK", "onRestart==================");
        MLSDK.getInstance().onRestart();
        gameWebView.onRestart();
        super.onRestart();
    }

    @Override
    public void onResume() {
        Log.d("MelreDorSDK", "onResume==================");
        MLSDK.getInstance().onResume();
        if (gameWebView != null) {
            gameWebView.resume();
        }

        hideSystemUi();
        super.onResume();
    }

    @Override
    public void onStart() {
        Log.d("MelreDorSDK", "onStart==================");
        MLSDK.getInstance().onStart();
        gameWebView.onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("MelreDorSDK", "onStop==================");
        MLSDK.getInstance().onStop();
        gameWebView.onStop();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only a gain of focus is forwarded; a loss of focus is ignored.
        if (hasFocus) {
            gameWebView.onWindowFocus();
        }
    }


}
