/*
 * Shows one monthly bundle: a MonthlyDetailHeadView with the bundle's details and a buy button
 * above a ListView of its books. The bundle id and first title come from an Intent extra that may
 * be either MonthlyData or PersonalMonthlyData, and MonthlyDetailRequest loads the list on each
 * resume when that id is positive. Buying and SMS-dialog confirmation go through
 * ProtocolPageTool.handleServerOrder with this activity as the ControlCallback; handleData, run on
 * the UI thread, binds a detail, resubmits the detail request after a successful action, or passes
 * any other control back to ProtocolPageTool.
 */
package com.norrobex.monthly;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.norrobex.BaseActivity;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCActionResult;
import com.norrobex.protocol.control.dataControl.DCMonthlyDetail;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.protocol.data.MonthlyData;
import com.norrobex.protocol.data.PersonalMonthlyData;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * 包月详情
 * 
 */
public class MonthlyDetailActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, ControlCallback {

	private MonthlyDetailActivity activity = this;
	private TopView topView = null;
	private ListView listView = null;
	private MonthlyDetailHeadView headerView = null;
	private MonthlyDetailAdapter adapter = null;
	private MonthlyDetailRequest loader = null;
	/**
	 * Stays -1 when the extra is neither bundle type, and loadData then makes no request.
	 */
	private int bundleId = -1;
	private LoadingView loadingView = null;
	  private View  maskView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		setContentView(R.layout.mb_monthly_detail);
		topView = (TopView) findViewById(R.id.topview);
		Parcelable object = intent
				.getParcelableExtra("extra_monthly_detail");
		// The id has to be read before initViews, which builds the loader with it.
		if (object instanceof MonthlyData) {

			bundleId = ((MonthlyData) object).getBundleid();
			topView.setBacktTitle(((MonthlyData) object).getTitle());
		} else if (object instanceof PersonalMonthlyData) {

			bundleId = ((PersonalMonthlyData) object).getBundleid();
			topView.setBacktTitle(((PersonalMonthlyData) object).getTitle());
		}
		initViews();
		TopViewUtil.setup(activity,topView);
		initSkin();
		applySkin();
		 // Same overlay setup as the other screens; refreshOverlay reapplies the mask with true.
		 maskView = new View(MonthlyDetailActivity.this);
	     maskView.setBackgroundColor(this.getResources().getColor(R.color._B5000000));
	     OverlayUtils.updateOverlay(MonthlyDetailActivity.this, maskView, false);
	}
	@Override
	protected void applySkin(){
		super.applySkin();
		topView.setBackgroundDrawables(SkinResources.getToolbarBackground(activity),  SkinResources.getSearchIcon(activity));
	}

	@Override
	protected void refreshOverlay(){
		super.refreshOverlay();
		OverlayUtils.updateOverlay(MonthlyDetailActivity.this, maskView, true);
	}
	/** Dialog callback: on confirm, the tag is sent as a server order. */
	@Override
	public void onSmsReceived(DialogInterface dialog, int code, int which, String tag) {
		if (which == 1) {
			ProtocolPageTool.handleServerOrder(MonthlyDetailActivity.this, null,
					this, tag, 0);
		}
		// The dialog is cancelled whether or not the order was sent.
		dialog.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}

	protected void initViews() {
		topView.setBaseActivity(activity);
		listView = (ListView) findViewById(R.id.listview);
		listView.setCacheColorHint(0);
		listView.setDividerHeight(0);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(this);
		adapter = new MonthlyDetailAdapter(this);
		headerView = new MonthlyDetailHeadView(this);
		headerView.setBuyOnclickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DCMonthlyDetail detial = headerView.getMonthlyDetialInfo();
				// The detail is null until the header has been bound, so a tap before that does
				// nothing.
				if (detial != null) {
					String url = detial.getHref();
					// The loading view shown here is hidden again by handleData or
					// notNetConnection.
					loadingView.setVisibility(View.VISIBLE);
					ProtocolPageTool.handleServerOrder(MonthlyDetailActivity.this,
							null, MonthlyDetailActivity.this,
							detial.getHref(), 0);// 包月购买

				}
			}
		});
		// Added before setAdapter; it occupies list position 0, which onItemClick subtracts.
		listView.addHeaderView(headerView);
		NetFailShowView netFailView = (NetFailShowView) findViewById(R.id.netFailView);
		loadingView = (LoadingView) findViewById(R.id.loading);
		NotRecordView emptyView = (NotRecordView) findViewById(R.id.notRecordView);
		loader = new MonthlyDetailRequest(adapter, headerView, bundleId);
		loader.init(loadingView, null, netFailView, emptyView, listView);
		listView.setAdapter(adapter);
	}

	protected void loadData() {
		// A bundle id of 0 or less, including the -1 default, means no request is made on resume.
		if (bundleId > 0) {
			loader.loadIfEmpty();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int position,
			long id) {
		// Position 0 is the header, so p is the book index; the range check also rejects a tap on
		// the header, where p is -1.
		int p = position - 1;
		if (p >= 0 && p < adapter.getCount()) {
			BookInfo info = adapter.getBooks().get(p);
			Intent intent = new Intent(this, BookIntroductionActivity.class);
			intent.putExtra("BOOKINFO_KEY", info);
			startActivity(intent);
		}
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void notNetConnection(ProtocolRequest request) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MonthlyDetailActivity.this,
						R.string.net_state_no_well, Toast.LENGTH_SHORT).show();
				// Also hides the loading view that the buy button may have shown.
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void error(ProtocolRequest request) {
	}

	@Override
	public void handleData(final ProtocolRequest request, final IControl control) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hidden first, whichever kind of control arrived.
				loadingView.setVisibility(View.GONE);
				if (control instanceof DCMonthlyDetail) {
					// This code already runs on the UI thread, so runOnUiThread executes the inner
					// Runnable immediately.
					MonthlyDetailActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							headerView.bindDetail((DCMonthlyDetail) control);
							topView.setBacktTitle(((DCMonthlyDetail) control)
									.getTitle());
						}

					});
				} else if (control.getType() == 20025) {
					// A control of type 20025 is treated as a DCActionResult; on this flag a new
					// detail request for the same bundle is submitted with this activity as
					// listener, so its reply comes back through handleData.
					if (((DCActionResult) control).getFlag() == DCActionResult.FLAG_SUCCECC_FRESH) {
						ProtocolRequest r = new ProtocolRequest(4483);
						r.setListener(MonthlyDetailActivity.this);
						r.putParam("bundleid", bundleId + "");
						r.submit();
					}
				} else {
					// Any other control is handed to ProtocolPageTool together with its request.
					ProtocolPageTool.handle_OC_Control(MonthlyDetailActivity.this, request,
							control);
				}
			}
		});
	}

	@Override
	public void finish(ProtocolRequest request) {

	}

	@Override
	public int getFunId() {
		// Same number as the refresh request built in handleData.
		return 4483;
	}

	

}
