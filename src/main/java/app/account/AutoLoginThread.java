/*
 * Performs automatic login on a background thread using the stored refresh token. The thread
 * continues only if LoginManager reports auto-login enabled; it then marks a login in progress and
 * posts a signed request to the AutoLogin endpoint. On a 200 result it passes the response data to
 * the registered login callback and stores the new refresh token and the auto-login flag. A
 * non-200 result, a failed post or an unparsable response opens the Login activity instead.
 */
package app.account;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.solnomex.account.Login;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.HttpClient;

public class AutoLoginThread extends Thread {

    public final Activity activity;
    public final AutoLoginLauncher callback;

    public AutoLoginThread(AutoLoginLauncher autoLoginCall, Activity activity) {
        this.callback = autoLoginCall;
        this.activity = activity;
    }

    public void run() {
        // Waits 2 seconds, then posts AutoLoginDialogCloser to the main thread before the auto-login
        // flag is even checked.
        SystemClock.sleep(2000);
        MLSDK.getInstance().runOnMainThread(new AutoLoginDialogCloser(this));
        if (LoginManager.isAutoLogin()) {
            LoginManager.setLoginInProgress(true);
        } else {
            return;
        }

        Map<String, String> message = new HashMap<>();
        message.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
        // getAccountPrefs returns the prefs that LoginManager.startLogin loaded, so startLogin
        // must have run first or this call dereferences null.
        message.put("refreshToken", LoginManager.getAccountPrefs().getString("refreshToken", ""));

        Map<String, String> headers = MLHttpUtils.getHeaderParams();
        // The signature is computed over the body and the headers built so far, so X-App-Sign has
        // to be the last header added. A header put into the map afterwards would not be in what
        // Sign received.
        headers.put("X-App-Sign", MLHttpUtils.Sign(message, headers, MLSDK.getInstance().getAppKey()));
        if (HttpClient.post(HttpClient.getApiUrl() + "/AutoLogin", message, headers)) {
            try {
                JSONObject json = new JSONObject(HttpClient.getResponse());

                if (json.getInt("result") == 200) {
                    if (LoginManager.getLoginCallback() != null) {
                        // loginType "phone" is added to the data object before the callback sees
                        // it. The same object is fetched again below, so it still carries that
                        // field there.
                        json.getJSONObject("data").put("loginType", "phone");
                        LoginManager.getLoginCallback().onSuccess(json.getJSONObject("data"));
                        LoginManager.getAccountPrefs().edit().putString("loginType", "phone").commit();
                    }
                    JSONObject data = json.getJSONObject("data");
                    // The refresh token is replaced after every 200 result, even when no callback
                    // is registered. If the response has no refreshToken field, getString throws
                    // and control goes to the catch branch.
                    LoginManager.getAccountPrefs().edit().putString("refreshToken", data.getString("refreshToken")).commit();
                    LoginManager.getAccountPrefs().edit().putBoolean("bAutoLogin", true).commit();
                } else {
                    Intent intent = new Intent(activity, Login.class);
                    activity.startActivity(intent);
                }
            } catch (JSONException e) {
                // A malformed response opens the login screen too.
                e.printStackTrace();
                LoginManager.openLoginScreen(activity);
                return;
            }
        } else {
            Intent intent = new Intent(activity, Login.class);
            activity.startActivity(intent);
        }
    }
}
