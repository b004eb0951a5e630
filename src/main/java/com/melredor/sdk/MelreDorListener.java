package com.melredor.sdk;

import android.graphics.Bitmap;

import com.melredor.sdk.verify.MelreDorToken;

import java.util.Map;

/**
 * The game's callbacks for SDK results.
 */
public interface MelreDorListener {

    void onAuthResult(MelreDorToken authResult);

    void onResult(int code, String msg);

    void onInitResult(MLInitResult result);

    void onLoginResult(Map extrasData);

    Bitmap onBitmap();

    void onSwitchAccount();

    void onSwitchAccount(Map extrasData);

    void onPayResult(MLPayResult mlPayResult);

    void onLogout();

    void onCustomData(String cpCall);

    void onScreenCapturer(IScreenCapturerCallBack imageCallBack);
}
