/*
 * Submits a registration request off the main thread and reports to AccountRegist through numbered
 * sendMessage codes. The password is RSA-encrypted and sent with the user name and verification
 * code, and the body and headers are signed. The code 11 progress message goes out before the
 * post. Code 15 with the server response or code 10 with a local error string comes after it, and
 * code 12 is always last.
 */
package app.account;

import com.solnomex.account.AccountRegist;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

import app.util.HttpClient;
import com.solnomex.utils.ResourceHelper;

public class RegisterThread extends Thread {

    public final String username;
    public final String password;
    public final String verifyCode;
    public final AccountRegist activity;

    public RegisterThread(AccountRegist ac, String user, String password, String code) {
        this.activity = ac;
        this.username = user;
        this.password = password;
        this.verifyCode = code;
    }

    public void run() {
        Map<String, String> message = new HashMap<>();
        message.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
        message.put("userName", username);
        message.put("password", RSAUtils.encrypt(password, MLSDK.getInstance().getPublicKey(), "utf-8"));
        // The verification code is sent as given, not encrypted, and it is covered by the
        // signature along with the other fields.
        message.put("vcode", verifyCode);

        Map<String, String> headers = MLHttpUtils.getHeaderParams();
        headers.put("X-App-Sign", MLHttpUtils.Sign(message, headers, MLSDK.getInstance().getAppKey()));
        AccountRegist.sendMessage(activity, 11, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_9")));

        String response;
        boolean failed = false;
        if (HttpClient.post(HttpClient.getApiUrl() + "/Register", message, headers)) {
            // State 2 is set on every successful post, before the response is examined, so a
            // result the server rejects still leaves the state at 2.
            AccountRegist.setState(activity, 2);
            response = HttpClient.getResponse();
        } else {
            response = activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_10"));
            failed = true;
        }

        // Example: a network failure sends 10 with the ml_tt_login_10 text, then 12, and the state
        // stays unchanged.
        AccountRegist.sendMessage(activity, failed ? 10 : 15, response);
        AccountRegist.sendMessage(activity, 12, null);
    }
}
