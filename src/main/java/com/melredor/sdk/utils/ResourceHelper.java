package com.melredor.sdk.utils;

import android.content.Context;

/**
 * Resource ids by name for the SDK's own parts.
 */
public class ResourceHelper {

    public static int getIdentifier(Context context, String name) {
        return com.solnomex.utils.ResourceHelper.getIdentifier(context, name);
    }
}
