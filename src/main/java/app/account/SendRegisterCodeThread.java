/*
 * Requests a registration verification code for a phone number off the main thread. The body uses
 * sysType "Register" and is signed before posting to the SendVerifyCode endpoint. AccountRegist
 * gets code 11 with a progress string, then 16 with the server response or 10 with a local error,
 * and finally 12.
 */
package app.account;

import com.solnomex.account.AccountRegist;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import java.util.HashMap;
import java.util.Map;

import app.util.HttpClient;
import com.solnomex.utils.ResourceHelper;

public class SendRegisterCodeThread extends Thread {

    public final String phone;
    public final AccountRegist activity;

    public SendRegisterCodeThread(AccountRegist ac, String phone) {
        this.activity = ac;
        this.phone = phone;
    }

    public void run() {
        Map<String, String> message = new HashMap<>();
        message.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
        message.put("sendTo", phone);
        message.put("sysType", "Register");

        Map<String, String> headers = MLHttpUtils.getHeaderParams();
        headers.put("X-App-Sign", MLHttpUtils.Sign(message, headers, MLSDK.getInstance().getAppKey()));
        AccountRegist.sendMessage(activity, 11, activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_13")));

        String response;
        boolean failed = false;
        if (HttpClient.post(HttpClient.getApiUrl() + "/SendVerifyCode", message, headers)) {
            response = HttpClient.getResponse();
        } else {
            response = activity.getString(ResourceHelper.getIdentifier(activity, "R.string.ml_tt_login_10"));
            failed = true;
        }

        // Only the failure path resets the code state to 1. On success the state is left as the
        // caller set it.
        if (failed) {
            AccountRegist.sendMessage(activity, 10, response);
            AccountRegist.setCodeState(activity, 1);
        } else {
            AccountRegist.sendMessage(activity, 16, response);
        }
        AccountRegist.sendMessage(activity, 12, null);
    }
}
