/*
 * Shows a comic's chapter catalog as a paged list inside a FrameLayout, requesting 50 chapters per
 * page from /v1/comic/<id>/catalog. loadCatalog sends the request for the current page. handleData
 * builds a ComicDirModel from the first reply and appends the chapters of later replies, then
 * advances page and refreshes the list on the activity's UI thread. A header row, hidden at first,
 * shows the latest chapter once it is known, and taps on the header or on a row open that
 * chapter's URL in X5WebViewActivity. Failures show a retry view whose button reloads the same
 * page.
 */
package app.activity.mbook.business.comic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrobex.BaseActivity;
import com.norrobex.list.RequestClickListener;
import com.norrobex.net.ApiRequest;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.webView.X5WebViewActivity;

import jb.activity.mbook.R;

/**
 * 漫画目录
 */
public class ComicDirView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener,RequestClickListener,
		ControlCallback, ListViewExt.OnEdgeListener,NetFailShowView.OnTryAgainClickListener {
	
	/**
	 * Set only when the view's context is a BaseActivity; inflation, adapters and intents use it,
	 * and each UI-posting helper skips its work when it is null.
	 */
	private BaseActivity activity;
	/**
	 * Root of the inflated page_comic_dir layout, added to this frame at the end of initViews.
	 */
	private ViewGroup contentView;
	//目录适配器
	private ComicDirAdapter dirAdapter;
	//漫画目录实体
	private ComicDirModel catalog;
	//目录列表
	private ListViewExt dirListView;
	//最新更新VIEW
	private View latestView;
	//加载布局VIEW
	private LoadingView loadingView;
	//网络错误布局
	private NetFailShowView netFailView;
	//漫画ID
	private String comicId;
	//列表底部VIEW
	private ListViewBottom footerBottom;
	//分页加载数量
	private final int pageSize = 50;
	//页码
	private int page=0;
	//最大页码
	private int totalPages;

	public ComicDirView(Context context) {
		this(context,null);
	}

	public ComicDirView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}

	/**
	 * activity must be captured before initViews, which inflates layouts and builds the adapter
	 * with it.
	 */
	public ComicDirView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(context instanceof BaseActivity){
			activity = (BaseActivity)context;
		}
		initViews();
	}

	private void initViews(){
		contentView = (ViewGroup)inflate(activity, R.layout.page_comic_dir,null);
		dirListView = (ListViewExt)contentView.findViewById(R.id.comic_dir);
		latestView = inflate(activity,R.layout.mb_book_directory_listview_item_layout,null);
		latestView.setOnClickListener(this);
		footerBottom = new ListViewBottom(activity);
		loadingView = (LoadingView)contentView.findViewById(R.id.load_view);
		netFailView = (NetFailShowView)contentView.findViewById(R.id.net_fail);
		dirAdapter = new ComicDirAdapter(activity);
		dirListView.setOnItemClickListener(this);
		dirListView.addFooterView(footerBottom);
		dirListView.setOnEdgeListener(this);
		footerBottom.setState(0);
		footerBottom.setOnClickReuqest(this);
		latestView.setVisibility(View.GONE);
		// Added as a header while hidden; showLatestUpdate reveals it once the first catalog reply
		// names a latest chapter.
		dirListView.addHeaderView(latestView);
		dirListView.setAdapter(dirAdapter);
		netFailView.setOnTryAgainClickListener(this);
		addView(contentView);
	}

	/**
	 * Keeps comic_id for retries and footer loads, then requests page number page with pageSize
	 * items; it does not show the loading view itself. An empty id sends nothing.
	 */
	public void loadCatalog(String comic_id){
		if(!TextUtils.isEmpty(comic_id)){
			this.comicId = comic_id;
			ApiRequest request = new ApiRequest();
			request.setMethod(ApiRequest.HttpMethod.GET);
			request.SetSaveRes(false);
			request.setPathSuffix("/v1/comic/"+comic_id+"/catalog?");
			request.setContentType("application/json;charset=utf-8");
			request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
			request.putIntParam("page",page);
			request.putIntParam("size",pageSize);
			request.setListener(this);
			request.submit();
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
	 * Runs on the UI thread and reads page and totalPages there; example: totalPages 4 after the
	 * first reply gives page 1 < 4, so the footer goes to state 1.
	 */
	public void refreshList(){
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(page < totalPages){
						footerBottom.setState(1);
					}
					loadingView.setVisibility(View.GONE);
					dirAdapter.setChapters(catalog.getChapters());
					dirAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Does nothing until catalog has a latest chapter; it is only called for the first page, so
	 * later pages never change the header text.
	 */
	public void showLatestUpdate(){
		if(catalog != null && catalog.getLatestChapter() != null){
			if(activity != null){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						latestView.setVisibility(View.VISIBLE);
						((TextView)latestView.findViewById(R.id.chaptername)).setText("最新更新 : "+catalog.getLatestChapter().getTitle());
						dirAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		// Only the header row is handled here; it opens the latest chapter's URL with type 1 and
		// the comic id.
		if(view == latestView){
			Intent intent = new Intent(activity,X5WebViewActivity.class);
			intent.putExtra("comic_id",comicId);
			intent.putExtra("type",1);
			intent.putExtra("url",catalog.getLatestChapter().getUrl());
			activity.startActivity(intent);
		}
	}

	@Override
	public void handleData(ProtocolRequest req, IControl ctr) {
		if(ctr != null && ctr instanceof RawControl){
			String json = ((RawControl) ctr).getDatas();
			// page 0 means there is no catalog yet, so the first reply builds the model and the
			// header, and every later reply appends chapters to that same model.
			if(page == 0){
				catalog = new ComicDirModel(json);
				showLatestUpdate();
			}else{
				catalog.appendChapters(json);
			}
			// totalPages is refreshed from each reply, and page moves forward only here, after a
			// reply has arrived.
			totalPages = Integer.valueOf(catalog.getTotalPages());
			page++;
			refreshList();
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
	 * Example: tapping list position 3 opens the chapter at index 2.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		Intent intent = new Intent(activity,X5WebViewActivity.class);
		intent.putExtra("type",1);
		intent.putExtra("comic_id",comicId);
		//列表头部占一个位置
		intent.putExtra("url",catalog.getChapters().get(i-1).getUrl());
		activity.startActivity(intent);
	}

	/**
	 * Sets footer state 3 and requests the next page for the stored comic id.
	 */
	@Override
	public void onRequestClick(View view) {
		footerBottom.setState(3);
		loadCatalog(comicId);
	}

	/**
	 * Needs catalog, so nothing is removed before the first reply; with 2 total pages the footer
	 * goes once page is 2, because 2-1 < 2.
	 */
	@Override
	public void onEdgeReached(int edge) {
		footerBottom.onClick(footerBottom);
		if(catalog != null && (Integer.valueOf(catalog.getTotalPages())-1 < page)){
			dirListView.removeFooterView(footerBottom);
		}
	}

	/**
	 * Hides the failure view and requests the same page again, since page only moves forward in
	 * handleData.
	 */
	@Override
	public void tryAgainClickListener(View view) {
		netFailView.setVisibility(View.GONE);
		loadCatalog(comicId);
	}
}
