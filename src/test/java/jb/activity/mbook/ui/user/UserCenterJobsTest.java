package jb.activity.mbook.ui.user;

import static jb.activity.mbook.ui.user.AccountJobsTest.login;
import static jb.activity.mbook.ui.user.AccountJobsTest.meTab;
import static jb.activity.mbook.ui.user.AccountJobsTest.next;
import static jb.activity.mbook.ui.user.AccountJobsTest.waitFor;
import static jb.activity.mbook.OnScreen.assertUsable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.ExpandableListView;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.msgcenter.BookMsgCenterActivity;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.recentlyread.BookRecentlyReadActivity;
import java.io.File;
import java.io.FileOutputStream;
import jb.activity.mbook.business.bookcoupons.BookCouponsRecordActivity;
import jb.activity.mbook.business.bookcoupons.CouponCollector;
import org.robolectric.shadows.ShadowToast;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.norrobex.consumerecord.BookConsumeRecordActivity;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.protocol.control.dataControl.DCSignData;
import com.norrobex.rechargerecord.BookRechargeRecordActivity;
import com.norrobex.sign.CalendarCellView;
import com.norrobex.sign.SignActivity;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import jb.activity.mbook.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import stubs.bookserver.BookServer;
import stubs.bookserver.State;

/** The user's centre: daily sign-in, records, coupons and the message centre from the Me tab; recently read books. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterJobsTest {
    private static final String PHONE = "13900139000";
    private State server;
    private State.User user;

    @Before public void up() throws Exception {
        server = AccountJobsTest.startApp();
        user = server.register(PHONE, "secret1");
    }

    @After public void down() { BookServer.stop(); }

    private BookFragmentActivity meTabLoggedIn() throws Exception {
        BookFragmentActivity main = meTab(next(login(PHONE, "secret1")));
        TextView name = main.findViewById(R.id.tv_displayName);
        assertTrue(waitFor(() -> user.nickname.contentEquals(name.getText()), 10000));
        return main;
    }

    private static CalendarCellView today(View v) {
        if (v instanceof CalendarCellView) {
            CalendarCellView c = (CalendarCellView) v;
            return c.getMonthCellDescriptor() != null && c.getMonthCellDescriptor().isInMonth()
                    && c.getMonthCellDescriptor().getDay() == java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH) ? c : null;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CalendarCellView c = today(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    private static boolean shown(Class<?> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return true;
        return false;
    }

    @Test public void signInTodayMarksTheDayAndASecondSignInIsRefused() throws Exception {
        BookFragmentActivity main = meTabLoggedIn();
        main.findViewById(R.id.rl_sign).performClick();
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, next(main)).setup().get();
        assertTrue(waitFor(() -> sign.findViewById(R.id.lay).getVisibility() == View.VISIBLE, 10000));
        assertUsable(sign.findViewById(R.id.lay), R.id.month, R.id.continu, R.id.total, R.id.sign_banner);
        for (int figure : new int[] {R.id.month, R.id.continu, R.id.total}) { // each figure says what it counts
            TextView label = (TextView) ((ViewGroup) sign.findViewById(figure).getParent()).getChildAt(1);
            assertTrue(label.isShown() && label.getHeight() > 0 && label.getText().length() > 0);
        }
        CalendarCellView cell = today(sign.findViewById(R.id.calendarView));
        assertNotNull(cell);
        assertEquals(DCSignData.SIGNTYPE_SIGNING, cell.getSignType());

        cell.performClick();
        assertTrue("the reward shows", waitFor(() -> shown(com.norrobex.sign.SignTipsDialog.class), 10000));
        jb.activity.mbook.TestPhone.onlyDialogsOf(com.norrobex.sign.SignTipsDialog.class); // and no other dialog
        Dialog tips = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof com.norrobex.sign.SignTipsDialog) tips = d;
        assertUsable(tips.findViewById(R.id.container), R.id.sign_tv_tips, R.id.container, R.id.sign_iv_book_cover,
                R.id.sign_tv_book_name, R.id.sign_tv_book_summary, R.id.sign_bn_ok);
        tips.findViewById(R.id.container).performClick(); // the recommended book opens its page
        assertEquals(com.norrobex.introduction.BookIntroductionActivity.class.getName(), next(sign).getComponent().getClassName());
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(user.signedDays.contains(day));
        assertEquals(DCSignData.SIGNTYPE_SIGNED, today(sign.findViewById(R.id.calendarView)).getSignType());
        assertEquals("1", ((TextView) sign.findViewById(R.id.total)).getText().toString());

        // signing the same day again: the server refuses and the month stays as it was
        sign.requestSign(day);
        waitFor(() -> false, 1500); // the server's answer arrives
        assertEquals(1, user.signedDays.size());
        assertEquals("1", ((TextView) sign.findViewById(R.id.total)).getText().toString());
        SignActivity again = Robolectric.buildActivity(SignActivity.class).setup().get();
        assertTrue(waitFor(() -> again.findViewById(R.id.lay).getVisibility() == View.VISIBLE, 10000));
        assertEquals(DCSignData.SIGNTYPE_SIGNED, today(again.findViewById(R.id.calendarView)).getSignType());
    }

    @Test public void recordScreensListWhatTheUserPaidAndNoRechargesForANewUser() throws Exception {
        server.buy(user, Collections.singletonList("10001:2"), 0);
        BookFragmentActivity main = meTabLoggedIn();

        main.findViewById(R.id.rl_consume_record).performClick();
        BookConsumeRecordActivity consume = Robolectric.buildActivity(BookConsumeRecordActivity.class, next(main)).setup().get();
        ListView list = consume.findViewById(R.id.listview);
        assertTrue(waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 1, 10000));
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.record_consume_bookname)).getText().toString().startsWith("《灯塔街的修表匠》"));
        assertTrue("no spinner left once the list is in", !consume.findViewById(R.id.loading).isShown());

        main.findViewById(R.id.rl_recharge_send).performClick();
        BookRechargeRecordActivity recharge = Robolectric.buildActivity(BookRechargeRecordActivity.class, next(main)).setup().get();
        View page = ((ViewGroup) recharge.findViewById(R.id.viewGroup)).getChildAt(0);
        assertTrue("no recharges: the empty view shows", waitFor(() -> page.findViewById(R.id.notRecordView).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.listview).getVisibility() != View.VISIBLE, 10000));
        assertUsable(page, R.id.text_norecord);
    }

    private static ListView firstList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = firstList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    private static int groups(BookCouponsRecordActivity a, int page) {
        View p = ((ViewGroup) a.findViewById(R.id.viewGroup)).getChildAt(page);
        ExpandableListView list = p.findViewById(R.id.mExpandableListview);
        return list.getExpandableListAdapter() == null ? -1 : list.getExpandableListAdapter().getGroupCount();
    }

    @Test public void collectedCouponIsListedUnusedAndPutsItsBooksOnTheShelf() throws Exception {
        BookFragmentActivity main = meTabLoggedIn();
        main.findViewById(R.id.rl_coupon).performClick();
        Intent open = next(main);
        BookCouponsRecordActivity coupons = Robolectric.buildActivity(BookCouponsRecordActivity.class, open).setup().get();
        assertTrue("none yet", waitFor(() -> groups(coupons, 0) == 0, 10000));

        // a coupon button (style 124) listens for its coupon and stops listening once told
        jb.activity.mbook.business.bookcoupons.CouponCache.CollectListener button = new jb.activity.mbook.business.bookcoupons.CouponCache.CollectListener() {
            @Override public void onCollected(jb.activity.mbook.business.bookcoupons.CouponCache.CollectResult r) {
                CouponCollector.getInstance().unregisterListener(501, this);
            }
        };
        CouponCollector.getInstance().registerListener(501, button);
        CouponCollector.getInstance().collect(coupons, 501);
        assertTrue(waitFor(() -> coupons.getString(R.string.coupons_success_msg).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(user.coupons.containsKey(501));
        assertNotNull("its book is on the shelf", BookDatabase.getInstance().findOnlineBook(10002));
        CouponCollector.getInstance().collect(coupons, 501);
        assertTrue(waitFor(() -> coupons.getString(R.string.coupons_collected_msg).equals(ShadowToast.getTextOfLatestToast()), 10000));

        BookCouponsRecordActivity again = Robolectric.buildActivity(BookCouponsRecordActivity.class, open).setup().get();
        assertTrue(waitFor(() -> groups(again, 0) == 1, 10000));
        assertEquals(0, groups(again, 1));
        assertEquals(0, groups(again, 2));
    }

    @Test public void thePopUpTheMainFrameStartsOffersACouponListedOnceCollected() throws Exception {
        BookFragmentActivity main = meTabLoggedIn();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent bound = org.robolectric.Shadows.shadowOf(app).getNextStartedService();
        assertEquals(jb.activity.mbook.business.push.InformService.class.getName(), bound.getComponent().getClassName());
        // the system binds the service the main frame asked for: it polls the server, then shows the pop-up
        org.robolectric.android.controller.ServiceController<jb.activity.mbook.business.push.InformService> service =
                Robolectric.buildService(jb.activity.mbook.business.push.InformService.class, bound).create().bind();
        Intent[] shown = new Intent[1];
        assertTrue("a pop-up shows", waitFor(() -> (shown[0] = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()) != null
                && shown[0].getComponent().getClassName().equals(jb.activity.mbook.business.push.InformActivity.class.getName()), 40000));
        jb.activity.mbook.business.push.InformActivity popup = Robolectric.buildActivity(jb.activity.mbook.business.push.InformActivity.class, shown[0]).setup().get();
        assertNotNull("the pop-up shows its picture", ((android.widget.ImageView) popup.findViewById(R.id.mImageView)).getDrawable());
        TextView collect = popup.findViewById(R.id.mButtonLeft);
        assertEquals("领取新书五折券", collect.getText().toString());
        collect.performClick();
        assertTrue("collected, the pop-up closes", waitFor(() -> user.coupons.containsKey(501) && popup.isFinishing(), 10000));
        org.junit.Assert.assertFalse("one tap, one request: no second one answers 已领取过",
                waitFor(() -> ShadowToast.showedToast(popup.getString(R.string.coupons_collected_msg)), 1500));
        service.destroy();

        main.findViewById(R.id.rl_coupon).performClick();
        BookCouponsRecordActivity coupons = Robolectric.buildActivity(BookCouponsRecordActivity.class, next(main)).setup().get();
        assertTrue(waitFor(() -> groups(coupons, 0) == 1, 10000));
    }

    @Test public void recentlyReadBookOpensInTheReader() throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "books/最近.txt");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("第一章 开始\n这是一本测试用的书。\n".getBytes("UTF-8"));
        }
        BookDatabase db = BookDatabase.getInstance();
        long id = db.insertBook(db.createBookRecordSimple(f.getName(), f.getPath(), 2));
        db.updateReadProgress(id, "这是一本", 0, 3, 0.1f, 0); // as the reader saves its place

        BookRecentlyReadActivity recent = Robolectric.buildActivity(BookRecentlyReadActivity.class).setup().get();
        ListView list = firstList(recent.getWindow().getDecorView());
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent read = next(recent);
        assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
    }

    @Test public void messageCentreListsTheRepliesToTheUserAndTheSystemMessages() throws Exception {
        State.Comment mine = server.addComment(-1, 0, user.nickname, "这个专题选得好", "2026-12-18 08:00:00");
        server.addComment(-1, mine.id, "书友小周", "同感", "2026-12-18 09:00:00");
        BookFragmentActivity main = meTabLoggedIn();
        View tab = main.findViewById(R.id.tv_displayName);
        while (tab.findViewById(R.id.fl_custom_1) == null) tab = (View) tab.getParent(); // the Me tab's own top bar
        tab.findViewById(R.id.fl_custom_1).performClick();
        BookMsgCenterActivity msgs = Robolectric.buildActivity(BookMsgCenterActivity.class, next(main)).setup().get();
        ViewGroup pages = msgs.findViewById(R.id.viewGroup);
        ListView replies = pages.getChildAt(0).findViewById(R.id.listview);
        ListView notices = pages.getChildAt(2).findViewById(R.id.listview);
        assertTrue(waitFor(() -> replies.getAdapter().getCount() - replies.getFooterViewsCount() == 1, 10000));
        assertTrue(waitFor(() -> notices.getAdapter().getCount() - notices.getFooterViewsCount() == 2, 10000));
    }

    @Test public void aClosedMainScreenNoLongerListensToTheUsersInfo() throws Exception {
        org.robolectric.android.controller.ActivityController<BookFragmentActivity> c = Robolectric.buildActivity(BookFragmentActivity.class).setup();
        java.lang.reflect.Field f = com.norrobex.account.UserInfoHolder.class.getDeclaredField("listeners");
        f.setAccessible(true);
        java.util.List<?> listeners = (java.util.List<?>) f.get(com.norrobex.account.UserManager.getInstance());
        assertTrue(listeners.contains(c.get()));
        c.pause().stop().destroy();
        assertTrue(!listeners.contains(c.get()));
    }

    @Test public void aClosedMainScreensMeTabNoLongerFollowsTheAutoRenewSwitch() throws Exception {
        org.robolectric.android.controller.ActivityController<BookFragmentActivity> c = Robolectric.buildActivity(BookFragmentActivity.class).setup();
        c.get().findViewById(R.id.bookstore_llyt_account).performClick();
        android.widget.ImageView switcher = c.get().findViewById(R.id.iv_renew_switcher);
        jb.activity.mbook.subject.RxBus.getInstance().post(new jb.activity.mbook.bean.rxbus.BusAutoEvent(true));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        android.graphics.drawable.Drawable on = switcher.getDrawable();
        jb.activity.mbook.subject.RxBus.getInstance().post(new jb.activity.mbook.bean.rxbus.BusAutoEvent(false));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("the open Me tab follows the switch", on != switcher.getDrawable());
        on = switcher.getDrawable();
        c.pause().stop().destroy();
        jb.activity.mbook.subject.RxBus.getInstance().post(new jb.activity.mbook.bean.rxbus.BusAutoEvent(true));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("a closed one no longer listens", on == switcher.getDrawable());
    }
}
