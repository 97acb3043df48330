/*
 * Shows a growing list of books and opens a book's introduction screen when a row is tapped.
 * addBooks appends each loaded page to one shared list, and getCount, getView and onItemClick all
 * read that list, so the caller must call notifyDataSetChanged after adding. getView reuses rows
 * through a ViewHolder kept as the row view's tag and shows at most one badge per row, chosen from
 * the book's html, price, free and special flags.
 */
package com.norrobex.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.image.CachedImageAdapter;
import com.norrobex.protocol.control.dataControl.DCBookList;
import com.norrobex.protocol.data.BookInfo;
import com.jb.kdbook.R;

import java.util.ArrayList;

public class BookCategoryAdapter extends CachedImageAdapter implements  AdapterView.OnItemClickListener{
	private LayoutInflater inflater = null;
	/**
	 * Stays null until the first addBooks call; getCount and getItem treat null as an empty list.
	 */
	private ArrayList<BookInfo> books = null;

	public BookCategoryAdapter(Context context) {
		// context is an inherited field, and onItemClick casts it to Activity, so the adapter must
		// be built with an Activity context.
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void addBooks(DCBookList bookList) {
		if(this.books == null) {
			books = new ArrayList<BookInfo>();
		}
		// Each page is appended rather than replacing the list, so adding the same page twice
		// would show its books twice.
		books.addAll(bookList.getBookList());
	}
	
	@Override
	public int getCount() {
		return books != null ? books.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return books != null ? books.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookInfo info = books.get(position);
		ViewHolder vh = null;
		// A recycled view with no holder tag is treated like no view and inflated fresh, so the
		// cast in the else branch never sees a null tag.
		if(convertView==null||convertView.getTag()==null){
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.mb_book_categoryitem_listview_item_layout, null);
			vh.itemLayout = (RelativeLayout) convertView.findViewById(R.id.categoryitem_listview_item);
			vh.nameView = (TextView) vh.itemLayout.findViewById(R.id.categoryitem_bookname);
			vh.coverView = (ImageView) vh.itemLayout.findViewById(R.id.categoryitem_bookcover);
			vh.authorView = (TextView) vh.itemLayout.findViewById(R.id.categoryitem_bookauthor);
			vh.newestView = (TextView) vh.itemLayout.findViewById(R.id.categoryitem_rank_newest);
			vh.finishedView = (TextView) vh.itemLayout.findViewById(R.id.categoryitem_finished_tv);
			vh.freeTag = (ImageView) convertView.findViewById(R.id.book_recom_free);
			vh.specialTag = (ImageView) convertView.findViewById(R.id.book_recom_special);
			vh.htmlTag = (ImageView) convertView.findViewById(R.id.book_recom_html);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		vh.nameView.setText(info.getBookName());
		vh.authorView.setText(convertView.getResources().getString(R.string.bookintroductionview_10)+info.getAuthor());
		vh.newestView.setText(convertView.getResources().getString(R.string.bookfreebookview_1)+info.getDetail());
		if(info.getStatus() == 2) {
			vh.finishedView.setVisibility(View.VISIBLE);
		} else {
			vh.finishedView.setVisibility(View.GONE);
		}

		// Badges are exclusive. An html book shows only the html badge. Otherwise a price string
		// of exactly "0", or isFree equal to 1, shows the free badge, and only a priced, non-free
		// book with specialact 1 shows the special badge. Every branch sets all three views, so a
		// recycled row never keeps an old badge.
		if(info.getIshtml() == 1) {
			vh.freeTag.setVisibility(View.GONE);
			vh.specialTag.setVisibility(View.GONE);
			vh.htmlTag.setVisibility(View.VISIBLE);
		} else{
			vh.htmlTag.setVisibility(View.GONE);
			if("0".equals(info.getAllpriceStr())) {
				vh.freeTag.setVisibility(View.VISIBLE);
				vh.specialTag.setVisibility(View.GONE);
			} else {
				if(1==info.getIsFree()) {
					vh.freeTag.setVisibility(View.VISIBLE);
					vh.specialTag.setVisibility(View.GONE);
				} else {
					vh.freeTag.setVisibility(View.GONE);
					if(info.getSpecialact() == 1) {
						vh.specialTag.setVisibility(View.VISIBLE);
					} else {
						vh.specialTag.setVisibility(View.GONE);
					}
				}
			}
		}


		loadImage(vh.coverView,R.drawable.ic_bookcover_default_skin_02, info.getCover().getSrc_HD());

		return convertView;
	}
	class ViewHolder{
		RelativeLayout itemLayout;
		TextView nameView ;       //书名显示
		ImageView coverView;
		TextView authorView;
		TextView newestView;
		TextView finishedView;
		ImageView freeTag;
		ImageView specialTag;
		ImageView htmlTag;
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		BookInfo info = books.get(position);
		Activity activity = (Activity) context;
		Intent intent = new Intent(activity, com.norrobex.introduction.BookIntroductionActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP reuses an introduction activity already in the task and finishes
		// the activities above it, instead of stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// putExtra only accepts BookInfo if it is Serializable or Parcelable.
		intent.putExtra("BOOKINFO_KEY", info);
		activity.startActivity(intent);
	}

}
