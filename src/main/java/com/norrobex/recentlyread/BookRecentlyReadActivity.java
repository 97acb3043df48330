/*
 * Shows the list of recently read books in its own screen. onCreate puts an editable list view
 * into the layout container, applies skin and overlay, and adds a dim mask view. Each onResume
 * reloads the recent books from the book database, showing either the list or its empty state. The
 * menu key opens the list's menu. The back key first leaves edit mode and only closes the screen
 * when the list was not editing.
 */
package com.norrobex.recentlyread;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norrobex.BaseActivity;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.jb.kdbook.R;

import java.util.List;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

public class BookRecentlyReadActivity extends BaseActivity{

	private BookRecentlyReadActivity self = this;
	RecentlyReadEditableListView listView = null;

	private View maskView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_readhistory);
		// The list view owns the title bar, so the bar is set up and skinned through
		// listView.topView.
		listView = new RecentlyReadEditableListView(self, null);
		listView.topView.setBaseActivity(self);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		listView.setBackgroundColor(getResources().getColor(R.color.white));
		listView.setLayoutParams(lp);
		LinearLayout llytContent = (LinearLayout) findViewById(R.id.readhistory_llyt_content);
		llytContent.addView(listView);
		TopViewUtil.setup(self, listView.topView);
		initSkin();
		applySkin();
		// The mask is handed to OverlayUtils with false here and with true in refreshOverlay.
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, maskView, false);
	}
	
	@Override
	protected void applySkin() {
		super.applySkin();
		listView.topView.setBackgroundDrawable(SkinResources.getToolbarBackground(self));
	}
	
	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, maskView, true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so books read or deleted elsewhere show up on return. A null
		// or empty result switches to the empty view.
		List<BookRecord> recentBooks = BookDatabase.getInstance().getRecentBooks();
		if (recentBooks == null || recentBooks.size() == 0){
			listView.showEmptyView();
		}else{
			listView.showListView();
			listView.setRecentBookInfoList(recentBooks);
		}
		
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		boolean result = true;
		// The menu key is always consumed, even when showMenuDialog decides not to open the
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			listView.showMenuDialog();
		} else {
			result = super.onKeyUp(keyCode, event);
		}
			
		return result;

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = true;
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back is consumed in both cases. While editing it only restores normal mode, and
			// otherwise it finishes the activity.
			if(!listView.exitEditMode()){
				finish();
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		
		return result;

	}
	
	@Override
	public int getFunId(){
		return -1004;
	}
}
