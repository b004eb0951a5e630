/*
 * Requests an SMS verification code on a background thread. It posts the channel id, the phone
 * number and the fixed sysType "Login", signed into an X-App-Sign header, to the SendVerifyCode
 * endpoint. The SmsLogin screen gets code 11 before the request, then 16 with the response body or
 * 10 with an error string, and 12 with null last.
 */
package app.account;

import com.solnomex.account.SmsLogin;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import app.util.HttpClient;
import com.solnomex.utils.ResourceHelper;

import java.util.HashMap;
import java.util.Map;

public class SendCodeTask
        extends Thread {
    public final SmsLogin login;
    public final String phone;

    public SendCodeTask(SmsLogin login, String phone) {
        this.login = login;
        this.phone = phone;
    }

    public void run() {
        Map<String, String> params = new HashMap<>();
        params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));

        params.put("sendTo", this.phone);
        params.put("sysType", "Login");

        Map<String, String> headers = MLHttpUtils.getHeaderParams();

        headers.put("X-App-Sign", MLHttpUtils.Sign(params, headers, MLSDK.getInstance().getAppKey()));


        SmsLogin.sendMessage(this.login, 11, this.login
                .getString(ResourceHelper.getIdentifier(this.login, "R.string.ml_tt_login_13")));

        if (HttpClient.post(HttpClient.getApiUrl() + "/SendVerifyCode", params, headers)) {
            SmsLogin.sendMessage(this.login, 16, HttpClient.getResponse());
        } else {
            SmsLogin.sendMessage(this.login, 10, this.login
                    .getString(ResourceHelper.getIdentifier(this.login, "R.string.ml_tt_login_10")));
            // Only the failure path sets the send-code state to 1; on success this task leaves
            // that state unchanged.
            SmsLogin.setSendCodeState(this.login, 1);
        }
        SmsLogin.sendMessage(this.login, 12, null);
    }
}
