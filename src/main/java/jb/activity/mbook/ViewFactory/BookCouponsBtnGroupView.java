/*
 * Shows up to three recommendations as a row of buttons, or a single one as a full-width button,
 * and opens the tagged `RecInfo` when a button is tapped. For style 124 each button is also a
 * coupon. Its look comes from the item's coupon status, checked against a locally stored
 * collection record, and the view registers with `CouponCollector` per coupon id. When a collect
 * result arrives, `onCollected` finds the button whose tagged item has that coupon id, applies the
 * returned status, shows the message and unregisters for that id.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookcoupons.CouponCache;
import jb.activity.mbook.business.bookcoupons.CouponCollector;
import jb.activity.mbook.utils.SettingsStore;

public class BookCouponsBtnGroupView extends FrameLayout implements View.OnClickListener, CouponCache.CollectListener{

	private LinearLayout group;
	private Button leftButton, middleButton, rightButton, allButton;
	/**
	 * Holds left, middle and right in that order; index i shows the i-th `RecInfo` when there are
	 * two or more items.
	 */
	private List<Button> buttons;
	private View root;
	private int style = 0;
	private RecomViewFactory actionHandler;
	private CouponCollector couponManager;
	
	public BookCouponsBtnGroupView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public BookCouponsBtnGroupView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}
	
	public void initViews(Context context) {
		actionHandler = RecomViewFactory.getInstance();
		couponManager = CouponCollector.getInstance();
		buttons = new ArrayList<Button>();
		// With a non-null parent, `inflate` attaches the layout to this frame and returns this
		// frame, so `root` is this view.
		root = LayoutInflater.from(context).inflate(R.layout.item_book_btn_group_view, this);
		group = (LinearLayout) root.findViewById(R.id.lay_btn_group);
		leftButton = (Button) root.findViewById(R.id.item_btn_group_left);
		middleButton = (Button) root.findViewById(R.id.item_btn_group_middle);
		rightButton = (Button) root.findViewById(R.id.item_btn_group_right);
		allButton = (Button) root.findViewById(R.id.item_btn_group_all);
		buttons.add(leftButton);
		buttons.add(middleButton);
		buttons.add(rightButton);
	}
	
	/**
	 * `info` must not be null. An empty or missing list returns before anything changes, so the
	 * previous buttons stay visible. Otherwise `hideAll` resets every button first, then one item
	 * uses `allButton` and two or more use the group. Five items show only the first three.
	 */
	public void setData(DCRecList info) {
		List<RecInfo> recInfos = info.getRecList();
		if(null == recInfos || recInfos.size() == 0) return;
		style = info.getStyle();
		hideAll();
		if(1 == recInfos.size()) {
			if(null != allButton) allButton.setVisibility(View.VISIBLE);
			allButton.setText(recInfos.get(0).getName());
			allButton.setTag(recInfos.get(0));
			allButton.setOnClickListener(this);
			// 优惠券样式：登记领取回调并刷新按钮状态
			if(style == 124) {
				couponManager.registerListener(recInfos.get(0).getId(), this);
				bindCouponButton(allButton, recInfos.get(0));
			}
		}else {
			if(null != group) group.setVisibility(View.VISIBLE);			
			for(int i = 0; i < recInfos.size() && i < 3; i++) {
				buttons.get(i).setVisibility(View.VISIBLE);
				buttons.get(i).setText(recInfos.get(i).getName());
				buttons.get(i).setTag(recInfos.get(i));
				buttons.get(i).setOnClickListener(this);
                if(style == 124){
                    couponManager.registerListener(recInfos.get(i).getId(), this);
                    bindCouponButton(buttons.get(i), recInfos.get(i));
                }
			}
		}
	}
	
	/**
	 * Maps the item's requested coupon status to button text, background and enabled state. The
	 * status must not be null, because a switch on a String dereferences it. A status not listed
	 * leaves the name and state set by `setData`.
	 */
	public void bindCouponButton(Button button, RecInfo recInfo) {
		
		String status = recInfo.getUserCouponsStatus();//请求的优惠券状态

		int couponId = recInfo.getId();//优惠券id
		
		switch (status){
			case "AVAILABLE":
				//读取本地保存的该优惠券领取状态
				String couponKey = couponManager.buildCouponKey(couponId + "");
				// For an "AVAILABLE" status, the locally stored record under the coupon's key
				// decides between enabled and collected.
				String collectedStatus = SettingsStore.getCouponRecord(getContext(), couponKey);

				// No record, an "AVAILABLE" record or an empty key all count as not yet collected.
				// Any other stored value leaves the button untouched.
				if(collectedStatus == null || collectedStatus.equals("AVAILABLE") || couponKey.equals("")) {//没有找到记录
					button.setText(recInfo.getName());
					button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_enable));
					button.setEnabled(true);
				}
				else if(collectedStatus.equals("COLLECTED")) {
					button.setText(getResources().getString(R.string.coupons_collected));
					button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
					button.setEnabled(false);
				}
				break;
			case "COLLECTED":
				button.setText(getResources().getString(R.string.coupons_collected));
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
				button.setEnabled(false);
				break;
			case "NO_REMAINED":
				button.setText(getResources().getString(R.string.coupons_no_remained));
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
				button.setEnabled(false);
				break;
			case "EXPIRED":
				button.setText(getResources().getString(R.string.coupons_expired));
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
				button.setEnabled(false);
				break;
			case "NO_QUALIFICATION":
				button.setText(getResources().getString(R.string.coupons_no_qualification));
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
				button.setEnabled(false);
				break;
			case "NO_EFFICIENT":
				button.setText(getResources().getString(R.string.coupons_efficient));
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
				button.setEnabled(false);
				break;
			// "FAIL" restores the same enabled look as an available coupon.
			case "FAIL":
				button.setText(recInfo.getName());
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_enable));
				button.setEnabled(true);
				break;
		}
		
	}
	
	/**
	 * @param status 服务端返回的领取状态
	 */
	public void bindCouponStatus(Button button, String status) {
		switch (status) {
			case "COLLECTED":
				button.setText(getResources().getString(R.string.coupons_collected));
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
				button.setEnabled(false);
				break;
			case "NO_REMAINED":
				button.setText(getResources().getString(R.string.coupons_no_remained));
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
				button.setEnabled(false);
				break;
			case "EXPIRED":
				button.setText(getResources().getString(R.string.coupons_expired));
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
				button.setEnabled(false);
				break;
			case "NO_QUALIFICATION":
				button.setText(getResources().getString(R.string.coupons_no_qualification));
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
				button.setEnabled(false);
				break;
			case "NO_EFFICIENT":
				button.setText(getResources().getString(R.string.coupons_efficient));
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_book_ticket_btn_unenable));
				button.setEnabled(false);
				break;
		}
		
	}
	
	/**
	 * Null checks allow for a layout that lacks any of these views.
	 */
	public void hideAll() {
		if(null != group) group.setVisibility(View.GONE);
		if(null != leftButton) leftButton.setVisibility(View.GONE);
		if(null != middleButton) middleButton.setVisibility(View.GONE);
		if(null != rightButton) rightButton.setVisibility(View.GONE);
		if(null != allButton) allButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if(v.getTag() instanceof RecInfo) {
			RecInfo info = (RecInfo) v.getTag();
			actionHandler.openRecInfo(getContext(), info);
		}
	}

	@Override
	public void onCollected(CouponCache.CollectResult result) {
		if(allButton.getVisibility() == View.VISIBLE) {
			if(allButton.getTag() instanceof RecInfo && ((RecInfo)allButton.getTag()).getId() == result.getCouponId()) {
				bindCouponStatus(allButton, result.getCode());			
			}
		}else {
			for(Button button : buttons) {
				if(button.getTag() instanceof RecInfo && ((RecInfo)button.getTag()).getId() == result.getCouponId()) {
					bindCouponStatus(button, result.getCode());			
				}
			}
		}
		// The toast and unregistering run for every result, even when no button matched, so each
		// registration gets at most one result.
		ToastUtils.showShortToast(getContext(), result.getMessage());
		CouponCollector.getInstance().unregisterListener(result.getCouponId(), BookCouponsBtnGroupView.this);
	}

}
