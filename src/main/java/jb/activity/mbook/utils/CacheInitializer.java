package jb.activity.mbook.utils;

import android.content.Context;

import java.io.File;

/**
 * 启动时准备应用的缓存目录（外部存储不可用时用内部缓存目录）
 */
public final class CacheInitializer {

    private CacheInitializer() {
    }

    public static void init(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }
}
