/*
 * A fragment that shows pages of recommendation groups fetched from the boutique JSON endpoint in
 * an extended ListView with a load-more footer. onResume starts the first load when the adapter is
 * empty. loadPage sends a ProtocolRequest with this fragment as its listener, and onResult parses
 * the RawControl JSON into a DCRecItemList, passes the groups to the optional callback, then
 * replaces or appends adapter data and advances page. Reaching the list edge, the footer or the
 * retry view loads the next page, and the footer is removed once page passes the last page index.
 * saveBytes answers true only when a response differs from the cached file.
 */
package com.norrobex.recom;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norrobex.BaseActivity;
import com.norrobex.fragment.BaseFragment;
import com.norrobex.fragment.BookFragmentActivity;
import com.norrobex.list.RequestClickListener;
import com.norrobex.net.DataCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.net.RequestManager;
import com.norrobex.stat.Statistics;
import com.norrobex.util.DebugLog;
import com.norrobex.util.PacketWriter;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.dataControl.DCRecItemList;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.view.ListViewBottom;
import com.norrobex.view.ListViewExt;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import jb.activity.mbook.ViewFactory.RecomListAdapter;
import jb.activity.mbook.ViewFactory.RecomViewFactory;
import jb.activity.mbook.bean.rxbus.ShelfSwitchEvent;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.subject.RxBus;
import jb.activity.mbook.utils.LogUtil;

import org.json.JSONException;

public class RecomListFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, RequestClickListener,
		DataCallback {
	/**
	 * Bound to the looper of the thread that builds the fragment; finish() posts through it to
	 * hide the loading view.
	 */
	private Handler handler = new Handler();
	private NetFailShowView netFailView = null;
	private LoadingView loadingView = null;
	private TopView topView = null;
	/**
	 * Kept from the constructor for the runOnUiThread and isFinishing calls made by the network
	 * callbacks.
	 */
	private Activity activity2;

	private RecomListAdapter adapter;
	private ListViewExt listView;
	private ListViewBottom footerView;
	/**
	 * Records the last nonzero funid that loadPage sent.
	 */
	private int funId;
	/**
	 * Used by onResume, retry and getFragmentId; a nonzero constructor argument replaces it.
	 */
	private int defaultFunId = 4673;
	/**
	 * Next page index to request. onResult increments it after each non-empty page and resets it
	 * to 0 when a page asks for its data to be replaced.
	 */
	private int page = 0;
	private RecomListCallback callback = null;
	/**
	 * The most recent request; loadPage starts no new one while it is still running, so repeated
	 * edge or footer triggers are dropped.
	 */
	private ProtocolRequest request = null;
	/**
	 * Latest parsed response, read for its total page count.
	 */
	private DCRecItemList recItemList;
	private RxBus eventBus;

	/**
	 * The view is built at once, so createView runs before callback and eventBus are assigned.
	 * With a null parent the root view is left unattached.
	 */
	public RecomListFragment(BaseActivity baseActivity, ViewGroup parent, int funId,
			RecomListCallback callback) {
		super(baseActivity, parent);
		activity2 = baseActivity;
		rootView = createView(baseActivity);
		if (funId != 0)
			defaultFunId = funId;
		if (parent != null) {
			parent.addView(rootView);
		}
		this.callback = callback;

		eventBus = RxBus.getInstance();
	}

	@Override
	protected View createView(Activity context) {
		// The parent's return value is ignored; the inflated layout becomes the root.
		super.createView(context);
		View v = LayoutInflater.from(context).inflate(R.layout.mb_book_recom,
				null, false);
		netFailView = (NetFailShowView) v.findViewById(R.id.netFailView);
		// Retry from the failure view takes the same path as a footer click and reloads at the
		// current page index.
		netFailView
				.setOnTryAgainClickListener(new NetFailShowView.OnTryAgainClickListener() {

					@Override
					public void tryAgainClickListener(View V) {
						onRequestClick(V);
					}
				});

		topView = (TopView) v.findViewById(R.id.topview);

		topView.setCenterTitle(R.string.mb_tab_bottom_view_7);
		topView.setLeftTitle(R.string.mb_tab_bottom_view_0);
		topView.setCenterTitleVisibility(View.VISIBLE);
		topView.setSettingVisbility(View.GONE);
		topView.setBaseActivity(activity);
		// The back view is hidden here but still gets this fragment as its click listener.
		topView.getBackView().setVisibility(View.GONE);
		topView.getBackView().setOnClickListener(this);
		topView.getCenterTitle().setOnClickListener(this);

		loadingView = (LoadingView) v.findViewById(R.id.loading);

		listView = (ListViewExt) v.findViewById(R.id.lsv);
		adapter = new RecomListAdapter(activity);

		footerView = new ListViewBottom(activity2);
		footerView.setState(0);
		footerView.setOnClickReuqest(this);

		listView.addFooterView(footerView);

		// The edge value is not checked, so any edge simulates a footer click to load more. With 3
		// total pages, after pages 0, 1 and 2 have loaded page is 3, and 3 > 2 removes the footer.
		listView.setOnEdgeListener(new ListViewExt.OnEdgeListener() {

			@Override
			public void onEdgeReached(int edge) {
				footerView.onClick(footerView);
				if (recItemList != null) {
					if (page > (recItemList.getTotalPages() - 1)
							&& listView != null) {
						listView.removeFooterView(footerView);
					}
				}
			}
		});

		listView.setAdapter(adapter);

		return v;
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	public TopView getTopView() {
		return topView;
	}

	public ListView getListView() {
		return listView;
	}

	@Override
	public void onSkinChanged() {
		super.onSkinChanged();
		topView.setBackgroundDrawables(SkinResources.getToolbarBackground(topView.getContext()),
				SkinResources.getSearchIcon(topView.getContext()));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loads only when the adapter holds no rows, so returning to a filled list does not
		// refetch.
		if (adapter == null || adapter.getData().size() <= 0)
			loadPage(defaultFunId, 10);
	}

	/**
	 * The page parameter comes from the page field, not an argument. A zero funId leaves funid out
	 * of the query, and calls are ignored while the previous request is running.
	 */
	protected void loadPage(int funId, int pageSize) {
		if (request == null || !request.isRunning()) {
			request = new ProtocolRequest();
			request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
			request.setPathSuffix("/books/v1/android/boutique?");
			// Only the first page asks for its response to be saved; later pages do not.
			if (page == 0)
				request.SetSaveRes(true);
			else
				request.SetSaveRes(false);
			if (funId != 0) {
				request.putIntParam("funid", funId);
				this.funId = funId;
			}
			request.putIntParam("page", page);
			request.putIntParam("size", pageSize);
			request.setListener(this);
			RequestManager.getInstance().execute(request);

			footerView.setState(3);
		}
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void notNetConnection(ProtocolRequest data) {
		// Runs on the UI thread. When rows are already shown only the footer changes state;
		// otherwise the full-screen retry view appears.
		activity2.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (adapter.getData() != null && adapter.getData().size() > 0) {
					footerView.setState(2);
					DebugLog.print(getClass().getSimpleName(),
							"here occurs a net error>>>>>>>网络连接不好，请稍候再试");
				} else {
					netFailView.setVisibility(View.VISIBLE);
					footerView.setState(0);
				}
			}
		});
	}

	@Override
	public void error(ProtocolRequest data) {
		// Any protocol error is handled the same way as a missing connection.
		notNetConnection(data);
	}

	@Override
	public void onResult(ProtocolRequest data, boolean cachaData,
			final IControl control) {
		activity2.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Non-RawControl results and null or empty JSON bodies return early, leaving page
				// and the footer unchanged.
				if (control != null && control instanceof RawControl) {
					String jsonStr = ((RawControl) control).getDatas();
					LogUtil.log("" + jsonStr);
					if (jsonStr == null || "".equals(jsonStr)) {
						return;
					}
					try {
						// A JSONException from parsing is only printed, and page is not advanced.
						recItemList = new DCRecItemList(jsonStr);
						List<DCRecList> list = recItemList.getDCItemList();

						if (list != null && list.size() > 0) {
							if (netFailView.getVisibility() == View.VISIBLE) {
								netFailView.setVisibility(View.GONE);
							}
							// The callback runs before the adapter sees the list, so any groups it
							// removes from the list are not added to the adapter.
							if (callback != null) {
								callback.onRecomListLoaded(list);
							}
							if (list.get(0).getStyle() == 0) {  // 0是清空数据
								// Resetting to 0 here and incrementing below makes the next
								// request ask for page 1.
								page = 0;
								adapter.replaceData(list);  // 清空adapter原数据替换新数据
							} else {
								adapter.addData(list);  // 添加新数据
							}
							 adapter.notifyDataSetChanged();
							footerView.setState(1);

							page++;
							// With 1 total page, page becomes 1 and 1 > 0, so the footer is
							// removed after the first load.
							if (page > (recItemList.getTotalPages() - 1)) {
								listView.removeFooterView(footerView);
							}
						} else {
							// An empty or missing group list also ends paging by removing the
							// footer.
							listView.removeFooterView(footerView);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void finish(ProtocolRequest data) {
		// Skips the UI post when the activity is already finishing.
		if (!activity2.isFinishing())
			handler.post(new Runnable() {

				@Override
				public void run() {
					loadingView.setVisibility(View.GONE);
				}
			});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
		RecInfo ri = (RecInfo) parent.getAdapter().getItem(index);
		RecomViewFactory.getInstance().openRecInfo(activity, ri);
	}

	@Override
	public void onRequestClick(View V) {
		// Footer and retry clicks both reload with the default id and a page size of 10.
		loadPage(defaultFunId, 10);
	}

	@Override
	public int getFragmentId() {
		return defaultFunId;
	}

	@Override
	public boolean canIntercept(float currentX, float currentY, int curScreen, int dir) {
		// The adapter can veto gesture interception first; otherwise BaseFragment decides.
		if (!adapter.isTouchAllowed(currentX, currentY, curScreen, dir)) {
			return false;
		}
		return super.canIntercept(currentX, currentY, curScreen, dir);
	}

	@Override
	public boolean saveBytes(String folderPath, String permFilePath,
			byte[] rawData) {
		// Returns true whenever the new data is not proven equal to the cached file, including
		// when storage is not mounted, the folder or file is missing, the data is empty, or
		// reading fails.
		return !isCachedFileSame(folderPath, permFilePath, rawData);
	}

	protected boolean isCachedFileSame(String folderPath, String permFilePath,
			byte[] rawData) {
		boolean tagSame = false;
		try {
			String sdCardState = Environment.getExternalStorageState();

			boolean sdCardExist = sdCardState
					.equals(Environment.MEDIA_MOUNTED);
			if (!sdCardExist) {
				return tagSame;
			}

			byte[] fileData = null;

			File folder = new File(folderPath);
			// The path is built by plain concatenation, so folderPath must end with its own
			// separator.
			File permFile = new File(folderPath + permFilePath);
			if (!folder.exists())
				return tagSame;
			if (!permFile.exists())
				return tagSame;
			if (rawData == null || rawData.length == 0)
				return tagSame;

			// The cached file is read one byte at a time into a PacketWriter to get its full
			// contents as an array.
			FileInputStream fis = new FileInputStream(permFile);
			DataInputStream dis = new DataInputStream(fis);
			PacketWriter pw = new PacketWriter();
			int ch = 0;
			while ((ch = dis.read()) != -1) {
				pw.writeByte(ch);
			}
			fileData = pw.toByteArray();
			pw.close();
			dis.close();

			// rawData goes through the same copy, and both arrays are then compared by length and
			// content with Arrays.equals.
			DataInputStream disByte = new DataInputStream(
					new ByteArrayInputStream(rawData));
			PacketWriter pwByte = new PacketWriter();
			int chByte = 0;
			while ((chByte = disByte.read()) != -1) {
				pwByte.writeByte(chByte);
			}
			byte[] rawDataByte = pwByte.toByteArray();
			pwByte.close();
			disByte.close();

			if (fileData != null && rawDataByte != null) {
				if (Arrays.equals(rawDataByte, fileData))
					tagSame = true;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return tagSame;
	}

	@Override
	public void onClick(View v) {
		// Inside a BookFragmentActivity the back view switches to the bookshelf tab; in any other
		// activity it closes that activity.
		if (v == topView.getBackView() && activity instanceof BookFragmentActivity) {
			((BookFragmentActivity) activity).showBookShelfTab();
			Statistics.incrementBehaviorCount("");
		} else if (v == topView.getBackView() && activity != null) {
			activity.finish();
		} else if (R.id.fl_left_custom == v.getId()) {
			//点击左上角，触发跳转到我的书架tab
			if (eventBus.hasSubscribers()) {
				eventBus.post(new ShelfSwitchEvent());
			}
		}
	}

	public void release() {
	}
}
