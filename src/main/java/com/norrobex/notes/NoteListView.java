/*
 * A titled list screen of the user's reading notes grouped by book. The constructor makes one
 * NoteListAdapter2 serve as both the list adapter and the click handler. loadNotes pulls the
 * summaries from the book database and switches between the list and the empty view.
 */
package com.norrobex.notes;

import android.util.AttributeSet;

import com.norrobex.BaseActivity;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.protocol.data.BookNote;
import com.norrobex.util.ScreenUtil;
import com.norrobex.view.TopListLayout;
import com.jb.kdbook.R;

import java.util.List;

public class NoteListView extends TopListLayout {

	NoteListAdapter2 adapter = null;

	public NoteListView(BaseActivity activity, AttributeSet attrs) {
		super(activity,attrs, true);
		// 6.6 dp in pixels. It is used both as the gap between rows and as the list's inner
		// padding on all four sides.
		int padding = ScreenUtil.dpToPx(activity, 6.6f);

		topView.setBacktTitle(R.string.myReadNote);
		topView.setBaseActivity(activity);
		adapter = new NoteListAdapter2(getContext());
		// The same nullcolor resource serves as the selector and as the divider drawable; the
		// divider's height is the padding.
		listView.setSelector(R.color.nullcolor);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
		listView.setDivider(activity.getResources().getDrawable(
				R.color.nullcolor));
		listView.setDividerHeight(padding);
		listView.setPadding(padding, padding, padding, padding);
		setBackgroundResource(R.color.list_bg_color);
	}

	/**
	 * Must be called to fill the list, because the constructor leaves the adapter empty. A null or
	 * empty result shows the empty view and leaves the adapter's old rows untouched.
	 */
	public void loadNotes() {
		List<BookNote> bookNotes = BookDatabase.getInstance().getBookNotes();
		if (bookNotes == null || bookNotes.size() == 0) {
			showEmptyView();
		} else {
			showListView();
			adapter.setNotes(bookNotes);
		}
	}

}
