package app.util;

import android.content.Context;

import com.solnomex.utils.ResourceHelper;

/**
 * Resource ids by "R.type.name" for the app.* classes; the three names are one lookup.
 */
public class ResourceHelper2 {

    public static int getResId(Context context, String name) {
        return ResourceHelper.getIdentifier(context, name);
    }

    public static int getResourceId(Context context, String name) {
        return ResourceHelper.getIdentifier(context, name);
    }

    public static int getIdentifier(Context context, String name) {
        return ResourceHelper.getIdentifier(context, name);
    }
}
