/*
 * Narrows the bookshelf menu to a single edit item; any click switches the recently read list into
 * edit mode and closes.
 */
package com.norrobex.view.dialog;

import android.content.Context;
import android.view.View;

import com.norrobex.recentlyread.RecentlyReadEditableListView;
import com.jb.kdbook.R;

public class RecentlyReadMenuDialog extends BookshelfMenuDialog {
	public RecentlyReadMenuDialog(Context context,
			RecentlyReadEditableListView view) {
		super(context);
		editListView = view;
		menuTexts = new int[] { R.string.menu_edit };
		menuIcons = new int[] { R.drawable.mb_menu_edit };
	}

	private RecentlyReadEditableListView editListView = null;

	@Override
	protected View createContentView() {
		View view = super.createContentView();
		// Removes the root listener so background taps do not trigger edit mode.
		menuView.setOnClickListener(null);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		editListView.enterEditMode();
		dismiss();
	}
	
	
}
