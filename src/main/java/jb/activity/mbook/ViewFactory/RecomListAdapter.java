/*
 * Feeds a ListView of recommendation blocks. Each DCRecList entry carries a numeric style,
 * getItemViewType turns that style into a view-type index, and createOrBindView either reuses the
 * recycled row when it is already the right widget class or builds a new one, then passes the
 * entry to it through setData. Rows arrive through addData, which appends, or replaceData, which
 * swaps the whole list and forgets the registered scrollers. While rows are bound,
 * sideways-scrolling parts (style 5 rows and multi-image style 101 galleries) are recorded in
 * scrollViews, and isTouchAllowed lets the host test a touch point against their on-screen
 * rectangles. A running pace counter gives every bound special-topic row a fresh number.
 */
package jb.activity.mbook.ViewFactory;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norrobex.category.BookCategoryView;
import com.norrobex.ReaderDialogHost;
import com.norrobex.free.BookFreeBannerView;
import com.norrobex.free.BookFreeBookView;
import com.norrobex.free.BookFreeLumpView;
import com.norrobex.util.DebugLog;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.recom.BookBlankHead;
import com.norrobex.recom.BookRecomBannerView;
import com.norrobex.recom.BookRecomFitSizeBannerView;
import com.norrobex.recom.BookRecomGuessLike;
import com.norrobex.recom.BookRecomStart;
import com.norrobex.recom.BookRecomTabView;
import com.norrobex.recom.BookRecomTextLinkItem;
import com.norrobex.recom.BookRecomYiDianItem;
import com.norrobex.recom.BookRecomZaiKantem;
import com.norrobex.special.BookSpecialBookView;
import com.norrobex.view.GalleryHeaderView;
import com.norrobex.view.OptionVoteView;
import com.norrobex.view.StateHolder;
import com.norrobex.view.SupportVoteView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * Every row view is constructed with host.getHostActivity() as its context, so the host must
 * return a usable activity whenever the list asks for rows.
 */
public class RecomListAdapter extends BaseAdapter {
	/**
	 * Filled by collectScrollView during binding and emptied only by replaceData, so views that
	 * have scrolled off screen stay registered until the data is replaced; isTouchAllowed walks
	 * this whole list on each non-ACTION_UP call.
	 */
	private List<View> scrollViews = new ArrayList<View>();

    /**
     * One DCRecList per list position; its getStyle() value decides which widget renders that
     * position.
     */
    private List<DCRecList> dataList = new ArrayList<DCRecList>();

    /**
     * Starts at 1 and only grows, through nextPace; neither addData nor replaceData resets it.
     */
    private int pace = 1;


    /**
     * Only getLimit() is read from it, to report the number of view types to the ListView.
     */
    private RecomViewFactory viewFactory;

    private ReaderDialogHost host;

    /**
     * The host is kept for the adapter's lifetime and queried on every row build, not just here.
     */
    public RecomListAdapter(ReaderDialogHost host) {
        this.host = host;
        viewFactory = RecomViewFactory.getInstance();
    }

    /**
     * add page data
     */
    public void addData(List<DCRecList> pageData) {
        // Appends after the existing rows, so earlier positions keep their index. Nothing here
        // notifies the ListView, so the caller has to call notifyDataSetChanged() for the new rows
        // to appear.
        dataList.addAll(pageData);
    }

    /**
     * replace data
     */
    public void replaceData(List<DCRecList> newData) {
    	// Registered scrollers belong to rows of the old data, so they are dropped before the
    	// swap; rows bound from the new data register again as they are built or rebound.
    	scrollViews.clear();
        // The caller's list object itself is kept, so later changes the caller makes to that list
        // change what the adapter reports; as with addData, the ListView still has to be notified.
        dataList = newData;
    }


    public List<DCRecList> getData() {
        // Returns the live list, not a copy, so edits through it affect getCount, getItem and
        // getView directly.
        return dataList;
    }

    @Override
    public int getCount() {
        // A null list, which replaceData(null) would leave, counts as zero rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getViewTypeCount() {
        // ListView keeps one recycle pool per type and needs every getItemViewType result to lie
        // between 0 and getViewTypeCount() - 1, so getLimit() has to be larger than 39, the
        // highest type produced below.
        return viewFactory.getLimit();
    }

    @Override
    public int getItemViewType(int position) {
    	// Any style not listed keeps type 0, which createOrBindView has no case for, so it falls
    	// to the default blank row.
    	int type = 0;
    	// Style numbers and type numbers are not in step: style 11 gives type 6 while style 9
    	// gives type 9, and style 128 gives type 36. Two pairs share a type, styles 1 and 100
    	// (type 11) and styles 103 and 107 (type 14), so rows of either style in a pair can reuse
    	// each other's recycled views.
    	switch (dataList.get(position).getStyle()) {
		case 4 : type = 1; break; // 一点部分的展现
		case 5 : type = 2; break; // 用户猜你喜欢的样式展现
		case 6 : type = 3; break; // 再看一贴的现实
		case 7 : type = 4; break; // 仅仅采用文本链接展现
		case 8 : type = 5; break; // 展现你认为不错的小说
		case 9 : type = 9; break;
		case 12 : type = 7; break; // 挪用首页免费书籍样式
		case 1 : case 100: type = 11; break; // 更换轮播样式
		case 10 : type = 10; break; // 换用首页头部轮播样式
		case 11 : type = 6; break; // 批量推荐书籍头部信息
		case 13 : type = 8; break; // 专题版图
		case 101 : type = 12; break; // 焦点图最上面的轮播样式
		case 102 : type = 13; break; // 新书推荐下新拼图的五本书的展现
		case 103 : case 107 : type = 14; break; // 下面是分类标签项
		case 104 : type = 15; break; // 水平显示专用样式
		case 128 : type = 36; break; // 活动 - 投票 - 单选题
		case 129 : type = 37; break; // 活动 - 投票 - 支持
		case 105 : type = 16; break; // 可水平显示自定义的类容
		case 106 : type = 17; break; // 排行榜头部显示
		case 108 : type = 18; break; // 文本链接
		case 109 : type = 19; break; // 占位试图
		case 110 : type = 20; break; // 表格或者列表项的视图展现
		case 111 : type = 21; break; // 评论项的显示
		case 112 : type = 22; break; // 评论数头部项的显示
		case 113 : type = 23; break; // cr数量显示
		case 114 : type = 24; break; // cr列表
		case 115 : type = 25; break; // 猜你喜欢样式 - 2级阅读页面的
		case 116 : type = 26; break; // lan显示的大图片类型
		case 117 : type = 27; break;
		case 127 : type = 35; break;
		case 119 : type = 28; break; // 搜索 - 关键字显示
		case 120 : type = 29; break; // 搜索 - 书籍显示
		case 121 : type = 30; break; // 搜索 - 选择view
		case 122 : type = 31; break; // 上部分分类标签
		case 124 : type = 32; break; // 优惠券的现实
		case 125 : type = 33; break; // 文本
		case 126 : type = 34; break; // 自适应大小图片类型
		case 130 : type = 38; break; // 话题入口
		case 131 : type = 39; break;
		}
        return type;
    }

    @Override
    public Object getItem(int position) {
        // Same null guard as getCount; with a list present, a position outside 0..size-1 throws
        // from List.get.
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes whenever rows are inserted
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Routes through getItemViewType so the widget built matches the type the ListView used
        // when it chose convertView from its recycle pool.
        return createOrBindView(convertView, getItemViewType(position), position);
    }

    /**
     * Two recycling schemes are used. Types 1 to 33 and the default store the view as its own tag
     * and test convertView.getTag() with instanceof; types 34 to 39 set no tag and test
     * convertView itself. In both, a convertView of another class is ignored and a fresh view is
     * made, while a matching one is reused and rebound with setData. Example: a style-4 row gets
     * type 1; if convertView's tag is a BookRecomYiDianItem that view is returned after setData,
     * otherwise a new one is built.
     */
    public View createOrBindView(View convertView, int type, int position) {
        View ret = null;
        switch (type) {
            // Type 1, from style 4.
            case 1 :
                if (convertView == null || !(convertView.getTag() instanceof BookRecomYiDianItem)) {
                    BookRecomYiDianItem b = new BookRecomYiDianItem(host.getHostActivity(), null);
                    b.setData(dataList.get(position));
                    // Tagging the view with itself is what lets the else branch below recognise it
                    // and cast the tag back on a later recycle.
                    b.setTag(b);
                    ret = b;
                } else {
                    BookRecomYiDianItem b = (BookRecomYiDianItem) convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;

                }
                break;
            // Type 2, from style 5, the only case that registers an inner scroll view.
            case 2 :
                if (convertView == null || !(convertView.getTag() instanceof BookRecomGuessLike)) {
                	BookRecomGuessLike b = new BookRecomGuessLike(host.getHostActivity(), null);
                    b.setData(dataList.get(position));
                    b.setTag(b);
                    ret = b;
                    // The row is registered after setData, and again on the recycled path below,
                    // because a recycled row may now hold a different entry; collectScrollView
                    // skips views it already has.
                    collectScrollView(dataList.get(position), ret);
                } else {
                	BookRecomGuessLike b = (BookRecomGuessLike) convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                    collectScrollView(dataList.get(position), ret);

                }
                break;
            // Type 3, from style 6.
            case 3 :
            	//再看一帖
                if (convertView == null || !(convertView.getTag() instanceof BookRecomZaiKantem)) {
                	BookRecomZaiKantem b = new BookRecomZaiKantem(host.getHostActivity(), null);
                    b.setData(dataList.get(position));
                    b.setTag(b);
                    ret = b;
                } else {
                	BookRecomZaiKantem b = (BookRecomZaiKantem) convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;

                }
                break;
            // Type 4, from style 7.
            case 4 :
            	//纯文本链接
                if (convertView == null || !(convertView.getTag() instanceof BookRecomTextLinkItem)) {
                	BookRecomTextLinkItem b = new BookRecomTextLinkItem(host.getHostActivity(), null);
                    b.setData(dataList.get(position));
                    b.setTag(b);
                    ret = b;
                } else {
                	BookRecomTextLinkItem b = (BookRecomTextLinkItem) convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;

                }
                break;
            // Type 5, from style 8.
            case 5 :
                if (convertView == null || !(convertView.getTag() instanceof BookRecomStart)) {
                	BookRecomStart b = new BookRecomStart(host.getHostActivity(), null);
                    b.setData(dataList.get(position));
                    b.setTag(b);
                    ret = b;
                } else {
                	BookRecomStart b = (BookRecomStart) convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;

                }
                break;
            // Types 6 and 7 come from styles 11 and 12 and reuse the free-book widgets.
            case 6:
            	if(convertView == null || !(convertView.getTag() instanceof BookFreeLumpView)){
            		BookFreeLumpView v = new BookFreeLumpView(host.getHostActivity(), null);
                    v.setData(dataList.get(position));
                    v.setTag(v);
                    ret = v;
            	}else{
            		BookFreeLumpView v = (BookFreeLumpView) convertView.getTag();
            		v.setData(dataList.get(position));
            		ret = convertView;
            	}
            	break;
            case 7:
            	if(convertView == null || !(convertView.getTag() instanceof BookFreeBookView)){
            		BookFreeBookView v = new BookFreeBookView(host.getHostActivity(), null);
            		v.setData(dataList.get(position));
                    v.setTag(v);
                    ret = v;
            	}else{
            		BookFreeBookView v = (BookFreeBookView) convertView.getTag();
            		v.setData(dataList.get(position));
            		ret = convertView;
            	}
            	break;
            // Type 8, from style 13.
            case 8:
            	/**专题*/
            	if(convertView == null || !(convertView.getTag() instanceof BookSpecialBookView)){
            		BookSpecialBookView v = new BookSpecialBookView(host.getHostActivity(), null);
            		v.setData(dataList.get(position));
            		// Each bind, new or recycled, draws the next pace value, so the numbers follow
            		// the order in which the ListView binds rows: binding topic rows at positions
            		// 3 and 8, then position 3 again after scrolling back, gives paces 1, 2 and 3.
            		v.setPace(nextPace());
                    v.setTag(v);
                    ret = v;
            	}else{
            		BookSpecialBookView v = (BookSpecialBookView) convertView.getTag();
            		v.setData(dataList.get(position));
            		v.setPace(nextPace());
            		ret = convertView;
            	}
            	break;
            // Type 9, from style 9.
            case 9:
            	/**标签和换一换*/
            	if (convertView == null || !(convertView.getTag() instanceof BookRecomTabView)) {
            		BookRecomTabView v = new BookRecomTabView(host.getHostActivity());
                    v.setData(dataList.get(position));
                    v.setTag(v);
                    ret = v;
                } else {
                	BookRecomTabView v = (BookRecomTabView) convertView.getTag();
                    v.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            case 10:
            	/**顶部轮播*/
            	if(convertView == null || !(convertView.getTag() instanceof BookFreeBannerView)){
            		BookFreeBannerView v = new BookFreeBannerView(host.getHostActivity(), null);
            		// The fixed id is set only when the banner is first built; a recycled banner
            		// keeps the id it got then.
            		v.setId(R.id.book_free_banner);
                    v.setData(dataList.get(position));
                    v.setTag(v);
                    ret = v;
            	}else{
            		BookFreeBannerView v = (BookFreeBannerView) convertView.getTag();
            		v.setData(dataList.get(position));
            		ret = convertView;
            	}
            	break;
            // Type 11 serves both style 1 and style 100.
            case 11:
            	/**轮播样式*/
            	if (convertView == null || !(convertView.getTag() instanceof BookRecomBannerView)) {
            		BookRecomBannerView v = new BookRecomBannerView(host.getHostActivity());
                    v.setData(dataList.get(position));
                    v.setTag(v);
                    ret = v;
                } else {
                	BookRecomBannerView b = (BookRecomBannerView) convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            // Type 12, from style 101.
            case 12: // 焦点图最上面的轮播样式
            	if(convertView == null || !(convertView.getTag() instanceof GalleryHeaderView)){
            		GalleryHeaderView b = new GalleryHeaderView(host.getHostActivity());
            		// Each recommended entry is wrapped in a StateHolder whose text is the cover
            		// image source and whose data is the entry itself; an entry list of three
            		// items gives three holders in the same order.
            		List<StateHolder> data = new ArrayList<StateHolder>();
            		// The holder list is rebuilt from scratch on every bind, so an empty recList
            		// leaves the gallery with an empty list.
            		for (int i = 0; i < dataList.get(position).getRecList().size(); i++) {
            			StateHolder tmpData = new StateHolder();
            			tmpData.text = dataList.get(position).getRecList().get(i).getCover().getSrc();
            			tmpData.data = dataList.get(position).getRecList().get(i);
            			data.add(tmpData);
					}
            		b.setData(data);
            		b.setTag(b);
            		ret = b;
            		// collectScrollView reads the gallery's count after setData, so the gallery is
            		// registered only when the new data holds more than one item; a single-image
            		// header is not treated as a scroller.
            		collectScrollView(dataList.get(position), ret);
            	}else{
            		GalleryHeaderView b = (GalleryHeaderView)convertView.getTag();
            		List<StateHolder> data = new ArrayList<StateHolder>();
            		for (int i = 0; i < dataList.get(position).getRecList().size(); i++) {
            			StateHolder tmpData = new StateHolder();
            			tmpData.text = dataList.get(position).getRecList().get(i).getCover().getSrc();
            			tmpData.data = dataList.get(position).getRecList().get(i);
            			data.add(tmpData);
            			// Logs each item's link, on the recycled path only.
            			DebugLog.logError("HREF", "GalleryHeaderView : " + dataList.get(position).getRecList().get(i).getHref());
					}
            		b.setData(data);
            		ret = convertView;
            		collectScrollView(dataList.get(position), ret);
            	}
            	break;
            // Type 13, from style 102.
            case 13: // 新书推荐下新拼图的五本书的展现
            	// 新书推荐下新拼图的五本书的展现
            	if (convertView == null || !(convertView.getTag() instanceof NewBookRecomPuzzleView)) {
            		NewBookRecomPuzzleView b = new NewBookRecomPuzzleView(host.getHostActivity(), null);
                    b.setData(dataList.get(position));
                    b.setTag(b);
                    ret = b;
                } else {
                	NewBookRecomPuzzleView b = (NewBookRecomPuzzleView)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            // Type 14 serves both style 103 and style 107.
            case 14: // 下面是分类标签项 
            	// 下面是分类标签项 
            	if (convertView == null || !(convertView.getTag() instanceof LabelItemView)) {
            		LabelItemView b = new LabelItemView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
            		b.setTag(b);
                    ret = b;
                } else {
                	LabelItemView b = (LabelItemView)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            // Type 15, from style 104.
            case 15: // 水平显示专用样式
            	// 水平显示专用样式
            	if (convertView == null || !(convertView.getTag() instanceof HorizontalFlagBookView)) {
            		HorizontalFlagBookView b = new HorizontalFlagBookView(host.getHostActivity(), null);
                    b.setData(dataList.get(position));
                    b.setTag(b);
                    ret = b;
                } else {
                	HorizontalFlagBookView b = (HorizontalFlagBookView)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            // Type 16, from style 105.
            case 16: // 可水平支持自定义的类容
            	// 可水平支持自定义的类容
            	if (convertView == null || !(convertView.getTag() instanceof SimpleLableView)) {
            		SimpleLableView b = new SimpleLableView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
                    b.setTag(b);
                    ret = b;
                } else {
                	SimpleLableView b = (SimpleLableView)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            // Type 17, from style 106.
            case 17: // 排行榜头部显示
            	// 排行榜头部显示
            	if (convertView == null || !(convertView.getTag() instanceof BookRecomTitleView)) {
            		BookRecomTitleView b = new BookRecomTitleView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
            		b.setTag(b);
                    ret = b;
                } else {
                	BookRecomTitleView b = (BookRecomTitleView)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            // Type 18, from style 108.
            case 18: // 文本链接
            	// 文本链接
            	if (convertView == null || !(convertView.getTag() instanceof BookRecomTexkLink)) {
            		BookRecomTexkLink b = new BookRecomTexkLink(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
            		b.setTag(b);
                    ret = b;
                } else {
                	BookRecomTexkLink b = (BookRecomTexkLink)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            // Type 19, from style 109.
            case 19: // 占位试图
            	// 占位试图
            	if (convertView == null || !(convertView.getTag() instanceof BookRecomGapView)) {
            		BookRecomGapView b = new BookRecomGapView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
            		b.setTag(b);
                    ret = b;
                } else {
                	BookRecomGapView b = (BookRecomGapView)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            // Type 20, from style 110.
            case 20: // 表格或者列表项的视图展现
            	// 表格或者列表项的视图展现
            	if (convertView == null || !(convertView.getTag() instanceof BookRecomRefreshTableView)) {
            		BookRecomRefreshTableView b = new BookRecomRefreshTableView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
            		b.setTag(b);
                    ret = b;
                } else {
                	BookRecomRefreshTableView b = (BookRecomRefreshTableView)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            // Types 21 to 24 come from styles 111 to 114 in order.
            case 21: // 评论项的显示
            	// 评论项的显示
            	if (convertView == null || !(convertView.getTag() instanceof BookRecomCommentSingleView)) {
            		BookRecomCommentSingleView b = new BookRecomCommentSingleView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
            		b.setTag(b);
                    ret = b;
                } else {
                	BookRecomCommentSingleView b = (BookRecomCommentSingleView)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            case 22: // 评论数头部项的显示
            	// 评论数头部项的显示
            	if (convertView == null || !(convertView.getTag() instanceof BookRecomCommentHeadView)) {
            		BookRecomCommentHeadView b = new BookRecomCommentHeadView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
            		b.setTag(b);
                    ret = b;
                } else {
                	BookRecomCommentHeadView b = (BookRecomCommentHeadView) convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            case 23: // cr数量显示
            	// cr数量显示
            	if (convertView == null || !(convertView.getTag() instanceof BookAnnouncementCRCountView)) {
            		BookAnnouncementCRCountView b = new BookAnnouncementCRCountView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
            		b.setTag(b);
                    ret = b;
                } else {
                	BookAnnouncementCRCountView b =  (BookAnnouncementCRCountView)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            case 24: // cr列表
            	// cr列表
            	if (convertView == null || !(convertView.getTag() instanceof BookAnnouncementTableView)) {
            		BookAnnouncementTableView b = new BookAnnouncementTableView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
            		b.setTag(b);
                    ret = b;
                } else {
                	BookAnnouncementTableView b = (BookAnnouncementTableView)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            // Type 25, from style 115.
            case 25: // 猜你喜欢样式 - 2级阅读页面的
            	// 猜你喜欢样式 - 2级阅读页面的
            	if (convertView == null || !(convertView.getTag() instanceof BookRecomGuessView)) {
            		BookRecomGuessView b = new BookRecomGuessView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
            		b.setTag(b);
                    ret = b;
                } else {
                	BookRecomGuessView b = (BookRecomGuessView)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            // Type 26, from style 116.
            case 26: // lan显示的大图片类型
            	// lan显示的大图片类型
            	if (convertView == null || !(convertView.getTag() instanceof BookRecomLargeImageBanner)) {
            		BookRecomLargeImageBanner b = new BookRecomLargeImageBanner(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
            		b.setTag(b);
                    ret = b;
                } else {
                	BookRecomLargeImageBanner b = (BookRecomLargeImageBanner)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            // Type 27, from style 117.
            case 27:
            	if (convertView == null || !(convertView.getTag() instanceof CategoryTabView)) {
            		CategoryTabView b = new CategoryTabView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
            		b.setTag(b);
                    ret = b;
                } else {
                	CategoryTabView b = (CategoryTabView)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            // Types 28 to 30 come from styles 119 to 121.
            case 28: // 搜索 - 关键字显示
            	// 搜索 - 关键字显示
            	if (convertView == null || !(convertView.getTag() instanceof BookRecomSearchKeyWordView)) {
            		BookRecomSearchKeyWordView b = new BookRecomSearchKeyWordView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
            		b.setTag(b);
                    ret = b;
                } else {
                	BookRecomSearchKeyWordView b = (BookRecomSearchKeyWordView)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            case 29: // 搜索 - 书籍显示
            	// 搜索 - 书籍显示
            	if (convertView == null || !(convertView.getTag() instanceof BookRecomSearchBookListView)) {
            		BookRecomSearchBookListView b = new BookRecomSearchBookListView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
            		b.setTag(b);
                    ret = b;
                } else {
                	BookRecomSearchBookListView b = (BookRecomSearchBookListView)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            case 30: // 搜索 - 选择view
            	// 搜索 - 选择view
            	if (convertView == null || !(convertView.getTag() instanceof BookRecomSearchSelectView)) {
            		BookRecomSearchSelectView b = new BookRecomSearchSelectView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
            		b.setTag(b);
                    ret = b;
                } else {
                	BookRecomSearchSelectView b = (BookRecomSearchSelectView)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            // Type 31, from style 122.
            case 31:
            	//上部分分类标签
            	if (convertView == null || !(convertView.getTag() instanceof BookCategoryView)) {
            		BookCategoryView b = new BookCategoryView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
            		b.setTag(b);
                    ret = b;
                } else {
                	BookCategoryView b = (BookCategoryView)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            // Type 32, from style 124.
            case 32:
            	//优惠券的现实
            	if (convertView == null || !(convertView.getTag() instanceof BookCouponsBtnGroupView)) {
            		BookCouponsBtnGroupView b = new BookCouponsBtnGroupView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
            		b.setTag(b);
                    ret = b;
                } else {
                	BookCouponsBtnGroupView b = (BookCouponsBtnGroupView)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            // Type 33, from style 125.
            case 33:
            	//文本
            	if (convertView == null || !(convertView.getTag() instanceof BookHtmlTextView)) {
            		BookHtmlTextView b = new BookHtmlTextView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
            		b.setTag(b);
                    ret = b;
                } else {
                	BookHtmlTextView b = (BookHtmlTextView)convertView.getTag();
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            	// Type 34, from style 126. From here to type 39 no tag is set, and the reuse test
            	// is on convertView's own class instead of its tag.
            	case 34:
            	if (convertView == null || !(convertView instanceof BookRecomFitSizeBannerView)) {
            		BookRecomFitSizeBannerView b = new BookRecomFitSizeBannerView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
                    ret = b;
                } else {
                	BookRecomFitSizeBannerView b = (BookRecomFitSizeBannerView)convertView;
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            	// Type 35, from style 127.
            	case 35:
            	if (convertView == null || !(convertView instanceof BookTopicItemView)) {
            		BookTopicItemView b = new BookTopicItemView(host.getHostActivity(), null);
            		b.setData(dataList.get(position));
                    ret = b;
                } else {
                	BookTopicItemView b = (BookTopicItemView)convertView;
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            // Types 36 and 37 come from styles 128 and 129.
            case 36:
            	if (convertView == null || !(convertView instanceof OptionVoteView)) {
            		OptionVoteView b = new OptionVoteView(host.getHostActivity());
            		b.setData(dataList.get(position));
                    ret = b;
                } else {
                	OptionVoteView b = (OptionVoteView)convertView;
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            case 37:
            	if (convertView == null || !(convertView instanceof SupportVoteView)) {
            		SupportVoteView b = new SupportVoteView(host.getHostActivity());
            		b.setData(dataList.get(position));
                    ret = b;
                } else {
                	SupportVoteView b = (SupportVoteView)convertView;
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            // Style 130 gives type 38 and style 131 gives type 39.
            case 38:
            	if (convertView == null || !(convertView instanceof BookTopicEntranceView)) {
            		BookTopicEntranceView b = new BookTopicEntranceView(host.getHostActivity());
            		b.setData(dataList.get(position));
                    ret = b;
                } else {
                	BookTopicEntranceView b = (BookTopicEntranceView)convertView;
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
            	break;
            case 39:
            	if (convertView == null || !(convertView instanceof BookRecomPackView)) {
            		BookRecomPackView b = new BookRecomPackView(host.getHostActivity());
            		b.setData(dataList.get(position));
                    ret = b;
                } else {
                	BookRecomPackView b = (BookRecomPackView)convertView;
                    b.setData(dataList.get(position));
                    ret = convertView;
                }
        		break;
            // Reached by type 0, meaning any unmapped style, and by any other type number without
            // a case.
            default:
            	// 未知类型，显示空白视图
            	if (convertView == null || !(convertView.getTag() instanceof BookBlankHead)) {
                    // The blank row gets no setData call; the entry's contents are not shown.
                    BookBlankHead blankHead = new BookBlankHead(host.getHostActivity(), null);
                    blankHead.setTag(blankHead);
                    ret = blankHead;
                } else {
                    // A recycled blank row is returned untouched.
                    ret = convertView;
                }

        }
        return ret;
    }

    public int nextPace() {
        // Post-increment: returns the current value and then advances it, so the first call gives
        // 1 and the second 2. The method is public, so any other caller shares the same sequence
        // with the type-8 rows.
        return pace++;
    }

	/**
	 * Registers nothing for styles other than 5 and 101. For style 5 the inner view carrying
	 * R.id.book_recom_grueelike_scroll is registered rather than the row; for style 101 the
	 * GalleryHeaderView row itself is registered. The contains checks stop a view from being
	 * listed twice when the same recycled row is bound again.
	 */
	private void collectScrollView(DCRecList dataItem, View convertView) {
		if (dataItem.getStyle() == 5) {
			// findViewById searches the row and its children, so the registered view is the one
			// inside this particular row.
			View scroll = convertView.findViewById(R.id.book_recom_grueelike_scroll);
			if (!scrollViews.contains(scroll)) {
				scrollViews.add(scroll);
			}
		}
		if (dataItem.getStyle() == 101 && convertView instanceof GalleryHeaderView) {
			// The count check runs after the new data has been set, so a gallery holding a single
			// item is left out.
			if (((GalleryHeaderView)convertView).getCount() > 1 && !scrollViews.contains(convertView)) {
				scrollViews.add((View)convertView);
			}
		}
	}

	// 触点落在已登记的横向滚动视图内时返回 false
	public boolean isTouchAllowed(float x, float y, int curScreen, int dir) {
		// Starts as allowed; x and y are compared with getLocationOnScreen values, so they must be
		// screen coordinates such as MotionEvent.getRawX() and getRawY().
		boolean isTouch = true;
		// On ACTION_UP the answer is always true; for any other dir value the point is tested
		// against each registered view.
		if (dir != MotionEvent.ACTION_UP) {
			for (View v: scrollViews) {
				// getLocationOnScreen fills slots 0 and 1 with the view's left and top on screen;
				// slots 2 and 3 are then set to its right and bottom from its width and height.
				int[] locatoin = {0, 0, 0, 0};
				v.getLocationOnScreen(locatoin);
				locatoin[2] = locatoin[0] + v.getWidth();
				locatoin[3] = locatoin[1] + v.getHeight();
				// Views with no width or height, such as ones not yet laid out, are skipped.
				if (locatoin[2] > locatoin[0] && locatoin[3] > locatoin[1]) {
					// Edges count as inside. Example: a view at (0, 300) sized 720 by 200 covers x
					// 0..720 and y 300..500, so a touch at (100, 350) makes the result false,
					// while one at (100, 520) misses this view.
					if (x >= locatoin[0]
						&& x <= locatoin[2]
						&& y >= locatoin[1]
						&& y <= locatoin[3]) {
						isTouch = false;
						// One hit is enough to refuse the touch, so the other views are not
						// checked.
						break;
					}
				}
			}
		}
		// True when dir is ACTION_UP, when no view is registered, or when the point lies outside
		// every registered rectangle.
		return isTouch;
	}

}
