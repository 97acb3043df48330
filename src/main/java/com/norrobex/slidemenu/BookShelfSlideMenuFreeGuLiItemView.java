/*
 * Shows a row of recommended apps in the bookshelf slide menu and starts an app download when an
 * item is tapped. handleData posts the recommendation response to the view's Handler. There it
 * saves the update time in the adapter's preferences, replaces recommendInfos and calls
 * refreshAppList. refreshAppList reuses existing item views or inflates new ones through
 * createAppItem. Each item's tag holds an AppItemHolder that binds its views to one
 * ApplicationRecommendInfo and listens to that app's SoftDownloadTask for progress. Icons missing
 * from the memory cache wait in pendingCovers until onBitmapLoaded fades them in.
 */
package com.norrobex.slidemenu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.appcenter.InstallReceiver;
import com.norrobex.download.DownloadManager;
import com.norrobex.download.DownloadTask;
import com.norrobex.download.SoftDownloadTask;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCApplicationRecommend;
import com.norrobex.protocol.data.ApplicationRecommendInfo;
import com.norrobex.stat.Statistics;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ImageLoader.ImageCallback;
import com.norrobex.view.ScrollableLayoutWithBtnMore;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.business.setting.skin.SkinResources;

/**书架侧滑究竟推荐条目*/
public class BookShelfSlideMenuFreeGuLiItemView extends FrameLayout implements ControlCallback,ImageCallback{
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Icon views whose bitmap is still loading, each tagged with its cover URL. The list is
	 * cleared when a new recommendation list replaces the old one.
	 */
	private List<ImageView> pendingCovers = new ArrayList<ImageView>();
	private boolean showDefault = true;
	private LayoutInflater inflater = null;
	private ScrollableLayoutWithBtnMore appList;
	private View.OnClickListener appClickListener = null;
	/**
	 * Bound to the thread that builds the view. handleData posts its UI work here, and new
	 * download tasks receive it.
	 */
	private Handler handler = new Handler();
	private List<ApplicationRecommendInfo> recommendInfos = new ArrayList<ApplicationRecommendInfo>();
	/**
	 * Supplies recommendPrefs and is notified after data arrives; it is set only by the adapter
	 * constructor.
	 */
	private BookShelfSlideMenuAdapter adapter;
	private ImageView pointView;
	private LinearLayout titleLayout;

	public BookShelfSlideMenuFreeGuLiItemView(Context context,AttributeSet attrs) {
		super(context,attrs);
		initView();
	}
	
	public BookShelfSlideMenuFreeGuLiItemView(Context context,BookShelfSlideMenuAdapter adapter) {
		super(context);
		this.adapter = adapter;
		initView();
	}
	
	protected void initView(){
		// Passing this as the root attaches the inflated layout directly as this view's children.
		inflate(getContext(), R.layout.mb_bookshelf_slidemenu_freely, this);
		titleLayout = (LinearLayout)findViewById(R.id.slidmenu_item_ly);
		titleLayout.setBackgroundDrawable(SkinResources.getShelfMenuItemBackground(getContext()));
		
		appList = (ScrollableLayoutWithBtnMore) findViewById(R.id.sly_soft);
		pointView = (ImageView)findViewById(R.id.slidmenu_item_point);
		appList = (ScrollableLayoutWithBtnMore)findViewById(R.id.sly_soft);
		inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// One listener is shared by every item and finds the tapped app through the AppItemHolder
		// stored in the view's tag.
		appClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				AppItemHolder holder = (BookShelfSlideMenuFreeGuLiItemView.AppItemHolder) _v.getTag();
				ApplicationRecommendInfo info = holder.info;
				if (recommendInfos != null) {
					if (info != null) {
						// The list position selects the statistics key. Only the first five
						// positions are counted, and an info missing from the list gives -1, which
						// falls to default.
						int appCount = recommendInfos.indexOf(info);
						switch (appCount) {
						case 0:
							Statistics.incrementBehaviorCount("slidemenu_app_01");
							break;
						case 1:
							Statistics.incrementBehaviorCount("slidemenu_app_02");
							break;
						case 2:
							Statistics.incrementBehaviorCount("slidemenu_app_03");
							break;
						case 3:
							Statistics.incrementBehaviorCount("slidemenu_app_04");
							break;
						case 4:
							Statistics.incrementBehaviorCount("slidemenu_app_05");
							break;
						default:
							break;
						}
					}
				}
				// The package is queued with InstallReceiver, and a toast is shown, only when
				// isSent is not 1 and getGrains is positive.
				if (info.isSent() != 1&&info.getGrains()>0) {
					InstallReceiver.enqueue(info.getPackageName(), info.getUrl());
					Toast.makeText(getContext(), getResources()
							.getString(R.string.systemsettingview_6),
							Toast.LENGTH_LONG).show();
				}
				String url = info.getHerf();
				// Tasks are keyed by the app's href. An existing task is restarted and takes this
				// holder as listener; otherwise a new task is created and registered.
				SoftDownloadTask task = (SoftDownloadTask) DownloadManager
						.getInstance().getTask(info.getHerf());
				if (task == null) {
					task = new SoftDownloadTask(getContext(), handler, url,
							info.getTitle());
					task.setListener(holder);
					DownloadManager.getInstance().addTask(task.getKey(),
							task);
				} else {
					DownloadManager.getInstance().startTask(task.getKey());
					task.setListener(holder);
				}
				// Redraws the percentage at once instead of waiting for the first progress
				// callback.
				updateProgress(_v);
			}
		};
	}

	public void setDrawableDot(Drawable dotDrawable) {
		pointView.setImageDrawable(dotDrawable);
	}
	
	public void setDividerDrawable(Drawable dividerDrawable) {
		findViewById(R.id.slidemenu_item_top_divider).setBackgroundDrawable(dividerDrawable);
	}
	
	public View getTitleView(){
		return titleLayout;
	}
	
	public View getPoint(){
		return pointView;
	}

	/**
	 * 刷新应用推荐
	 */
	protected void refreshAppList() {
		// Returns without changes when no recommendations are loaded or when getAppOnOff is
		// non-zero, so the row keeps its current state.
		if(recommendInfos.size()<=0){
			return;
		}else{
			if (AppConfig.startGetDataTask.getAppOnOff()!=0) {
				return;
			}
		}
		appList.setVisibility(VISIBLE);
		setVisibility(VISIBLE);
		ArrayList<View> items = new ArrayList<View>();
		ArrayList<LinearLayout.LayoutParams> lps = new ArrayList<LinearLayout.LayoutParams>();
		// Collects up to min(child count, list size) existing children with their layout params so
		// they can be rebound instead of inflated again.
		for (int i = 0; i < appList.getCount() && i < recommendInfos.size(); i++) {
			View child = appList.getChildView(i);
			items.add(child);
			lps.add((LinearLayout.LayoutParams) child.getLayoutParams());
		}

		// Example: with 2 existing children and 4 infos, items 0 and 1 are rebound, while items 2
		// and 3 are inflated and given new layout params.
		for (int i = 0; i < recommendInfos.size(); i++) {
			View item = null;
			if (i < items.size()) {
				item = items.get(i);
			}
			item = createAppItem(item, i);
			if (i >= items.size()) {
				items.add(item);
				int w = getContext().getResources().getDimensionPixelSize(
						R.dimen.bookshelf_app_width);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						w, LinearLayout.LayoutParams.WRAP_CONTENT);
				// Only items after the first get a left margin, which places gaps between items
				// but none before the first.
				if (i > 0) {
					lp.leftMargin = getContext().getResources()
							.getDimensionPixelSize(
									R.dimen.theme_thumbnail_leftmargin);
				}
				lps.add(lp);
			}
		}
		appList.setItems(items, lps);
	}

	/**
	 * 创建应用推荐列表中的条目
	 */
	protected View createAppItem(View itemView, int pos) {
		AppItemHolder holder = null;
		// A view is inflated, given a holder and wired to the listener only when there is no view
		// to reuse.
		if (itemView == null) {
			itemView = inflater.inflate(R.layout.mb_bookshelf_app_item, null);
			holder = new AppItemHolder();
			holder.titleText = (TextView) itemView.findViewById(R.id.tv);
			holder.iconImage = (ImageView) itemView.findViewById(R.id.ivicon);
			holder.progressBar = (ProgressBar) itemView.findViewById(R.id.pb);
			itemView.setTag(holder);
			itemView.setOnClickListener(appClickListener);
		}
		holder = (AppItemHolder) itemView.getTag();
		ApplicationRecommendInfo info = recommendInfos.get(pos);
		holder.info = info;

		Bitmap bitmap = imageLoader.getFromMemory(info.getCover().getSrc());
		if (bitmap != null) {
			holder.iconImage.setImageBitmap(bitmap);
		} else {
			holder.iconImage
					.setImageResource(R.drawable.mb_default_app_icon);
			// The view is queued and tagged with its URL so the loader callback can find it.
			pendingCovers.add(holder.iconImage);
			holder.iconImage.setTag(info.getCover().getSrc());
			imageLoader.loadBitmap(AppConfig.coverCacheDir, info.getCover().getSrc(),this);
		}
		// Also run for reused views, so the progress display matches that app's current download
		// task.
		updateProgress(itemView);
		return itemView;
	}

	/**
	 * 更新进度
	 * 
	 * @param itemView
	 */
	protected void updateProgress(View itemView) {
		AppItemHolder holder = (AppItemHolder) itemView.getTag();
		ApplicationRecommendInfo info = holder.info;
		SoftDownloadTask task = (SoftDownloadTask) DownloadManager
				.getInstance().getTask(info.getHerf());
		if (task != null) {
			holder.titleText.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.VISIBLE);
			int pro = 0;
			// Example: 512 of 2048 bytes gives 512*100/2048 = 25 percent. A total of 0 leaves the
			// value at 0 instead of dividing.
			if (task.getTotalBytes() > 0)
				pro = (int) (task.getDownloadedBytes() * 100 / task
						.getTotalBytes());
			holder.titleText.setText(pro + "%");
			holder.progressBar.setProgress(pro);
			// Re-attaches the listener so that this holder receives the task's later progress and
			// finish events.
			task.setListener(holder);
		} else {
			holder.titleText.setVisibility(View.GONE);
			// The progress bar is made INVISIBLE rather than GONE, so it keeps its space in the
			// item layout.
			holder.progressBar.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBitmapLoaded(final Bitmap _bitmap, String _url) {
		ImageView result = null;
		// Takes the first pending view whose tag matches _url. Removing that view afterwards means
		// another view waiting on the same URL needs a later callback.
		for (int i = 0; i < pendingCovers.size(); i++)
			if (pendingCovers.get(i) != null && pendingCovers.get(i).getTag() == _url) {
				result = pendingCovers.get(i);
				break;
			}
		if (result != null) {
			AnimationHelper.fadeInImage(result, _bitmap);
			pendingCovers.remove(result);
		}
	}

	/**
	 * 列表中条目的view：进度文字、应用图标、进度条
	 * 
	 */
	class AppItemHolder implements SoftDownloadTask.Listener{

		TextView titleText;
		ImageView iconImage;
		ProgressBar progressBar;
		ApplicationRecommendInfo info;

		@Override
		public void onProgress(DownloadTask _task, int _progress) {
			titleText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			titleText.setText(_progress + "%");
			progressBar.setProgress(_progress);
		}

		@Override
		public void onFinished(DownloadTask _task) {
			titleText.setVisibility(View.GONE);
			progressBar.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onError(DownloadTask _task, int _errorId, Exception _e) {
		}
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void notNetConnection(ProtocolRequest _request) {
	
	}

	@Override
	public void error(ProtocolRequest _request) {

	}

	@Override
	public void handleData(ProtocolRequest _request, final IControl _control) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (_control instanceof DCApplicationRecommend) {
					DCApplicationRecommend dc = (DCApplicationRecommend) _control;
					// The update time is committed on every recommendation response, even one with
					// an empty list.
					adapter.recommendPrefs.edit().putString("last_recommend_time", dc.getUpdateTime()).commit();

					List<ApplicationRecommendInfo> list = dc.getApplicationRecommendInfos();
					int len = list.size();
					// An empty list leaves the previous recommendations and pending covers in
					// place.
					if (len > 0) {
						showDefault = false;
						recommendInfos.clear();
						pendingCovers.clear();
						recommendInfos.addAll(list);
						refreshAppList();
					}
				}
				// The adapter is notified after every response, whatever its control type.
				adapter.notifyDataSetChanged();
			}
		});
	
	}
	
	@Override
	public void finish(ProtocolRequest _request) {

	}
}
