/*
 * Sends a password-change request off the main thread and reports to MotifyPassword through
 * numbered sendMessage codes. Both passwords are RSA-encrypted with the SDK public key, and the
 * body and headers are signed. Code 11 is sent with a progress string before the post. Code 17
 * follows with the server response on success, or code 10 with a local error string on failure.
 * Code 12 is always sent last, with no payload.
 */
package app.account;

import android.util.Log;

import com.solnomex.account.MotifyPassword;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

import app.util.HttpClient;
import com.solnomex.utils.ResourceHelper;

public class ChangePasswordThread extends Thread {

    public final String username;
    public final String password;
    public final String newPassword;
    public final MotifyPassword activity;

    public ChangePasswordThread(MotifyPassword ac, String user, String password, String newPassword) {
        this.activity = ac;
        this.username = user;
        this.password = password;
        this.newPassword = newPassword;
    }

    public void run() {
        Map<String, String> message = new HashMap<>();
        message.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
        message.put("userName", username);
        // The passwords are encrypted before signing, so the signature covers the ciphertext
        // rather than the plain text.
        message.put("password", RSAUtils.encrypt(password, MLSDK.getInstance().getPublicKey(), "utf-8"));
        message.put("npassword", RSAUtils.encrypt(newPassword, MLSDK.getInstance().getPublicKey(), "utf-8"));
        Map<String, String> headers = MLHttpUtils.getHeaderParams();

        headers.put("X-App-Sign", MLHttpUtils.Sign(message, headers, MLSDK.getInstance().getAppKey()));
        MotifyPassword.sendMessage(activity, 11, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_9")));
        // post returns only a success flag. Because getResponse takes no arguments, the body is
        // read from HttpClient after this call.
        boolean posted = HttpClient.post(HttpClient.getApiUrl() + "/Passwd", message, headers);
        Log.e("ACCOUNT", "flag:" + posted);

        String response;
        boolean failed = false;
        if (posted) {
            response = HttpClient.getResponse();
        } else {
            response = activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_17"));
            failed = true;
        }
        // On success the raw server response goes out with code 17, and whatever result it
        // contains is left to the handler. Example: a failed post sends 10 with the ml_tt_login_17
        // text, then 12.
        MotifyPassword.sendMessage(activity, failed ? 10 : 17, response);
        MotifyPassword.sendMessage(activity, 12, null);
    }
}
