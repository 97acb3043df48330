package com.norrobex.help;

import jb.activity.mbook.TestPhone;
import static jb.activity.mbook.OnScreen.assertSeen;
import static jb.activity.mbook.OnScreen.assertUsable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.ClipboardManager;
import android.widget.EditText;
import android.widget.ImageView;
import com.norrobex.prefs.LocalSettings;
import android.widget.GridView;
import android.widget.ListView;
import com.norrobex.version.VersionUpdater;
import java.util.Locale;
import jb.activity.mbook.business.setting.feedback.FeedBackActivity;
import jb.activity.mbook.business.setting.language.LanguageSettingActivity;
import jb.activity.mbook.utils.SettingsStore;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import android.widget.TextView;
import com.jb.kdbook.R;
import java.io.File;
import java.util.concurrent.Callable;
import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.business.setting.skin.SkinSettingActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.bookserver.BookServer;

/** Settings (HelpActivity): skin from the server, language, feedback, version check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    Context app;

    @Before public void up() throws Exception {
        app = TestPhone.start();
        // what StartupManager.init does at the start: the request pool, settings, the app's folders
        com.norrobex.startup.StartupManager.getInstance(app).initSdks(app);
        com.norrobex.AppConfig.init(app);
    }

    @After public void down() { BookServer.stop(); }

    static boolean waitFor(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Clicks a row of the settings screen and starts the screen it asks for. */
    static <T extends Activity> T open(Activity from, int row, Class<T> cls) throws Exception {
        from.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    @Test public void skinFromTheServerIsInstalledAndApplied() throws Exception {
        com.norrobex.fragment.BookFragmentActivity main = Robolectric.buildActivity(com.norrobex.fragment.BookFragmentActivity.class).setup().get();
        View shelf = main.findViewById(R.id.bookshelf);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        SkinSettingActivity skins = open(help, R.id.setting_llyt_skin, SkinSettingActivity.class);
        final GridView grid = skins.findViewById(jb.activity.mbook.R.id.setting_gv_skins);
        assertTrue("the server's skins are listed", waitFor(() -> grid.getAdapter().getCount() == 2, 30000));
        grid.measure(0, 0);
        grid.layout(0, 0, 480, 2000);
        shadowOf(Looper.getMainLooper()).idle();
        assertSeen(grid.getChildAt(0).findViewById(R.id.ivs_iv_currect), grid.getChildAt(1).findViewById(R.id.ivs_iv_download));
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue("downloaded, checked and applied", waitFor(() -> NorroBexApplicationLike.getSkinType() == 1, 30000));
        assertEquals(101, NorroBexApplicationLike.getSkinID());
        assertTrue(new File(app.getFilesDir(), "Skin/skin101_1/info.txt").isFile());
        assertEquals("森林绿", SkinResources.getSkinName(app));
        // the open screens redraw with the skin
        assertEquals("森林绿", ((TextView) help.findViewById(R.id.setting_tv_skintype)).getText().toString());
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) help.findViewById(R.id.topview).getBackground()).getColor());
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) skins.findViewById(R.id.topview).getBackground()).getColor());
        // and the main frame's shelf: its top bar and its background
        assertEquals(Color.parseColor("#2E7D32"), ((ColorDrawable) ((View) shelf.getParent()).findViewById(R.id.topview).getBackground()).getColor());
        assertEquals(Color.parseColor("#E8F5E9"), ((ColorDrawable) shelf.getBackground()).getColor());
        assertSeen(grid.getChildAt(1).findViewById(R.id.ivs_iv_currect)); // the skin in use is marked

        // the built-in skin again (the grid's first cell): the unpacked one is removed
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, NorroBexApplicationLike.getSkinType());
        assertEquals(0, NorroBexApplicationLike.getSkinID());
        assertTrue(!new File(app.getFilesDir(), "Skin/skin101_1").exists());
        assertEquals(app.getString(R.string.skin_type_01), ((TextView) help.findViewById(R.id.setting_tv_skintype)).getText().toString());
    }

    @Test public void languageFollowsTheSystemOrIsSetToSimplifiedOrTraditional() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        TextView current = help.findViewById(R.id.setting_tv_languagetype);
        assertEquals("跟随系统", current.getText().toString());
        String[] pick = {"繁體中文", "简体中文", "跟随系统"};
        for (int i = 0; i < pick.length; i++) {
            LanguageSettingActivity lang = open(help, R.id.setting_llyt_language, LanguageSettingActivity.class);
            ListView list = lang.findViewById(jb.activity.mbook.R.id.setting_language_lv_languagelist);
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            int pos = i == 0 ? 2 : i == 1 ? 1 : 0;
            assertEquals(pick[i], ((TextView) list.getChildAt(pos).findViewById(jb.activity.mbook.R.id.setting_language_tv_localname)).getText().toString());
            jb.activity.mbook.OnScreen.check(list.getChildAt(pos), pick[i]);
            assertTrue("a row a finger taps", list.getChildAt(pos).getHeight() >= 48 * lang.getResources().getDisplayMetrics().density);
            list.performItemClick(list.getChildAt(pos), pos, pos);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(lang.isFinishing());
            for (Intent n; (n = shadowOf(lang).getNextStartedActivity()) != null; ) // back on the settings in one step
                assertNotEquals("the language list stays closed", LanguageSettingActivity.class.getName(), n.getComponent().getClassName());
            Locale locale = app.getResources().getConfiguration().locale;
            if (i == 0) assertEquals(Locale.TRADITIONAL_CHINESE, locale);
            if (i == 1) assertEquals(Locale.SIMPLIFIED_CHINESE, locale);
            assertEquals(i == 2, NorroBexApplicationLike.isFollowingSystem());
            assertEquals(i == 2, SettingsStore.isFollowingSystem(app));
            assertEquals("the open screen restarts in the new language", i < 2, help.isFinishing());
            help.recreate();
            help = Robolectric.buildActivity(HelpActivity.class).setup().get();
            assertEquals(i == 2 ? "跟随系统" : pick[i], ((TextView) help.findViewById(R.id.setting_tv_languagetype)).getText().toString());
            // 繁體中文 shows the settings and the Me tab in traditional characters, 简体中文 and the phone's zh-CN in simplified
            jb.activity.mbook.OnScreen.check(help.findViewById(R.id.setting_llyt_language), i == 0 ? "語言設置" : "语言设置");
            com.norrobex.fragment.BookFragmentActivity main = Robolectric.buildActivity(com.norrobex.fragment.BookFragmentActivity.class).setup().get();
            main.findViewById(R.id.bookstore_llyt_account).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            jb.activity.mbook.OnScreen.check(main.findViewById(R.id.rl_coupon), i == 0 ? "我的書券" : "我的书券");
        }
    }

    @Test public void feedbackIsSentAndAnEmptyOneIsNot() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        FeedBackActivity fb = open(help, R.id.helpfeedback, FeedBackActivity.class);
        fb.findViewById(jb.activity.mbook.R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(jb.activity.mbook.R.string.feedback_error_tips_1), ShadowToast.getTextOfLatestToast());
        assertTrue(!fb.isFinishing());

        fb.findViewById(jb.activity.mbook.R.id.point_1).performClick();
        ((EditText) fb.findViewById(jb.activity.mbook.R.id.opinion_content)).setText("书架页面有时加载较慢#希望改进");
        ((EditText) fb.findViewById(jb.activity.mbook.R.id.contact)).setText("13800138000");
        fb.findViewById(jb.activity.mbook.R.id.submit).performClick();
        final FeedBackActivity sent = fb;
        assertTrue("sent and closed", waitFor(sent::isFinishing, 30000));
        TestPhone.onlyDialogsOf(); // the wait showed at most a loading box
        assertEquals(1, BookServer.state().feedback().size());
        String[] got = BookServer.state().feedback().get(0);
        assertEquals(((TextView) fb.findViewById(jb.activity.mbook.R.id.point_1)).getText().toString().trim(), got[1]);
        assertEquals("书架页面有时加载较慢,希望改进", got[2]);
        assertEquals("13800138000", got[3]);
    }

    @Test public void helpAndAboutOpenAndThePushSwitchTurnsPushOffAndOn() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertNotNull(open(help, R.id.helpinfo, HelpInfoActivity.class).findViewById(R.id.topview));
        HelpAboutActivity about = open(help, R.id.helpabout, HelpAboutActivity.class);
        assertEquals(app.getString(R.string.setting_current_version_format, "1.0"), ((TextView) about.findViewById(R.id.help_ver)).getText().toString());
        about.findViewById(R.id.tb_about_wechat).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.getString(R.string.norrobex_weixin), cm.getPrimaryClip().getItemAt(0).getText().toString());

        ImageView push = help.findViewById(R.id.setting_push_switch);
        push.performClick();
        assertTrue(!LocalSettings.getInstance().isPushSwitchEnabled());
        assertEquals(R.drawable.push_switch_off, shadowOf(push.getDrawable()).getCreatedFromResId());
        push.performClick();
        assertTrue(LocalSettings.getInstance().isPushSwitchEnabled());
        assertEquals(R.drawable.push_switch_on, shadowOf(push.getDrawable()).getCreatedFromResId());
    }

    @Test public void settingsHelpAboutAndFeedbackShowTheirControls() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertUsable(help.findViewById(R.id.topview), R.id.setting_llyt_language, R.id.setting_llyt_skin, R.id.setting_push_switch,
                R.id.helpfeedback, R.id.helpinfo, R.id.helpabout, R.id.help_version_updata);
        HelpInfoActivity info = open(help, R.id.helpinfo, HelpInfoActivity.class);
        assertUsable(info.findViewById(R.id.topview), R.id.helpinfo_text);
        String text = ((TextView) info.findViewById(R.id.helpinfo_text)).getText().toString();
        assertTrue(text, text.contains("书架") && text.contains("导入") && text.contains("阅读菜单"));
        HelpAboutActivity about = open(help, R.id.helpabout, HelpAboutActivity.class);
        assertUsable(about.findViewById(R.id.topview), R.id.help_ver, R.id.tb_about_email, R.id.tb_about_service, R.id.tb_about_wechat, R.id.tb_about_qq);
        FeedBackActivity fb = open(help, R.id.helpfeedback, FeedBackActivity.class);
        assertUsable(fb.findViewById(R.id.topview), jb.activity.mbook.R.id.point_1, jb.activity.mbook.R.id.point_2, jb.activity.mbook.R.id.point_3,
                jb.activity.mbook.R.id.point_4, jb.activity.mbook.R.id.point_5, jb.activity.mbook.R.id.point_6, jb.activity.mbook.R.id.point_7,
                jb.activity.mbook.R.id.point_8, jb.activity.mbook.R.id.point_9, jb.activity.mbook.R.id.opinion_content,
                jb.activity.mbook.R.id.contact, jb.activity.mbook.R.id.problem_summary, jb.activity.mbook.R.id.submit);
    }

    @Test public void versionCheckOffersTheServersNewerVersion() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        assertEquals(View.VISIBLE, help.findViewById(R.id.help_version_updata_ly).getVisibility());
        help.findViewById(R.id.help_version_updata).performClick();
        assertTrue("the change log shows", waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 30000));
        assertTrue(VersionUpdater.isNewVersion);
        TestPhone.onlyDialogsOf(com.norrobex.view.dialog.TipDialog.class);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("its notes", texts(d.getWindow().getDecorView()).contains("提升阅读流畅度"));
        assertUsable(d.findViewById(R.id.check), R.id.check, R.id.ischeck, R.id.button_cancel, R.id.button_ok);
        d.findViewById(R.id.check).performClick(); // 不再提醒
        d.findViewById(R.id.button_ok).performClick();
        assertTrue(LocalSettings.getInstance().getBoolean("checkforupdate", false));
        shadowOf(Looper.getMainLooper()).idle();
        Intent update = null;
        for (Intent i : shadowOf((android.app.Application) app).getBroadcastIntents()) {
            if ("action_slidemeu_update_app".equals(i.getAction())) update = i;
        }
        assertNotNull("update now asks for the package", update);
        assertEquals(com.norrobex.AppConfig.serverHost + "/soft/mbook_1.1.apk", update.getStringExtra("update_url"));
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(texts(g.getChildAt(i)));
        }
        return sb.toString();
    }
}
