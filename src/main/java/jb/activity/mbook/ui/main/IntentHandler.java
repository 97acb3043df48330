package jb.activity.mbook.ui.main;

import android.app.Activity;
import android.content.Intent;

import com.norrobex.PresenterFactory;
import com.norrobex.protocol.ProtocolPageTool;

import jb.activity.mbook.utils.IntentUriHandler;

/**
 * 新版主界面打开时（及 onNewIntent 时）处理启动它的 Intent 所带的跳转地址：推送等放在 start_intent_href 里的链接，
 * 或 Intent 的 data。
 */
public class IntentHandler {
    private final Activity activity;

    public IntentHandler(Activity activity) {
        this.activity = activity;
    }

    public void handle() {
        Intent intent = activity.getIntent();
        if (intent != null) {
            String href = intent.getStringExtra("start_intent_href");
            if (href != null && href.length() > 0) {
                // the app's link handling, with the page's dialogs hosted as for any screen (PresenterFactory)
                ProtocolPageTool.handleServerOrder(PresenterFactory.getInstance().createPresenter(activity), null, href, 0);
                return;
            }
            IntentUriHandler.getInstance().handle(activity, intent.getData());
        }
    }
}
