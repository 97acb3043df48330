/*
 * A FileProvider subclass that adds no behavior of its own; all file-sharing logic comes from the
 * support library class.
 */
package jb.activity.mbook.provider;

import android.support.v4.content.FileProvider;

public class BaiduProvider extends FileProvider {
}
