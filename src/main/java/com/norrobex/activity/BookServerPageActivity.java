/*
 * Shows a server-described OCCommonPage as a scrolling protocol page under a top bar. start stores
 * the page in a static field and launches the activity, and onCreate takes the page out and clears
 * the field. As a result each page is consumed by one activity, and a recreated activity finds
 * nothing. The page supplies the title, the content view built by ProtocolPageTool, and an image
 * or colour background.
 */
package com.norrobex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.norrobex.BaseActivity;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.control.baseControl.BCImage;
import com.norrobex.protocol.control.otherControl.OCCommonPage;
import com.norrobex.view.ProtocolPageView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class BookServerPageActivity extends BaseActivity {

    private BookServerPageActivity self;
    TopView topView;
    /**
     * Static hand-off slot between start and onCreate; a second start before the first onCreate
     * overwrites the earlier page.
     */
    private static OCCommonPage pendingPage;
    int funId;
    private View bgMask;

    public BookServerPageActivity() {
        self = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 如果context被系统回收，page会丢失
        if (pendingPage == null) return;
        // When the early return above is taken, the activity has no content view, topView and
        // bgMask stay null, and funId stays 0.
        OCCommonPage page = pendingPage;
        // The field is cleared at once so a later launch never shows the same page again.
        pendingPage = null;

        // 获取传递过来的参数
        funId = getIntent().getIntExtra("funid", 0);

        // 加载页面内容布局
        setContentView(R.layout.mb_book_bookserverpage);
        LinearLayout content = (LinearLayout) findViewById(R.id.bookserverpage_llyt_content);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // 构建Topview
        topView = new TopView(this);
        topView.setBacktTitle(page.getTitle());
        LinearLayout.LayoutParams topViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        topView.setLayoutParams(topViewParams);
        topView.setBaseActivity(self);
        content.addView(topView);
        TopViewUtil.setup(self, topView);

        ScrollView sv = new ScrollView(this);
        sv.setLayoutParams(param);
        sv.setVerticalFadingEdgeEnabled(false);

        // 构造页面视图
        ProtocolPageView protocolPage = ProtocolPageTool.handleControlPage(this, page);
        // The scroll view is added only when a page view was built; otherwise the screen shows
        // just the top bar.
        if (protocolPage != null) {
            sv.addView(protocolPage);
            content.addView(sv);
        }
        BCImage bcImage = page.getBgImage();
        // A loaded background image takes priority over the page's colour drawable; with neither,
        // the scroll view keeps its default background.
        if (bcImage != null && bcImage.img != null) {
            // app内背景
            sv.setBackgroundDrawable(bcImage.img);
        } else if (page.mBgColorDrawable != null) {
            // 背景色
            sv.setBackgroundDrawable(page.mBgColorDrawable);
        }
        // 尝试定位输入框
        if (protocolPage != null) {
            protocolPage.findInputBox(null);
        }

        initSkin();
        applySkin();

        bgMask = new View(this);
        bgMask.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, bgMask, false);
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        // 更新顶部view
        topView.setBackgroundDrawables(SkinResources.getToolbarBackground(self), SkinResources.getSearchIcon(self));
    }

    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();
        OverlayUtils.updateOverlay(this, bgMask, true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        int action = event.getAction();
        // Back finishes on key down and consumes that event instead of passing it to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public int getFunId() {
        return funId;
    }

    public static void start(Context context, OCCommonPage page, int funId) {
        Intent intent = new Intent();
        intent.setClass(context, BookServerPageActivity.class);
        // NEW_TASK lets callers start this activity from a non-Activity context such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("funid", funId);
        pendingPage = page;
        context.startActivity(intent);
    }
}
