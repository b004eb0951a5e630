package com.solnomex.utils;

import android.content.Context;

/**
 * Looks up a resource id by its "R.type.name" form, e.g. "R.id.btn_login", in the app's package.
 */
public class ResourceHelper {

    public static int getIdentifier(Context context, String name) {
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }
}
