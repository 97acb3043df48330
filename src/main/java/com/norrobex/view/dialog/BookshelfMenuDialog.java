/*
 * Builds a menu dialog with one equal-width item per entry in menuTexts, each paired with the
 * same-index icon and tagged with its index. A click on an item dispatches by tag to open an
 * activity or ask the host for its exit dialog, records the choice with Statistics and dismisses.
 * A tap on the background view or the menu key only closes the dialog.
 */
package com.norrobex.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.help.HelpActivity;
import com.norrobex.recentlyread.BookRecentlyReadActivity;
import com.norrobex.setting.ReadSettingActivity;
import com.norrobex.stat.Statistics;
import com.norrobex.ReaderDialogHost;
import com.jb.kdbook.R;

public class BookshelfMenuDialog extends MenuDialog implements View.OnClickListener {
	public BookshelfMenuDialog(Context context) {
		super(context);
		inflater = this.getLayoutInflater();
		this.context = context;
	}

	/**
	 * Sets how many items appear; menuIcons is read at the same index, so it needs at least as
	 * many entries. Subclasses replace both arrays.
	 */
	protected int[] menuTexts = { R.string.lastRead, R.string.read_setting };
	protected int[] menuIcons = { R.drawable.mb_menu_lastread,
			R.drawable.mb_menu_setting, R.drawable.mb_menu_help,
			R.drawable.mb_menu_exit };

	protected LayoutInflater inflater = null;
	protected LinearLayout menuLayout = null;
	protected View menuView = null;

	protected Context context = null;

	@Override
	protected View createContentView() {
		View bookshelfMenuView = inflater.inflate(R.layout.mb_bookshelf_menu,
				null);
		bookshelfMenuView.setOnClickListener(this);
		menuLayout = (LinearLayout) bookshelfMenuView
				.findViewById(R.id.lyMenu);
		this.addMenuItems();
		this.menuView = bookshelfMenuView;
		return bookshelfMenuView;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			dismiss();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Zero width with weight 1 splits the row evenly: two texts give two half-width items tagged 0
	 * and 1.
	 */
	protected void addMenuItems() {
		for (int i = 0; i < menuTexts.length; i++) {
			View itemView = inflater.inflate(R.layout.mb_book_menu_item, null);
			ImageView image = (ImageView) itemView.findViewById(R.id.image);
			TextView text = (TextView) itemView.findViewById(R.id.text);
			image.setImageResource(menuIcons[i]);
			text.setText(menuTexts[i]);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1);
			menuLayout.addView(itemView, lp);
			itemView.setOnClickListener(this);
			itemView.setTag(Integer.valueOf(i));
		}
	}

	@Override
	public void onClick(View v) {

		// Untagged views only close the menu, and only when the view is the root.
		if (v.getTag() == null || v.getTag() instanceof Integer == false) {
			if (menuView == v) {
				this.dismiss();
			}
			return;
		}

		int code = ((Integer) v.getTag()).intValue();
		if (code == 0) { // 最近阅读
			Intent intent = new Intent(getContext(),
					BookRecentlyReadActivity.class);
			getContext().startActivity(intent);
			Statistics.incrementBehaviorCount("bc_recent_read");
		} else if (code == 1) { // 阅读设置
			Intent intent = new Intent(getContext(), ReadSettingActivity.class);
			getContext().startActivity(intent);
			Statistics.incrementBehaviorCount("bc_setting");
		} else if (code == 2) {
			Intent intent = new Intent(getContext(), HelpActivity.class);
			getContext().startActivity(intent);
			Statistics.incrementBehaviorCount("bc_help");
		} else if (code == 3) { // 退出
			// Exit is delegated only when the context implements ReaderDialogHost; the statistic
			// is counted either way.
			if (this.context instanceof ReaderDialogHost) {
				((ReaderDialogHost) context).showExitDialog();
			}
			Statistics.incrementBehaviorCount("bc_quit");
		}

		this.dismiss();
	}
}
