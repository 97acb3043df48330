package com.norrobex.introduction;

import jb.activity.mbook.OnScreen;
import jb.activity.mbook.TestPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.jb.kdbook.R;
import com.norrobex.AppConfig;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.readpage.BookReadActivity;
import java.util.concurrent.Callable;
import jb.activity.mbook.ViewFactory.RecomViewFactory;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import stubs.bookserver.BookServer;

/** A book's page: detail, chapters and comments from the server, a new comment, shelf and reading. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailJobsTest {
    @Before public void up() throws Exception {
        TestPhone.start();
        TestPhone.openBooks();
        // the contents queue as at a start: a request of an earlier test may have lost its answer when that test ended
        com.jb.dirdownload.DirDownloadManager.instance = null;
    }

    @After public void down() {
        AppConfig.setBuglyUid("");
        BookServer.stop();
    }

    static boolean waitFor(Callable<Boolean> cond, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (cond.call()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    /** Whether a TextView under v shows text containing s, v laid out on a 480 x 2000 screen first. */
    static boolean shows(View v, String s) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 480, v.getMeasuredHeight());
        return has(v, s);
    }

    private static boolean has(View v, String s) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(s)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }

    /** The detail page as a home card (rtype 1) opens it: RecomViewFactory builds the intent. */
    static BookIntroductionActivity openFromCard(int id, String name) throws Exception {
        RecInfo card = new RecInfo(new JSONObject().put("rtype", 1).put("id", id).put("name", name).put("bookname", name));
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RecomViewFactory.getInstance().openRecInfo(home, card);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BookIntroductionActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(BookIntroductionActivity.class, intent).setup().get();
    }

    @Test public void cardOpensTheBooksIntroChaptersAndComments() throws Exception {
        final BookIntroductionActivity a = openFromCard(10001, "灯塔街的修表匠");
        final View page = a.getWindow().getDecorView();
        assertTrue("intro", waitFor(() -> shows(a.findViewById(R.id.etv_book_detail), "老城区灯塔街的尽头有一家修表铺"), 10000));
        assertTrue(shows(a.findViewById(R.id.tv_book_author), "林秋白"));
        assertTrue("the other books readers read", waitFor(() -> shows(a.findViewById(R.id.ll_recommend_list), "云海拾星录"), 10000));
        assertTrue("chapters", waitFor(() -> shows(page, "第三章 走起来"), 10000));
        assertTrue("comments", waitFor(() -> shows(a.findViewById(R.id.introduction_vpc_lv_comments), "老街的味道写得真好"), 10000));
    }

    @Test public void aBookWithoutCommentsSaysSo() throws Exception {
        final BookIntroductionActivity a = openFromCard(10004, "长夜列车");
        assertTrue(waitFor(() -> shows(a.findViewById(R.id.introduction_vpc_lv_comments), a.getString(R.string.bookcommentpager_4)), 10000));
    }

    /** A signed-in reader, as a login leaves it: comments, praise and replies are open only then. */
    static void signIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE)
                .edit().putString("UserID", "100001").commit();
        AppConfig.setBuglyUid("100001");
    }

    @Test public void aPostedCommentIsListed() throws Exception {
        signIn();
        final BookIntroductionActivity a = openFromCard(10002, "云海拾星录");
        final View list = a.findViewById(R.id.introduction_vpc_lv_comments);
        TextView input = a.findViewById(R.id.introduction_vpc_edt_content);
        assertTrue(input.isEnabled());
        input.setText("星星会说话，太可爱了");
        a.findViewById(R.id.introduction_vpc_btn_send).performClick();
        assertTrue("the list reloads with the new comment", waitFor(() -> shows(list, "星星会说话，太可爱了"), 10000));
        assertTrue(shows(list, "书友100001"));
        assertEquals("", input.getText().toString());
    }

    @Test public void aCommentIsPraisedAndAnsweredOnItsOwnPage() throws Exception {
        signIn();
        final BookIntroductionActivity a = openFromCard(10001, "灯塔街的修表匠");
        final ListView list = a.findViewById(R.id.introduction_vpc_lv_comments);
        assertTrue(waitFor(() -> shows(list, "老街的味道写得真好"), 10000));
        View row = list.getChildAt(0); // the most praised comment heads the list
        final TextView agree = row.findViewById(R.id.introduction_vpc_btn_agree);
        assertEquals("12", agree.getText().toString());
        assertTrue("not praised yet", agree.isEnabled());
        agree.performClick();
        assertEquals("13", agree.getText().toString());
        assertTrue("the server counts it", waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

        list.performItemClick(row, 0, 0);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentReplyActivity.class.getName(), intent.getComponent().getClassName());
        final CommentReplyActivity replies = Robolectric.buildActivity(CommentReplyActivity.class, intent).setup().get();
        final View repliesPage = replies.getWindow().getDecorView();
        ((TextView) replies.findViewById(R.id.introduction_vpc_edt_content)).setText("我也是，看完去修了我的旧表");
        replies.findViewById(R.id.introduction_vpc_btn_send).performClick();
        assertTrue("the reply is listed under the comment", waitFor(() -> shows(repliesPage, "看完去修了我的旧表"), 10000));
    }

    /** The page's tabs, intro, buttons, reward, tags, related books and comment bar, and a reply page's send button, can
     * be seen and tapped, with their labels. */
    @Test public void detailCommentsAndReplyControlsShowWithTheirLabels() throws Exception {
        signIn();
        final BookIntroductionActivity a = openFromCard(10001, "灯塔街的修表匠");
        final ViewGroup related = a.findViewById(R.id.ll_recommend_list);
        final ViewGroup tags = a.findViewById(R.id.group_labels);
        final ListView comments = a.findViewById(R.id.introduction_vpc_lv_comments);
        assertTrue(waitFor(() -> related.getChildCount() > 1 && tags.getChildCount() > 0
                && shows(comments, "老街的味道写得真好"), 10000));
        View page = a.getWindow().getDecorView();
        for (String tab : new String[] {"详情", "目录", "评论"}) OnScreen.check(OnScreen.text(page, tab), tab);
        OnScreen.check(a.findViewById(R.id.etv_book_detail), "老城区灯塔街的尽头有一家修表铺");
        OnScreen.check(a.findViewById(R.id.btn_download), a.getString(R.string.mb_book_introduction_layout_8));
        OnScreen.check(a.findViewById(R.id.btn_add_shelf), a.getString(R.string.add_to_bs_btn));
        OnScreen.check(a.findViewById(R.id.btn_read), a.getString(R.string.bookintroductionview_3));
        OnScreen.check(a.findViewById(R.id.want_reward), a.getString(R.string.introduction_i_want_reward));
        // its dialog (the reader's profile loaded): the close image, the own amount's hint, a tapped amount marked
        com.norrobex.account.UserManager.getInstance().refreshUserInfo(false, null);
        assertTrue(waitFor(() -> com.norrobex.account.UserManager.getInstance().getUserInfo() != null, 10000));
        a.findViewById(R.id.want_reward).performClick();
        android.app.Dialog reward = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        OnScreen.check(reward.findViewById(R.id.dialog_book_reward_close), null);
        OnScreen.check(reward.findViewById(R.id.dialog_book_reward_item6), a.getString(R.string.dialog_book_reward_tips12));
        View first = reward.findViewById(R.id.dialog_book_reward_item1), third = reward.findViewById(R.id.dialog_book_reward_item3);
        OnScreen.check(third, "500");
        third.performClick();
        assertTrue(third.isSelected() && !first.isSelected());
        assertTrue("the chosen amount looks chosen", first.getBackground().getCurrent().getConstantState()
                != third.getBackground().getCurrent().getConstantState());
        OnScreen.check(tags.getChildAt(0), "都市");
        for (int i = 0; i < related.getChildCount(); i++) OnScreen.check(related.getChildAt(i), null);
        OnScreen.check(OnScreen.text(related, "云海拾星录"), "云海拾星录");
        OnScreen.check(a.findViewById(R.id.introduction_vpc_edt_content), a.getString(R.string.introduction_textHint_content));
        OnScreen.check(a.findViewById(R.id.introduction_vpc_btn_send), "发送");
        // a comment's 回复 and praise (its count after its icon) side by side
        TextView reply = comments.getChildAt(0).findViewById(R.id.introduction_vpc_btn_reply);
        TextView agree = comments.getChildAt(0).findViewById(R.id.introduction_vpc_btn_agree);
        OnScreen.check(reply, "回复");
        OnScreen.check(agree, "12");
        assertTrue(reply.getTop() == agree.getTop() && reply.getRight() <= agree.getLeft() && agree.getCompoundDrawables()[0] != null);

        comments.performItemClick(comments.getChildAt(0), 0, 0);
        CommentReplyActivity replies = Robolectric.buildActivity(CommentReplyActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        OnScreen.check(replies.findViewById(R.id.introduction_vpc_btn_send), "发送");
    }

    @Test public void addToShelfThenRead() throws Exception {
        final BookIntroductionActivity a = openFromCard(10003, "第七次晴天");
        final TextView add = a.findViewById(R.id.btn_add_shelf);
        assertTrue(waitFor(() -> shows(a.findViewById(R.id.etv_book_detail), "气象站实习生"), 10000));
        assertNull(BookDatabase.getInstance().findOnlineBook(10003));
        assertEquals(a.getString(R.string.add_to_bs_btn), add.getText().toString());
        add.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(BookDatabase.getInstance().findOnlineBook(10003));
        assertEquals(a.getString(R.string.bookintroductionview_6), add.getText().toString());

        a.findViewById(R.id.btn_read).performClick();
        assertTrue("the first chapter loads, then the reader opens", waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10000));
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(BookReadActivity.class.getName(), read.getComponent().getClassName());
        assertTrue(read.getStringExtra("url"), read.getStringExtra("url").contains("bookid=10003"));
        Robolectric.buildActivity(BookReadActivity.class, read).setup();
        assertTrue("the reader shows the first chapter", waitFor(() -> pageText().contains("入梅的第一天"), 10000));
    }

    static String pageText() {
        com.jb.cache.ReadPageView rpv = com.jb.cache.ReadPageView.getInstance();
        com.jb.text.layout.PageRenderer page = rpv == null ? null : ((com.jb.pageview.BaseBookView) rpv.getChildAt(0)).getFirstPage();
        StringBuilder sb = new StringBuilder();
        if (page != null) for (com.jb.text.layout.TextLine line : page.getLines()) sb.append(line.getText());
        return sb.toString();
    }
}
