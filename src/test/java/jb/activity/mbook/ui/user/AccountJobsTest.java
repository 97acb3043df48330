package jb.activity.mbook.ui.user;

import jb.activity.mbook.TestPhone;
import static jb.activity.mbook.OnScreen.assertUsable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.norrobex.AppConfig;
import com.norrobex.account.UserManager;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.startup.StartupManager;
import com.norrobex.user.EditUserInfoActivity;
import com.norrobex.user.UserAvatarActivity;
import java.util.concurrent.Callable;
import jb.activity.mbook.R;
import jb.activity.mbook.ui.guide.GGStartActivity;
import com.norrobex.cubicline.CubicLineView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubs.bookserver.BookServer;
import stubs.bookserver.State;

/** Accounts: register, password login, the Me tab, profile and avatar, logout, forgotten password, reading experience. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private static final String PHONE = "13800138000";
    private State server;

    @Before public void up() throws Exception {
        server = startApp();
    }

    /** The replacement server on the setting's port and the app as its start screen leaves it; returns the server's state. */
    static State startApp() throws Exception {
        Context app = TestPhone.start();
        // a process opens books.db and holds one current user; each test is a process of its own
        for (Class<?> c : new Class<?>[] {UserManager.class, com.norrobex.bookrecord.BookDatabase.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        StartupManager.getInstance(app).initSdks(app); // as the start screen does first in each process
        return BookServer.state();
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

    private static void type(Object in, int id, String text) {
        EditText e = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
        e.setText(text);
    }

    /** The password inputs show dots, as the login screen's do. */
    private static void masked(Object in, int... ids) {
        for (int id : ids) {
            TextView t = in instanceof Activity ? ((Activity) in).findViewById(id) : ((Dialog) in).findViewById(id);
            assertTrue(t.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        }
    }

    static Intent next(Activity a) throws Exception {
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        Intent i = shadowOf(a).getNextStartedActivity();
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Logs in on the login screen; returns the screen (finished on success). */
    static LoginActivity login(String account, String pwd) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.accountInput.setText(account);
        login.passwordInput.setText(pwd);
        login.findViewById(R.id.mvp_btn_login).performClick();
        assertTrue(waitFor(() -> login.isFinishing() || !login.loadingDialog.isShowing(), 10000));
        return login;
    }

    static BookFragmentActivity meTab(Intent intent) throws Exception {
        BookFragmentActivity main = Robolectric.buildActivity(BookFragmentActivity.class, intent).setup().get();
        main.findViewById(R.id.bookstore_llyt_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test public void registerThenLoginScreenLogsInAndTheMeTabShowsTheName() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_register).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(UserRegisterActivity.class.getName(), asked.intent.getComponent().getClassName());

        UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class, asked.intent).setup().get();
        assertUsable(reg.findViewById(R.id.et_phone), R.id.et_phone, R.id.et_code, R.id.btn_get_code, R.id.et_pwd, R.id.btn_register);
        masked(reg, R.id.et_pwd);
        type(reg, R.id.et_phone, PHONE);
        reg.findViewById(R.id.btn_get_code).performClick();
        assertTrue("the server sent a code", waitFor(() -> server.smsCode(PHONE) != null, 10000));
        type(reg, R.id.et_code, server.smsCode(PHONE));
        type(reg, R.id.et_pwd, "secret1");
        reg.findViewById(R.id.btn_register).performClick();
        assertTrue(waitFor(reg::isFinishing, 10000));
        assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
        State.User user = server.account(PHONE);
        assertNotNull(user);

        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(reg).getResultIntent());
        assertTrue("the new account logs in: " + ShadowToast.getTextOfLatestToast(), waitFor(login::isFinishing, 10000));
        assertEquals(user.ggid, AppConfig.getBuglyUid());

        BookFragmentActivity main = meTab(next(login));
        TextView name = main.findViewById(R.id.tv_displayName);
        assertTrue(waitFor(() -> name.getText().toString().equals(user.nickname), 10000));
        assertEquals(main.getString(R.string.string_gg_num_format, user.ggid),
                ((TextView) main.findViewById(R.id.tv_gg_name)).getText().toString());
    }

    @Test public void autoLoginFromTheGuideShowsTheDevicesAccountOnTheMeTab() throws Exception {
        GGStartActivity start = Robolectric.buildActivity(GGStartActivity.class).setup().get();
        assertTrue(waitFor(() -> start.findViewById(R.id.view_guide).getVisibility() == android.view.View.VISIBLE, 10000));
        start.findViewById(R.id.tv_auto_login).performClick();
        BookFragmentActivity main = meTab(next(start));
        State.User user = server.account(AppConfig.getBuglyUid());
        assertNotNull(user);
        TextView name = main.findViewById(R.id.tv_displayName);
        assertTrue(waitFor(() -> name.getText().toString().equals(user.nickname), 10000));
        // the device's account has no phone: the account screen's bind row opens the bind-phone dialog
        main.findViewById(R.id.civ_user_avatar).performClick();
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, next(main)).setup().get();
        edit.findViewById(R.id.phonebind).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof com.norrobex.view.dialog.BindPhoneDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test public void qqLoginAttemptShowsAtMostALoadingBoxThatGoes() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_login_qq).performClick(); // the QQ stand-in answers "cancelled"
        shadowOf(Looper.getMainLooper()).idle();
        TestPhone.onlyDialogsOf();
        assertFalse(login.isFinishing());
    }

    @Test public void wrongPasswordShowsTheServersMessageAndTheRightOneLogsIn() throws Exception {
        State.User user = server.register(PHONE, "secret1");
        LoginActivity failed = login(PHONE, "secret2");
        assertFalse(failed.isFinishing());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());

        assertTrue(login(PHONE, "secret1").isFinishing());
        assertEquals(user.ggid, AppConfig.getBuglyUid());
    }

    @Test public void profileChangesNicknameAndAvatarThenLogsOut() throws Exception {
        State.User user = server.register(PHONE, "secret1");
        LoginActivity login = login(PHONE, "secret1");
        BookFragmentActivity main = meTab(next(login));
        TextView name = main.findViewById(R.id.tv_displayName);
        assertTrue(waitFor(() -> user.nickname.equals(name.getText().toString()), 10000));
        main.findViewById(R.id.civ_user_avatar).performClick();
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, next(main)).setup().get();
        TextView nick = edit.findViewById(R.id.get_userid);
        assertTrue(waitFor(() -> user.nickname.equals(nick.getText().toString()), 10000));
        edit.findViewById(R.id.set_userid).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.nickname_edit, "夜读人");
        dialog.findViewById(R.id.button_ok).performClick();
        assertTrue(waitFor(() -> !dialog.isShowing(), 10000));
        assertEquals("夜读人", user.nickname);
        assertEquals("夜读人", nick.getText().toString());

        edit.findViewById(R.id.ly_personicon).performClick();
        UserAvatarActivity avatars = Robolectric.buildActivity(UserAvatarActivity.class, next(edit)).setup().get();
        ViewGroup group = avatars.findViewById(R.id.group1);
        assertTrue("the server's avatars show", waitFor(() -> group.getChildCount() > 0, 10000));
        ViewGroup row = (ViewGroup) ((ViewGroup) group.getChildAt(0)).getChildAt(0);
        ((ViewGroup) ((ViewGroup) row.getChildAt(1)).getChildAt(0)).getChildAt(0).performClick();
        assertTrue(waitFor(() -> "2".equals(UserManager.getInstance().getUserInfo().getFaceid()), 10000));
        assertEquals("2", user.faceid);
        assertTrue(UserManager.getInstance().getUserInfo().getImgsrc().endsWith("/img/face/2.png"));

        edit.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(LoginActivity.class.getName(), next(edit).getComponent().getClassName());
    }

    @Test public void avatarsThatFailToLoadCanBeTriedAgain() throws Exception {
        int port = BookServer.port();
        BookServer.stop(); // the server cannot be reached
        UserAvatarActivity avatars = Robolectric.buildActivity(UserAvatarActivity.class).setup().get();
        assertTrue("the failure shows", waitFor(() -> avatars.findViewById(R.id.loading).getVisibility() != android.view.View.VISIBLE
                && avatars.findViewById(R.id.netFailView).getVisibility() == android.view.View.VISIBLE, 10000));
        BookServer.start(port);
        BookServer.state().register(PHONE, "secret1");
        login(PHONE, "secret1");
        avatars.findViewById(R.id.netFailView).performClick();
        ViewGroup group = avatars.findViewById(R.id.group1);
        assertTrue("a tap tries again", waitFor(() -> group.getChildCount() > 0, 10000));
    }

    @Test public void meTabAccountScreenAndItsDialogsShowTheirControls() throws Exception {
        State.User user = server.register(PHONE, "secret1");
        LoginActivity login = login(PHONE, "secret1");
        user.phone = ""; // an account with no phone bound, so that the bind-phone dialog can be opened
        BookFragmentActivity main = meTab(next(login));
        TextView name = main.findViewById(R.id.tv_displayName);
        assertTrue(waitFor(() -> user.nickname.equals(name.getText().toString()), 10000));
        android.widget.ImageView avatar = main.findViewById(R.id.civ_user_avatar);
        assertTrue("the avatar loads", waitFor(() -> avatar.getDrawable() != null, 10000));
        assertUsable(main.findViewById(R.id.rl_sign), R.id.civ_user_avatar, R.id.tv_open_vip_service, R.id.rl_experience,
                R.id.tv_read_duration_for_g, R.id.rl_recharge, R.id.rl_sign, R.id.rl_vip, R.id.rl_order, R.id.rl_coupon,
                R.id.rl_consume_record, R.id.rl_recharge_send, R.id.rl_consume_renew, R.id.iv_renew_switcher, R.id.rl_feedback, R.id.rl_about_us);

        main.findViewById(R.id.civ_user_avatar).performClick();
        EditUserInfoActivity edit = Robolectric.buildActivity(EditUserInfoActivity.class, next(main)).setup().get();
        TextView nick = edit.findViewById(R.id.get_userid);
        assertTrue(waitFor(() -> user.nickname.equals(nick.getText().toString()), 10000));
        assertUsable(nick, R.id.ly_personicon, R.id.set_userid, R.id.get_userid, R.id.gg_num, R.id.phonebind,
                R.id.get_user_mobile, R.id.ly_sex, R.id.tv_gender, R.id.user_change_pwd, R.id.user_forget_pwd, R.id.ok, R.id.logout);

        edit.findViewById(R.id.set_userid).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertUsable(dialog.findViewById(R.id.nickname_edit), R.id.nickname_edit, R.id.button_ok, R.id.button_cancel);
        type(dialog, R.id.nickname_edit, "12345");
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals("昵称不能全是数字", ShadowToast.getTextOfLatestToast()); // says what is refused
        dialog.dismiss();

        edit.findViewById(R.id.user_change_pwd).performClick();
        Dialog pwd = ShadowDialog.getLatestDialog();
        assertUsable(pwd.findViewById(R.id.oldpwd_edit), R.id.oldpwd_edit, R.id.newpwd_edit, R.id.newpwd_editcheck, R.id.button_cancel, R.id.button_ok);
        masked(pwd, R.id.oldpwd_edit, R.id.newpwd_edit, R.id.newpwd_editcheck);
        pwd.dismiss();

        edit.findViewById(R.id.phonebind).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof com.norrobex.view.dialog.BindPhoneDialog);
        assertUsable(bind.findViewById(R.id.input_phone), R.id.close, R.id.input_phone, R.id.input_code, R.id.button_send,
                R.id.button_ok, R.id.button_cancel);
    }

    @Test public void loginScreensShowTheirInputsAndButtonsInTheWindow() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertUsable(login.accountInput, R.id.et_login_account, R.id.et_login_password, R.id.mvp_btn_login,
                R.id.tv_login_forget, R.id.tv_login_register, R.id.btn_login_qq, R.id.btn_login_wechat);
        android.app.Activity old = Robolectric.buildActivity(jb.activity.mbook.business.login.UserLoginActivity.class).setup().get();
        assertUsable(old.findViewById(R.id.btn_login_login), R.id.et_login_account, R.id.et_login_password, R.id.btn_login_login,
                R.id.tv_login_forget, R.id.tv_login_register, R.id.btn_login_qq, R.id.btn_login_wechat);
    }

    @Test public void forgottenPasswordIsResetWithTheSmsCodeAndTheNewOneLogsIn() throws Exception {
        State.User user = server.register(PHONE, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_login_forget).performClick();
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, next(login)).setup().get();
        assertUsable(forget.findViewById(R.id.et_phone), R.id.et_phone, R.id.btn_get_code, R.id.btn_cell_call);
        assertTrue("获取验证码 under the phone", forget.findViewById(R.id.btn_get_code).getTop() > forget.findViewById(R.id.et_phone).getTop());
        type(forget, R.id.et_phone, PHONE);
        forget.findViewById(R.id.btn_get_code).performClick();
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class, next(forget)).setup().get();
        assertEquals(PHONE, ((TextView) reset.findViewById(R.id.tv_phone)).getText().toString());
        assertUsable(reset.findViewById(R.id.et_code), R.id.tv_phone, R.id.et_code, R.id.et_pwd, R.id.et_pwd_confirm, R.id.btn_reset);
        masked(reset, R.id.et_pwd, R.id.et_pwd_confirm);

        type(reset, R.id.et_code, server.smsCode(PHONE));
        type(reset, R.id.et_pwd, "secret9");
        type(reset, R.id.et_pwd_confirm, "secret9");
        reset.findViewById(R.id.btn_reset).performClick();
        assertTrue(waitFor(() -> reset.isFinishing() && forget.isFinishing(), 10000));
        assertEquals("secret9", user.password);

        assertFalse(login(PHONE, "secret1").isFinishing());
        assertTrue(login(PHONE, "secret9").isFinishing());
    }

    @Test public void readingExperienceFromTheMeTabDrawsTheServersHours() throws Exception {
        State.User user = server.register(PHONE, "secret1");
        server.addReading(user, 10001, 25, new java.util.Date());
        LoginActivity login = login(PHONE, "secret1");
        assertTrue(login.isFinishing());
        BookFragmentActivity main = meTab(next(login));
        assertTrue(waitFor(() -> ((TextView) main.findViewById(R.id.tv_displayName)).getText().length() > 0
                && !main.getString(R.string.bookaccountfragment_20).contentEquals(((TextView) main.findViewById(R.id.tv_displayName)).getText()), 10000));
        main.findViewById(R.id.rl_experience).performClick();
        MyReadExperienceActivity exp = Robolectric.buildActivity(MyReadExperienceActivity.class, next(main)).setup().get();
        ViewGroup chart = exp.findViewById(R.id.ll_histogram);
        assertTrue(waitFor(() -> chart.getChildCount() == 1 && chart.getChildAt(0) instanceof CubicLineView, 10000));
        assertEquals("今日阅读：25分钟", ((TextView) exp.findViewById(R.id.tv_stat_duration_today)).getText().toString());
        assertEquals("累计读书：1本", ((TextView) exp.findViewById(R.id.tv_stat_book_total)).getText().toString());
        assertUsable(chart, R.id.tv_exchange_guli);
    }

    @Test public void aReadingChartWithNoMinutesYetIsDrawnFlat() throws Exception {
        server.register(PHONE, "secret1");
        BookFragmentActivity main = meTab(next(login(PHONE, "secret1")));
        main.findViewById(R.id.rl_experience).performClick();
        MyReadExperienceActivity exp = Robolectric.buildActivity(MyReadExperienceActivity.class, next(main)).setup().get();
        ViewGroup chart = exp.findViewById(R.id.ll_histogram);
        assertTrue(waitFor(() -> chart.getChildCount() == 1 && chart.getChildAt(0) instanceof CubicLineView, 10000));
        View line = chart.getChildAt(0);
        line.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(340, View.MeasureSpec.EXACTLY));
        line.layout(0, 0, 480, 340);
        line.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 340, android.graphics.Bitmap.Config.ARGB_8888)));
        java.lang.reflect.Field f = CubicLineView.class.getDeclaredField("points");
        f.setAccessible(true);
        float[] points = (float[]) f.get(line);
        for (int i = 1; i < points.length; i += 2) assertTrue("hour " + (i >> 1) + " at " + points[i], points[i] == points[1] && !Float.isNaN(points[i]));
    }
}
