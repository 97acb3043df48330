/*
 * Shows one comic's detail page: cover, name, author, price, latest chapter, an expandable
 * synopsis and a grid of recommended comics. loadIntro fetches /v1/comic/<id>, and handleData
 * parses the reply into introData, fills the views on the UI thread, then sets the add button from
 * the local book database. The cover comes from ImageLoader's memory cache or loads asynchronously
 * and is matched back to its ImageView by its URL tag in onBitmapLoaded. The add button stores the
 * comic in BookDatabase under source 17, the read button opens the first chapter in
 * X5WebViewActivity, and recommended items open ComicIntroduceActivity.
 */
package app.activity.mbook.business.comic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.bookshelf.BookshelfManager;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ApiRequest;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.stat.Statistics;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ScreenUtil;
import com.norrobex.view.LoadingView;
import com.norrobex.view.MarqueeText;
import com.norrobex.view.NetFailShowView;
import com.norrobex.webView.X5WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.ViewFactory.NoScrollGridView;

/**
 * Registers itself as the click, grid item, request, image and retry listener, so all of those
 * callbacks land in this one object.
 */
public class ComicIntroView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener,ControlCallback,
		ImageLoader.ImageCallback, NetFailShowView.OnTryAgainClickListener{
	//布局
	private ViewGroup contentView;
	//漫画封面
	private ImageView coverView;
	//漫画名称
	private MarqueeText nameView;
	//漫画作者
	private TextView authorView;
	//最新章节
	private TextView newChaptersView;
	//价格
	private TextView priceView;
	//漫画简介
	private TextView introView;
	//漫画简介箭头
	private View expandArrow;
	//漫画简介展开
	private boolean expanded = false;
	//添加按钮
	private Button addButton;
	//添加点击次数
	public int addClickCount = 0;
	//阅读按钮
	private Button readButton;
	//阅读点击次数
	public int readClickCount = 0;
	//加载布局VIEW
	private LoadingView loadingView;
	//网络错误布局VIEW
	private NetFailShowView netFailView;
	//推荐漫画VIEW
	private NoScrollGridView recommendGrid;
	//推荐漫画适配器
	private ComicRecommendAdapter recommendAdapter;
	//漫画ID
	private String comicId;
	//漫画数据
	private ComicInfo introData;
	/**
	 * Null when the context is not a BaseActivity; showNetFail and handleData then skip their UI
	 * work.
	 */
	private BaseActivity activity;
	//图片加载
	private ImageLoader imageLoader;
	//等待图片加载的VIEW
	private List<ImageView> pendingImages;
	/**
	 * Built from the constructor's context before initViews, which inflates the page layout with
	 * it.
	 */
	private LayoutInflater inflater;

	public ComicIntroView(Context context) {
		this(context,null);
	}

	public ComicIntroView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	/**
	 * activity and inflater must be set before initViews, which builds the recommend adapter with
	 * activity and inflates with inflater.
	 */
	public ComicIntroView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(context instanceof BaseActivity){
			activity = (BaseActivity)context;
		}
		inflater = LayoutInflater.from(context);
		initViews();
	}

	private void initViews(){
		contentView = (ViewGroup)inflater.inflate(R.layout.page_comic_intro,null,true);
		coverView = (ImageView)contentView.findViewById(R.id.comic_cover);
		nameView = (MarqueeText)contentView.findViewById(R.id.comic_name);
		authorView = (TextView)contentView.findViewById(R.id.comic_author);
		priceView = (TextView)contentView.findViewById(R.id.comic_price);
		newChaptersView = (TextView)contentView.findViewById(R.id.comic_new);
		introView = (TextView)contentView.findViewById(R.id.comic_introduction);
		expandArrow = contentView.findViewById(R.id.comic_introduction_arrow);
		addButton = (Button)contentView.findViewById(R.id.comic_add_bs);
		readButton = (Button)contentView.findViewById(R.id.comic_read);
		loadingView = (LoadingView)contentView.findViewById(R.id.load_view);
		netFailView = (NetFailShowView)contentView.findViewById(R.id.net_fail);
		recommendGrid = (NoScrollGridView)contentView.findViewById(R.id.comic_recommend);
		readButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		netFailView.setOnTryAgainClickListener(this);
		expandArrow.setOnClickListener(this);
		recommendAdapter = new ComicRecommendAdapter(activity);
		recommendGrid.setAdapter(recommendAdapter);
		recommendGrid.setOnItemClickListener(this);
		// Tapping either the synopsis text or its arrow toggles expansion through onClick.
		introView.setOnClickListener(this);
		// Shared ImageLoader instance; pendingImages collects the views waiting for its callbacks.
		imageLoader = ImageLoader.getInstance();
		pendingImages = new ArrayList<ImageView>();
		addView(contentView);
	}

	/**
	 * 获取简介数据
	 */
	public void loadIntro(String comic_id){
		// An empty id sends nothing; the id is kept for retries, the add button state and reader
		// intents. No page parameters are sent, so the whole detail comes in one reply.
		if(!TextUtils.isEmpty(comic_id)) {
			this.comicId = comic_id;
			ApiRequest request = new ApiRequest();
			request.setMethod(ApiRequest.HttpMethod.GET);
			request.setRawUrl(true);
			request.SetSaveRes(false);
			request.setPathSuffix("/v1/comic/"+comic_id);
			request.setContentType("application/json;charset=utf-8");
			request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
			request.setListener(this);
			request.submit();
		}
	}

	/**
	 * 加载封面
	 */
	public void loadCover(ImageView imageView,String url){
		// On a memory hit the image fades in at once; otherwise the view is tagged with its URL
		// and queued, so onBitmapLoaded can find it when the async load finishes.
		Bitmap bitmap = imageLoader.getFromMemory(url);
		if(bitmap == null){
			imageLoader.loadBitmap(AppConfig.coverCacheDir, url, this, true);
			imageView.setTag(url);
			pendingImages.add(imageView);
		}else{
			AnimationHelper.fadeInImage(imageView, bitmap);
		}
	}

	/**
	 * 设置漫画名称
	 */
	public void setComicName(String name){
		if(!TextUtils.isEmpty(name)){
			// Width left for the scrolling name: screen width minus the cover width and three left
			// margins; example: 1080 - (300 + 3*20) = 720 pixels.
			float width = ScreenUtil.screenWidth - (activity.getResources().getDimensionPixelSize(R.dimen.bookIntro_cover_w)+activity.getResources().getDimensionPixelSize(R.dimen.bookIntroCoverMarginLeft)*3);
			nameView.setDelays(120,80);
			nameView.setMarqueeText(name,width);
		}
	}

	/**
	 * 设置漫画作者
	 */
	public void setComicAuthor(String author){
		// Empty values leave the view's previous text unchanged; the same holds for price, latest
		// chapter and synopsis.
		if(!TextUtils.isEmpty(author)){
			authorView.setText(getResources().getString(R.string.bookintroductionview_10)+author);
		}
	}

	/**
	 * 设置漫画价格
	 */
	public void setComicPrice(String price){
		if(!TextUtils.isEmpty(price)){
			String priceStr = getResources().getString(R.string.price_tips1)+price;
			priceView.setText(priceStr);
		}
	}

	/**
	 * 设置最新章节
	 */
	public void setComicNew(String chapter){
		if(!TextUtils.isEmpty(chapter)){
			String newChapter = getResources().getString(R.string.comic_tips_1)+chapter;
			newChapter = newChapter + "话";
			newChaptersView.setText(newChapter);
		}
	}

	/**
	 * 设置漫画简介
	 */
	public void setComicIntroduction(String intro){
		if(!TextUtils.isEmpty(intro)){
			introView.setText(intro);
			// Line count is only known after layout, so the check is posted to the view's queue to
			// run after the new text has been laid out.
			introView.post(new Runnable() {
				@Override
				public void run() {
					// Example: a synopsis that wraps to 7 lines is cut to 5 with an ellipsis and
					// the arrow is shown; 5 lines or fewer hide the arrow.
					if(introView.getLineCount()>5){
						introView.setMaxLines(5);
						introView.setEllipsize(TextUtils.TruncateAt.END);
						expandArrow.setVisibility(View.VISIBLE);
					}else{
						expandArrow.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	public void showNetFail(){
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingView.setVisibility(View.GONE);
					netFailView.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * 打开阅读器
	 */
	public void openReader(String url){
		// Needs introData for the comic name; onClick only calls this after checking introData,
		// and an empty URL opens nothing.
		if(!TextUtils.isEmpty(url)){
			Intent intent = new Intent(activity,X5WebViewActivity.class);
			intent.putExtra("type",1);
			intent.putExtra("comic_name",introData.getComicName());
			intent.putExtra("comic_id",comicId);
			intent.putExtra("url",url);
			activity.startActivity(intent);
		}
	}

	/**
	 * 添加到书架
	 */
	public void addToShelf(){
		// Runs only with loaded data that has a name, and with an id whose parseComicId result is
		// non-zero.
		if(introData != null && !TextUtils.isEmpty(introData.getComicName())){
			int bookId = parseComicId(comicId);
			if(bookId != 0) {
				boolean addtoShelf = true;
				BookRecord bookRecord = BookDatabase.getInstance().findBookInGroup17(bookId);
				if(bookRecord != null){
					// A record with another source is switched to 17 and counted as added; one
					// already at 17 is already on the shelf, so there is no toast and no button
					// change.
					if(bookRecord.source != 17) {
						BookDatabase.getInstance().updateBookType(bookRecord.bookId,17);
					}else {
						addtoShelf = false;
					}
				}else{
					// New entries are keyed by buildShelfKey and point at the first chapter URL.
					BookDatabase.getInstance().addBookIfMissing(bookId, buildShelfKey(introData), introData.getComicCover(), introData.getFirstChapterUrl(), 17);
				}
				if(addtoShelf) {
					markAdded();
					Toast.makeText(getContext(), getResources().getString(R.string.bookintroductionview_17), Toast.LENGTH_SHORT).show();
				}
				// Runs for every non-zero id, including when the comic was already on the shelf.
				BookshelfManager.getInstance().setPendingNetUpload(false);
			}
		}
	}

	/**
	 * Shows the added label and style and makes the button unclickable, which stops further add
	 * taps.
	 */
	public void markAdded(){
		addButton.setText(R.string.bookintroductionview_6);
		addButton.setBackgroundResource(R.drawable.mb_book_introduction_page_added_button_shape);
		addButton.setClickable(false);
	}

	/**
	 * Marks the button added when the database has the comic and its source is anything but 18;
	 * with no record the button stays as it is.
	 */
	public void updateAddedState(){
		if(!TextUtils.isEmpty(comicId)){
			int bookId = parseComicId(comicId);
			if(bookId != 0){
				BookRecord bookRecord = BookDatabase.getInstance().findBookInGroup17(bookId);
				if(bookRecord != null){
					if(bookRecord.source != 18) {
						markAdded();
					}
				}
			}
		}
	}

	/**
	 * Returns the integer after the first underscore: "c_42" gives 42 and so does "c_42_x"; an
	 * empty id or one without an underscore gives 0, which callers treat as no book id.
	 */
	public int parseComicId(String id){
		if(!TextUtils.isEmpty(id)){
			String[] datas = id.split("_");
			if(datas.length >= 2){
				return Integer.valueOf(datas[1]);
			}
		}
		return 0;
	}

	/**
	 * Joins name and comicId with &, so name A and id c_42 give A&c_42; a null info gives null.
	 */
	public String buildShelfKey(ComicInfo info){
		if(info != null){
			return info.getComicName()+"&"+comicId;
		}
		return null;
	}

	/**
	 * 展开或收缩简介
	 */
	private void toggleIntro(){
		if(expanded){
			expanded = false;
			introView.setMaxLines(5);
			introView.setEllipsize(TextUtils.TruncateAt.END);
			expandArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_expand_down));
		}else{
			expanded = true;
			introView.setMaxLines(Integer.MAX_VALUE);
			introView.setEllipsize(null);
			expandArrow.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_intro_less));
		}
	}


	/**
	 * Parses on the callback thread and posts all view updates to the UI thread; updateAddedState
	 * runs there after the loading view is hidden.
	 */
	@Override
	public void handleData(ProtocolRequest req, IControl ctr) {
		if(ctr != null && ctr instanceof RawControl){
			String json = ((RawControl) ctr).getDatas();
			introData = new ComicInfo(json);
			if(activity != null){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(introData != null){
							setComicName(introData.getComicName());
							setComicAuthor(introData.getAuthor());
							setComicPrice(introData.getPrice());
							setComicNew(introData.getLatestChapter());
							loadCover(coverView,introData.getComicCover());
							setComicIntroduction(introData.getIntroduction());
							recommendAdapter.setItems(introData.getRecommendComics());
							recommendAdapter.notifyDataSetChanged();
						}
						loadingView.setVisibility(View.GONE);
						updateAddedState();
					}
				});
			}
		}
	}

	@Override
	public void notNetConnection(ProtocolRequest protocolRequest) {
		showNetFail();
	}

	@Override
	public void error(ProtocolRequest protocolRequest) {
		showNetFail();
	}

	@Override
	public void finish(ProtocolRequest protocolRequest) {

	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	/**
	 * Each queued view whose tag equals the loaded URL gets the bitmap, so several views waiting
	 * on one URL are all filled; a null bitmap changes nothing.
	 */
	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		if(bitmap != null){
			for(ImageView imageView:pendingImages){
				if(imageView.getTag().equals(url)){
					AnimationHelper.fadeInImage(imageView, bitmap);
				}
			}
		}
	}

	/**
	 * The read count and the statistics counter grow on every read tap, even when there is no
	 * first-chapter URL to open.
	 */
	@Override
	public void onClick(View view) {
		if(view == addButton){
			addClickCount++;
			addToShelf();
		}else if(view == readButton){
			readClickCount++;
			if(introData != null){
				if(!TextUtils.isEmpty(introData.getFirstChapterUrl())){
					openReader(introData.getFirstChapterUrl());
				}
			}
			Statistics.incrementBehaviorCount("btnread_in_pageintro_click_count");
		}else if(view == introView || view == expandArrow){
			toggleIntro();
		}
	}

	/**
	 * The grid has no header, so position i indexes the recommended list directly.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Intent intent = new Intent(activity,ComicIntroduceActivity.class);
		intent.putExtra("comic_name",introData.getRecommendComics().get(i).getComicName());
		intent.putExtra("comic_id",introData.getRecommendComics().get(i).getComicId());
		activity.startActivity(intent);
	}

	/**
	 * Hides the failure view and repeats the detail request for the stored id.
	 */
	@Override
	public void tryAgainClickListener(View view) {
		netFailView.setVisibility(View.GONE);
		loadIntro(comicId);
	}
}
