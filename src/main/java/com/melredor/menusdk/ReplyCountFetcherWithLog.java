package com.melredor.menusdk;

import android.util.Log;

/**
 * ReplyCountFetcher that logs the count it kept (the menu shown again).
 */
public class ReplyCountFetcherWithLog extends ReplyCountFetcher {

    public ReplyCountFetcherWithLog(MLMUSDK mlmusdk) {
        super(mlmusdk);
    }

    @Override
    public void run() {
        super.run();
        Log.d("MLMUSDK", "msgRedCount:" + MLMUSDK.getPrefs(mlmusdk).getInt("msgRedCount", 0));
    }
}
