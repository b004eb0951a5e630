package com.melredor.sdk;

import java.util.Properties;

/**
 * The SDK settings, as read from the assets' properties file.
 */
public class MLSDKParams {

    private final Properties properties;

    public MLSDKParams(Properties properties) {
        this.properties = properties;
    }

    public boolean contains(String key) {
        return properties.containsKey(key);
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }
}
