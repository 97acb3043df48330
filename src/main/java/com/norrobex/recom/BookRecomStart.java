/*
 * Shows a weekly star list: an optional title and up to six fixed text slots, each bound to one
 * recommendation entry that opens on click. setData fills slot n from entry n when that entry has
 * a name and marks the entry with setImagUseable(0). Entries after the sixth are ignored.
 */
package com.norrobex.recom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.jb.kdbook.R;

import java.util.List;

public class BookRecomStart extends FrameLayout implements RecomItemView {

	/**
	 * Root returned by inflating the star layout into this frame; the title and all six slot
	 * TextViews are found through it.
	 */
	private ViewGroup weekStarRoot = null;
	private DCRecList data = null;
	private Context context;
	private TextView titleView;

	public BookRecomStart(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.weekStarRoot = (ViewGroup) inflate(getContext(),
				R.layout.mb_book_recom_weekstar_layout, this);
		titleView = (TextView) weekStarRoot
				.findViewById(R.id.book_recom_weeksrar_tilte);
	}

	public DCRecList getData() {
		return data;
	}

	@Override
	public void setData(DCRecList recdata) {
		// Skips null and the list already bound, compared by reference.
		if (recdata == null || recdata == this.data) {
			return;
		}
		this.data = recdata;
		List<RecInfo> recInfos = recdata.getRecList();
		String title = recdata.getTitle();
		// A null or empty title hides the title view; any other title shows it again.
		if (title == null || "".equals(title))
			titleView.setVisibility(View.GONE);
		else {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}

		// Each slot is filled only if the list reaches that index and the entry's name is
		// non-null. A skipped slot keeps the text and listener it had before, e.g. with four
		// entries, slots five and six are left untouched.
		if (recInfos != null) {
			if (recInfos.size() > 0 && recInfos.get(0).getName() != null) {
				TextView tv = (TextView) weekStarRoot
						.findViewById(R.id.book_recom_star1);
				tv.setText(recInfos.get(0).getName());
				recInfos.get(0).setImagUseable(0);
				tv.setOnClickListener(new RecInfoClickListener(context, recInfos
						.get(0), null));
			}
			if (recInfos.size() > 1 && recInfos.get(1).getName() != null) {
				TextView tv = (TextView) weekStarRoot
						.findViewById(R.id.book_recom_star2);
				tv.setText(recInfos.get(1).getName());
				recInfos.get(1).setImagUseable(0);
				tv.setOnClickListener(new RecInfoClickListener(context, recInfos
						.get(1), null));
			}
			if (recInfos.size() > 2 && recInfos.get(2).getName() != null) {
				TextView tv = (TextView) weekStarRoot
						.findViewById(R.id.book_recom_star3);
				tv.setText(recInfos.get(2).getName());
				recInfos.get(2).setImagUseable(0);
				tv.setOnClickListener(new RecInfoClickListener(context, recInfos
						.get(2), null));
			}
			if (recInfos.size() > 3 && recInfos.get(3).getName() != null) {
				TextView tv = (TextView) weekStarRoot
						.findViewById(R.id.book_recom_star4);
				tv.setText(recInfos.get(3).getName());
				recInfos.get(3).setImagUseable(0);
				tv.setOnClickListener(new RecInfoClickListener(context, recInfos
						.get(3), null));
			}
			if (recInfos.size() > 4 && recInfos.get(4).getName() != null) {
				TextView tv = (TextView) weekStarRoot
						.findViewById(R.id.book_recom_star5);
				tv.setText(recInfos.get(4).getName());
				recInfos.get(4).setImagUseable(0);
				tv.setOnClickListener(new RecInfoClickListener(context, recInfos
						.get(4), null));
			}
			if (recInfos.size() > 5 && recInfos.get(5).getName() != null) {
				TextView tv = (TextView) weekStarRoot
						.findViewById(R.id.book_recom_star6);
				tv.setText(recInfos.get(5).getName());
				recInfos.get(5).setImagUseable(0);
				tv.setOnClickListener(new RecInfoClickListener(context, recInfos
						.get(5), null));
			}
		}

	}

	@Override
	public int getItemType() {
		return 8;
	}

	/**
	 * No images are loaded here, so there is nothing to reload.
	 */
	@Override
	public void refresh() {

	}

	/**
	 * Returns the bound list's entries, or null when nothing is bound or the bound list has none.
	 */
	public List<RecInfo> getList() {
		if (data != null && data.getRecList() != null)
			return data.getRecList();
		return null;
	}

}
