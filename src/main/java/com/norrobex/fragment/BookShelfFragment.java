/*
 * Drives the bookshelf screen: it inflates a layout with a three-column book grid, a banner, a top
 * bar and a mission strip, and uses batch action buttons held in the host activity's layout.
 * BookshelfManager calls back through onFinished and onItemUpdated; item lists reach the adapter
 * on the UI thread, and status codes pass through a main-looper Handler. Batch mode is the
 * adapter's edit mode, and setBatchMode keeps the top bar, list, mission strip and bottom bar in
 * step with it. Deletions of one long-pressed book or of every checked book go through one confirm
 * dialog and removeBook, then a refresh and an exit from batch mode.
 */
package com.norrobex.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.analytics.agent.Analytics;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookshelf.BookShelfBannerView;
import com.norrobex.bookshelf.BookShelfCoverSync;
import com.norrobex.bookshelf.BookShelfTopView;
import com.norrobex.bookshelf.BookshelfItem;
import com.norrobex.bookshelf.BookshelfManager;
import com.norrobex.bookshelf.BookshelfRecommend;
import com.norrobex.bookshelf.ConfirmDialog;
import com.norrobex.bookshelf.CoverListener;
import com.norrobex.bookshelf.ItemActionListener;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.DebugLog;
import com.norrobex.util.RegexUtil;
import com.norrobex.util.ToastUtils;
import com.jb.kdbook.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jb.activity.mbook.bean.rxbus.AdWallEvent;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.subject.RxBus;
import jb.activity.mbook.ui.adapter.BookShelfAdapter;
import jb.activity.mbook.ui.widget.EditBookDialog;
import jb.activity.mbook.ui.widget.PullHideListView;
import jb.activity.mbook.utils.SettingsStore;

@SuppressWarnings("deprecation")
public class BookShelfFragment extends BaseFragment implements View.OnClickListener, BookShelfTopView.BatchListener, CoverListener, ItemActionListener, BookShelfListener {

    private RecyclerView recyclerView;
    private BookShelfAdapter adapter;
    private BookFragmentActivity bookActivity;


    private View batchBottomView;
    private Button batchDeleteButton;
    private Button batchCancelButton;

    public BookShelfBannerView bannerView = null;
    private LinearLayout containerLayout = null;
    private AbsListView.LayoutParams listLayoutParams = null;
    private View bookshelfView = null;// 书架
    private View missionView;
    private View missionPageView;
    private View missionCloseView;
    protected BookShelfTopView topView = null;
    private View parentView;
    private View containerView;
    protected boolean promptShown = false;
    protected boolean loadEnabled = true;
    /**
     * Day strings in yyyyMMdd form, stored with the mission status and compared as integers in
     * isNewerDate.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    /**
     * Set only in onSkinChanged; the confirm dialog and selection callbacks use whatever value
     * they hold at that time, so they are null before the first skin change.
     */
    private Drawable deleteOkBackground;
    private Drawable deleteCancelBackground;

    private Drawable allSelectDrawable;
    private Drawable allSelectedDrawable;
    boolean dirty = false;
    private boolean batchModeEnabled = false;
    private PullHideListView listView;

    private ConfirmDialog batchDialog = null;
    ConfirmDialog pendingDialog = null;

    /**
     * The call to createView resolves to the BookFragmentActivity overload below, not the base
     * Activity one, because the argument's static type is more specific. The built view is
     * attached only when a parent is given.
     */
    public BookShelfFragment(BookFragmentActivity activity, ViewGroup p) {
        super(activity, p);
        parentView = p;
        containerView = p;
        rootView = createView(activity);
        if (p != null) {
            p.addView(rootView);
        }

    }

    @Override
    public void onInitView() {
        showPendingPrompts();
    }

    /**
     * The batch bar and its buttons are looked up in the activity rather than in the inflated
     * layout, so the activity's layout must contain them before this runs. Registering with the
     * BookshelfManager singleton makes this fragment the target of its later onFinished and
     * onItemUpdated calls.
     */
    protected View createView(BookFragmentActivity activity) {
        super.createView(activity);

        this.bookActivity = activity;
        LayoutInflater inflater = LayoutInflater.from(bookActivity);
        View ret = inflater.inflate(R.layout.mb_book_shelf, null, false);
        topView = (BookShelfTopView) ret.findViewById(R.id.topview);
        listView = (PullHideListView) ret.findViewById(R.id.r_listview);
        topView.setBookshelf(this);
        bookshelfView = ret.findViewById(R.id.bookshelf);
        missionView = ret.findViewById(R.id.rlly_mission);
        missionPageView = ret.findViewById(R.id.imv_mission_page);
        missionCloseView = ret.findViewById(R.id.imv_mission_close);
        missionPageView.setOnClickListener(this);
        missionCloseView.setOnClickListener(this);
        topView.setBookShelfTopViewListenser(this);
        topView.setBookShelfSlideTypeChangeCallback(this);
        batchBottomView = activity.findViewById(R.id.bookshelf_batch_bottom);
        batchDeleteButton = (Button) activity.findViewById(R.id.batch_delete);
        batchCancelButton = (Button) activity.findViewById(R.id.batch_cancel);
        batchCancelButton.setOnClickListener(this);
        batchDeleteButton.setOnClickListener(this);
        batchBottomView.setOnClickListener(this);

        recyclerView = (RecyclerView) ret.findViewById(R.id.rv_book_shelf);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));

        bannerView = (BookShelfBannerView) ret.findViewById(R.id.banner);
        bannerView.bind(bookActivity, this);

        adapter = new BookShelfAdapter(activity);
        adapter.setItemActionListener(this);
        recyclerView.setAdapter(adapter);
        adapter.setOnBookLongClickListener(new BookShelfAdapter.OnBookLongClickListener() {
            @Override
            public void onBookLongClick(final BookshelfItem item) {
                showBookActionDialog(item);
            }
        });

        BookshelfManager.getInstance().setCallback(this);
        topView.onItemsAvailable();
        return ret;
    }

    /**
     * Builds the long-press sheet for one book. Details and share are hidden for books that are
     * not network books, because both rely on a book id. Each action dismisses the dialog after
     * starting its work and logs its own analytics event.
     */
    private void showBookActionDialog(final BookshelfItem item) {
        View alertView = activity.getLayoutInflater().inflate(R.layout.layout_edit_book, null);

        ImageView ivBookCover = (ImageView) alertView.findViewById(R.id.iv_book_cover);
        TextView tvBookName = (TextView) alertView.findViewById(R.id.tv_book_name);
        Glide.with(activity).load(RegexUtil.encodeChinese(item.getImage())).placeholder(R.drawable.ic_bookcover_default_skin_02).into(ivBookCover);
        tvBookName.setText(item.getTitle());

        final EditBookDialog dialog = new EditBookDialog();
        dialog.setCustomView(alertView);
        dialog.show(activity.getFragmentManager(), "EditBookDialog");

        View deleteView = alertView.findViewById(R.id.ll_delete);
        View detailView = alertView.findViewById(R.id.ll_detail);
        View shareView = alertView.findViewById(R.id.ll_share);
        if (!item.isNetBook()) {
            detailView.setVisibility(View.GONE);
            shareView.setVisibility(View.GONE);
        }

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the single-book confirm with this item; passing it, not null, limits the
                // deletion to this book.
                showDeleteConfirm(item);
                dialog.dismiss();
                Analytics.onEvent(activity, "user_long_press_delete");
            }
        });
        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentIntroduction = new Intent(activity, BookIntroductionActivity.class);
                intentIntroduction.putExtra("bookid", item.getBookId());
                // Opens the introduction at page 0.
                intentIntroduction.putExtra("pageNum", 0);
                activity.startActivity(intentIntroduction);
                dialog.dismiss();
                Analytics.onEvent(activity, "user_long_press_detail");
            }
        });
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.share(1, item.getBookId() + "");
                dialog.dismiss();
                Analytics.onEvent(activity, "user_long_press_share");
            }
        });
    }

    @Override
    public void onSkinChanged() {
        super.onSkinChanged();
        bookshelfView.setBackgroundDrawable(SkinResources.getBookshelfBackground(bookActivity,
                bookshelfView.getContext()));

        Drawable dotView = SkinResources.getDotIcon(activity);
        topView.setDotDrawable(dotView);

        Drawable topBar = SkinResources.getBookShelfTopViewBackground(topView.getContext());
        topView.setBackgroundDrawable(topBar);
        topView.setBatchTopBackgroud(topBar);
        allSelectDrawable = SkinResources.getBatchSelectAllBackground(topView.getContext());
        allSelectedDrawable = SkinResources.getBatchSelectAllIcon(topView.getContext());
        topView.setAllSelect(allSelectDrawable);

        deleteOkBackground = SkinResources.getDeleteDialogOkBackground(bookActivity);
        deleteCancelBackground = SkinResources.getDeleteDialogCancelBackground(bookActivity);

        Drawable batchDeleteBackground = SkinResources.getBatchDeleteBackground(bookActivity);
        Drawable batchCancelBackground = SkinResources.getBatchCancelBackground(bookActivity);
        batchDeleteButton.setBackgroundDrawable(batchDeleteBackground);
        batchCancelButton.setBackgroundDrawable(batchCancelBackground);
        batchCancelButton.setTextColor(SkinResources.getBatchCancelTextColor(bookActivity));
    }

    /**
     * Only on tab 0, and only once for the life of this fragment: the first of the three guide
     * flags that is set gets cleared, and promptShown stops later calls from clearing the others.
     */
    public void showPendingPrompts() {
        if (bookActivity.getCurrentTabIndex() == 0 && !promptShown && LocalSettings.getInstance().isTeachingBookShelfGuide1()) {
            promptShown = true;
            LocalSettings.getInstance().setTeachingBookShelfGuide1(false);
        } else if (bookActivity.getCurrentTabIndex() == 0 && !promptShown
                && LocalSettings.getInstance().isTeachingBookShelfGuide2()) {
            promptShown = true;
            LocalSettings.getInstance().setTeachingBookShelfGuide2(false);
        } else if (bookActivity.getCurrentTabIndex() == 0 && !promptShown
                && LocalSettings.getInstance().isTeachingBookShelfGuide3()) {
            promptShown = true;
            LocalSettings.getInstance().setTeachingBookShelfGuide3(false);
        }
    }

    /**
     * Outside edit mode one adapter item is not counted, so ten adapter items give nine.
     */
    public int getBookCount() {
        if (adapter.isEditMode()) {
            return adapter.getItemCount();
        } else {
            return adapter.getItemCount() - 1;
        }

    }

    /**
     * The mission strip is re-evaluated on each load. In batch mode the refresh, sync and banner
     * reload are skipped so the current selection is not replaced.
     */
    private void loadBookShelf() {

        DebugLog.logError("书架优化", ":LoadData");
        Boolean isShowMission = shouldShowMission();
        missionView.setVisibility(isShowMission ? View.VISIBLE : View.GONE);
        if (!isBatchMode()) {
            BookshelfManager.getInstance().refreshView(true);
            BookshelfManager.getInstance().sync(bookActivity, false);
            bannerView.loadBanners(true);
            BookshelfRecommend.getInstance();
        }
    }

    public void setBannerRefreshing(boolean refreshing) {
        if (null != bannerView) {
            bannerView.loadBanners(refreshing);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadBookShelf();

    }

    @Override
    public void onManageClick() {
        setBatchMode(true);
    }

    /**
     * Back is consumed only to leave edit mode; otherwise false lets the activity handle it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && adapter != null && adapter.isEditMode()) {
            setBatchMode(false);
            ret = true;
        }

        return ret;
    }

    /**
     * The top bar switches only on a real change of edit mode, so repeated calls with the same
     * value do not enter or exit it twice, while the list, mission strip and bottom bar are set on
     * every call.
     */
    public void setBatchMode(boolean batchMode) {
        if (adapter != null) {
            if (batchMode && !adapter.isEditMode()) {
                topView.enterBatchMode();
            } else if (!batchMode && adapter.isEditMode()) {
                topView.exitBatchMode();
            }
            adapter.setEditMode(batchMode);
        }
        if (batchMode) {
            listView.setState(1, false);
            // Pulling the list is disabled while books are being selected and enabled again on
            // exit.
            listView.setEnable(false);
            missionView.setVisibility(View.GONE);
            batchBottomView.setVisibility(View.VISIBLE);
            AnimationHelper.slideInFromBelowFar(batchBottomView);
        } else {
            listView.setEnable(true);
            missionView.setVisibility(shouldShowMission() ? View.VISIBLE : View.GONE);
            batchBottomView.setVisibility(View.INVISIBLE);
            AnimationHelper.slideOutDown(batchBottomView);
        }
    }

    public boolean isBatchMode() {
        return adapter != null ? adapter.isEditMode() : false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public int getFragmentId() {
        return -88;
    }

    /**
     * Types 6 and 7 are only marked deleted in settings, as gift 1 or 2, and are not removed from
     * the database. Other items lose their database record by unique key, and network books set a
     * pending upload flag. With delete true, network books also drop their cache by book id, and
     * local books lose the file at their resource address when that path is non-empty.
     */
    private void removeBook(BookshelfItem item, boolean delete) {
        if (item.getType() == 6
                || item.getType() == 7) {
            int gift = item.getType() == 6 ? 1 : 2;
            SettingsStore.markNewUserBagDeleted(bookActivity, gift);
        } else {
            int bookId = item.getBookId();
            BookDatabase.getInstance().deleteBook(item.getUniqueKey());
            boolean isNetBook = item.isNetBook();
            if (isNetBook) {
                BookshelfManager.getInstance().setPendingNetUpload(true);
            }

            if (delete) {
                if (isNetBook) {
                    BookshelfManager.getInstance().deleteBookCache(bookActivity, bookId);
                } else {

                    String copyPath = item.getResourceAddress();
                    if (copyPath != null && !copyPath.equals("")) {
                        File file = new File(copyPath);
                        file.delete();
                    }

                }
            }

        }
    }

    @Override
    public void onBackFromBatch() {
        setBatchMode(false);
    }

    @Override
    public void onSelectAllClick() {
        if (adapter != null) {
            adapter.toggleSelectAll();
        }
    }

    /**
     * Selection callbacks from the adapter: all selected enables delete with a fixed label, none
     * selected disables it with a zero count, and a partial selection shows the count between two
     * string parts, for example 3 checked books give part 3, then 3, then part 4.
     */
    @Override
    public void onAllSelected() {
        topView.setAllSelect(allSelectedDrawable);
        batchDeleteButton.setText(R.string.bookshelffragment_1);
        batchDeleteButton.setEnabled(true);
    }

    @Override
    public void onNoneSelected() {
        topView.setAllSelect(allSelectDrawable);
        String s = activity.getString(R.string.bookshelffragment_2) + "(0)";
        batchDeleteButton.setText(s);
        batchDeleteButton.setEnabled(false);
    }

    @Override
    public void onItemSelected(int selectedCount) {
        topView.setAllSelect(allSelectDrawable);
        String s = batchDeleteButton.getResources().getString(R.string.bookshelffragment_3) + selectedCount
                + batchDeleteButton.getResources().getString(R.string.bookshelffragment_4);
        batchDeleteButton.setText(s);
        batchDeleteButton.setEnabled(true);
    }

    /**
     * A null item means batch deletion of every checked adapter item; non-null deletes just that
     * one. deleteCache comes from the dialog and decides whether caches or files go too. After
     * either path the shelf is refreshed and batch mode ends.
     */
    private void showDeleteConfirm(final BookshelfItem item) {
        batchDialog = new ConfirmDialog(bookActivity,
                null,
                bookActivity.getString(R.string.bookshelffragment_5),
                deleteOkBackground,
                deleteCancelBackground) {
            @Override
            protected void onConfirm(boolean deleteCache) {
                super.onConfirm(deleteCache);
                if (item != null) {
                    removeBook(item, deleteCache);
                } else {
                    List<BookshelfItem> list = adapter.getItems();
                    for (BookshelfItem i : list) {
                        if (i.isChecked()) {
                            removeBook(i, deleteCache);
                        }
                    }
                }
                BookshelfManager.getInstance().refreshView(true);
                setBatchMode(false);
            }


            @Override
            public void onCancelled() {
                super.onCancelled();
            }
        };
        batchDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == batchDeleteButton) {
            showDeleteConfirm(null);
        } else if (v == batchCancelButton) {
            setBatchMode(false);
        } else if (v == missionPageView) {
            openMissionPage();
            // The ad-wall event is posted only when something subscribes to the bus.
            if (RxBus.getInstance().hasSubscribers()) {
                RxBus.getInstance().post(new AdWallEvent());
            }
        } else if (v == missionCloseView) {
            // Writes flag 1 with today's day, so shouldShowMission keeps the strip hidden until a
            // later day.
            SettingsStore.setMissionPageStatus(bookActivity, "1_"
                    + dateFormat.format(new Date(System.currentTimeMillis())));
            missionView.setVisibility(View.GONE);
        }

    }

    /**
     * May be called off the UI thread, so the adapter is updated inside runOnUiThread; cover
     * fetching starts after setItems, using the adapter's current list.
     */
    @Override
    public void onFinished() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final List<BookshelfItem> bookItems = BookshelfManager.getInstance().getBookItems();
                adapter.setItems(bookItems);
                new BookShelfCoverSync(adapter.getItems(), adapter, bookActivity).fetchMissingCovers();
            }
        });
    }

    /**
     * A null or empty message sends just the action code; otherwise the text rides in msg.obj.
     * Both go through the main-looper handler, so callers on any thread reach the views on the
     * main thread.
     */
    @Override
    public void onItemUpdated(int action, String message) {
        if (message == null || message.equals("")) {
            handler.sendEmptyMessage(action);
        } else {
            Message msg = new Message();
            msg.what = action;
            msg.obj = message;
            handler.sendMessage(msg);
        }
    }

    // 1: sync finished, 0: sync started, 2: message to show
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                BookshelfManager.getInstance().refreshView(true);
                topView.setSyncVisibility(View.GONE);
            } else if (msg.what == 0) {
                topView.setSyncVisibility(View.VISIBLE);
            } else if (msg.what == 2) {
                // Code 2 shows a toast only when the payload is a String.
                if (msg.obj != null && msg.obj instanceof String) {
                    String s = (String) msg.obj;
                    ToastUtils.showShortToast(bookActivity, s);
                }
            }
        }
    };

    protected void openMissionPage() {
        Intent intent = new Intent(bookActivity, RechargeActivity.class);
        intent.putExtra(RechargeActivity.EXTRA_URL, "https://pay.example/front/webApp/task/task.html");
        bookActivity.startActivity(intent);
    }

    /**
     * Status is stored as flag_day. An empty status or flag 0 shows the strip. Otherwise it shows
     * only on a later day than the stored one, and then the status is reset to 0 with today so it
     * stays shown. The code expects a day part after the underscore whenever the flag is not 0.
     */
    protected boolean shouldShowMission() {
        boolean isShow = true;
        String mission_status = SettingsStore.getMissionPageStatus(bookActivity);
        if (!TextUtils.isEmpty(mission_status)) {
            DebugLog.logError("mission_func", "mission_status : " + mission_status);
            String[] split = mission_status.split("_");
            if (split[0].equalsIgnoreCase("0")) {
                isShow = true;
            } else {
                String now_date = dateFormat.format(new Date(System.currentTimeMillis()));
                isShow = isNewerDate(split[1], now_date);
                if (isShow) {
                    SettingsStore.setMissionPageStatus(bookActivity, "0_" + now_date);
                }
            }
        }

        return isShow;
    }

    /**
     * yyyyMMdd strings order the same way as their integer values, so a positive difference means
     * a later day; the same day gives 0 and returns false. An empty old value counts as newer, and
     * a non-numeric value makes parseInt throw NumberFormatException.
     */
    protected boolean isNewerDate(String old_date, String now) {
        boolean isNewer = true;
        if (TextUtils.isEmpty(old_date)) {
            isNewer = true;
        } else {
            int old_date_value = Integer.parseInt(old_date);
            int now_date_value = Integer.parseInt(now);
            DebugLog.logError("mission_func", "old_date_value : " + old_date_value + "\n" + "now_date_value : "
                    + now_date_value);
            isNewer = now_date_value - old_date_value > 0;
        }
        return isNewer;
    }

    public void refreshBooks() {
        if (null != adapter) {
            // Only redraws the adapter's current items; it does not reload them from
            // BookshelfManager.
            adapter.notifyDataSetChanged();
        }
    }
}
