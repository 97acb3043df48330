/*
 * Lists the bookmarks of one book, lets the user tick them, deletes the ticked ones and opens the
 * reader at a tapped bookmark. loadBookmarks must run first: it fills the items list from the book
 * record in BookDatabase and keeps the book id and type that onItemClick later uses to build a
 * reader URL. getView and onClick share the checked flag on each BookmarkItem, which they link
 * through the row position stored as the check icon's tag. Every change to the list or its ticks
 * is reported to the TopListLayout, which switches between the list and empty views and shows or
 * hides the operation controls.
 */
package com.norrobex.bookdir;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.view.TopListLayout;
import com.jb.kdbook.R;
import com.jb.bookmark.Book;
import com.jb.bookmark.model.Chapter;
import com.jb.bookmark.model.TextPosition;
import com.jb.theme.ThemeStyle;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BookmarkAdapter extends BaseAdapter implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Book type codes that are compared with the bookType passed to loadBookmarks; they choose
	 * which URL builder onItemClick uses.
	 */
	private final int BOOK_TYPE_LOCAL = 1;
	private final int BOOK_TYPE_CACHE = 2;
	private final int BOOK_TYPE_ONLINE = 0;

	private String sourceName;
	private String bookId;
	private int bookType;

	private Context context;
	private TopListLayout stateListener = null;
	private LayoutInflater inflater;
	/**
	 * Backing list for the adapter. loadBookmarks rebuilds it, deleteSelected shrinks it, and
	 * getCount and getView read it by position.
	 */
	public ArrayList<BookmarkItem> items;
	private ThemeStyle theme = null;
	
	public BookmarkAdapter(Context c, TopListLayout topListBookMark) {
		context = c;
		stateListener = topListBookMark;
		inflater = LayoutInflater.from(c);
		items = new ArrayList<BookmarkItem>();
	}

	/**
	 * Switches row backgrounds, check icons and text colours to the theme's resources. With a null
	 * theme, rows fall back to the default check drawables and their colours are left unchanged.
	 */
	public void setTheme(ThemeStyle theme) {
		this.theme = theme;
		notifyDataSetChanged();
	}
	
	/** 就一本书的所有书签列表 */
	public void loadBookmarks(String sourceName, String bookId, int bookType) {
		this.sourceName = sourceName;
		this.bookId = bookId;
		this.bookType = bookType;
		// Old items are dropped first, so a book with no match or no segments leaves the list
		// empty and the empty view shown.
		items.clear();
		Chapter bookDetail = null;
		ArrayList<TextPosition> allBookmarks = new ArrayList<TextPosition>();
		// Only an all-digit id is looked up, so an id like "abc" skips the database and yields no
		// bookmarks. isNumeric accepts any number of digits, so an id beyond the int range, such
		// as 3000000000, makes parseInt throw NumberFormatException.
		if (isNumeric(bookId)) {
			int id = Integer.parseInt(bookId);
			bookDetail = BookDatabase.getInstance().findBookDetail(id);
			if (bookDetail != null)
				allBookmarks = (ArrayList<TextPosition>) bookDetail.segments;
		}
		for (int i = 0; i < allBookmarks.size(); i++) {
			BookmarkItem item = new BookmarkItem();
			item.bookmark = allBookmarks.get(i);
			// Each item's bookId takes the book's path, not its numeric id; onItemClick passes
			// this value to the URL builders as the book location.
			item.bookId = bookDetail.path;
			item.bookName = bookDetail.title;
			item.checked = false;
			items.add(item);
		}
		if (items.size() > 0)
			stateListener.showListView();
		else
			stateListener.showEmptyView();
		notifyDataSetChanged();
	}

	/** 全选 */
	public void selectAll() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).checked = true;
		}
		notifyDataSetChanged();
	}

	/** 全不选 */
	public void deselectAll() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).checked = false;
		}
		notifyDataSetChanged();
	}

	/** 删除数据库与内存中选中的书签 */
	public void deleteSelected() {
		// Selected items are collected first and removed afterwards, so removing from items never
		// shifts the indexes the first loop is walking. Each collected item also has its tick
		// cleared.
		ArrayList<BookmarkItem> deleteItems = new ArrayList<BookmarkItem>();
		for (int i = 0; i < items.size(); i++) {
			BookmarkItem item = items.get(i);
			if (item.checked == true) {
				items.get(i).checked = false;
				deleteItems.add(item);
			}
		}
		for (int i = 0; i < deleteItems.size(); i++) {
			BookmarkItem item = deleteItems.get(i);
			// Each selected bookmark is deleted from the database by its offset field, one call
			// per item.
			BookDatabase.getInstance().deleteBookmark(item.bookmark.offset);
			items.remove(item);
		}
		// When no items remain, the operation controls are hidden as well, since there is nothing
		// left to tick.
		if (items.size() == 0) {
			stateListener.showEmptyView();
			stateListener.setOperationVisible(false);
		} else {
			stateListener.showListView();
		}
		// The redraw and the read-data broadcast happen only when at least one item was removed.
		if (deleteItems.size() > 0) {
			notifyDataSetChanged();
			context.sendBroadcast(new Intent("broadcast_read_data_chg"));
		}
	}

	/**
	 * One row of the list: the stored bookmark, the book's path and title copied from the book
	 * record, and the tick state.
	 */
	public class BookmarkItem {
		TextPosition bookmark;
		String bookId;
		String bookName;
		boolean checked;

	}

	/**
	 * Holder kept in each row's tag, so a recycled row skips the findViewById lookups.
	 */
	class BookmarkViewHolder {
		LinearLayout container;
		TextView nameView;
		TextView infoView;
		ImageView checkView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Rows are reached through the items list rather than through this method, which returns null
	 * for every position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookmarkViewHolder holder;
		BookmarkItem item = items.get(position);
		// A recycled view that has no holder tag is treated like a missing view, and a fresh row
		// is inflated.
		if (convertView == null || convertView.getTag() == null) {
			holder = new BookmarkViewHolder();
			LinearLayout layout = (LinearLayout) inflater
					.inflate(
							R.layout.mb_reading_bookmark_listview_item_layout,null);
			holder.container = (LinearLayout)layout.findViewById(R.id.read_bookmark);
			holder.nameView = (TextView) layout.findViewById(R.id.name);
			holder.nameView.setText(null);
			holder.infoView = (TextView) layout.findViewById(R.id.info);
			holder.checkView = (ImageView) layout.findViewById(R.id.issel);
			holder.checkView.setOnClickListener(this);
			layout.setTag(holder);
			convertView = layout;
		} else {
			holder = (BookmarkViewHolder) convertView.getTag();
		}
		if(theme!=null){
			holder.container.setBackgroundResource(theme.damItemSelector);
		}

		// The position is stored on the check icon's tag on every bind, so onClick finds the right
		// BookmarkItem even in a recycled row.
		holder.checkView.setTag(Integer.valueOf(position));
		// The bookmark timestamp becomes the row's name text, formatted as year-month-day
		// hours:minutes:seconds.
		java.text.DateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = format.format(item.bookmark.timestamp);
		holder.nameView.setText(date);
		if (item.bookmark.text != null) // 书签没title
			holder.infoView.setText(item.bookmark.text);
		// Without a theme only the icon changes; the text colours keep whatever the layout or an
		// earlier bind set.
		if (item.checked) {
			if(theme!=null){
				holder.checkView.setImageResource(theme.damMarkSel);
				holder.infoView.setTextColor(theme.damSelectColor);
				holder.nameView.setTextColor(theme.damTextColor);
			}else{
				holder.checkView.setImageResource(R.drawable.theme_mark_check_d1);
			}
		} else {
			if(theme!=null){
				holder.checkView.setImageResource(theme.damMarkUnsel);
				holder.infoView.setTextColor(theme.damTextColor);
				holder.nameView.setTextColor(theme.damTextColor);
			}else{
				holder.checkView.setImageResource(R.drawable.theme_mark_uncheck_d1);
			}
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.issel) {
			Integer index = null;
			if (v.getTag() != null) {
				index = ((Integer) v.getTag());
				BookmarkItem item = items.get(index.intValue());
				// The info text is found through the icon's parent, which must be a RelativeLayout
				// in the row layout, or the cast throws.
				TextView infoView = (TextView) ((RelativeLayout) v.getParent())
						.findViewById(R.id.info);
				// Toggles the tick and updates only this row's icon and info colour in place,
				// without calling notifyDataSetChanged.
				if (item.checked == true) {
					item.checked = false;
					if (v instanceof ImageView) {
						if(theme!=null){
							((ImageView) v).setImageResource(theme.damMarkUnsel);
							infoView.setTextColor(theme.damTextColor);
						}else{
							((ImageView) v).setImageResource(R.drawable.theme_mark_uncheck_d1);
						}
					}
				} else {
					item.checked = true;
					if (v instanceof ImageView) {
						((ImageView) v).setImageResource(R.drawable.mb_ischeck);
						if(theme!=null){
							((ImageView) v).setImageResource(theme.damMarkSel);
							infoView.setTextColor(theme.damSelectColor);
						}else{
							((ImageView) v).setImageResource(R.drawable.theme_mark_check_d1);
						}
					}
				}
			}
			// After each tick change the whole list is scanned, and the operation controls stay
			// visible while at least one item is ticked.
			boolean hasChecked = false;
			for (int i = 0; i < items.size(); i++) {
				BookmarkItem item1 = items.get(i);
				if (item1.checked == true) {
					hasChecked = true;
					break;
				}
			}

			if (hasChecked)
				stateListener.setOperationVisible(true);
			else
				stateListener.setOperationVisible(false);

		}
	}


	/** 判断一个字符串是否都为数字 */
	public boolean isNumeric(String str) {
		if (str == null)
			return false;
		// The whole string must be digits: "123" passes, while "12a" and the empty string fail;
		// null returns false before any matching.
		Pattern pattern = Pattern.compile("[0-9]+");
		Matcher isNum = pattern.matcher(str);

		return isNum.matches();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The adapter's context must be a BookReadActivity, or this cast throws.
		BookReadActivity activity=(BookReadActivity) context;
		BookmarkItem item=items.get(position);
		// Online books need the numeric bookId given to loadBookmarks, and they pass the chapter,
		// segment, character index and progress. Local and cached books share buildBookUrl and
		// differ only in its first argument. Any other bookType opens nothing.
		if(bookType == BOOK_TYPE_ONLINE){
			String url=BookReadActivity.buildNetBookUrl(Integer.parseInt(bookId), item.bookId, Book.getFormatFromPath(item.bookId), item.bookmark.chapterId,
					item.bookmark.segmentId, 1, item.bookmark.charIndex, item.bookmark.progress);
			activity.openUrl(url);
		}else if(bookType == BOOK_TYPE_LOCAL){
			String url=BookReadActivity.buildBookUrl(4009, item.bookId,item.bookmark.index, item.bookName, item.bookmark.chapterId, 
					item.bookmark.charIndex, 1);
			activity.openUrl(url);
		}else if(bookType == BOOK_TYPE_CACHE){
			String url=BookReadActivity.buildBookUrl(-9, item.bookId,item.bookmark.index, item.bookName, item.bookmark.chapterId, 
					item.bookmark.charIndex, 1);
			activity.openUrl(url);
		}
	}
}
