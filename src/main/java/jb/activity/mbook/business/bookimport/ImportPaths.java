package jb.activity.mbook.business.bookimport;

import android.os.Environment;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Finds the device's primary external storage path and rewrites paths under the emulated storage
 * mount into a shorter form that starts with "storage".
 */
public class ImportPaths {
    
    private static String lastPath = "";
    /**
     * Filled from the external storage directory on the first call while empty, then reused.
     */
    private static String cachedPath = "";

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static String getCachedStoragePath() {
        if (TextUtils.isEmpty(cachedPath)) {
            cachedPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        }
        // Normalizing again on every call does no harm, because a rewritten path no longer
        // contains the emulated prefix.
        cachedPath = normalizeStoragePath(cachedPath);
        return cachedPath;
    }

    public static String normalizeStoragePath(String path) {
        Pattern pattern = Pattern.compile("/?storage/emulated/\\d{1,2}");
        if (pattern.matcher(path).find()) {
            // The optional leading slash and the user number are both replaced. For example,
            // "/storage/emulated/0/Books" becomes "storage/Books", with no leading slash.
            path = path.replaceAll("/?storage/emulated/\\d{1,2}",
                    "storage");
        }
        return path;
    }

}
