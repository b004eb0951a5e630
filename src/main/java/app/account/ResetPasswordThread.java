/*
 * Requests a password reset off the main thread for FindPassword. The user name, verification code
 * and RSA-encrypted new password are signed and posted to the ResetPassword endpoint. The screen
 * receives code 11 with a progress string first. It then gets 18 with the server response or 10
 * with a local error string, and 12 with no payload last.
 */
package app.account;

import com.solnomex.account.FindPassword;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

import app.util.HttpClient;
import com.solnomex.utils.ResourceHelper;

public class ResetPasswordThread extends Thread {

    public final FindPassword activity;
    public final String username;
    public final String verifyCode;
    public final String newPassword;

    public ResetPasswordThread(FindPassword ac, String user, String code, String password) {
        this.activity = ac;
        this.username = user;
        this.verifyCode = code;
        this.newPassword = password;
    }

    public void run() {
        Map<String, String> message = new HashMap<>();
        message.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
        message.put("userName", username);
        message.put("vcode", verifyCode);
        // Only the new password is encrypted. The verification code stays plain, and all fields
        // are covered by the signature computed next.
        message.put("npassword", RSAUtils.encrypt(newPassword, MLSDK.getInstance().getPublicKey(), "utf-8"));

        Map<String, String> headers = MLHttpUtils.getHeaderParams();
        headers.put("X-App-Sign", MLHttpUtils.Sign(message, headers, MLSDK.getInstance().getAppKey()));
        FindPassword.sendMessage(activity, 11, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_9")));

        String response;
        boolean failed = false;
        if (HttpClient.post(HttpClient.getApiUrl() + "/ResetPassword", message, headers)) {
            response = HttpClient.getResponse();
        } else {
            response = activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_17"));
            failed = true;
        }
        // The response goes to the handler unparsed, so a rejection reported by the server still
        // arrives under code 18. Only a failed post produces 10.
        FindPassword.sendMessage(activity, failed ? 10 : 18, response);
        FindPassword.sendMessage(activity, 12, null);
    }
}
