package jb.activity.mbook.utils;

import android.app.Activity;
import android.net.Uri;

import com.norrobex.ReaderDialogHost;
import com.norrobex.protocol.ProtocolPageTool;

/**
 * 处理外部链接带来的页面地址（参数 href），交给协议页面打开
 */
public class IntentUriHandler {
    private static IntentUriHandler instance;

    public static IntentUriHandler getInstance() {
        if (instance == null) {
            instance = new IntentUriHandler();
        }
        return instance;
    }

    public boolean handle(Activity activity, Uri uri) {
        if (uri == null || uri.isOpaque() || !(activity instanceof ReaderDialogHost)) {
            return false;
        }
        String href = uri.getQueryParameter("href");
        if (href == null || href.length() == 0) {
            return false;
        }
        return ProtocolPageTool.handleServerOrder((ReaderDialogHost) activity, null, href, 0);
    }
}
