/*
 * Requests a password-reset verification code for a phone number off the main thread. It mirrors
 * the registration variant but uses sysType "Reset" and FindPassword's own strings. FindPassword
 * gets 11 before the post, then 16 with the response or 10 with a local error, and finally 12.
 */
package app.account;

import com.solnomex.account.FindPassword;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import app.util.HttpClient;
import com.solnomex.utils.ResourceHelper;

public class SendResetCodeThread extends Thread {

    public final String phone;
    public final FindPassword activity;

    public SendResetCodeThread(FindPassword ac, String phone) {
        this.activity = ac;
        this.phone = phone;
    }

    public void run() {
        Map<String, String> message = new HashMap<>();
        message.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
        message.put("sendTo", phone);
        // sysType is part of the signed body, so the server can tell a reset code from a
        // registration code on the same endpoint.
        message.put("sysType", "Reset");

        Map<String, String> headers = MLHttpUtils.getHeaderParams();
        headers.put("X-App-Sign", MLHttpUtils.Sign(message, headers, MLSDK.getInstance().getAppKey()));
        FindPassword.sendMessage(activity, 11, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_18")));

        String response;
        boolean failed = false;
        if (HttpClient.post(HttpClient.getApiUrl() + "/SendVerifyCode", message, headers)) {
            response = HttpClient.getResponse();
        } else {
            response = activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_19"));
            failed = true;
        }

        if (failed) {
            FindPassword.sendMessage(activity, 10, response);
            // As with registration, the code state goes back to 1 only when the post fails.
            FindPassword.setCodeState(activity, 1);
        } else {
            FindPassword.sendMessage(activity, 16, response);
        }
        FindPassword.sendMessage(activity, 12, null);
    }
}
