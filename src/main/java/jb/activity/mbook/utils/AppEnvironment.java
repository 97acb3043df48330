package jb.activity.mbook.utils;

import android.content.Context;

import java.io.File;

/**
 * 首次初始化时准备应用的私有文件目录
 */
public final class AppEnvironment {

    private AppEnvironment() {
    }

    public static void init(Context context) {
        File dir = context.getFilesDir();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }
}
