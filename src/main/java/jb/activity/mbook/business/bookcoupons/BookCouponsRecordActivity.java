/*
 * Shows the user's coupons on three swipeable pages (unused, used and expired) filled from one GET
 * request. onCreate builds the top bar, tabs and scroll layout, adds the three list pages in tab
 * order, then submits the request. The network callbacks post their view changes back to the UI
 * thread. handleData passes the raw JSON to showCouponsData, which fills each page and the rule
 * text. The loading and fail views are switched by the finish, error and retry paths. Tab clicks
 * scroll the layout, and the layout reports its position back to the navigation view, so the two
 * stay in step.
 */
package jb.activity.mbook.business.bookcoupons;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.net.ApiRequest;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.util.ScreenUtil;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;
import com.norrobex.protocol.control.dataControl.DCBase;
import com.norrobex.view.HorizonScrollLayout;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NavigationView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.NotRecordView;
import com.norrobex.view.TopView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券 
 *
 */
public class BookCouponsRecordActivity extends BaseActivity implements  ControlCallback, HorizonScrollLayout.OnScrollListener, NavigationView.OnTabClickListener, NetFailShowView.OnTryAgainClickListener {
	private HorizonScrollLayout scrollLayout; //横向滑动布局
	private TopView topView; //顶部title
	private NavigationView navigationView; //tab页
	private LoadingView loadingView; 

	
	private ExpandableListView unusedList; //未使用 列表
	private ExpandableListView usedList; // 已使用列表
	private ExpandableListView expiredList; //已过期 列表
	private NotRecordView unusedEmptyView; //空view
	private NotRecordView usedEmptyView; //空view
	private NotRecordView expiredEmptyView; //空view
	private TextView couponRuleView; //优惠券使用规则
	
	private NetFailShowView netFailView; //网络异常页
	
	private List<Coupon> unusedCoupons = new ArrayList<Coupon>();
	private List<Coupon> usedCoupons = new ArrayList<Coupon>();
	private List<Coupon> expiredCoupons = new ArrayList<Coupon>();
	
	private CouponListAdapter unusedAdapter;
	private CouponListAdapter usedAdapter;
	private CouponListAdapter expiredAdapter;
	
	private ApiRequest request;
	private View maskView;
	
	private LayoutInflater inflater;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_coupons_record);
		inflater = LayoutInflater.from(this);
		initViews();
	}
	
	/**
	 * Views are looked up and wired first. loadCoupons runs last so that every list and status
	 * view exists before any response callback can touch it.
	 */
	private void initViews() {
		topView = (TopView)findViewById(R.id.topview);
		navigationView = (NavigationView)findViewById(R.id.nv);
		couponRuleView = (TextView)findViewById(R.id.couponsRuleContent);
		scrollLayout = (HorizonScrollLayout)findViewById(R.id.viewGroup);
		loadingView = (LoadingView)findViewById(R.id.loadingView);
		netFailView = (NetFailShowView)findViewById(R.id.netFailView);
		netFailView.setOnTryAgainClickListener(this);
		
		//Top
		TopViewUtil.setup(this, topView);
		topView.setBacktTitle(R.string.my_coupons);
		topView.setBaseActivity(this);
		
		//Tab
		ArrayList<String> tabs = new ArrayList<String>();
		// The order of these labels must match the page order built in initCouponLists (0 unused,
		// 1 used, 2 expired), because onTabClick passes the tab index straight to
		// smoothScrollToScreen.
		tabs.add(getResources().getString(R.string.mb_record_never));
		tabs.add(getResources().getString(R.string.coupons_record_useing));
		tabs.add(getResources().getString(R.string.mb_record_overdue));
		navigationView.setOnTabClickListenser(this);
        navigationView.setTabs(tabs);
		
		//scrollLayout
		scrollLayout.setBounceScroll(false);
		scrollLayout.setOnScrollListener(this);
		// Swipes on the layout are reported to the navigation view, which lets the selected tab
		// follow the visible page.
		scrollLayout.setOnScrollPositionListenser(navigationView);
        
        
        initCouponLists();
        
        //数据
        loadCoupons();
	}
	
	
	/**
	 * Inflates the same page layout three times. The loop index picks which list and empty-view
	 * fields that copy fills, and each page is added to the scroll layout in index order.
	 */
	private void initCouponLists() {
		View lv = null;
		for(int i=0;i<3;i++){
			lv = inflater.inflate(R.layout.mb_mycoupons_item, null); 

			// A fresh spacer is built on every pass because one View can have only one parent; it
			// adds 6dp of space below the last item.
			View footerView = new View(this);
			int footerMargin = ScreenUtil.dpToPx(this, 6.0F);
			footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerMargin));
			if(i==0){
				unusedEmptyView = (NotRecordView) lv.findViewById(R.id.notRecordView);
				unusedList = (ExpandableListView) lv.findViewById(R.id.mExpandableListview);
				unusedList.addFooterView(footerView);
				unusedList.setDividerHeight(0);
				unusedList.setGroupIndicator(null);
				unusedList.setVisibility(View.VISIBLE);
			}else if(i==1){
				usedEmptyView = (NotRecordView) lv.findViewById(R.id.notRecordView);
				usedList = (ExpandableListView) lv.findViewById(R.id.mExpandableListview);
				usedList.addFooterView(footerView);
				usedList.setDividerHeight(0);
				usedList.setGroupIndicator(null);
				usedList.setVisibility(View.VISIBLE);
			}else if(i==2){
				expiredEmptyView = (NotRecordView) lv.findViewById(R.id.notRecordView);
				expiredList = (ExpandableListView) lv.findViewById(R.id.mExpandableListview);
				expiredList.addFooterView(footerView);
				expiredList.setDividerHeight(0);
				expiredList.setGroupIndicator(null);
				expiredList.setVisibility(View.VISIBLE);
			}
			scrollLayout.addView(lv);
		}
		// The skin is applied only after the pages exist, so the top bar and tabs are styled once
		// the whole screen is assembled.
		initSkin();
		
		applySkin();
		
		//背景遮罩
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, maskView, false);
	}
	
    private void loadCoupons() {
        // The request is kept in a field so tryAgainClickListener can submit the same object
        // again.
        request = new ApiRequest();
        request.setMethod(ApiRequest.HttpMethod.GET);
        request.setPathSuffix("/v1/coupons/collection/?");
        request.setContentType("application/json;charset=utf-8");
        request.addHeader("gg", AppConfig.getBuglyUid());
        request.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
        request.setListener(this);
        request.submit();
        
        // The loading view stays up until the finish callback hides it.
        loadingView.setVisibility(View.VISIBLE);
    }
    
	/**
	 * The top-level "data" object is required: if it is missing, the JSONException puts up the
	 * fail view. The rule text and the three arrays are optional and are read through DCBase.
	 */
	private void showCouponsData(String couponData){
		JSONObject json;
		try {
			json = new JSONObject(couponData);
			JSONObject data = json.getJSONObject("data");
			
			//使用说明
			String directions = DCBase.getString("couponsDirection", data);
			if (!TextUtils.isEmpty(directions)) {
			    // The rule text is rendered as HTML. When it is absent or empty, the view's
			    // visibility is left as it was.
			    couponRuleView.setText(Html.fromHtml(directions));
			    couponRuleView.setVisibility(View.VISIBLE);
			}
			
			
			JSONArray unusedArray = DCBase.getJSONArray("unusedCoupons", data);
			JSONArray usedArray = DCBase.getJSONArray("usedCoupons", data);
			JSONArray expiredArray = DCBase.getJSONArray("expiredCoupons", data);

			bindCouponList(unusedArray, unusedCoupons, unusedAdapter, unusedList);
			bindCouponList(usedArray, usedCoupons, usedAdapter, usedList);
			bindCouponList(expiredArray, expiredCoupons, expiredAdapter, expiredList);

			//Remove fail view if have data;
			netFailView.setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
			netFailView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Appends one Coupon per array element to couponList. A malformed element is logged and
	 * skipped, so one bad entry does not drop the rest. A null array still binds an adapter over
	 * the list as it stands, which gives an empty page.
	 */
	private void bindCouponList(JSONArray jsonArray, List<Coupon> couponList, CouponListAdapter listAdapter, ExpandableListView list) throws JSONException {
		for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                couponList.add(new Coupon(obj));
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
		}
		// A new adapter is built on every call and set on the list.
		listAdapter = new CouponListAdapter(this,couponList);
		list.setAdapter(listAdapter);
	}


	@Override
	public void onTabClick(int index, View v) {
		// The index comes from the tab order set in initViews, which matches the page order.
		scrollLayout.smoothScrollToScreen(index);
	}

	@Override
	public void onScreenChanged(int current, int old) {
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setBackgroundDrawables(SkinResources.getToolbarBackground(this), SkinResources.getSearchIcon(this));
		navigationView.applyStyle(SkinResources.getPagerBackground(this), SkinResources.getPagerTagBackground(this), SkinResources.getPagerTextNormalColor(this), SkinResources.getPagerTextSelectedColor(this));
	}

	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
        OverlayUtils.updateOverlay(this, maskView, true);
	}

	@Override
	public void tryAgainClickListener(View arg0) {
		// Resubmits the request built in loadCoupons, then shows loading again in place of the
		// fail view.
		request.submit();
		netFailView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void notNetConnection(ProtocolRequest arg0) {
		// The callback may arrive off the UI thread, so the view change is posted to it. error()
		// sends failures through this same path.
		runOnUiThread(new Runnable() {
			public void run() {
				netFailView.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void error(ProtocolRequest request) {
		notNetConnection(request);
	}

	@Override
	public void finish(ProtocolRequest arg0) {
		runOnUiThread(new Runnable() {
			public void run() {
				// This is the only place that hides the loading view.
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void handleData(final ProtocolRequest arg0, final IControl arg1) {
    	runOnUiThread(new Runnable() {
		@Override
			public void run() {
				// The empty views are attached only once a response arrives, so the placeholders
				// do not show while loading. A null or empty body skips parsing and leaves every
				// page empty.
				unusedList.setEmptyView(unusedEmptyView);
				usedList.setEmptyView(usedEmptyView);
				expiredList.setEmptyView(expiredEmptyView);
				String data = ((RawControl) arg1).getDatas();
				if(data != null && !"".equals(data)){
					showCouponsData(data);
				}
			}
		});
	}
}
