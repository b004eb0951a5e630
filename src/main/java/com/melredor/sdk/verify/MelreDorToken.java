package com.melredor.sdk.verify;

/**
 * A verified login: the account server's user id and session token.
 */
public class MelreDorToken {

    private final String userID;
    private final String token;

    public MelreDorToken(String userID, String token) {
        this.userID = userID;
        this.token = token;
    }

    public boolean isSuc() {
        return token != null && token.length() > 0;
    }

    public String getToken() {
        return token;
    }

    public String getUserID() {
        return userID;
    }
}
