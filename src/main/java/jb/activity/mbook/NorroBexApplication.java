/*
 * Serves as the Tinker-loaded application entry point, passing Tinker the delegate class name that
 * holds the real startup logic and the loader class to use.
 */
package jb.activity.mbook;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

/**
 * 入口
 * 由Tinker加载GGBookApplicationLike，原有Application的所有的方法都要通过GGBookApplicationLike来实现。
 */
public class NorroBexApplication extends TinkerApplication {

    public NorroBexApplication() {
        super(ShareConstants.TINKER_ENABLE_ALL, "jb.activity.mbook.NorroBexApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }



}
