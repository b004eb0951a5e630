// Stand-in for the analytics service: no analytics plugin is bundled, logout records nothing.
package com.melredor.sdk.plugin;

public class MLAnalytics {

    private static MLAnalytics instance;

    public static MLAnalytics getInstance() {
        if (instance == null) {
            instance = new MLAnalytics();
        }
        return instance;
    }

    public void logout() {
    }
}
