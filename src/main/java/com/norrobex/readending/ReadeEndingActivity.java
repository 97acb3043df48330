/*
 * Shows the screen reached at the end of reading, made of a title image and recommendation blocks
 * fetched with request id 55049. onCreate picks the query from the intent. With the booktype flag
 * set, it sends the bookid extra through requestById. Otherwise it sends the bktp and flname
 * extras through requestByName. Responses come back through the ControlCallback methods and are
 * applied via the main-thread handler: handleData adds a block for each recommendation list, and
 * finish hides the loading view. The static requestByBookId and requestByNameType fill the same
 * static request fields and send them only when the request is not already cached.
 */
package com.norrobex.readending;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrobex.BaseActivity;
import com.norrobex.free.BookFreeBookView;
import com.norrobex.free.BookFreeLumpView;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.recom.BookRecomGuessLike;
import com.norrobex.recom.BookRecomStart;
import com.norrobex.recom.BookRecomTextLinkItem;
import com.norrobex.recom.BookRecomYiDianItem;
import com.norrobex.recom.BookRecomZaiKantem;
import com.norrobex.special.BookSpecialBookView;
import com.norrobex.stat.Statistics;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.LoadingView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import java.net.URLEncoder;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class ReadeEndingActivity extends BaseActivity implements ControlCallback {
    /**
     * These are intent extra keys. A true booktype extra selects the book-id path, and bookid then
     * holds the id as a string.
     */
    public static String bookTypeKey = "booktype";
    public static String bookIdKey = "bookid";
    /**
     * Shared by every instance and by requestByBookId. requestById sets its parameters on this
     * same object each time rather than creating a new one.
     */
    private static ProtocolRequest bookIdRequest = new ProtocolRequest(55049);
    /**
     * Both requestByName and requestByNameType replace this with a new request, so it holds
     * whichever one was built last.
     */
    private static ProtocolRequest nameRequest = new ProtocolRequest(55049);
    private ReadeEndingActivity activity = this;
    /**
     * Created on the thread that runs onCreate, so the runnables posted to it run on the main
     * thread.
     */
    private Handler handler = new Handler();
    private LoadingView loadingView;
    private LinearLayout contentLayout;
    private ImageView titleImage;
    private TopView topView;
    private View backgroundMask;
    /**
     * Stays -1 unless a non-empty bookid extra is given, and getStatRecord passes it to
     * Statistics.
     */
    private int bookId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mb_read_ending_layout);

        topView = ((TopView) findViewById(R.id.topview));
        TopViewUtil.setup(this.activity, topView);

        topView.setBacktTitle(R.string.readending_title);
        topView.setBaseActivity(this.activity);
        this.titleImage = ((ImageView) findViewById(R.id.finishreading_iv_title));
        this.loadingView = ((LoadingView) findViewById(R.id.loading));
        this.contentLayout = ((LinearLayout) findViewById(R.id.lay));
        boolean isBookID = getIntent().getBooleanExtra(bookTypeKey, false);
        String id;
        if (isBookID) {
            id = getIntent().getStringExtra(bookIdKey);
            // A missing or empty id sends no request, and bookId stays -1.
            if ((id != null) && (!id.equals(""))) {

                // The id must be a decimal integer string, because Integer.valueOf throws
                // NumberFormatException for anything else.
                this.bookId = Integer.valueOf(id).intValue();
                requestById(this.bookId);
            }
        } else {
            id = getIntent().getStringExtra("bktp");
            String name = getIntent().getStringExtra("flname");
            // Missing extras become empty strings, so putParam never receives null.
            if (name == null) {
                name = "";
            }
            if (id == null) {
                id = "";
            }
            requestByName(name, id);
        }
        initSkin();
        applySkin();
        backgroundMask = new View(this);
        backgroundMask.setBackgroundColor(getResources().getColor(R.color._B5000000));
        OverlayUtils.updateOverlay(this, backgroundMask, false);
    }

    @Override
    protected void applySkin() {
        super.applySkin();
        this.topView.setBackgroundDrawables(SkinResources.getToolbarBackground(this.activity),
                SkinResources.getSearchIcon(this.activity));
        ((ImageView) findViewById(R.id.finishreading_iv_title)).setImageDrawable(SkinResources
                .getFinishReadBackground(this.activity));
    }

    @Override
    protected void refreshOverlay() {
        super.refreshOverlay();
        OverlayUtils.updateOverlay(this, backgroundMask, true);
    }

    private void requestById(int bookid) {
        bookIdRequest.putIntParam("bookid", bookid);
        bookIdRequest.SetSaveRes(true);
        bookIdRequest.setListener(this);
        // Only this path makes the loading view visible, and finish hides it again.
        this.loadingView.setVisibility(View.VISIBLE);
        RequestManager.getInstance().execute(bookIdRequest);
    }

    private void requestByName(String name, String bktp) {
        // Each call creates a new request object that replaces the static one.
        nameRequest = new ProtocolRequest(55049);
        nameRequest.putParam("bktp", bktp);
        nameRequest.putParam("flname", name);
        nameRequest.SetSaveRes(true);
        nameRequest.setListener(this);
        RequestManager.getInstance().execute(nameRequest);
    }

    public static void requestByBookId(String bookID) {
        bookIdRequest.putParam("bookid", bookID);
        bookIdRequest.SetSaveRes(true);
        // Parameters and SetSaveRes are set before isCached is checked. When it returns true,
        // nothing is sent and no listener is attached here.
        if (!bookIdRequest.isCached()) {
            RequestManager.getInstance().execute(bookIdRequest);
        }
    }

    public static void requestByNameType(String name, int bktp) {
        nameRequest = new ProtocolRequest(55049);
        nameRequest.putIntParam("bktp", bktp);
        // URLEncoder.encode(String) encodes with the platform default charset.
        nameRequest.putParam("flname", URLEncoder.encode(name));
        nameRequest.SetSaveRes(true);
        if (!nameRequest.isCached()) {
            RequestManager.getInstance().execute(nameRequest);
        }
    }

    @Override
    public int getFunId() {
        return 55049;
    }

    @Override
    public String getStatRecord() {
        // Gives -1 to formatNullableCode when the screen was opened by name or with an empty id.
        return Statistics.formatNullableCode(this.bookId);
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void notNetConnection(ProtocolRequest request) {
        // Posted so that the toast is shown through the main-thread handler.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showShortToast(ReadeEndingActivity.this.activity, ReadeEndingActivity.this.getString(R.string.readeendingactivity_1));
            }
        });
    }

    @Override
    public void error(ProtocolRequest request) {
        // Any request error shows the same toast as a missing connection.
        notNetConnection(request);
    }

    @Override
    public void handleData(ProtocolRequest request, final IControl control) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Only controls of type 20009 are cast to DCRecList. Other types, and null, are
                // ignored.
                if ((control != null) && (control.getType() == 20009)) {
                    // Style 1 removes every block added so far and leaves only the title image in
                    // contentLayout. Any other style appends one more block below the earlier
                    // ones.
                    if (1 == ((DCRecList) control).getStyle()) {
                        ReadeEndingActivity.this.contentLayout.removeAllViews();
                        ReadeEndingActivity.this.contentLayout.addView(ReadeEndingActivity.this.titleImage);
                    } else {
                        View view = ReadeEndingActivity.this.createRecommendView((DCRecList) control);
                        // Null comes back for styles createRecommendView has no case for, so those
                        // add nothing.
                        if (view != null) {
                            ReadeEndingActivity.this.contentLayout.addView(view);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void finish(ProtocolRequest request) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Hides the loading view that requestById showed.
                ReadeEndingActivity.this.loadingView.setVisibility(View.GONE);
            }
        });
    }

    protected View createRecommendView(DCRecList dcRec) {
        FrameLayout view = null;
        if (this != null) {
            // Each case builds its block view with this activity as context and hands it the whole
            // DCRecList. Styles without a case return null.
            switch (dcRec.getStyle()) {
                case 8:
                    BookRecomStart recStart = new BookRecomStart(this, null);

                    view = recStart;
                    recStart.setData(dcRec);
                    break;
                case 4:
                    BookRecomYiDianItem recomYiDian = new BookRecomYiDianItem(this, null);

                    view = recomYiDian;
                    recomYiDian.setData(dcRec);
                    break;
                case 6:
                    BookRecomZaiKantem recomZaiKantem = new BookRecomZaiKantem(this, null);

                    view = recomZaiKantem;
                    recomZaiKantem.setData(dcRec);
                    break;
                case 5:
                    BookRecomGuessLike recomGuessLike = new BookRecomGuessLike(this, null);

                    view = recomGuessLike;
                    recomGuessLike.setData(dcRec);
                    break;
                case 7:
                    BookRecomTextLinkItem recomTextLink = new BookRecomTextLinkItem(this, null);

                    view = recomTextLink;
                    recomTextLink.setData(dcRec);
                    break;
                case 11:
                    BookFreeLumpView recFreeLump = new BookFreeLumpView(this, null);

                    view = recFreeLump;
                    recFreeLump.setData(dcRec);
                    break;
                case 12:
                    BookFreeBookView bookFreeBook = new BookFreeBookView(this, null);

                    view = bookFreeBook;
                    bookFreeBook.setData(dcRec);
                    break;
                case 13:
                    BookSpecialBookView bookSpecialBook = new BookSpecialBookView(this, null);

                    view = bookSpecialBook;
                    bookSpecialBook.setData(dcRec);
                    // Each special-book block gets the next pace value, so successive blocks
                    // receive 2, 3, 4 and so on.
                    bookSpecialBook.setPace(nextPace());
                    break;
                default:
                    view = null;
                    break;
            }
        }
        return view;
    }

    /**
     * Starts at 1 and only grows, so the first nextPace call returns 2. It is not reset between
     * responses.
     */
    int pace = 1;

    public int nextPace() {
        this.pace += 1;
        return this.pace;
    }
}
