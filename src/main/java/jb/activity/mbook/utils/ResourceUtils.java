/*
 * Looks up a resource id by name and type in the app's own package; Android returns 0 when none is
 * found.
 */
package jb.activity.mbook.utils;

import android.content.Context;

public class ResourceUtils {

    public static int getResourceId(Context context, String resName, String resType){
        return context.getResources().getIdentifier(resName, resType, context.getPackageName());
    }
}
