package com.solnomex.account;

import org.json.JSONObject;

/**
 * The process-wide login listener: every login screen reports the server's result here.
 */
public interface OnLoginListener {

    void onSuccess(JSONObject data);

    void onFailure(int code);
}
