/*
 * Gives the recommendation list a blank separator row whose height and background depend on a
 * style code. setData reads the code from the rcss value of the first RecInfo, while setGapStyle
 * takes a code directly. Both install AbsListView layout params, which fit only a parent that is
 * an AbsListView. Style 1 gives 44 px with the both-layer background, style 2 gives 22 px with the
 * simple-layer background, style 3 gives 22 px with a plain color, and any other code changes
 * nothing.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;

import java.util.List;

import jb.activity.mbook.R;

public class BookRecomGapView extends LinearLayout implements RecomItemView{

	private Context context;
	private List<RecInfo> recInfos;
	private DCRecList recData = null;
	
	public BookRecomGapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context){
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * @param rrss
	 *            分隔样式（1、2 或 3）
	 */
	public void setGapStyle(int gapStyle) {
		// Heights are given in raw pixels, not dp. Any code other than 1, 2 or 3 leaves the
		// current params and background in place.
		switch (gapStyle) {
		case 1:
			setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, 44));
			setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_gap_view_both_layer_list));
			break;
		case 2:
			setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, 22));
			setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_gap_view_simple_layer_list));
			break;
		case 3:
			setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, 22));
			// Style 3 here gives a transparent background, while style 3 in setData gives white.
			setBackgroundColor(getResources().getColor(android.R.color.transparent));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void setData(DCRecList recData) {
		if (recData == null || recData == this.recData)
			return;
		// Child views are removed before the empty-list check, so an empty list still clears them
		// while the size and background stay as they were.
		removeAllViews();
		this.recData = recData;
		recInfos = recData.getRecList();
		if (recInfos == null || recInfos.size() <= 0)
			return;
		// Only the first entry's rcss value decides the style.
		switch (recInfos.get(0).getRcss()) {
		case 1:
			setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, 44));
			setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_gap_view_both_layer_list));
			break;
		case 2:
			setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, 22));
			setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_gap_view_simple_layer_list));
			break;
		case 3:
			setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, 22));
			setBackgroundColor(getResources().getColor(R.color.white));
			break;
		default:
			break;
		}
	}
	
	public List<RecInfo> getList() {
		return recInfos;
	}
	
	public DCRecList getData() {
		return recData;
	}
	
	@Override
	public int getItemType() {
		return recData == null?0:recData.getStyle();
	}

	@Override
	public void refresh() {
		
	}
	

}
