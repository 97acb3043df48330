/*
 * Renders the rows of a book's chapter list. getView inflates a row, or reuses one through its
 * ViewHolder tag, then sets its purchase icon, title, text colour and background. The text colour
 * depends on whether the row is the current chapter, whether PageCacheFiles reports the chapter
 * cached, and whether a ThemeStyle is set. refreshItemColor recolours one visible row in place
 * without rebinding it. Callers fill the list returned by getItems.
 */
package com.norrobex.bookdir;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jb.cache.PageCacheFiles;
import com.jb.kdbook.R;
import com.jb.theme.ThemeStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍目录的ListViewAdapter,负责ListView单项的渲染
 *
 */
public class BookDirectoryAdapter extends BaseAdapter {

	private ListView listView = null;
	private List<BookDirEntry> items = new ArrayList<BookDirEntry>();
	private Context context = null;
	private int bookId;
	private String loadingText = null;
	/**
	 * -1 highlights no chapter until setCurrentChapter is called.
	 */
	private int currentChapter = -1;
	/**
	 * Mode 1 shows purchase icons, loading placeholder titles and the uncached colour. Other modes
	 * hide the icon and colour every row as cached.
	 */
	private int listMode;
	private ThemeStyle theme;
	private LayoutInflater inflater;
	private int cachedColor;
	private int uncachedColor;

	public BookDirectoryAdapter(Context context, ListView listView,
			int listMode, int bookId) {
		this.context = context;
		this.listMode = listMode;
		this.bookId = bookId;
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
		loadingText = context.getResources().getString(R.string.dir_loading);
		cachedColor = context.getResources().getColor(R.color.dir_text_cached);
		uncachedColor = context.getResources().getColor(
				R.color.dir_text_uncached);
	}

	public void setTheme(ThemeStyle theme) {
		this.theme = theme;
		notifyDataSetChanged();
	}

	/**
	 * This does not redraw anything; callers must notify the adapter or call refreshItemColor.
	 */
	public void setCurrentChapter(int chapterId) {
		currentChapter = chapterId;
	}

	public List<BookDirEntry> getItems() {
		return items;
	}

	public BookDirEntry getItemAt(int pos) {
		// Returns null for a position past the end, and getView then leaves the row's content as
		// it was.
		if (items != null && pos < items.size())
			return items.get(pos);
		return null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return constants; getItemAt gives the entry.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		ViewHolder holder = null;
		BookDirEntry info = getItemAt(position);
		// A view with no tag has no holder, so a fresh row is inflated.
		if (v == null || v.getTag() == null) {
			holder = new ViewHolder();
			RelativeLayout rv = (RelativeLayout) inflater.inflate(
					R.layout.mb_book_directory_listview_item_layout, null);
			holder.icon = (ImageView) rv.findViewById(R.id.img);
			holder.vipIcon = (ImageView) rv.findViewById(R.id.img_vip);
			holder.titleView = (TextView) rv.findViewById(R.id.chaptername);
			rv.setTag(holder);
			v = rv;
		} else {
			holder = (ViewHolder) v.getTag();
		}

		holder.position = position;
		if (info != null) {
			// Order 4 swaps in the VIP icon. Order 2 shows the to-buy icon, order 3 the bought
			// icon, and any other order clears the background.
			if (listMode == 1) {
				if (info.order == 4) { // VIP章节
					holder.icon.setVisibility(View.GONE);
					holder.vipIcon.setVisibility(View.VISIBLE);
				} else {
					holder.icon.setVisibility(View.VISIBLE);
					holder.vipIcon.setVisibility(View.GONE);
					if (info.order == 1) {
						holder.icon.setBackgroundDrawable(null);
					} else if (info.order == 2) {
						holder.icon
								.setBackgroundResource(R.drawable.mb_tobuy_icon);
					} else if (info.order == 3) {
						holder.icon
								.setBackgroundResource(R.drawable.mb_havebuy_icon);
					} else {
						holder.icon.setBackgroundDrawable(null);
					}
				}
			} else {
				holder.icon.setVisibility(View.GONE);
			}
			if (listMode == 1) {
				// In mode 1 a null or empty title shows the chapter id followed by the loading
				// text, e.g. chapter 12 shows "12" plus that string.
				if (info.title == null)
					holder.titleView.setText(info.chapterId + loadingText);
				else if (info.title.equals(""))
					holder.titleView.setText(info.chapterId + loadingText);
				else {
					holder.titleView.setText(info.title);
				}
			} else {
				if (info.title == null)
					holder.titleView.setText("");
				else {
					holder.titleView.setText(info.title);
				}
			}

			// The cache state is read again on every bind. The context is cast to Activity, so the
			// adapter must be built with one.
			holder.cached = PageCacheFiles.isPageCached((Activity) context,
					bookId, info.chapterId);
			// The current chapter takes the theme's select colour when a theme is set, otherwise
			// the cached or uncached colour.
			if (info.chapterId == currentChapter) {
				if (theme != null) {
					holder.titleView.setTextColor(theme.damSelectColor);
				} else {
					if (holder.cached || listMode != 1) {
						holder.titleView.setTextColor(cachedColor);
					} else {
						holder.titleView.setTextColor(uncachedColor);
					}
				}
			} else {
				if (theme != null) {
					if (holder.cached || listMode != 1) {
						holder.titleView.setTextColor(theme.damTextColor);
					} else {
						holder.titleView.setTextColor(theme.damTextUncachedColor);
					}
				} else {
					if (holder.cached || listMode != 1) {
						holder.titleView.setTextColor(cachedColor);
					} else {
						if (listMode == 1) {
							holder.titleView.setTextColor(uncachedColor);
						}
					}
				}
			}

			// The theme's item selector replaces the default row selector when a theme is set.
			if (theme != null) {
				v.setBackgroundResource(theme.damItemSelector);
			} else {
				v.setBackgroundResource(R.drawable.mb_listview_style_one_item_selector);
			}
		}
		return v;
	}

	/**
	 * Treats pos as both the list position and the chapter id for the cache check and the
	 * current-chapter test. Rows that are not on screen are skipped.
	 */
	public void refreshItemColor(int pos) {
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		// E.g. with first 10, last 20 and pos 15, the row is child 5 of the list.
		if (pos - first >= 0 && pos <= last) {
			View v = listView.getChildAt(pos - first);
			if (v != null) {
				ViewHolder holder = (ViewHolder) v.getTag();
				holder.cached = PageCacheFiles.isPageCached((Activity) context,
						bookId, pos);
				if (pos == currentChapter) {
					if (theme != null) {
						holder.titleView.setTextColor(theme.damSelectColor);
					} else {
						if (holder.cached || listMode != 1) {
							holder.titleView.setTextColor(cachedColor);
						} else {
							holder.titleView.setTextColor(uncachedColor);
						}
					}
				} else {
					if (theme != null) {
						if (holder.cached || listMode != 1) {
							holder.titleView
									.setTextColor(theme.damTextColor);
						} else {
							holder.titleView
									.setTextColor(theme.damTextUncachedColor);
						}
					} else {
						if (holder.cached || listMode != 1) {
							holder.titleView.setTextColor(cachedColor);
						} else {
							holder.titleView.setTextColor(uncachedColor);
						}
					}
				}
			}
		}
	}

	/**
	 * Stored as the row's tag so getView and refreshItemColor reach the row's views directly.
	 */
	class ViewHolder { // 优化ListView，一次性获取子元素组建，避免多次findViewById
		ImageView icon;
		ImageView vipIcon;
		TextView titleView;
		int position;
		boolean cached = false; // 该章节是否已经被缓存
	}
}
