/*
 * Builds and drives the in-book help screen, a full-size frame with three swipeable pages for the
 * chapter directory, the bookmarks and the notes of the current book, plus a tab bar and a back
 * button. init stores the book identity and builds the view tree once. reset clears that guard so
 * the next init builds it again. refreshData then reloads all three pages for the stored book. Tab
 * taps scroll the pager, and the pager reports its position back to the tab bar, so the two stay
 * in step. The tab, pager and back-button listeners are all this view.
 */
package com.norrobex.readpage;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norrobex.bookdir.BookDirView;
import com.norrobex.bookdir.BookMarkEditableListView;
import com.norrobex.notes.NoteEditableListView;
import com.norrobex.view.HorizonScrollLayout;
import com.norrobex.view.NavigationView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;
import com.jb.pageview.MeasureTool;
import com.jb.theme.ThemeStyle;

import java.util.ArrayList;
import java.util.List;

public class ReadHelpView extends FrameLayout implements View.OnClickListener, HorizonScrollLayout.OnScrollListener, NavigationView.OnTabClickListener {
    private BookReadActivity activity = null;
    private String bookId = null;
    private int numericBookId;
    private String bookTitle = null;
    private long lastShownTime;//上次显示时间
    /**
     * Guards init and refreshData. It is false after construction or reset, and true once
     * buildLayout has run.
     */
    private boolean initialized;

    private TopView topView = null;
	private ImageView ivBack = null;
    private NetFailShowView netFailView = null;

    /**
     * Chooses how the directory view gets its numeric id. With 1 it is parsed from bookId, and
     * with any other value numericBookId is used. It is also passed on to the bookmark and note
     * loaders.
     */
    private int viewType = -1;
    private BookDirView dirView = null;
    private BookMarkEditableListView bookMarkListView = null;
    private NoteEditableListView simNoteView = null;
    public int pageIndex = 0;
    
    private NavigationView tabBarView = null;
    private HorizonScrollLayout horizonScrollSurfaceView = null;
    public int tabIndex = 0;
    
    public ReadHelpView(BookReadActivity bookReadActivity) {
        super(bookReadActivity);
        activity = bookReadActivity;
        initialized = false;
    }

    /**
     * 重置设置
     */
    public void reset(){
    	// Only clears the guard. The existing children stay until the next init calls buildLayout,
    	// which removes them first.
    	initialized = false;
    }
    
    /**
     * 初始化
     */
    public void init(int viewType, String bookId, int numericBookId, String title) {
        // A second init without reset is ignored, so the new arguments are dropped and the old
        // book stays shown.
        if (initialized) {
            return;
        }
        initialized = true;
        this.viewType = viewType;
        this.bookId = bookId;
        bookTitle = title;
        this.numericBookId = numericBookId;
        buildLayout();
    }
    
    public String getBookId() {
        return bookId;
    }
    /**
     * 搭建布局
     */
    private void buildLayout() {
        // Clears any tree from an earlier init so that a rebuild after reset does not stack a
        // second copy of the layout.
        this.removeAllViews();;
		LinearLayout topParent = new LinearLayout(activity);
		android.widget.LinearLayout.LayoutParams topLp = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		topParent.setLayoutParams(topLp);
		topParent.setOrientation(LinearLayout.VERTICAL);
		
		// Full-size overlay, added after topParent so it is drawn above it. It holds only the
		// back-to-reading image, kept at the right edge and centred vertically.
		RelativeLayout rl = new RelativeLayout(activity);
		LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rl.setLayoutParams(rllp);
		ivBack = new ImageView(activity);
		ivBack.setBackgroundResource(R.drawable.mb_readhelp_back2readview);
		ivBack.setOnClickListener(this);
		rl.setGravity(android.view.Gravity.RIGHT);
		rl.setVerticalGravity(android.view.Gravity.CENTER_VERTICAL);
		rl.addView(ivBack);

        addView(topParent);
        addView(rl);

        topView = new TopView(activity);
        topView.setBacktTitle(bookTitle == null?
                this.getResources().getString(R.string.readhelpview_1):
                    bookTitle);
        topView.setBaseActivity(activity);
        topView.setBackIconVisibility(View.GONE);
        topView.setRightButtomsVisibility(View.GONE);//右侧按钮
        topView.setCenterTitleVisibility(View.GONE);//中心标题

        LinearLayout.LayoutParams topViewLp = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        topView.getBackView().setOnClickListener(this);
        topParent.addView(topView, topViewLp);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        this.setLayoutParams(layoutParams);
        
        ThemeStyle ts = MeasureTool.getInstance().getPageConfig();
        // For viewType 1, bookId must be a decimal integer string, because Integer.parseInt throws
        // NumberFormatException otherwise.
        if (1 == viewType) {
			dirView = new BookDirView(activity, null, ts, Integer.parseInt(bookId), bookTitle, viewType);
        } else {
        	dirView = new BookDirView(activity, null, ts, numericBookId, bookTitle, viewType);
        }
        if (dirView != null) {
            dirView.setOnDirClickListener(new BookDirView.DirClickListener(){
                @Override
                public void onChapterUrlReady(String url) {
                    activity.openUrl(url);
                }
				@Override
				public void onBookSelected(int bookId, String bookName) {
			         activity.saveCurrentBook();
				}

            });
            dirView.setOpenPos(3);
        }
        netFailView = new NetFailShowView(activity);
        bookMarkListView = new BookMarkEditableListView(getContext() ,null);
        simNoteView = new NoteEditableListView(getContext() ,null);
        
        tabBarView = new NavigationView(getContext(), null);
		topParent.addView(tabBarView, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		// Tab order must match the order pages are added to the pager below: index 0 is the
		// directory, 1 the bookmarks and 2 the notes.
		List<String> tabTexts = new ArrayList<String>();
		tabTexts.add(getResources().getString(R.string.readhelpview_1));
		tabTexts.add(getResources().getString(R.string.readhelpview_2));
		tabTexts.add(getResources().getString(R.string.readhelpview_3));
		tabBarView.setOnTabClickListenser(this);
		tabBarView.setTabs(tabTexts);
		
        horizonScrollSurfaceView = new HorizonScrollLayout(getContext() ,null);
        LinearLayout.LayoutParams thvl = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        topParent.addView(horizonScrollSurfaceView, thvl);
        horizonScrollSurfaceView.setBounceScroll(false);
        horizonScrollSurfaceView.setOnScrollListener(this);
        // Lets the pager move the tab bar's indicator while swiping, while onTabClick drives the
        // pager in the other direction.
        horizonScrollSurfaceView.setOnScrollPositionListenser(tabBarView);
        
        tabBarView.setTransparentBackground();
        if (dirView != null) {
        	dirView.setClickable(true);
        }
        bookMarkListView.setClickable(true);
        simNoteView.setClickable(true);
        // Pages are added in the same order as the tab labels, so a tab index and a screen index
        // name the same page.
        if (dirView != null) {
        	horizonScrollSurfaceView.addView(dirView);
        }
        horizonScrollSurfaceView.addView(bookMarkListView);
        horizonScrollSurfaceView.addView(simNoteView);

        if (dirView != null) {
        	dirView.hideLoading();
        }
        
        applyTheme(ts);
        // In portrait the bottom padding keeps content above an on-screen navigation bar, and in
        // landscape the padding is cleared.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        	this.setPadding(0, 0, 0, getNavigationBarHeight());
        } else {
        	this.setPadding(0, 0, 0, 0);
        }
    }
    
	/**
	 * Returns the system navigation bar height in pixels only on API levels above JELLY_BEAN, and
	 * only when the device reports neither a permanent menu key nor a back key. Otherwise it
	 * returns 0.
	 */
	public int getNavigationBarHeight() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
			if(!hasMenuKey && !hasBackKey) {
				Resources resources = getResources();
				int resourseID = resources.getIdentifier("navigation_bar_height", "dimen", "android");
				return resources.getDimensionPixelSize(resourseID);
			}
		}
		return 0;
	}

    public void applyTheme(ThemeStyle t) {
        // Nothing is restyled for a null theme. Otherwise buildLayout must have run, since every
        // view used below is created there.
        if (t == null) {
            return;
        }
        topView.setTheme(t);
        setBackgroundDrawable(t.getBackground());
        if (null != dirView) 
        	dirView.applyTheme(t);
        bookMarkListView.applyTheme(t);
        simNoteView.setTheme(t);
        
        tabBarView.setTabBarHeight(8);
        tabBarView.setSelColor(t.damSelectColor);
        tabBarView.setUnselColor(t.damTextColor);
        tabBarView.setTransparentBackground();
        tabBarView.setDividerLineColor(t.damLineColor);
        tabBarView.setTabBarLineDrawableById(t.damSlider);
        tabBarView.setTabBarBackgroundColor(t.damLineColor);
    }

    /**
     * 刷新数据
     * @param ctx
     * @param o
     */

    public void refreshData(Context ctx, Object o) {
        // Does nothing before init. For example, with an empty bookId and numericBookId 42, bookId
        // becomes "42" before bookmarks and notes load.
        if (!initialized) {
            return;
        }    
        lastShownTime = System.currentTimeMillis();
        topView.setBacktTitle(bookTitle == null?
                this.getResources().getString(R.string.readhelpview_1):
                    bookTitle);
        if (bookId == null || bookId.equals("")) {
            bookId = "" + numericBookId;
        }
        bookMarkListView.loadBookmarks(bookId, "" + numericBookId, viewType);
        
        netFailView.setVisibility(View.GONE);
        // The directory receives the activity and the caller's object as they are, and the
        // network-failure view is hidden before each reload.
        if (dirView != null) {			
        	dirView.loadDir(activity, o);
        }
        //refresh simple notes
        simNoteView.updateNote(bookId,numericBookId, viewType);
    }

    @Override
    public void onClick(View view) {//back
    	// The title bar's back view and the floating image both leave this screen the same way.
    	if (view == topView.getBackView() || view == ivBack) {
    		activity.switchScreen(1);//返回阅读页
    	}
    }
    
    @Override
    public void onTabClick(int index, View tabView) {
		horizonScrollSurfaceView.smoothScrollToScreen(index);
	}

	@Override
	public void onScreenChanged(int screenID, int preScreenID) {
		
		// Only the directory page, screen 0, is refreshed when it becomes current, and the other
		// pages keep their content.
		if(screenID==0&& dirView != null){
			dirView.refreshAdapter();
		}
	}
	
	public boolean isEditing(){
		
		if ( bookMarkListView == null) {
			return false;
		}
		// Calling this also asks the bookmark list to leave edit mode. The result is whatever
		// exitEditMode reports.
		return bookMarkListView.exitEditMode();
	}
    // 创建Tab背景效果
    public static StateListDrawable createTabBackground(ThemeStyle ts) {
        // Builds a rounded, outlined tab background whose fill is tinted while the tab is pressed
        // or focused.
        StateListDrawable sd = new StateListDrawable();

        GradientDrawable selectGD = new GradientDrawable();
        selectGD.setCornerRadius(MeasureTool.getInstance().dpToPx(5.0F));
        selectGD.setColor(0x22C1C1C1);
        selectGD.setStroke(1, ts.damSelectColor);
        
        GradientDrawable normalGD = new GradientDrawable();
        normalGD.setCornerRadius(MeasureTool.getInstance().dpToPx(5.0F));
        normalGD.setColor(0x00ffffff);
        normalGD.setStroke(1, ts.damSelectColor);

        // A StateListDrawable uses the first state set that matches, so the two selected sets must
        // come before the plain enabled one. A disabled tab matches none of them.
        sd.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, selectGD);
        sd.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, selectGD);
        sd.addState(new int[] { android.R.attr.state_enabled }, normalGD);
        return sd;
    }

    public void refreshDirectory() {
    	// Only detaches the directory view's observer, and it does not reload the directory.
    	if(dirView != null){
			dirView.unregisterObserver();
			
    	}
    	
    }


}
