/*
 * Hosts the reader's page view together with an auto-read progress bar, and links that view to a
 * single PageScheduler. updatePageMode chooses and rebuilds the page view from the page-turn
 * setting; each new view gets this object as its callback and the same scheduler, so chapter data
 * survives a mode switch. Loaded Node2 segments are turned into TextParagraph chapters by
 * loadSegment and attached before or after the chapters the scheduler already holds. When paging
 * hits the first or last loaded page, the view asks ReaderControl for the neighbouring segment and
 * stores a pending turn, which onPagesReady completes once the new pages are laid out. It also
 * saves reading positions and works out progress percentages from the first page.
 */
package com.jb.cache;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.typeface.TypefaceManager;
import com.jb.autoread.AutoReadBar;
import com.jb.autoread.AutoReadController;
import com.jb.autoread.CircleAutoReadBar;
import com.jb.bookmark.Book;
import com.jb.bookmark.model.Node2;
import com.jb.bookmark.model.Span;
import com.jb.reader.ReaderControl;
import com.jb.theme.ThemeCallback;
import com.jb.theme.ThemeStyle;
import com.jb.kdbook.R;
import com.jb.pageview.BaseBookView;
import com.jb.pageview.HorizontalPageView;
import com.jb.pageview.HtmlParser;
import com.jb.pageview.LineChunk;
import com.jb.pageview.MeasureTool;
import com.jb.pageview.PageShadowView;
import com.jb.pageview.ScrollPageView;
import com.jb.text.layout.PageRenderer;
import com.jb.text.layout.PageScheduler;
import com.jb.text.layout.TextLine;
import com.jb.text.layout.TextParagraph;
import com.jb.text.layout.TextSpan;
import com.jb.reader2.LocalReadController;
import com.jb.reader3.StubPage;

import java.util.HashMap;
import java.util.List;

public class ReadPageView extends FrameLayout implements View.OnClickListener, ThemeCallback, BaseBookView.BookCallBack, PageScheduler.Listener {

	/**
	 * Set by the constructor and cleared by releaseResources, so it refers to the most recently
	 * built view until release.
	 */
	private static ReadPageView instance = null;

	LocalReadController controller = null;

	/**
	 * 收到消息 2 时在主线程重绘页面
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch(msg.what){
			case 2:
				// Message 2 comes from the overridden postInvalidate below, so redraws requested
				// from any thread run on the thread this handler belongs to.
				pageView.invalidate();
				break;

			}
		}

	};

	ViewGroup container = null;
	BaseBookView pageView = null;
	AutoReadBar progressBar = null;
	View placeholderView = null;

	Button topButton = null;
	Button bottomButton = null;
	Button nextButton = null;
	Button prevButton = null;
	
	/**
	 * Created once for this view's lifetime; page views are replaced on a mode change but always
	 * receive this same scheduler.
	 */
	PageScheduler scheduler = new PageScheduler();
	/**
	 * Text of the first line on the page where an edge was reached; onPagesReady compares it with
	 * the new first line before completing the turn.
	 */
	private String pendingLineKey = "";
	/**
	 * 0 means no pending turn, 1 a turn backward, 2 a turn forward; onPagesReady, onFirstChapter
	 * and onLastChapter reset it to 0.
	 */
	private int pendingDirection = 0;
	
	/**
	 * Empty until the first updatePageMode call, and that empty value is what forces the first
	 * page view to be built.
	 */
	String lastPageMode = "";
	/**
	 * Set when a redraw is requested while the scheduler is in state 2; onLayoutUpdated then runs
	 * relayoutPages instead of the normal ready handling.
	 */
	boolean pendingRefresh = false;

	public ReadPageView(Context cx, LocalReadController controller){
		super(cx);

		// Assigned before setupView because setupView and updatePageMode read the controller.
		this.controller = controller;

		this.setupView(cx);

		instance = this;
	}

	public LocalReadController getController(){
		return controller;
	}

	public static ReadPageView getInstance(){
		return instance;
	}

	public PageScheduler getScheduler(){
		return scheduler;
	}

	public void setupView(Context cx){

		this.container = this;
		// The bar must exist before updatePageMode, which adds it after the page view so that it
		// is drawn on top in this FrameLayout.
		progressBar = new CircleAutoReadBar(controller.getReadActivity());
		FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		progressBar.setLayoutParams(vlp);
		progressBar.setLineSize(2);
		progressBar.setProgressColors(0xffffffff, 0xffffd1d1);
		progressBar.setColor(0xffffd1d1);
		progressBar.setSize(60);
		progressBar.setVisibility(View.GONE);
		AutoReadController.getInstance().setReadBar(progressBar);
		
		scheduler.setListener(this);
		updatePageMode(false);
		
		MeasureTool mt = MeasureTool.getInstance();
		mt.initScreen((Activity)getContext());
		// A readerFontSize of 48 at density 3 gives 48 / 3 + 0.5 = 16.5.
		float fontpx = AppConfig.readerFontSize / mt.getDensity() + 0.5f;
		mt.setFontSizeDp(fontpx);
		
		mt.setBoldTypeface(TypefaceManager.getInstance().getSecondaryTypeface());
		mt.setNormalTypeface(TypefaceManager.getInstance().getPrimaryTypeface());

		// Runs last so the bar created above also gets the theme colours.
		applyReadTheme((Activity)cx);
	}
	
	public AutoReadBar getProgressBar(){
		return progressBar;
	}
	
	/**
	 * For HTML content, the "上下滑屏" setting is never applied: on the first call it becomes "仿真翻页",
	 * and on later calls the current view stays. Example: an HTML book showing "水平滑屏" whose
	 * setting changes to "上下滑屏" keeps "水平滑屏". Any other setting rebuilds the view when it differs
	 * from lastPageMode.
	 */
	public void updatePageMode(boolean invalidate) {
		boolean modeChanged = false;
		String newMode = AppConfig.pageTurnEffect;
		if(controller.isHtml()==true){
			if ("上下滑屏".equals(AppConfig.pageTurnEffect)) {
				if (lastPageMode.length() == 0) {
					modeChanged = true;
					newMode = "仿真翻页";
				}
			} else {
				if (lastPageMode.length() == 0) {
					modeChanged = true;
					newMode = AppConfig.pageTurnEffect;
				} else if (newMode.equals(lastPageMode) == false) {
					modeChanged = true;
				}
			}
		}else{
			if (lastPageMode.equals(newMode) == false) {
				modeChanged = true;
			}
		}
		
		if (modeChanged) {
			lastPageMode = newMode;

			// Before the old view is removed, its first page's position is stored in the scheduler
			// so the new view opens at the same place. For HTML this is the range start clamped at
			// 0; otherwise it is the first line's startIndex.
			if (pageView != null) {// 删除旧的页面视图
				PageRenderer page = pageView.getFirstPage();
				if (page != null && page.getLines().size() > 0) {
					if(controller.isHtml())scheduler.setPage(page.getLines().get(0).owner, getPageStartIndex(page));
					else scheduler.setPage(page.getLines().get(0).owner, page.getLines().get(0).startIndex);
				}

				// Detaching the callback and scheduler stops the removed view from driving this
				// object.
				pageView.setOnBookCallBack(null);
				pageView.setScheduler(null);
				pageView.postInvalidateSafe();
				container.removeView(pageView);
				container.removeView(progressBar);
			}

			// 初始化页面
			if ("仿真翻页".equals(lastPageMode)) {
				pageView = new PageShadowView(getContext());
				pageView.setOnBookCallBack(this);
				pageView.setScheduler(scheduler);
				((PageShadowView) pageView)
						.setPageShadow(getResources().getDrawable(
								R.drawable.mb_page_shadow));
				FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				container.addView(pageView, vlp);
				container.addView(progressBar);

				pageView.startPaging();

				if (!MeasureTool.getInstance().isEnabled()) {
					MeasureTool.getInstance().setEnabled(true);
					invalidate = true;
				}
			} else if ("上下滑屏".equals(lastPageMode)) {
				pageView = new LineChunk(getContext());
				pageView.setOnBookCallBack(this);
				pageView.setScheduler(scheduler);
				FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				container.addView(pageView, vlp);
				container.addView(progressBar);

				pageView.startPaging();

				if (MeasureTool.getInstance().isEnabled()) {
					MeasureTool.getInstance().setEnabled(false);
					invalidate = true;
				}
			} else if ("无翻页效果".equals(lastPageMode)) {
				pageView = new ScrollPageView(getContext());
				pageView.setOnBookCallBack(this);
				pageView.setScheduler(scheduler);
				FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				container.addView(pageView, vlp);
				container.addView(progressBar);

				pageView.startPaging();

				if (!MeasureTool.getInstance().isEnabled()) {
					MeasureTool.getInstance().setEnabled(true);
					invalidate = true;
				}
			} else if("水平滑屏".equals(lastPageMode)){
				pageView = new HorizontalPageView(getContext());
				pageView.setOnBookCallBack(this);
				pageView.setScheduler(scheduler);
				FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				container.addView(pageView, vlp);
				container.addView(progressBar);

				pageView.startPaging();

				if (!MeasureTool.getInstance().isEnabled()) {
					MeasureTool.getInstance().setEnabled(true);
					invalidate = true;
				}
			}
		}
		// Lines are re-measured only when the caller asks for it or MeasureTool's flag changed,
		// and only once the scheduler is ready.
		if (invalidate && scheduler.isReady()) {
			scheduler.refreshLines();
		}
	}

	/**
	 * Returns true only when the current theme is a different object from MeasureTool's page
	 * config; the progress bar colours are updated in every case.
	 */
	private boolean applyReadTheme(Activity cx) {
		boolean rz = false;
		ThemeStyle ts = ThemeManager.applyCurrentTheme(cx);
		
		ThemeStyle oldts = MeasureTool.getInstance().getPageConfig();
		if(progressBar != null){
			progressBar.setColor(ts.batteryColor);
			progressBar.setProgressColors(0xffffffff, ts.batteryColor);
		}
		if(oldts != ts)
		{
			MeasureTool.getInstance().setPageConfig(ts);
			rz = true;
		}
		return rz;
	}
	
	/**
	 * Returns the Node2 of the chapter that owns the first line of the first page, or null when
	 * there is no page or it has no lines.
	 */
	public Node2 getCurSegment(){
		PageRenderer page = pageView.getFirstPage();
		if(page != null && page.getLines().size() > 0){
			return page.getLines().get(0).owner.getParagraph().metrics;
		}
		return null;
	}

	@Override
	public void onPageClick() {//被点击
		controller.getReadActivity().toggleMenu(false);
	}

	@Override
	public void onPageTouch() {//被触摸
		controller.getReadActivity().hideMenu();
	}

	@Override
	public void onFirstPageReached() {// 翻回上一页
		// This fires only when the first line is run index 0 and the page is the first line-page
		// of the first loaded chapter. The line text and direction 1 are stored before the
		// previous segment is requested, so the turn can be completed after that segment arrives.
		PageRenderer page = pageView.getFirstPage();
		if(page != null && page.getLines().size() > 0)
			if(scheduler.getChapterCount() > 0 && page.getLines().get(0).index == 0){
				TextParagraph chap = scheduler.getChapter(0);
				if(chap.indexOfLine(page) == 0){
					pendingLineKey = page.getLines().get(0).getText();
					pendingDirection = 1;
					Node2 metrics = chap.metrics;
					ReaderControl.getInstance().postPrevious(metrics, 1, false);
				}
			}
	}

	@Override
	public void onLastPageReached() {// 翻到下一页
		// This is the mirror of onFirstPageReached: the last line must be the last run of its
		// owner and the page the last one of the last loaded chapter. The stored key is still the
		// page's first line, because onPagesReady compares it with the first line of the page
		// shown afterwards.
		PageRenderer page = pageView.getLastPage();
		if(page != null && page.getLines().size() > 0)
			if(scheduler.getChapterCount() > 0
					&& page.getLines().get(page.getLines().size() - 1).index 
						== page.getLines().get(page.getLines().size() - 1).owner.getChunks().size() - 1){
				TextParagraph chap = scheduler.getChapter(scheduler.getChapterCount() - 1);
				if(chap.indexOfLine(page) == chap.getLineCount() - 1){
					pendingLineKey = page.getLines().get(0).getText();
					pendingDirection = 2;
					Node2 metrics = chap.metrics;
					ReaderControl.getInstance().postNext(metrics, 1, false);
				}
			}
	}

	@Override
	public void onPageReload() {// 当前页被重载
		if (controller != null) {
			controller.reloadChapter();
		}
	}

	@Override
	public void onClick(View v) {
	}


	@Override
	public void onRelayout() {
		// Once the relayout is requested, the first page's character count goes to the controller
		// as the scroll offset before the controller is paused.
		scheduler.requestRelayout();
		if(pageView.getFirstPage() != null){
			controller.setScrollOffset(pageView.getFirstPage().getCharCount(), true);
			controller.onPause();
		}
		pageView.invalidate();
	}

	/** 已是第一章：取消等待中的翻页 */
	public void onFirstChapter(){
		pendingLineKey = "";
		pendingDirection = 0;
	}

	/** 已是最后一章：取消等待中的翻页 */
	public void onLastChapter(){
		pendingLineKey = "";
		pendingDirection = 0;
	}

	public void flipToPrevious(){
		scheduler.addChapter(null, false);
	}

	public void flipToNext(){
		scheduler.addChapter(null, true);
	}
	
	/**
	 * Returns null when there is no first line, no history source, or the source is a StubPage;
	 * otherwise the title lookup uses the segment end and line.startIndex plus the segment's
	 * level.
	 */
	public String getCurChapterName(){
		String rz = null;
		TextLine line = getFirstLine();
		if(line != null){
			TextParagraph chap = line.owner.getParagraph();
			Book book = ReaderControl.getInstance().getHistory().getSource();
			if(book != null && (book instanceof StubPage) == false){
				rz = book.getTitleAt(chap.metrics.getEnd(), line.startIndex + chap.metrics.level);
			}
		}
		return rz;
	}

	/**
	 * Saves only when a first page, a first line and selection info all exist. Selection info
	 * holds an Integer index at position 0 and a String at position 1. The percent stays 0 unless
	 * ReaderControl.useSecondaryQueue is set.
	 */
	public void saveCurrentPosition() {
		PageRenderer page = pageView.getFirstPage();
		if(page != null){
			TextLine line = getFirstLine();
			if(line != null){
				TextSpan span = line.owner;
				Object[] selinfo = page.getSelectionInfo();
				if(selinfo != null){
					int index = (Integer)selinfo[0];
					String text = (String)selinfo[1];
					float percent = 0;
					if(ReaderControl.useSecondaryQueue)percent = getCurPagePercent();
					Node2 metrics = span.getParagraph().metrics;
					ReaderControl.getInstance().saveEntry(metrics.getStart(), metrics.getEnd(),
							index, text, percent, metrics.getLength());
				}
			}
		}
	}

	/**
	 * 以第一条可见行的位置保存阅读记录
	 */
	public void saveVisiblePosition() {
		// Same as saveCurrentPosition, except that a LineChunk view supplies its first visible
		// line, the record goes through addEntry, and the scheduler is then told to stop at this
		// page.
		PageRenderer page = pageView.getFirstPage();
		if(page != null){
			TextLine line;
			if(pageView instanceof LineChunk){
				line = ((LineChunk)pageView).getFirstVisiableLine();
			}else{
				line = getFirstLine();
			}
			if(line != null){
				TextSpan span = line.owner;
				Object[] selinfo = page.getSelectionInfo();
				if(selinfo != null){
					int index = (Integer)selinfo[0];
					String text = (String)selinfo[1];
					float percent = 0;
					if(ReaderControl.useSecondaryQueue)percent = getCurPagePercent();
					Node2 metrics = span.getParagraph().metrics;
					ReaderControl.getInstance().addEntry(metrics.getStart(), metrics.getEnd(),
							index, text, percent, metrics.getLength());
					scheduler.stopLine(page);
				}
			}
		}
	}

	/**
	 * 计算当前章节阅读的百分比
	 */
	public float getCurPagePercent() {
		// Example: a line starting at 120 in a run whose start index is 100 and content start is 5
		// gives offset 25; with a segment level of 1000, computePercent asks for progress at
		// character 1025 out of the segment end.
		PageRenderer page = pageView.getFirstPage();
		if (page != null && page.getLines().size() > 0) {
			TextLine line = page.getLines().get(0);
			TextSpan chunk = line.owner;
			return computePercent(line, line.startIndex + chunk.getContentStart() - chunk.getStartIndex());
		}
		return 0.f;
	}
	
	public float computePercent(TextLine firstLine, int offset){
		if(firstLine == null){
			return 0;
		}
		Node2 node = firstLine.owner.getParagraph().metrics;
		int totalLength = node.getEnd();
		int charIndex = node.level + offset;
		return ReaderControl.getInstance().getProgressAt(totalLength, charIndex);
	}
	
	/**
	 * 计算当前页底端的百分比
	 */
	public float getEndPercent(){
		// Uses the last line's endIndex plus the segment level, and passes -1 as the total length.
		PageRenderer page = pageView.getFirstPage();
		if (page != null && page.getLines().size()!=0) {
			List<TextLine> lines = page.getLines();
			TextLine line = lines.get(lines.size()-1);
			int level = line.owner.getParagraph().metrics.level;
			int charIndex = level + line.endIndex;
			return ReaderControl.getInstance().getProgressAt(-1, charIndex);
		}else{
			return 0.f;
		}
	}
	
	/**
	 * Returns the segment level plus the first line's startIndex, or 0 when the first page is
	 * missing or has no lines.
	 */
	public int getFirstLineWordIndex(){
		PageRenderer page = pageView.getFirstPage();
		if(page != null && page.getLines().size() > 0){
			TextLine line = page.getLines().get(0);
			return line.owner.getParagraph().metrics.level + line.startIndex;
		}else{
			return 0;
		}
	}

	private TextLine getFirstLine(){
		PageRenderer page = pageView.getFirstPage();
		if(page != null && page.getLines().size() > 0){
			return page.getLines().get(0);
		}else{
			return null;
		}
	}

	public void rebuildPages(){
		pageView.postInvalidateSafe();
		scheduler.requestReset();
	}

	public boolean isPageFlipMode(){
		// State 1 of the scheduler counts as page-flip mode.
		return scheduler.getState() == 1;
	}

	protected void loadSegment(Node2 node){
		TextParagraph ret = null;

		int index = 0;
		// A positive order is the character index the first page should open at; otherwise the
		// first run is used.
		if(node.order > 0)index = node.order;

		// 1: 纯文本，4: 片段，5: 已解析的内容
		if(1 == node.type){
			// Rewriting node.data and node.type in place means a second call for the same node
			// skips parsing and goes straight to type 5; a node of any other type builds no
			// chapter.
			Object htmlLines = HtmlParser.splitText(node.name, (String)(node.data));
			node.data = htmlLines;
			node.type = 5;
		}

		if(4 == node.type){
			Span span = (Span)node.data;
			Object html = HtmlParser.createPlaceholder(span.start, span.end, span.value);
			node.data = html;
			node.type = 5;
		}

		
		if(5 == node.type){
			Object[] objs = (Object[])node.data;
			List lines = (List)objs[0];
			HashMap imgs = (HashMap)objs[1];
			ret = new TextParagraph(lines, imgs);
		}

		if(ret != null){
			ReaderControl control = ReaderControl.getInstance();
			if(node.name != null)ret.setChapterName(node.name);
			String title = control.getBookTitle();
			if(title != null) ret.setTitle(title);
			ret.truncateTitles();
			// The paragraph is disabled unless ReaderControl reports the node as zero-length.
			if(control.isZeroLength(node) == false){
				ret.setEnabled(false);
			}
			ret.metrics = node;

			boolean result = true;
			// An empty scheduler just appends. Otherwise the chapter goes in front when the first
			// chapter reports it adjacent after, or at the end when the last chapter reports it
			// adjacent before; if neither applies it is dropped while result stays true, so no
			// toast appears.
			if(scheduler.getChapterCount() > 0){
				if(scheduler.getChapter(0).isAdjacentAfter(ret)){
					result = scheduler.addChapter(ret, false);
				}else if(scheduler.getChapter(scheduler.getChapterCount() - 1).isAdjacentBefore(ret)){
					result = scheduler.addChapter(ret, true);
				}else{//no, skip the result
				}
			}else{
				result = scheduler.addChapter(ret, true);
			}

			// A page is opened only when this is the only chapter. The run containing index is the
			// one with start <= index < end; for example, runs [0,50) and [50,120) with order 70
			// pick the second. If no run matches, the loop leaves chunk at the last run.
			if(result == true && scheduler.getChapterCount() == 1){
				TextSpan chunk = ret.getRun(0);
				if(index > 0){
					for(int i = 0; i < ret.getRunCount(); i++){
						chunk = ret.getRun(i);
						if(chunk != null
								&& chunk.getStartIndex() <= index
								&& chunk.getEndIndex() > index){
							break;
						}
					}
				}
				if(chunk != null)
					scheduler.loadPage(chunk, index);
			}else{
				if(result == false){
					// Shown only when addChapter refuses the chapter.
					Toast.makeText(getContext(), "2131034853r002", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	public void applyChapterData(Context cx, Object data){
		ReaderControl.getInstance().refreshChapter(data);
		applyReadTheme((Activity)cx);
		// Passing true re-measures lines after the theme and mode updates, once the scheduler is
		// ready.
		updatePageMode(true);
	}
	
	public void resetPages(){
		ReaderControl.getInstance().refreshChapter(null);
		PageRenderer page = pageView.getFirstPage();
		if(page != null){
			// Restarts the scheduler from the current first page, if there is one.
			scheduler.startLine(page);
		}
	}
	
	public void scheduleRedraw() {
		handler.post(new Runnable(){
	
			@Override
			public void run() {
				// While the scheduler is in state 2 the relayout waits; onLayoutUpdated runs it
				// once the flag is set.
				if (scheduler.getState() != 2) {
					relayoutPages();
				} else {
					pendingRefresh = true;
				}
			}
		});
	}
	
	protected void relayoutPages() {
		pendingRefresh = false;
		
		// Recomputes the font size from settings in the same way as setupView, so a size change
		// (A+/A-) takes effect here.
		MeasureTool mt = MeasureTool.getInstance();
		mt.initScreen((Activity)getContext());
		float fontpx = AppConfig.readerFontSize / mt.getDensity() + 0.5f;
		mt.setFontSizeDp(fontpx);

		final int chapterCount = scheduler.getChapterCount();
		for (int i = 0; i < chapterCount; i++) {
			TextParagraph text = scheduler.getChapter(i);
			text.truncateTitles();
		}

		// The scheduler's saved page is the fallback; the first page on screen, when it has lines,
		// takes priority so the reader stays at the same text.
		TextSpan chunk = scheduler.getPage();
		int index = scheduler.getPageIndex();

		PageRenderer page = pageView.getFirstPage();
		if (page != null && page.getLines().size() > 0) {
			index = getPageStartIndex(page);
			chunk = page.getLines().get(0).owner;
		}

		pageView.postInvalidateSafe();
		scheduler.loadPage(chunk, index);
	}
	
	private int getPageStartIndex(PageRenderer page) {
		int rz = page.getRangeStart();
		// A negative range start is clamped to 0.
		if (rz < 0)
			rz = 0;
		return rz;
	}
	
	/**
	 * Always returns false. The progress bar reference is dropped first; applyReadTheme checks it
	 * for null afterwards.
	 */
	public boolean releaseResources(){
		progressBar = null;
		pageView.postInvalidateSafe();
		scheduler.requestQuit();
		instance = null;
		AutoReadController.getInstance().release();
		return false;
	}

	public void onSegmentLoaded(Node2 node) {
		loadSegment(node);
	}

	public void onSegmentPrepared(Node2 node) {
		// Prepared and failed segments are loaded only in scheduler state 3, whereas
		// onSegmentLoaded loads in any state.
		if(scheduler.getState() == 3){
			loadSegment(node);
		}
	}

	public void onSegmentFailed(Node2 node) {
		if(scheduler.getState() == 3){
			loadSegment(node);
		}
	}

	@Override
	public void nextPage() {
		// The first argument false is the value that onPagesReady passes as true when it completes
		// a pending turn.
		pageView.flipPage(false, true);
	}

	@Override
	public void previousPage() {
		pageView.flipPage(false, false);
	}

	@Override
	public void postInvalidate() {
		handler.sendEmptyMessage(2);
	}

	@Override
	public void apply(Context cx, ThemeStyle clrs) {
		// The clrs argument is ignored; the theme comes from applyReadTheme, and lines are
		// refreshed only when that theme changed and the scheduler is ready.
		if(applyReadTheme((Activity)cx)){
			if(scheduler.isReady()){
				scheduler.refreshLines();
			}
		}
	}
	
	@Override
	public void refresh() {
	}

	@Override
	public void onPagesReady() {
		pageView.startPaging(); // lays the ready pages out (a view made before they were ready stays empty otherwise), then redraws

		// The waiting turn is completed only when the new first line has the same text as the
		// stored key, which means the view still shows the edge page where the request was made.
		if(pendingDirection != 0){
			PageRenderer page = pageView.getFirstPage();
			if(page != null && page.getLines().size() > 0){
				String key = page.getLines().get(0).getText();
				if(pendingLineKey != null && pendingLineKey.equals(key)){
					if(pendingDirection == 1){
						pageView.flipPage(true, false);
					}else if(pendingDirection == 2){
						pageView.flipPage(true, true);
					}
				}
			}
		}
		// The pending turn is cleared whether or not it was completed.
		pendingLineKey = "";
		pendingDirection = 0;
		if (controller != null && controller.getReadActivity() != null) {
			controller.getReadActivity().refreshMenuView(); // a relayout (A+/A-) is over: the menu takes taps again
		}
	}

	@Override
	public void onLayoutUpdated() {
		handler.post(new Runnable(){

			@Override
			public void run() {
				// A redraw deferred during state 2 runs now; otherwise the pages are marked ready.
				// updateReaderPage runs in both cases.
				if (pendingRefresh) {
					relayoutPages();
				} else {
					if (pageView != null) {
						onPagesReady(); // lays the pages out and makes a turn that waited for this chapter
					}
					if (controller != null && controller.getReadActivity() != null) {
						controller.getReadActivity().refreshMenuView();
					}
				}
				if (controller != null && controller.getReadActivity() != null) {
					controller.getReadActivity().updateReaderPage();
				}
			}
		});
	}

	@Override
	public void onCleared() {
		// controller is declared as LocalReadController, so this test is false only when it is
		// null.
		if (controller instanceof LocalReadController) {
			LocalReadController localController = controller;
			// The loaded flag makes the jump to startPosition happen once, after the first clear.
			if (localController.loaded) {
				localController.setProgress(localController.startPosition);
				localController.loaded = false;
			}
		}
	}

	@Override
	public void onPrevChapterNeeded(TextParagraph curChapter) {
		// The previous chapter is fetched ahead only when useSecondaryQueue is set, while the next
		// chapter is always requested; the third argument is true here and false in the edge
		// handlers.
		if(ReaderControl.useSecondaryQueue){
			ReaderControl.getInstance().postPrevious(curChapter.metrics, 1, true);
		}
	}

	@Override
	public void onNextChapterNeeded(TextParagraph curChapter) {
		ReaderControl.getInstance().postNext(curChapter.metrics, 1, true);
	}

}
