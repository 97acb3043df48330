/*
 * Turns server-sent recommendation data into UI: createView maps a DCRecList style code to a
 * matching custom view and hands that view the data, and openRecInfo maps a RecInfo's rType to the
 * screen or action a tap on it should open. Both run on one eagerly built shared instance, so the
 * pace counter that numbers special-topic views keeps growing across every createView call in the
 * process. Several navigation cases read parameters from the item's href first and fall back to
 * fields on the RecInfo when the href gives nothing usable. Views are always built on the host's
 * activity, while navigation uses whatever Context the caller passes.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norrobex.ReaderDialogHost;
import com.norrobex.activity.BookListActivity;
import com.norrobex.annunciation.BookAnnunciationActivity;
import com.norrobex.category.BookCategoryView;
import com.norrobex.free.BookFreeBannerView;
import com.norrobex.free.BookFreeBookView;
import com.norrobex.free.BookFreeLumpView;
import com.norrobex.handler.RecActionHandler;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.limitFree.LimitFreeActivity;
import com.norrobex.util.ToastUtils;
import com.norrobex.util.UrlParams;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.BookBlankHead;
import com.norrobex.recom.BookRecomActivity;
import com.norrobex.recom.BookRecomBannerView;
import com.norrobex.recom.BookRecomFitSizeBannerView;
import com.norrobex.recom.BookRecomGuessLike;
import com.norrobex.recom.BookRecomStart;
import com.norrobex.recom.BookRecomTabView;
import com.norrobex.recom.BookRecomTextLinkItem;
import com.norrobex.recom.BookRecomYiDianItem;
import com.norrobex.recom.BookRecomZaiKantem;
import com.norrobex.search.SearchRecomActivity;
import com.norrobex.special.BookSpecialActivity;
import com.norrobex.special.BookSpecialBookView;
import com.norrobex.topic.BookTopicItemActivity;
import com.norrobex.view.GalleryHeaderView;
import com.norrobex.view.OptionVoteView;
import com.norrobex.view.StateHolder;
import com.norrobex.view.SupportVoteView;
import com.norrobex.webView.X5WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookcoupons.CouponCollector;
import app.activity.mbook.business.comic.ComicCategoryResultActivity;
import app.activity.mbook.business.comic.ComicIntroduceActivity;
import jb.activity.mbook.business.feature.FeatureActivity;
import jb.activity.mbook.business.feature.FeatureDetailActivity;
import jb.activity.mbook.business.ranklist.RankListActivity;
import jb.activity.mbook.business.topic.TopicActivity;

public class RecomViewFactory {
	/**
	 * Built at class load, so every caller of getInstance shares the same pace counter.
	 */
	private final static RecomViewFactory instance = new RecomViewFactory();
	/**
	 * Starts at 1 and is bumped before being read, so the first special-topic view gets 2, the
	 * next 3, and so on.
	 */
	private int pace = 1;
	/**
	 * 获取推荐页数据集合-限制条数
	 */
	public int getLimit() {
		// Always 40, independent of pace or any other state.
		return 40;
	}

	/**
	 * 构造view
	 * 
	 * @param readerDialogHost
	 *            提供创建view所用的context
	 * @param data
	 *            数据
	 * @return 对应样式的view，参数为空时返回null
	 */
	public View createView(ReaderDialogHost readerDialogHost, DCRecList data) {
		// A null host or null data yields null rather than a blank view, so callers must check the
		// result.
		if (readerDialogHost == null)
			return null;
		if (data == null)
			return null;
		View content = null;
		// Each listed style builds its view on the host activity and passes it the whole
		// DCRecList; any style not listed falls through to a blank head.
		switch (data.getStyle()) {
		// Styles 1 and 100 share the same banner view.
		case 1:
		case 100:
			content = new BookRecomBannerView(readerDialogHost.getHostActivity());
			((BookRecomBannerView) content).setData(data);
			break;
		case 4:// 艺点，短文
			content = new BookRecomYiDianItem(readerDialogHost.getHostActivity(), null);
			((BookRecomYiDianItem) content).setData(data);
			break;
		case 5:// 猜你喜欢
			content = new BookRecomGuessLike(readerDialogHost.getHostActivity(), null);
			((BookRecomGuessLike) content).setData(data);
			break;
		case 6:// 在看
			content = new BookRecomZaiKantem(readerDialogHost.getHostActivity(), null);
			((BookRecomZaiKantem) content).setData(data);
			break;
		case 7:// 文字链接
			content = new BookRecomTextLinkItem(readerDialogHost.getHostActivity(), null);
			((BookRecomTextLinkItem) content).setData(data);
			break;
		case 8:// 排行榜
			content = new BookRecomStart(readerDialogHost.getHostActivity(), null);
			((BookRecomStart) content).setData(data);
			break;
		case 9:// TAB选项卡
			content = new BookRecomTabView(readerDialogHost.getHostActivity());
			((BookRecomTabView) content).setData(data);
			break;
		// Only this style gives its view a fixed id, R.id.book_free_banner, which makes it
		// findable by that id.
		case 10:// 限时免费-横幅
			content = new BookFreeBannerView(readerDialogHost.getHostActivity(), null);
			((BookFreeBannerView) content).setId(R.id.book_free_banner);
			((BookFreeBannerView) content).setData(data);
			break;
		case 11:// 限时免费-块
			content = new BookFreeLumpView(readerDialogHost.getHostActivity(), null);
			((BookFreeLumpView) content).setData(data);
			break;
		case 12:// 限时免费-园
			content = new BookFreeBookView(readerDialogHost.getHostActivity(), null);
			((BookFreeBookView) content).setData(data);
			break;
		// The view takes the next value from the shared counter, so each special-topic view
		// created in the process gets a larger pace than the one before.
		case 13:// 专题，包含多个图书
			content = new BookSpecialBookView(readerDialogHost.getHostActivity(), null);
			((BookSpecialBookView) content).setData(data);
			((BookSpecialBookView) content).setPace(nextPace());
			break;
		case 102:// 拼图
			content = new NewBookRecomPuzzleView(readerDialogHost.getHostActivity(), null);
			((NewBookRecomPuzzleView) content).setData(data);
			break;
		case 101:// 限时免费
			content = new GalleryHeaderView(readerDialogHost.getHostActivity());
			// Each RecInfo becomes a StateHolder whose text is its cover image source and whose
			// data is the RecInfo itself, kept in list order; an empty rec list gives an empty
			// gallery.
			List<StateHolder> stateList = new ArrayList<StateHolder>();
			for (int i = 0; i < data.getRecList().size(); i++) {
				StateHolder sh = new StateHolder();
				sh.text = data.getRecList().get(i).getCover().getSrc();
				sh.data = data.getRecList().get(i);
				stateList.add(sh);
			}
			((GalleryHeaderView) content).setData(stateList);
			break;
		// Styles 107 and 103 both render as LabelItemView.
		case 107:// 18.男生女生混合
		case 103:// 18.标题 (名称颜色不同)
			content = new LabelItemView(readerDialogHost.getHostActivity(), null);
			((LabelItemView) content).setData(data);
			break;
		case 104:// 19.横版带标识图书封面
			content = new HorizontalFlagBookView(readerDialogHost.getHostActivity(), null);
			((HorizontalFlagBookView) content).setData(data);
			break;
		case 105:// 20.横版无标识图书封面 书库下的分类使用这种样式
			content = new SimpleLableView(readerDialogHost.getHostActivity(), null);
			((SimpleLableView) content).setData(data);
			break;
		case 106:// 21.标题
			content = new BookRecomTitleView(readerDialogHost.getHostActivity(), null);
			((BookRecomTitleView) content).setData(data);
			break;
		case 108:// 22.文字链样式
			content = new BookRecomTexkLink(readerDialogHost.getHostActivity(), null);
			((BookRecomTexkLink) content).setData(data);
			break;
		case 109:// 23.间距区
			content = new BookRecomGapView(readerDialogHost.getHostActivity(), null);
			((BookRecomGapView) content).setData(data);
			break;
		case 110:// 24.刷新样式
			content = new BookRecomRefreshTableView(readerDialogHost.getHostActivity(), null);
			((BookRecomRefreshTableView) content).setData(data);
			break;
		case 111: // 25.评论有图列表条目
			content = new BookRecomCommentSingleView(readerDialogHost.getHostActivity(), null);
			((BookRecomCommentSingleView) content).setData(data);
			break;
		case 112:// 26.评论书籍信息头部
			content = new BookRecomCommentHeadView(readerDialogHost.getHostActivity(), null);
			((BookRecomCommentHeadView) content).setData(data);
			break;
		case 113:// 27.公告及花币数
			content = new BookAnnouncementCRCountView(readerDialogHost.getHostActivity(), null);
			((BookAnnouncementCRCountView) content).setData(data);
			break;
		case 114:// 28.公告列表
			content = new BookAnnouncementTableView(readerDialogHost.getHostActivity(), null);
			((BookAnnouncementTableView) content).setData(data);
			break;
		case 115:// 29.看了这本书的人还看了
			content = new BookRecomGuessView(readerDialogHost.getHostActivity(), null);
			((BookRecomGuessView) content).setData(data);
			break;
		case 116:// 30.大图轮播
			content = new BookRecomLargeImageBanner(readerDialogHost.getHostActivity(), null);
			((BookRecomLargeImageBanner) content).setData(data);
			break;
		case 117:// 31.页签菜单
			content = new CategoryTabView(readerDialogHost.getHostActivity(), null);
			((CategoryTabView) content).setData(data);
			break;
		case 119:// 新的搜索 1 - 关键字列表
			content = new BookRecomSearchKeyWordView(readerDialogHost.getHostActivity(), null);
			((BookRecomSearchKeyWordView) content).setData(data);
			break;
		case 120:// 新的搜索 2- 强推榜单
			content = new BookRecomSearchBookListView(readerDialogHost.getHostActivity(), null);
			((BookRecomSearchBookListView) content).setData(data);
			break;
		case 121:// 新的搜索 3- 精选书单
			content = new BookRecomSearchSelectView(readerDialogHost.getHostActivity(), null);
			((BookRecomSearchSelectView) content).setData(data);
			break;
		case 122:// 分类二级菜单
			content = new BookCategoryView(readerDialogHost.getHostActivity(), null);
			((BookCategoryView) content).setData(data);
			break;
		case 124: // 优惠券按钮
			content = new BookCouponsBtnGroupView(readerDialogHost.getHostActivity(), null);
			((BookCouponsBtnGroupView) content).setData(data);
			break;
		case 125: // HTML 文本
			content = new BookHtmlTextView(readerDialogHost.getHostActivity(), null);
			((BookHtmlTextView) content).setData(data);
			break;
		case 126: // banner 适应大小
			content = new BookRecomFitSizeBannerView(readerDialogHost.getHostActivity(), null);
			((BookRecomFitSizeBannerView) content).setData(data);
			break;
		case 127://话题item
			content = new BookTopicItemView(readerDialogHost.getHostActivity());
			((BookTopicItemView) content).setData(data);
			break;
		case 128://单选
			content = new OptionVoteView(readerDialogHost.getHostActivity());
			((OptionVoteView) content).setData(data);
			break;
		case 129://支持
			content = new SupportVoteView(readerDialogHost.getHostActivity());
			((SupportVoteView) content).setData(data);
			break;
			
		case 130:// 话题入口
			content = new BookTopicEntranceView(readerDialogHost.getHostActivity());
			((BookTopicEntranceView) content).setData(data);
			break;
		default: // 默认
			// Unlike every other case, the blank head gets no setData call, so unknown styles show
			// nothing from the data.
			content = new BookBlankHead(readerDialogHost.getHostActivity(), null);
			break;

		}
		return content;
	}
	
	/**
	 * Increments first, then returns the new value; calls from createView and from outside share
	 * one sequence.
	 */
	public int nextPace() {
		pace ++ ;
		return pace;
	}
	
	private int cachedIndex = -1;

	/**
	 * Private so that the eagerly built instance is the only one.
	 */
	private RecomViewFactory() {

	}

	public static RecomViewFactory getInstance() {
		return instance;
	}
	/**
	 * 根据推荐类型打开对应页面
	 */
	public void openRecInfo(Context context, RecInfo data) {
		// A null item is ignored; otherwise the action is chosen by rType, and types without a
		// case go to the default branch that runs the href as a server order.
		if (data == null)
			return;
		switch (data.getrType()) {
		case 1:
			Intent intent = new Intent(context, BookIntroductionActivity.class);

			intent.putExtra("BOOKINFO_KEY", data);

			int pageNum = data.getNumber();
			// A page number of 0 is left out, so the introduction screen sees no pageNum extra
			// rather than 0.
			if (pageNum != 0) {
				intent.putExtra("pageNum", pageNum);
			}

			context.startActivity(intent);
			break;
		case 2:
			String detail = data.getDetail();
			String picsrc = data.getPicsrc();
			// Topic items pass their id, spec name, publish time, number, detail and picture
			// straight from the RecInfo, with no href parsing.
			BookTopicItemActivity.launchWithInfo(context, data.getId(), data.getSpecName(), data.getPubtime(), data.getNumber(), detail, picsrc);
			break;
		case 4:
			String picSrcTemp = data.getPicsrc();
			// A null or empty picsrc falls back to imgsrc, so the limit-free screen gets whichever
			// image field is filled.
			if (data.getPicsrc() == null || data.getPicsrc().equals("")) {
				picSrcTemp = data.getImgsrc();
			}

			Intent limitFreeIntent = new Intent(context, LimitFreeActivity.class);

			limitFreeIntent.putExtra("extra_detail", data.getDetail());
			limitFreeIntent.putExtra("extra_picsrc", picSrcTemp);
			context.startActivity(limitFreeIntent);
			break;
		case 7:// 图书分类结果
		{
			// funid is read from the href; unlike type 9, there is no fallback when it comes back
			// 0.
			int funid = UrlParams.getIntParam(data.getHref(), "funid");
			Intent bookListIntent = new Intent(context, BookListActivity.class);
			bookListIntent.putExtra("funid", funid);
			bookListIntent.putExtra("title", data.getName());
			context.startActivity(bookListIntent);
		}
			break;
		// Types 6 and 8 both open search with search_st 1 and the item name as the keyword.
		case 6:// kb用户自定义搜索类型
		case 8:
		{
			Intent searchIntent = new Intent(context, SearchRecomActivity.class);
			searchIntent.putExtra("search_st", 1);
			searchIntent.putExtra("search_key_word", data.getName());
			context.startActivity(searchIntent);
		}
			break;
		case 9:// 排行榜
		{
			int rankFunid = UrlParams.getIntParam(data.getHref(), "funid");
			// When the href yields 0, jumpFunid is used instead; the record id is sent along as
			// id.
			if (rankFunid == 0) {
				rankFunid = data.getJumpFunid();
			}
			Intent rankIntent = new Intent(context, BookListActivity.class);
			rankIntent.putExtra("funid", rankFunid);
			rankIntent.putExtra("id", data.getId());
			context.startActivity(rankIntent);
		}
			break;
		case 100:// 已下架图书
			// Shows a fixed short notice and opens nothing.
			ToastUtils.showShortToast(context, "\u8be5\u4e66\u4e3a\u54aa\u5495\u9605\u8bfb\u63d0\u4f9b,\u5df2\u4e0b\u67b6,\u656c\u8bf7\u539f\u8c05!!");
			break;
		case -1:
			// Type -1 hands off to RecActionHandler with only the context.
			new RecActionHandler().handle(context);
			break;
		case 10:// 内置专题
		{
			// Opens the same FeatureActivity as type 25, with no extras.
			Intent featureIntent = new Intent();
			featureIntent.setClass(context, FeatureActivity.class);
			context.startActivity(featureIntent);
		}
			break;
		// Types 11 to 13 share one special-topic screen; a non-empty name in the href wins over
		// the item name, and funid is read with 0 as its default.
		case 11:
		case 12:
		case 13:
			Intent intentSpecial = new Intent();
			final String name = UrlParams.getString(data.getHref(), "name");
			String specialName = "";
			if (name == null || name.length() <= 0) {
				specialName = data.getName();
			} else {
				specialName = name;
			}
			intentSpecial.putExtra("funid", UrlParams.getIntWithDefault(data.getHref(), "funid", 0));
			intentSpecial.putExtra("name", specialName);
			intentSpecial.setClass(context, BookSpecialActivity.class);
			context.startActivity(intentSpecial);
			break;
		// Type 14 is accepted but does nothing.
		case 14:
			// 时尚男生
			break;
		case 15: {
			// funid is resolved in three steps, from the href funid, then jumpFunid, then the
			// record id, each taken only when the previous gave 0; for example, href 0, jumpFunid
			// 0 and id 57 open funid 57.
			int fromFunId = UrlParams.getIntParam(data.getHref(), "funid");
			if (fromFunId == 0)
				fromFunId = data.getJumpFunid();
			if (fromFunId == 0) {
				fromFunId = data.getId();
			}
			final String hrefName = UrlParams.getString(data.getHref(), "name");
			String recomName = "";
			if (hrefName == null || hrefName.length() <= 0) {
				recomName = data.getName();
			} else {
				recomName = hrefName;
			}
			Intent recomIntent = new Intent(context, BookRecomActivity.class);
			recomIntent.putExtra("funid", fromFunId);
			recomIntent.putExtra("name", recomName);
			context.startActivity(recomIntent);
		}
			break;
			// 通知
		case 16: {

			// Both ty sources are read up front, and a non-zero ty on the item wins: item ty 0
			// with href ty 3 sends 3, while item ty 2 sends 2 whatever the href says.
			int hrefTy = UrlParams.getIntParam(data.getHref(), "ty");
			int ty = data.getTy();

			final String hrefName = UrlParams.getString(data.getHref(), "name");
			String annunciationName = "";
			if (hrefName == null || hrefName.length() <= 0) {
				annunciationName = data.getName();
			} else {
				annunciationName = hrefName;
			}

			Intent annunciationIntent = new Intent(context, BookAnnunciationActivity.class);
			annunciationIntent.putExtra("id", data.getId());
			annunciationIntent.putExtra("ty", ty != 0 ? ty : hrefTy);
			annunciationIntent.putExtra("name", annunciationName);
			context.startActivity(annunciationIntent);
			break;
		}

		case 18:// 包月界面
			// This dialog can only open when the context is a ReaderDialogHost; any other context
			// makes this type a no-op.
			if (context instanceof ReaderDialogHost) {
				((ReaderDialogHost) context).showSelectionDialog();
			}

			break;

		case 19:// 书籍订阅
			if (context instanceof ReaderDialogHost) {
				// Name and author prefer non-empty href values over the item's fields, and the
				// count prefers a positive href number; for example, href number 0 with item
				// number 12 passes 12.
				String hrefName = UrlParams.getString(data.getHref(), "name");
				String bookName = "";
				if (hrefName == null || hrefName.length() <= 0) {
					bookName = data.getName();
				} else {
					bookName = hrefName;
				}
				String author = UrlParams.getString(data.getHref(), "author");
				String strAuthor = "";
				if (author == null || author.length() <= 0) {
					strAuthor = data.getAuthor();
				} else {
					strAuthor = author;
				}
				int number = UrlParams.getIntWithDefault(data.getHref(), "number", 0);
				int countTemp = 0;
				if (number <= 0) {
					countTemp = data.getNumber();
				} else {
					countTemp = number;
				}
				((ReaderDialogHost) context).showAlertDialog(data.getId(), bookName, strAuthor, countTemp);
			}
			break;

		case 20:
			// Coupon collection is delegated to CouponCollector with the item id.
			CouponCollector.getInstance().collect(context, data.getId());
			break;
		case 21:// 话题
			Intent topicIntent = new Intent(context,TopicActivity.class);
			topicIntent.putExtra("topicId", data.getId());
			topicIntent.putExtra("topicName", data.getName());
			context.startActivity(topicIntent);
			break;
		case 22: // 漫画详情页面
			// Comic screens are keyed by getComicId, not getId.
			Intent comicDetailIntent = new Intent(context, ComicIntroduceActivity.class);
			comicDetailIntent.putExtra("comic_name", data.getName());
			comicDetailIntent.putExtra("comic_id", data.getComicId());
			context.startActivity(comicDetailIntent);
			break;
		case 23: // 直接观看漫画
			Intent comicReadIntent = new Intent(context, X5WebViewActivity.class);
			// Reading a comic uses the web view with type extra 1 and the first chapter URL, while
			// the external link case below uses type 3.
			comicReadIntent.putExtra("type", 1);
			comicReadIntent.putExtra("comic_id", data.getComicId());
			comicReadIntent.putExtra("comic_name", data.getName());
			comicReadIntent.putExtra("url", data.getComicFirstChapterUrl());
			context.startActivity(comicReadIntent);
			break;
		case 24: // 漫画分类搜索结果
			Intent comicCategoryIntent = new Intent(context, ComicCategoryResultActivity.class);
			comicCategoryIntent.putExtra("comic_category_name", data.getComicCategory());
			context.startActivity(comicCategoryIntent);
			break;
		case 25:// 大书城专题
		{
			Intent featureIntent = new Intent(context, FeatureActivity.class);
			context.startActivity(featureIntent);
		}
		break;
		case 26:// 专题详情页
		{
			Intent featureDetailIntent = new Intent(context, FeatureDetailActivity.class);
			featureDetailIntent.putExtra("featureId", data.getId());
			context.startActivity(featureDetailIntent);
		}
		break;
		case 27:// 外部连接
		{
			String url = data.getHref();
			// A null or empty href opens nothing; otherwise the loaded URL is the decoded outx
			// parameter of the href, not the href itself.
			if (!TextUtils.isEmpty(url)) {
				url = UrlParams.getDecodedString(url, "outx");
				Intent webIntent = new Intent(context, X5WebViewActivity.class);
				webIntent.putExtra("type", 3);
				webIntent.putExtra("url", url);
				context.startActivity(webIntent);
			}
			break;
		}
		case 29:// 排行榜
		{
			// Unlike type 9, this rank list has no jumpFunid fallback and opens RankListActivity
			// instead of BookListActivity.
			int rankListId = UrlParams.getIntParam(data.getHref(), "funid");
			Intent rankListIntent = new Intent(context, RankListActivity.class);
			rankListIntent.putExtra("funid", rankListId);
			context.startActivity(rankListIntent);
		}
			break;
		default:
			String href = data.getHref();
			// Unhandled types need a non-empty href, which runs as a server order only when the
			// context is a ReaderDialogHost; otherwise nothing happens.
			if(href ==null || href.equals("")){
				return;
			}
			if(context instanceof ReaderDialogHost) {
				ProtocolPageTool.handleServerOrder((ReaderDialogHost) context,null,href,0);
			}
			break;
		}
	}
}
