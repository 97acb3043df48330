/*
 * Adapts a list of recent-book records into list rows and handles taps on them. setRecentBooks
 * copies each record into a RecentItem holding the display text and the checked and pinned flags.
 * getView binds rows through a ViewHolder and shows a cover from memory, from assets, or through
 * an asynchronous load. Covers waiting for a load sit in pendingCovers, tagged with their image
 * key, until onBitmapLoaded matches them. In edit mode, taps toggle checked flags and show the
 * operation bar only while at least one item is checked. deleteSelected removes checked books from
 * the database and the list.
 */
package com.norrobex.recentlyread;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.TextUtil;
import com.jb.bookmark.Book;
import com.jb.kdbook.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class RecentlyReadAdapter extends BaseAdapter implements View.OnClickListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, ImageLoader.ImageCallback {
	
	Context context;
	LayoutInflater inflater;
	private ArrayList<RecentItem> items;
	public static int MODE_EDIT = 1;// 编辑模式
	public static int MODE_NORMAL = 0;// 普通模式
	/**
	 * Updated by onScrollStateChanged. While it is SCROLL_STATE_FLING, getView starts no new cover
	 * loads.
	 */
	private int scrollState = SCROLL_STATE_IDLE;
	/**
	 * Image views awaiting an asynchronous bitmap. Each one's tag holds the key it waits for.
	 */
	private ArrayList<ImageView> pendingCovers = new ArrayList<ImageView>();
	private ImageLoader imageLoader = null;
	int mode = MODE_NORMAL;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	private RecentlyReadEditableListView listView = null;

	public class RecentItem {
		String title;
		String timeText;
		String desc;
		BookRecord bookInfo;
		int sourceType;
		boolean checked = false;
		/**
		 * Set when the record's ggNum is the string "999". Such items of source type 1 take their
		 * cover from assets.
		 */
		boolean pinned = false;
	}

	public void setMode(int newMode) {
		this.mode = newMode;
		notifyDataSetChanged();
	}

	public int getMode() {
		return this.mode;
	}
	
	class ViewHolder {
		ViewGroup root;
		TextView coverName;
		ImageView cover;
		ImageView checkBox;
		TextView nameText;
		ImageView cover2;
		TextView thingText;
		RelativeLayout coverNameLayout;
		TextView timeView;
		TextView fileType;

		/**
		 * Row index last bound to this holder. It is updated on every getView, since holders are
		 * reused.
		 */
		int position;
	}

	public RecentlyReadAdapter(Context context,RecentlyReadEditableListView listView) {
		this.imageLoader = ImageLoader.getInstance();
		this.context = context;
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
		if (items == null){
			items = new ArrayList<RecentlyReadAdapter.RecentItem>();
		}
		mode = MODE_NORMAL;
	}

	// 设置最近阅读信息
	public void setRecentBooks(List<BookRecord> list) {
		// The list must not be null. Null entries are skipped, and addTime is formatted with the
		// pattern above.
		items.clear();
		int i=0;
		while (i < list.size()) {
			BookRecord bookInfo = list.get(i);
			if(bookInfo ==null){
				i++;
				continue;
			}
			RecentItem ri = new RecentItem();
			ri.title = bookInfo.name;
			ri.timeText = sdf.format(bookInfo.addTime);
			ri.desc = bookInfo.coverUrl;
			ri.sourceType = bookInfo.type;
			ri.bookInfo = bookInfo;
			items.add(ri);
			if("999".equals(bookInfo.ggNum)){
				ri.pinned = true;
			}
			i++;
		}
		notifyDataSetChanged();
	}

	// 全选
	public void selectAll() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).checked = true;
		}

		notifyDataSetChanged();
	}

	// 取消全选
	public void deselectAll() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).checked = false;
		}

		listView.setOperationVisible(false);

		notifyDataSetChanged();

	}

	@Override
	public boolean isEmpty(){
		
		return items == null || items.size()==0;
	
	}
	// 删除选中的项
	public void deleteSelected() {

		// Checked items are collected first and removed after the loop, so the list is not changed
		// while it is being indexed.
		ArrayList<RecentItem> removeItems = new ArrayList<RecentItem>();
		int itemSize = items.size();
		for (int i = 0; i < itemSize; i++) {
			RecentItem item = items.get(i);
			if (item.checked) {
				BookDatabase.getInstance().deleteLastRead(item.bookInfo.bookId);//从数据库中删除
				removeItems.add(items.get(i));
			}
		}
		items.removeAll(removeItems);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? -1 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null || position >= items.size() || position < 0 ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items == null || position > items.size() ? -1 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		RecentItem item = (RecentItem) getItem(position);

		ViewHolder holder = null;
		// Reuses a row only when it carries a holder tag, and otherwise inflates a new one.
		if (convertView == null || convertView.getTag() == null) {

			holder = new ViewHolder();

			RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.mb_recent_read_listview_item_layout, null);
			holder.cover = (ImageView) rl.findViewById(R.id.bookcover);
			holder.cover2 = (ImageView) rl.findViewById(R.id.bookcover);
			holder.checkBox = (ImageView) rl.findViewById(R.id.ischeck);
			holder.checkBox.setOnClickListener(this);
			holder.coverNameLayout = (RelativeLayout)rl.findViewById(R.id.bookcover_name_ly);
			holder.coverName = (TextView) rl.findViewById(R.id.bookcover_name);
			holder.fileType = (TextView)rl.findViewById(R.id.bookcover_filetype);
			holder.nameText = (TextView) rl.findViewById(R.id.name);
			holder.thingText = (TextView) rl.findViewById(R.id.thing);
			holder.timeView = (TextView) rl.findViewById(R.id.time);
			holder.root = rl;
			rl.setTag(holder);
			convertView = rl;

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.position = position;

		// onClick reads this position back to find which item's box was tapped.
		holder.checkBox.setTag(position);
		if (mode == MODE_EDIT) {// 编辑模式处理

			if (!item.checked) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setImageResource(R.drawable.mb_uncheck);
			} else {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setImageResource(R.drawable.mb_ischeck);
			}
		} else {// 普通模式
			holder.checkBox.setVisibility(View.GONE);
		}

		// 设置标题
		if (item.title != null) {
			holder.nameText.setText(item.title);
		}

		if (item.desc != null) {
			holder.thingText.setText(item.desc);
		}

		if (item.timeText != null) {
			holder.timeView.setText(item.timeText);
		}

		// 设置封面
		String imgPath = "";
		
		// Source type 0 uses the book file path as the cover key and shows a format label. Every
		// other type uses imagePath and hides the label.
		if (item.sourceType == 0) {
			imgPath = item.bookInfo.path;

			//设置书籍类型
			bindFileType(holder, item);
		}else{
			imgPath = item.bookInfo.imagePath;
			holder.fileType.setVisibility(View.GONE);
		}
		
		// Drops this recycled image view from the waiting list, so a callback for an earlier row's
		// image no longer paints it.
		pendingCovers.remove(holder.cover);
		Bitmap cover = imageLoader.getFromMemory(imgPath);
		if (cover != null) {
			holder.cover.setImageBitmap(cover);
			holder.cover.setVisibility(View.VISIBLE);
		} else {
			// Hidden until a bitmap arrives. Local books show a coloured title tile behind it in
			// the meantime.
			holder.cover.setVisibility(View.INVISIBLE);
			
			if(item.sourceType == 0){
				bindCoverTitle(holder, item);
			}
			
			// Rows bound during a fling get no load request and stay hidden until they are bound
			// again.
			if (scrollState != SCROLL_STATE_FLING) {
				if (null != imgPath && imgPath.length() > 0) {
					holder.cover.setTag(imgPath);

					//根据不同条件，加载封面信息
					if(item.sourceType == 1){
						// Pinned covers are read from assets at once and never enter
						// pendingCovers.
						if(item.pinned) {
							Bitmap bm = imageLoader.loadFromAssets(imgPath);
							if(null != bm){
								holder.cover.setImageBitmap(bm);
								holder.cover.setVisibility(View.VISIBLE);
							}
						}else{
							holder.cover.setVisibility(View.INVISIBLE);
							pendingCovers.add(holder.cover);
							imageLoader.loadBitmap(AppConfig.coverCacheDir, imgPath ,this, true);
						}
					}else{
						pendingCovers.add(holder.cover);
						imageLoader.loadBitmap(AppConfig.coverCacheDir, imgPath, this);
					}
					
				}
			}

		}

		return convertView;

	}
	
	private void bindCoverTitle(ViewHolder holder, RecentItem item){
		//设置封面标题
		int index = item.title.length()%4;
		if(index==1)
			holder.coverNameLayout.setBackgroundColor(0xff0A5FA2);
		else if(index==2)
			holder.coverNameLayout.setBackgroundColor(0xff1BBC9D);
		else if(index==3)
			holder.coverNameLayout.setBackgroundColor(0xffC83639);
		else
			holder.coverNameLayout.setBackgroundColor(0xffFFC509);
		
		// Keeps at most the first 7 characters after trimming, so "The Great Gatsby" becomes "The
		// Gre".
		String name = item.title.trim();
		if (item.title.trim().length() > 7) {
			name = name.substring(0,7);
		}
		SpannableString ss = new SpannableString(name);
		// When TextUtil.needsLargeInitial approves, the first character is drawn at twice the
		// size.
		if(TextUtil.needsLargeInitial(name)){
			ss.setSpan(new RelativeSizeSpan(2f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.coverName.setText(ss);
		}else{
			holder.coverName.setText(name);
		}
		
	}
	
	private void bindFileType(ViewHolder holder, RecentItem item){
		// Maps format codes 1 to 4 to EPUB, TXT, UMD and PDF labels, and -1 hides the label.
		int bookFormat = Book.getFormatFromPath(item.bookInfo.path);
		if(bookFormat == -1){
			holder.fileType.setVisibility(View.GONE);
		}else if( bookFormat == 1){
			holder.fileType.setVisibility(View.VISIBLE);
			holder.fileType.setText("EPUB");
		}else if(bookFormat == 2){
			holder.fileType.setVisibility(View.VISIBLE);
			holder.fileType.setText("TXT");
		}else if(bookFormat == 3){
			holder.fileType.setVisibility(View.VISIBLE);
			holder.fileType.setText("UMD");
		}else if(bookFormat == 4){
			holder.fileType.setVisibility(View.VISIBLE);
			holder.fileType.setText("PDF");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RecentItem item = (RecentItem) getItem(position);
		if(item == null){
			return;
		}
		if (mode == MODE_NORMAL) {// 普通模式
			if (1 == item.sourceType){
				BookRecord record = item.bookInfo;
				// Online records open by source: 6, 7 and 8 through openBookByPk, and 9 and 16 as
				// offline books. Any other source does nothing.
				if(record.source == 6 || record.source == 7 || record.source == 8){
					BookReadActivity.openBookByPk(context, record.path, 
							record.bookId, 
							record.name, 
							record.chapterId, record.charIndex);
				}else if(record.source == 9 || record.source == 16){
					BookReadActivity.openOfflineBook(context, record.path, 
							record.bookId, 
							record.name, 
							record.chapterId, record.charIndex);
				}
	    	}else if (0 == item.sourceType) {
	    		// Local books open only if the file still exists, and otherwise a short toast is
	    		// shown.
	    		File path = new File(item.bookInfo.path);
	    		if(path.exists()){
	    			BookRecord record = item.bookInfo;
	    			BookReadActivity.openNetBook(context, 
	    					record.bookId, record.path, Book.getFormatFromPath(record.path),
	    					 record.chapterId, record.segmentId, 0, record.charIndex, -2f);
	    		}
	    		else {
	    			Toast.makeText(context,
	    					context.getResources().getString(R.string.this_book_unexist), Toast.LENGTH_SHORT)
	    					.show();
	    		}
	    		
	    	}
		} else {// 编辑模式

			// Edit mode needs the row's ViewHolder to repaint the box directly, so a row without
			// one is ignored.
			if (view == null || view.getTag() == null) {
				return;
			}

			Object holderO = view.getTag();
			if (!(holderO instanceof ViewHolder)) {
				return;
			}

			ViewHolder holder = (ViewHolder) holderO;

			if (item.checked) {
				item.checked = false;
				holder.checkBox.setImageResource(R.drawable.mb_uncheck);
			} else {
				item.checked = true;
				holder.checkBox.setImageResource(R.drawable.mb_ischeck);
			}

			// 如果无选中项,则不显示操作菜单
			boolean hasChecked = false;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).checked) {
					hasChecked = true;
					break;
				}
			}

			listView.setOperationVisible(hasChecked);

		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.ischeck) {

			// 单选项
			if (view.getTag() != null) {
				// The tag is the position set in getView.
				int position = (Integer) view.getTag();

				RecentItem item = (RecentItem) getItem(position);
				if (item.checked) {
					item.checked = false;
					if (view instanceof ImageView) {
						((ImageView) view).setImageResource(R.drawable.mb_uncheck);
					}
				} else {
					item.checked = true;
					if (view instanceof ImageView) {
						((ImageView) view).setImageResource(R.drawable.mb_ischeck);
					}
				}
			}

			// 如果无选中项,则不显示操作菜单
			boolean hasChecked = false;
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).checked) {
					hasChecked = true;
					break;
				}
			}

			listView.setOperationVisible(hasChecked);
		}

	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void onBitmapLoaded(Bitmap bm, String url) {
		if (bm != null) {
			ImageView tempView = null;
			// Every waiting view whose tag equals the loaded key gets the bitmap, and only the
			// last such view is then dropped from the list.
			for (ImageView imgView : pendingCovers) {
				if (imgView != null && imgView.getTag().equals(url)) {
					imgView.setImageBitmap(bm);
					imgView.setVisibility(View.VISIBLE);
					tempView = imgView;
				}
			}
			if(null != tempView){
				pendingCovers.remove(tempView);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stores the list's scroll state for getView.
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
