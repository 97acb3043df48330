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
  int pageType = 0;
  private BaseActivity activity;
  private CommentView introHelper;
  private Object data = null;
  private int source = -1;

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
    int i1 = -1;
    String title = "";

    if ((this.data instanceof BookInfo)) {
      BookInfo localBookInfo = (BookInfo)this.data;
      title = localBookInfo.getBookName();
      this.bookId = localBookInfo.getBookId();
      if (localBookInfo.getCover() != null) {
        localBookInfo.getCover().getId();
      }
    }
    else if ((this.data instanceof RecInfo)) {
      RecInfo localRecInfo = (RecInfo)this.data;
      title = localRecInfo.getBookName();
      this.bookId = localRecInfo.getId();
      if (localRecInfo.getCover() != null) {
        localRecInfo.getCover().getId();
      }
    }
    else
    {
      this.bookId = -1;
    }
    setOrientation(LinearLayout.VERTICAL);

    this.topView = new TopView(this.activity);
    this.topView.setShareButtonVisibility(View.VISIBLE);
    this.topView.setShareParams(1, String.valueOf(this.bookId));
    this.topView.setBacktTitle(title);
    this.topView.setBaseActivity(this.activity);

    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(i1, -2);
    addView(this.topView, lp);

    this.navigationView = new NavigationView(getContext(), null);

    this.tipView = new TextView(getContext());
    this.tipView.setBackgroundResource(R.drawable.mb_slide_toptext_bg);
    int n = ScreenUtil.dpToPx(getContext(), 1.0F);
    this.tipView.setPadding(n, 0, n, 0);
    this.tipView.setText("10");
    this.tipView.setSingleLine(true);
    this.tipView.setTextColor(Color.WHITE);
    this.tipView.getPaint().setTextSize(getResources().getDimension(R.dimen.slider_toptextsize));
    this.tipView.setVisibility(View.GONE);

    FrameLayout localFrameLayout = new FrameLayout(getContext());
    localFrameLayout.addView(this.navigationView, i1, -2);
    int i4 = (int)(ScreenUtil.screenWidth - ScreenUtil.screenWidth / 6.0F + getResources().getDimension(R.dimen.navigation_textsize));
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
    layoutParams.gravity = Gravity.LEFT;
    layoutParams.leftMargin = i4;

    layoutParams.topMargin = ((int)(getResources().getDimension(R.dimen.navigation_textsize) / 2.0F));

    addView(localFrameLayout, i1, -2);

    List<String> arrayList = new ArrayList<>();
    arrayList.add(getResources().getString(R.string.bookintroductionpageview_1));
    arrayList.add(getResources().getString(R.string.bookintroductionpageview_2));

    localFrameLayout.addView(this.tipView, layoutParams);

    arrayList.add(getResources().getString(R.string.bookintroductionpageview_3));
    this.navigationView.setOnTabClickListenser(this);
    this.navigationView.setTabs( arrayList);

    this.pager = new HorizonScrollLayout(getContext(), null);

    LinearLayout.LayoutParams pagerLayoutParams = new LinearLayout.LayoutParams(i1, i1);

    this.pager.setBackgroundColor(this.activity.getResources().getColor(R.color.fragment_bg_color));

    addView(this.pager, pagerLayoutParams);
    this.pager.setBounceScroll(false);
    this.pager.setOnScrollListener(this);
    this.pager.setOnScrollPositionListenser(this.navigationView);

    this.detailView = new BookDetailView(this.activity, this.bookId, this);
    this.dirView = new BookDirView(this.activity, null, null, this.bookId, title, 1);
    this.dirView.setOnDirClickListener(new BookDirView.DirClickListener()
    {
      @Override
      public void onChapterUrlReady(String paramString)
      {
        BookReadActivity.openReadUrl(BookIntroductionView.this.getActivity(), paramString);
      }

      @Override
      public void onBookSelected(int paramInt, String paramString) {
        BookShelfUtils.addBookToShelf(BookIntroductionView.this.activity, paramInt, paramString);
      }
    });

    this.listFrame = new ListViewFrame(this.activity);
    this.commentView = new BookCommentView(this.activity, this.bookId);
    this.commentListView = new ListViewExt(this.activity);
    this.commentListView.setCacheColorHint(0);
    this.commentListView.setDividerHeight(0);
    this.commentListView.setFastScrollEnabled(true);
    this.commentListView.setVerticalScrollBarEnabled(false);
    this.commentAdapter = new PagedCommentAdapter(this.activity, this.commentView, this.commentListView, this.bookId, this);

    this.commentListView.setDividerHeight(0);
    this.commentListView.setCacheColorHint(0);
    this.commentListView.setAdapter(this.commentAdapter);

    this.listFrame.addToViewBox(this.commentListView);
    this.listFrame.setProgressBarVisibility(true);

    this.commentView.addContentView(this.listFrame);

    // Reload the first comment page once a new comment has been sent
    this.commentView.setOnCommentSendFinishListener(new BookCommentView.OnCommentSendFinishListener()
    {
      @Override
      public void onCommentSent()
      {
        ProtocolRequest localProtocolRequest = new ProtocolRequest(4020);
        localProtocolRequest.setListener(BookIntroductionView.this);
        localProtocolRequest.putIntParam("bookid", BookIntroductionView.this.bookId);
        localProtocolRequest.putIntParam("pn", 1);

        RequestManager.getInstance().execute(localProtocolRequest);
      }
    });
    this.netFailView = new NetFailShowView(this.activity);
    this.netFailView.setOnTryAgainClickListener(new NetFailShowView.OnTryAgainClickListener()
    {
      @Override
      public void tryAgainClickListener(View paramView) {
        BookIntroductionView.this.listFrame.setProgressBarVisibility(true);
        ProtocolRequest localProtocolRequest = new ProtocolRequest(4020);
        localProtocolRequest.setListener(BookIntroductionView.this);
        localProtocolRequest.putIntParam("bookid", BookIntroductionView.this.bookId);
        localProtocolRequest.putIntParam("pn", 1);
        RequestManager.getInstance().execute(localProtocolRequest);
      }
    });
    this.introHelper = new CommentView(this.activity, this.bookId, this.tipView, false);

    this.pager.addView(this.detailView);
    this.pager.addView(this.dirView, new LinearLayout.LayoutParams(-1, -1));
    this.pager.setBackgroundColor(getResources().getColor(R.color.book_intro_bg));
    this.pager.addView(this.introHelper.getRootView());

    this.dirView.showLoading();
  }

  private void loadCommentsIfEmpty()
  {
    if (this.commentAdapter.getCount() <= 0)
    {
      ProtocolRequest localProtocolRequest = new ProtocolRequest(4020);
      localProtocolRequest.setListener(this);
      localProtocolRequest.putIntParam("bookid", this.bookId);
      localProtocolRequest.putIntParam("pn", 1);
      RequestManager.getInstance().execute(localProtocolRequest);
    }
  }

  protected Activity getActivity()
  {
    return (Activity)getContext();
  }

  public int refreshAll()
  {
    BookshelfManager.getInstance().refreshView(true);
    BookshelfManager.getInstance().setPendingNetUpload(true);
    this.detailView.refreshAddShelfButton();
    this.dirView.clearLoadFlags();
    return 1;
  }

  public void onPageShown(String s)
  {
    pager.setDefaultWidth((int)ScreenUtil.screenWidth);
    pager.smoothScrollToScreen(pageType);
    dirView.loadDir(null ,s);
    if (pageType == 2)
      loadCommentsIfEmpty();
  }

  public void setComNumShow( int paramInt)
  {
  }

  @Override
  public boolean isRecycle() {
    return false;
  }

  @Override
  public void notNetConnection(ProtocolRequest paramProtocolRequest)
  {
    int i1 = paramProtocolRequest.getFunId();
    if (4020 == i1)
    {
      if (this.commentAdapter.getCount() <= 0)
        getActivity().runOnUiThread(new Runnable()
        {
          @Override
          public void run() {
            BookIntroductionView.this.listFrame.setProgressBarLoadingVisibility(false);
            FrameLayout localFrameLayout = BookIntroductionView.this.listFrame.getViewBox();
            boolean bool = false;
            // Add the net failure view to the view box only if it is not there yet
            for (int i = 0; ; i++)
            {
              if (i >= localFrameLayout.getChildCount())
              {
                if (!bool)
                {
                  BookIntroductionView.this.listFrame.getViewBox().addView( BookIntroductionView.this.netFailView);

                  BookIntroductionView.this.netFailView.setVisibility(View.VISIBLE);
                }
                BookIntroductionView.this.netFailView.setVisibility(View.VISIBLE);
                BookIntroductionView.this.commentView.hideCommentEditor();
                return;
              }
              View localView = localFrameLayout.getChildAt(i);
              if ( BookIntroductionView.this.netFailView != localView)
                continue;
              bool = true;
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
    else if (4009 == i1)
    {
      getActivity( ).runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          Toast.makeText(activity, R.string.net_error_tip, Toast.LENGTH_SHORT).show();
        }
      });
    }
  }

  @Override
  public void error(ProtocolRequest paramProtocolRequest)
  {
    notNetConnection(paramProtocolRequest);
  }

  @Override
  public void handleData(ProtocolRequest paramProtocolRequest, final IControl paramIControl)
  {
    getActivity().runOnUiThread(new Runnable()
    {
      @Override
      public void run() {
        if (paramIControl == null) {
          BookIntroductionView.this.dirView.showNotRecord();
        }

        if ((paramIControl instanceof DCCommentList)) {
          DCCommentList localDCCommentList = (DCCommentList)paramIControl;

          if (1 == localDCCommentList.getCurrentPage()) {
            int i1 = localDCCommentList.getTotal();

              BookIntroductionView.this.setComNumShow(i1);

          }

          if (localDCCommentList.getCurrentPage() <= 1) {
            BookIntroductionView.this.commentAdapter.setData( paramIControl);
            BookIntroductionView.this.listFrame.setProgressBarVisibility(false);
            BookIntroductionView.this.netFailView.setVisibility(View.GONE);
            BookIntroductionView.this.commentListView.setVisibility(View.VISIBLE);
            if (localDCCommentList.getCommentList() == null) {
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
            BookIntroductionView.this.commentAdapter.appendData(paramIControl);

            if (localDCCommentList.getCommentList() != null) {
              BookIntroductionView.this.listFrame.setProgressBarVisibility(false);
              BookIntroductionView.this.listFrame.showContent();

            }
          }

          BookIntroductionView.this.commentView.showCommentEditor();
        } else if ((paramIControl instanceof DCBookList));

      }

    });
  }

  @Override
  public void finish(ProtocolRequest paramProtocolRequest)
  {
  }

  @Override
  public void onScreenChanged(int paramInt1, int paramInt2) {
    if ((this.data instanceof BookInfo)) {
      BookInfo localBookInfo = (BookInfo)this.data;
      this.bookId = localBookInfo.getBookId();
    } else {
      if ((this.data instanceof RecInfo)) {
        RecInfo localRecInfo = (RecInfo)this.data;
        this.bookId = localRecInfo.getId();
      }
    }
    if (paramInt1 == 0){
      this.firstTabCount += 1;

      SystemUtils.hideKeyboard(this.activity);
      if (this.hasLoaded && !this.pendingLoad){
      }
    }
    else if (paramInt1 == 1) {
      this.secondTabCount += 1;
      this.dirView.refreshAdapter();
      SystemUtils.hideKeyboard(this.activity);
    }
    else if (paramInt1 == 2) {
      this.thirdTabCount += 1;
      loadCommentsIfEmpty();
    }

    this.pageType = paramInt1;
  }

  @Override
  public void onTabClick(int paramInt, View paramView)
  {
    this.pager.smoothScrollToScreen(paramInt);
  }

  public int getPpageNum() {
    return this.pageType;
  }

  public void setTitleName(String titleName) {
    this.topView.setBacktTitle(titleName);
  }

  public void bindDetail(long paramLong, int paramInt, boolean paramBoolean) {
    this.introHelper.updateCommentState(paramLong, paramInt, paramBoolean);
  }

  public View getTopView() {
    return this.topView;
  }

  protected void releaseDetailView() {
    this.detailView.release();
  }
}
