/*
 * Lays out up to three book items side by side for one recommendation block. setData stores the
 * list and posts the layout work to the container, so the width is read later rather than during
 * setData. Each item is a VerBookItemView tagged with its index. onClick reads that index back to
 * open the matching entry of the stored list.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;

import java.util.List;

import jb.activity.mbook.R;

public class BookRecomGiftsView extends LinearLayout  implements OnClickListener,RecomItemView {

	private Context context;
	private RecInfo currentInfo;
	private DCRecList recData;
	private List<RecInfo> recInfos;
	private LinearLayout giftsContainer;
	private RecomViewFactory navigator;

	public BookRecomGiftsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		navigator = RecomViewFactory.getInstance();
		inflate(context, R.layout.item_book_recom_gifts, this);
		giftsContainer = (LinearLayout) findViewById(R.id.gifts_containor_book_recom_llyt);
	}

	private void showGifts(final DCRecList data) {
		// Posted so that getWidth is read later on the UI thread rather than during setData, when
		// a newly created container may not yet be measured.
		giftsContainer.post(new Runnable() {
			
			@Override
			public void run() {
				int width = giftsContainer.getWidth();
				int innerWidth = width - giftsContainer.getPaddingLeft() - giftsContainer.getPaddingRight();
				// Example: width 300 with 15 px padding on each side gives innerWidth 270 and
				// sideWidth (300 - 90) / 2 = 105. margins is then 105 / 4 = 26, so the middle item
				// gets 13 px on each side.
				int sideWidth = (width-innerWidth/3)/2;
				int margins = (sideWidth/4);
				// Old items are removed first, so each bind rebuilds the row instead of appending
				// to it.
				giftsContainer.removeAllViews();
				for (int i = 0; i < Math.min(3, data.getRecList().size()); i++) {
					currentInfo = data.getRecList().get(i);
					VerBookItemView gitftItem = new VerBookItemView(context, null);
					gitftItem.setClickable(true);
					gitftItem.setBackgroundDrawable(getResources().getDrawable(R.drawable.mb_free_book_selector));
					// onClick uses this index tag to find the entry again, so it must match the
					// item's position in the list.
					gitftItem.setTag(i);
					gitftItem.setOnClickListener(BookRecomGiftsView.this);
					gitftItem.setData(currentInfo);
					LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, 1);
					// Only the middle item (index 1) gets horizontal margins. All items share the
					// width through weight 1.
					if(i ==0 || i >= 2){}else{
						params.setMargins(margins / 2, 0, margins / 2, 0);
					}
					gitftItem.setLayoutParams(params);
					giftsContainer.addView(gitftItem);
				}
			}
		});
	}
	
	public DCRecList getSrcDatas() {
		return recData;
	}

	@Override
	public void onClick(View v) {
		if (v instanceof VerBookItemView) {
			int tag = (Integer) v.getTag();
			navigator.openRecInfo(context, recData.getRecList().get(tag));
		}
	}
	
	@Override
	public void setData(DCRecList recData) {
		if (recData != null) {
			this.recData = recData;
			recInfos = this.recData.getRecList();
			showGifts(recData);
		}
	}
	
	public DCRecList getData() {
		return recData;
	}
	
	@Override
	public int getItemType() {
		return recData==null?0:recData.getStyle();
	}

	@Override
	public void refresh() {
		
	}

	public List<RecInfo> getList() {
		return recInfos;
	}
}
