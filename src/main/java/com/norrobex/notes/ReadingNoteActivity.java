/*
 * Hosts a NoteListView built in code and added to the page's content layout. The view's top bar is
 * set up and skinned in the same way as the other activities. onResume asks the view to load its
 * notes, so the list is read again each time the page returns to the foreground. A dimming mask is
 * handled through OverlayUtils, as in BookNoteActivity.
 */
package com.norrobex.notes;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.norrobex.BaseActivity;
import com.jb.kdbook.R;

import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;

/**
 * 阅读笔记页面
 */
public class ReadingNoteActivity extends BaseActivity {
	private ReadingNoteActivity thisActivity = ReadingNoteActivity.this;
	private View maskView;
	NoteListView readingView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_book_readingnote);
		
		// Built with null attributes, so its size and white background are set in code before it
		// is added to the layout.
		readingView = new NoteListView(this, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		readingView.setLayoutParams(layoutParams);
		readingView.setBackgroundResource(R.color.white);
		
		LinearLayout lyc = (LinearLayout) findViewById(R.id.readingnote_llyt_content);
		lyc.addView(readingView);
		// Setup runs after the view is added, using the top bar that NoteListView exposes as a
		// field.
		TopViewUtil.setup(thisActivity, readingView.topView);
		initSkin();
		applySkin();
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, maskView, false);
	}
	
	@Override
	protected void applySkin(){
		super.applySkin();
		// Only the top bar of the note view is reskinned here; the list body keeps its white
		// background.
		readingView.topView.setBackgroundDrawable(SkinResources.getToolbarBackground(thisActivity));
	}

	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, maskView, true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		readingView.loadNotes();
	}
	@Override
	public int getFunId(){
		// Fixed page identifier returned to BaseActivity.
		return -1192;
	}
}
