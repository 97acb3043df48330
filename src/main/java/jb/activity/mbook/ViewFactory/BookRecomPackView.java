/*
 * Shows a pack card for the first RecInfo of a recommendation list, with title, subtitle and
 * button text. Clicking the button or the card content opens that item through RecomViewFactory.
 * setData copies the list only for a new DCRecList instance, but rebinds the views on every
 * non-null call.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.LogUtil;

public class BookRecomPackView extends FrameLayout implements OnClickListener, RecomItemView {

	private DCRecList recData;
	private List<RecInfo> recList;
	private Context context;
	private RecomViewFactory clickHandler;
	
	private TextView titleMain;
	private TextView titleSub;
	private TextView button;
	
	public BookRecomPackView(Context context) {
		// Passes null attributes so the view can be created from code.
		this(context, null);
	}
	
	public BookRecomPackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context){
		
		this.context = context;
		clickHandler = RecomViewFactory.getInstance();
		inflate(context, R.layout.item_recom_pack_view, this);
		
		titleMain = (TextView) findViewById(R.id.title_main);
		titleSub = (TextView) findViewById(R.id.title_sub);
		button = (TextView) findViewById(R.id.button);
		
	}
	
	/**
	 * An empty list leaves the previous texts in place. The click listeners are attached only
	 * here, so clicks do nothing before the first bind with items.
	 */
	private void bindData(){
		
		if (recList == null || recList.size() <= 0) {
			return;
		}
		final RecInfo recinfo = recList.get(0);
		titleMain.setText(recinfo.getTitle());
		titleSub.setText(recinfo.getSubtitle());
		button.setText(recinfo.getButtonMsg());
		button.setOnClickListener(this);
		findViewById(R.id.rl_pack_content).setOnClickListener(this);
		
		LogUtil.log("here is getRcInfo:::::::::" + recinfo.toString());
	}
	
	@Override
	public void setData(DCRecList data) {
		
		if (data != null) {
			if(data != recData){
				recData = data;
				// The items go into a fresh list, so later additions to or removals from the
				// data's own list do not reach this view until a new data object is set.
				recList = new ArrayList<RecInfo>();
				recList.addAll(data.getRecList());
			}
			bindData();
		}
	}

	public DCRecList getData() {
		
		return recData;
	}
	
	@Override
	public int getItemType() {
		
		return recData == null ? 0: recData.getStyle();
	}

	@Override
	public void refresh() {
		
	}
	
	public List<RecInfo> getList() {
		
		return recList;
	}
	
	@Override
	public void onClick(View v) {
		
		// Only the button and the content area open the item, and the size check keeps an empty
		// list from being indexed.
		if(v.getId() == R.id.button ||
				v.getId() == R.id.rl_pack_content){
			
			if (recList == null || recList.size() <= 0) {
				return;
			}
			final RecInfo recinfo = recList.get(0);
			clickHandler.openRecInfo(context, recinfo);
			LogUtil.log("here is onClick:::::::::" + recinfo.toString());
		}
		
		
	}
}
