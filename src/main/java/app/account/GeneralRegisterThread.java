/*
 * Registers an account off the main thread. It posts progress message 11, then builds a body with
 * the activity's channel id, the user name and the password RSA-encrypted under the SDK's public
 * key. It signs the body into an X-App-Sign header and posts it to the API's /Register path. The
 * activity then receives the outcome through GeneralRegist.sendMessage: the server response or a
 * failure text, followed by message 12.
 */
package app.account;

import com.melredor.sdk.MLSDK;
import com.solnomex.account.GeneralRegist;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

import app.util.HttpClient;
import com.solnomex.utils.ResourceHelper;

public class GeneralRegisterThread extends Thread {

    public final String username;
    public final String password;
    public final GeneralRegist activity;

    public GeneralRegisterThread(GeneralRegist ac, String user, String password) {
        this.activity = ac;
        this.username = user;
        this.password = password;
    }

    public void run() {
        try {
            // The progress message goes out before the request is built.
            GeneralRegist.sendMessage(activity, 11, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_9")));
            Map<String, String> message = new HashMap<>();
            // The channel id comes from the activity rather than from MLSDK.
            message.put("channelId", GeneralRegist.getChannelId(activity));
            message.put("userName", username);
            message.put("password", RSAUtils.encrypt(password, MLSDK.getInstance().getPublicKey(), "utf-8"));

            Map<String, String> headers = MLHttpUtils.getHeaderParams();
            // Sign receives the body and the header map as they stand before X-App-Sign is put in,
            // along with the SDK's app key.
            headers.put("X-App-Sign", MLHttpUtils.Sign(message, headers, MLSDK.getInstance().getAppKey()));

            String response;
            boolean failed = false;
            if (HttpClient.post(HttpClient.getApiUrl() + "/Register", message, headers)) {
                // State 1 is set only when the post succeeds.
                GeneralRegist.setState(activity, 1);
                response = HttpClient.getResponse();
            } else {
                failed = true;
                response = activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_10"));
            }
            // Example: a failed post sends 10 with the ml_tt_login_10 text, and a successful one
            // sends 15 with the response body. Either is then followed by 12.
            GeneralRegist.sendMessage(activity, failed ? 10 : 15, response);
            GeneralRegist.sendMessage(activity, 12, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
