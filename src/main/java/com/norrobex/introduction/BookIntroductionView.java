/*
 * Builds a book introduction screen: a top bar with title and share button, a three-tab navigation
 * strip, and a horizontal pager whose screens are, in order, details (0), directory (1) and
 * comments (2). Tabs and pager are linked both ways: a tab click scrolls the pager, the pager
 * reports its position to the navigation view, and each screen change may trigger loading.
 * Requests 4020 for page 1 are sent with this view as listener, and their results come back
 * through handleData, notNetConnection or error. Each of those switches to the UI thread before
 * touching views. onPageShown must be called after construction to size the pager and start the
 * directory load.
 */
package com.norrobex.introduction;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.BaseActivity;
import com.norrobex.bookdir.BookDirView;
import com.norrobex.bookshelf.BookshelfManager;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.util.ScreenUtil;
import com.norrobex.util.SystemUtils;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBookList;
import com.norrobex.protocol.control.dataControl.DCCommentList;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.view.HorizonScrollLayout;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.NavigationView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.ui.book.BookDetailView;
import jb.activity.mbook.utils.BookShelfUtils;

public class BookIntroductionView extends LinearLayout
  implements ControlCallback, HorizonScrollLayout.OnScrollListener, NavigationView.OnTabClickListener
{
  /**
   * Set from the data object; -1 when the data is neither BookInfo nor RecInfo.
   */
  int bookId;
  private TopView topView;
  private NavigationView navigationView = null;
  private HorizonScrollLayout pager = null;

  private TextView tipView = null;
  private ListViewFrame listFrame;
  private ListViewExt commentListView;
  private BookCommentView commentView;
  private PagedCommentAdapter commentAdapter;
  private NetFailShowView netFailView;
  private BookDirView dirView = null;
  private boolean hasLoaded = false;
  private boolean pendingLoad = false;
  private BookDetailView detailView;
  /**
   * Index of the pager screen to show or currently shown; onPageShown scrolls to it, and
   * onScreenChanged overwrites it.
   */
  int pageType = 0;
  private BaseActivity activity;
  private CommentView commentPage;
  private Object data = null;
  private int source = -1;

  /**
   * Per-screen visit counters: the first starts at 1 because screen 0 is showing when the view
   * opens, and onScreenChanged increments the counter for the screen reached.
   */
  int firstTabCount = 1;
  int secondTabCount = 0;
  int thirdTabCount = 0;
  int refreshCount = 0;
  int scrollCount = 0;
  public int tabIndex = 0;

  public BookIntroductionView(BaseActivity activity, Object obj, int pageType, int source)
  {
    super(activity);
    this.data = obj;
    this.activity = activity;
    this.pageType = pageType;
    this.source = source;
    initViews();
  }

  void resetCounters()
  {
    // Restores the same starting values the field initializers give.
    this.firstTabCount = 1;
    this.secondTabCount = 0;
    this.thirdTabCount = 0;
    this.refreshCount = 0;
    this.scrollCount = 0;
    this.tabIndex = 0;
  }

  public void applySkin()
  {
    this.topView.setBackgroundDrawables(SkinResources.getToolbarBackground(this.activity), SkinResources.getSearchIcon(this.activity));
    this.navigationView.applyStyle(SkinResources.getPagerBackground(this.navigationView.getContext()), SkinResources.getPagerTagBackground(this.navigationView.getContext()), SkinResources.getPagerTextNormalColor(this.navigationView.getContext()), SkinResources.getPagerTextSelectedColor(this.navigationView.getContext()));
  }

  private void initViews() {
    String title = "";

    // The title and bookId come from whichever data type was passed; any other object leaves the
    // title empty.
    if ((this.data instanceof BookInfo)) {
      BookInfo bookInfo = (BookInfo)this.data;
      title = bookInfo.getBookName();
      this.bookId = bookInfo.getBookId();
      if (bookInfo.getCover() != null) {
        bookInfo.getCover().getId();
      }
    }
    else if ((this.data instanceof RecInfo)) {
      RecInfo recInfo = (RecInfo)this.data;
      title = recInfo.getBookName();
      this.bookId = recInfo.getId();
      if (recInfo.getCover() != null) {
        recInfo.getCover().getId();
      }
    }
    else
    {
      this.bookId = -1;
    }
    // Vertical stacking puts the top bar, then the navigation strip, then the pager.
    setOrientation(LinearLayout.VERTICAL);

    this.topView = new TopView(this.activity);
    this.topView.setShareButtonVisibility(View.VISIBLE);
    this.topView.setShareParams(1, String.valueOf(this.bookId));
    this.topView.setBacktTitle(title);
    this.topView.setBaseActivity(this.activity);

    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    addView(this.topView, lp);

    this.navigationView = new NavigationView(getContext(), null);

    this.tipView = new TextView(getContext());
    this.tipView.setBackgroundResource(R.drawable.mb_slide_toptext_bg);
    // A 1dp horizontal padding, converted to pixels for the current screen density.
    int padding = ScreenUtil.dpToPx(getContext(), 1.0F);
    this.tipView.setPadding(padding, 0, padding, 0);
    this.tipView.setText("10");
    this.tipView.setSingleLine(true);
    this.tipView.setTextColor(Color.WHITE);
    this.tipView.getPaint().setTextSize(getResources().getDimension(R.dimen.slider_toptextsize));
    // Hidden at start; the tip view is handed to CommentView, and that class controls it from here
    // on.
    this.tipView.setVisibility(View.GONE);

    FrameLayout navigationFrame = new FrameLayout(getContext());
    navigationFrame.addView(this.navigationView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // Positions the tip near the right end of the strip: screen width minus one sixth of it, plus
    // the tab text size. Example: width 1080 px and text size 42 px give 1080 - 180 + 42 = 942 px
    // from the left.
    int tipLeftMargin = (int)(ScreenUtil.screenWidth - ScreenUtil.screenWidth / 6.0F + getResources().getDimension(R.dimen.navigation_textsize));
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams.gravity = Gravity.LEFT;
    layoutParams.leftMargin = tipLeftMargin;

    // Drops the tip by half the tab text size, e.g. 21 px for a 42 px size.
    layoutParams.topMargin = ((int)(getResources().getDimension(R.dimen.navigation_textsize) / 2.0F));

    addView(navigationFrame, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

    List<String> arrayList = new ArrayList<>();
    arrayList.add(getResources().getString(R.string.bookintroductionpageview_1));
    arrayList.add(getResources().getString(R.string.bookintroductionpageview_2));

    // Added after the navigation view, so the tip is drawn above the tabs in the frame.
    navigationFrame.addView(this.tipView, layoutParams);

    arrayList.add(getResources().getString(R.string.bookintroductionpageview_3));
    this.navigationView.setOnTabClickListenser(this);
    // The listener is set before the tabs, so clicks on the new tabs reach onTabClick.
    this.navigationView.setTabs( arrayList);

    this.pager = new HorizonScrollLayout(getContext(), null);

    LinearLayout.LayoutParams pagerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    // The book_intro_bg color set after the pages are added replaces this color.
    this.pager.setBackgroundColor(this.activity.getResources().getColor(R.color.fragment_bg_color));

    addView(this.pager, pagerLayoutParams);
    this.pager.setBounceScroll(false);
    this.pager.setOnScrollListener(this);
    // The navigation view follows pager scrolling, keeping the selected tab in step with the
    // visible screen.
    this.pager.setOnScrollPositionListenser(this.navigationView);

    // Details, directory and comments page are created here and added to the pager in that order,
    // which fixes screen indexes 0, 1 and 2.
    this.detailView = new BookDetailView(this.activity, this.bookId, this);
    this.dirView = new BookDirView(this.activity, null, null, this.bookId, title, 1);
    this.dirView.setOnDirClickListener(new BookDirView.DirClickListener()
    {
      @Override
      public void onChapterUrlReady(String url)
      {
        // A chapter chosen in the directory opens the reader with the hosting activity.
        BookReadActivity.openReadUrl(BookIntroductionView.this.getActivity(), url);
      }

      @Override
      public void onBookSelected(int bookId, String bookName) {
        BookShelfUtils.addBookToShelf(BookIntroductionView.this.activity, bookId, bookName);
      }
    });

    this.listFrame = new ListViewFrame(this.activity);
    this.commentView = new BookCommentView(this.activity, this.bookId);
    this.commentListView = new ListViewExt(this.activity);
    this.commentListView.setCacheColorHint(Color.TRANSPARENT);
    this.commentListView.setDividerHeight(0);
    this.commentListView.setFastScrollEnabled(true);
    this.commentListView.setVerticalScrollBarEnabled(false);
    // The adapter receives this view as its listener, so it can route its own responses here.
    this.commentAdapter = new PagedCommentAdapter(this.activity, this.commentView, this.commentListView, this.bookId, this);

    this.commentListView.setDividerHeight(0);
    this.commentListView.setCacheColorHint(Color.TRANSPARENT);
    this.commentListView.setAdapter(this.commentAdapter);

    // listFrame wraps the list with progress, no-record and net-fail states; it starts in the
    // loading state.
    this.listFrame.addToViewBox(this.commentListView);
    this.listFrame.setProgressBarVisibility(true);

    this.commentView.addContentView(this.listFrame);

    // Reload the first comment page once a new comment has been sent
    this.commentView.setOnCommentSendFinishListener(new BookCommentView.OnCommentSendFinishListener()
    {
      @Override
      public void onCommentSent()
      {
        ProtocolRequest request = new ProtocolRequest(4020);
        request.setListener(BookIntroductionView.this);
        request.putIntParam("bookid", BookIntroductionView.this.bookId);
        request.putIntParam("pn", 1);

        RequestManager.getInstance().execute(request);
      }
    });
    // Shown inside listFrame's view box when loading the first page fails and the list is still
    // empty.
    this.netFailView = new NetFailShowView(this.activity);
    this.netFailView.setOnTryAgainClickListener(new NetFailShowView.OnTryAgainClickListener()
    {
      @Override
      public void tryAgainClickListener(View view) {
        // The progress bar is shown again before the retry, which repeats the page-1 request.
        BookIntroductionView.this.listFrame.setProgressBarVisibility(true);
        ProtocolRequest request = new ProtocolRequest(4020);
        request.setListener(BookIntroductionView.this);
        request.putIntParam("bookid", BookIntroductionView.this.bookId);
        request.putIntParam("pn", 1);
        RequestManager.getInstance().execute(request);
      }
    });
    this.commentPage = new CommentView(this.activity, this.bookId, this.tipView, false);

    this.pager.addView(this.detailView);
    this.pager.addView(this.dirView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    this.pager.setBackgroundColor(getResources().getColor(R.color.book_intro_bg));
    this.pager.addView(this.commentPage.getRootView());

    // The directory shows a loading state until onPageShown calls loadDir.
    this.dirView.showLoading();
  }

  private void loadCommentsIfEmpty()
  {
    // Requests page 1 only while the adapter holds nothing, so returning to the comments tab does
    // not reload or reset a filled list.
    if (this.commentAdapter.getCount() <= 0)
    {
      ProtocolRequest request = new ProtocolRequest(4020);
      request.setListener(this);
      request.putIntParam("bookid", this.bookId);
      request.putIntParam("pn", 1);
      RequestManager.getInstance().execute(request);
    }
  }

  protected Activity getActivity()
  {
    // Assumes the view was created with an Activity context; the constructor passes a
    // BaseActivity.
    return (Activity)getContext();
  }

  public int refreshAll()
  {
    BookshelfManager.getInstance().refreshView(true);
    BookshelfManager.getInstance().setPendingNetUpload(true);
    this.detailView.refreshAddShelfButton();
    this.dirView.clearLoadFlags();
    // Always returns 1.
    return 1;
  }

  public void onPageShown(String s)
  {
    // The pager width is set to the screen width before scrolling, so the scroll offset for
    // pageType is computed from a known width.
    pager.setDefaultWidth((int)ScreenUtil.screenWidth);
    pager.smoothScrollToScreen(pageType);
    dirView.loadDir(null ,s);
    // Screen 2 is the comments page; opening directly on it loads comments at once, since no
    // screen change will fire.
    if (pageType == 2)
      loadCommentsIfEmpty();
  }

  public void setComNumShow( int count)
  {
  }

  @Override
  public boolean isRecycle() {
    return false;
  }

  @Override
  public void notNetConnection(ProtocolRequest request)
  {
    int funId = request.getFunId();
    if (4020 == funId)
    {
      // With an empty list the failure view replaces the loading state; with existing comments the
      // list is kept and only scrolled.
      if (this.commentAdapter.getCount() <= 0)
        getActivity().runOnUiThread(new Runnable()
        {
          @Override
          public void run() {
            BookIntroductionView.this.listFrame.setProgressBarLoadingVisibility(false);
            FrameLayout viewBox = BookIntroductionView.this.listFrame.getViewBox();
            boolean hasNetFailView = false;
            // Add the net failure view to the view box only if it is not there yet
            for (int i = 0; ; i++)
            {
              if (i >= viewBox.getChildCount())
              {
                if (!hasNetFailView)
                {
                  BookIntroductionView.this.listFrame.getViewBox().addView( BookIntroductionView.this.netFailView);

                  BookIntroductionView.this.netFailView.setVisibility(View.VISIBLE);
                }
                BookIntroductionView.this.netFailView.setVisibility(View.VISIBLE);
                // The comment editor is hidden while the failure view is shown; handleData shows
                // it again on success.
                BookIntroductionView.this.commentView.hideCommentEditor();
                return;
              }
              View child = viewBox.getChildAt(i);
              if ( BookIntroductionView.this.netFailView != child)
                continue;
              hasNetFailView = true;
            }
          }
        });
      else
        getActivity().runOnUiThread(new Runnable()
        {
          @Override
          public void run() {
            BookIntroductionView.this.commentAdapter.scrollToRecent();
          }
        });
    }
    else if (4009 == funId)
    {
      getActivity( ).runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          // Other request ids get no failure feedback here.
          Toast.makeText(activity, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  @Override
  public void error(ProtocolRequest request)
  {
    // Errors get the same handling as a missing network connection.
    notNetConnection(request);
  }

  @Override
  public void handleData(ProtocolRequest request, final IControl control)
  {
    getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run() {
        // A null result marks the directory as having no records, whichever request it belonged
        // to.
        if (control == null) {
          BookIntroductionView.this.dirView.showNotRecord();
        }

        if ((control instanceof DCCommentList)) {
          DCCommentList commentList = (DCCommentList)control;

          // Only the first page carries the total used for the comment count.
          if (1 == commentList.getCurrentPage()) {
            int total = commentList.getTotal();

              BookIntroductionView.this.setComNumShow(total);

          }

          // Page 1 (or below) replaces the adapter's data and resets the views; later pages append
          // to it.
          if (commentList.getCurrentPage() <= 1) {
            BookIntroductionView.this.commentAdapter.setData( control);
            BookIntroductionView.this.listFrame.setProgressBarVisibility(false);
            BookIntroductionView.this.netFailView.setVisibility(View.GONE);
            BookIntroductionView.this.commentListView.setVisibility(View.VISIBLE);
            // A null list shows the no-record view only when the adapter is still empty after
            // setData.
            if (commentList.getCommentList() == null) {
              if ( BookIntroductionView.this.commentAdapter.getCount() <= 0)
              {
                BookIntroductionView.this.listFrame.setNoRecordView(true);

              }
            }
            else {
              BookIntroductionView.this.listFrame.setProgressBarVisibility(false);
              BookIntroductionView.this.listFrame.showContent();
            }

          }
          else {
            BookIntroductionView.this.commentAdapter.appendData(control);

            if (commentList.getCommentList() != null) {
              BookIntroductionView.this.listFrame.setProgressBarVisibility(false);
              BookIntroductionView.this.listFrame.showContent();

            }
          }

          // The editor is shown after any comment list response, including an empty one.
          BookIntroductionView.this.commentView.showCommentEditor();
        } else if ((control instanceof DCBookList));

      }

    });
  }

  @Override
  public void finish(ProtocolRequest request)
  {
  }

  @Override
  public void onScreenChanged(int curScreen, int lastScreen) {
    // bookId is refreshed from the data on each screen change; other data types keep the current
    // value.
    if ((this.data instanceof BookInfo)) {
      BookInfo bookInfo = (BookInfo)this.data;
      this.bookId = bookInfo.getBookId();
    } else {
      if ((this.data instanceof RecInfo)) {
        RecInfo recInfo = (RecInfo)this.data;
        this.bookId = recInfo.getId();
      }
    }
    if (curScreen == 0){
      this.firstTabCount += 1;

      // Leaving the comments screen hides any keyboard opened by the comment editor.
      SystemUtils.hideKeyboard(this.activity);
      if (this.hasLoaded && !this.pendingLoad){
      }
    }
    else if (curScreen == 1) {
      this.secondTabCount += 1;
      this.dirView.refreshAdapter();
      SystemUtils.hideKeyboard(this.activity);
    }
    else if (curScreen == 2) {
      this.thirdTabCount += 1;
      // The comments screen loads page 1 only if the list is still empty.
      loadCommentsIfEmpty();
    }

    // Keeps pageType equal to the screen now visible, which getPpageNum reports.
    this.pageType = curScreen;
  }

  @Override
  public void onTabClick(int index, View v)
  {
    // onScreenChanged does the loading for the chosen screen once the scroll lands.
    this.pager.smoothScrollToScreen(index);
  }

  /**
   * Returns the current screen index, 0 to 2.
   */
  public int getPpageNum() {
    return this.pageType;
  }

  public void setTitleName(String titleName) {
    this.topView.setBacktTitle(titleName);
  }

  public void updateCommentState(long commentKey, int commentCount, boolean isAgree) {
    this.commentPage.updateCommentState(commentKey, commentCount, isAgree);
  }

  public View getTopView() {
    return this.topView;
  }

  protected void releaseDetailView() {
    this.detailView.release();
  }
}
