package com.melredor.menusdk;

import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.util.HttpClient;

/**
 * Worker thread: asks the server for the logged-in user's unread messages and keeps the count.
 */
public class ReplyCountFetcher implements Runnable {

    public final MLMUSDK mlmusdk;

    public ReplyCountFetcher(MLMUSDK mlmusdk) {
        this.mlmusdk = mlmusdk;
    }

    @Override
    public void run() {
        try {
            // The login data MLSDK hands over before showing the menu.
            JSONObject login = new JSONObject(MLMUSDK.getPendingData(mlmusdk));
            Map<String, String> message = new HashMap<>();
            message.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
            message.put("userID", login.optString("userID"));
            message.put("token", login.optString("token"));
            Map<String, String> headers = MLHttpUtils.getHeaderParams();
            headers.put("X-App-Sign", MLHttpUtils.Sign(message, headers, MLSDK.getInstance().getAppKey()));
            if (HttpClient.post(HttpClient.getApiUrl() + "/MsgCount", message, headers)) {
                MLMUSDK.updateMsgCount(mlmusdk, HttpClient.getResponse());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
