package jb.activity.mbook.ui.main;

import android.app.Activity;

import jb.activity.mbook.utils.IntentUriHandler;

/**
 * 新版主界面打开时（及 onNewIntent 时）处理启动它的 Intent 所带的跳转地址。
 */
public class IntentHandler {
    private final Activity activity;

    public IntentHandler(Activity activity) {
        this.activity = activity;
    }

    public void handle() {
        if (activity.getIntent() != null) {
            IntentUriHandler.getInstance().handle(activity, activity.getIntent().getData());
        }
    }
}
