/*
 * Receives tracking callbacks: category/action/label events, JSON reports and uploads flagged by
 * needFbGpsAdid, and request status with ids, code and message.
 */
package app.tracking;

import org.json.JSONObject;

public interface TrackingListener {
    void trackEvent(String category, String action, String label);

    void onJsonReport(boolean needFbGpsAdid, JSONObject jsonObject);

    void onJsonUpload(boolean needFbGpsAdid, JSONObject jsonObject);

    void trackStatus(boolean isSuccess, String url, String appId, String gAid, String oAid, String code, String message);
}
