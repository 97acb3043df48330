/*
 * Adapts book search results into a list with up to two sections, the books the server flags as
 * matched and all the others, each led by a title row. With m matched books the positions are 0
 * for the matched title, 1..m for matched books, m+1 for the other title, then the other books; a
 * section with no books has no title row. getItem and getItemViewType both follow this layout:
 * getItem returns null for title rows, type 0 is a book, 1 is the matched title and 2 is the other
 * title. getView fills rows through a tagged ViewHolder, and onClick opens the book introduction
 * page for book rows.
 */
package com.norrobex.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.image.CachedImageAdapter;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.protocol.data.BookInfo;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends CachedImageAdapter implements
		View.OnClickListener {

	private LayoutInflater inflater = null;
	/**
	 * Running count of matched books over every addBooks call; extraCount is derived from it.
	 */
	private int matchedCount = 0;
	private int extraCount = 0;
	private List<BookInfo> matchedBooks = new ArrayList<BookInfo>();
	private List<BookInfo> otherBooks = new ArrayList<BookInfo>();
	private String matchedLabel;
	private String otherLabel;

	public SearchResultAdapter(Context context) {
		this.context = context;

		this.matchedLabel = context.getString(R.string.searchresultadapter_1);
		this.otherLabel = context.getString(R.string.searchresultadapter_2);
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Appends to both lists without clearing them, so successive pages add up. extraCount is the
	 * server total minus every matched book so far, for example 50 - 8 = 42.
	 */
	public void addBooks(List<BookInfo> books, int total) {
		for (int i = 0; i < books.size(); i++) {
			BookInfo item = books.get(i);
			if (item.getMatched() == 1) {
				this.matchedBooks.add(item);
				this.matchedCount++;
			} else {
				this.otherBooks.add(item);
			}
		}
		this.extraCount = total - this.matchedCount;
	}
	
	@Override
	public int getCount() {
		// One row per book plus one title row for each section that is not empty.
		int c = this.matchedBooks.size() + this.otherBooks.size();
		if (!this.matchedBooks.isEmpty()) {
			c += 1;
		}
		if (!this.otherBooks.isEmpty()) {
			c += 1;
		}
		return c;
	}

	@Override
	public Object getItem(int position) {
		BookInfo item = null;

		// Example with 2 matched books: position 3 becomes 2, which is not below 2, so it is cut
		// to 0 and yields null (the other title); position 4 ends as others.get(0).
		if (!this.matchedBooks.isEmpty()) {
			if (position > 0) {
				position--;
				if (position < this.matchedBooks.size()) {
					item = this.matchedBooks.get(position);
				} else {
					position -= this.matchedBooks.size();
				}
			}
		}
		if (item == null && !this.otherBooks.isEmpty()) {
			if (position > 0) {
				item = this.otherBooks.get(position - 1);
			}
		}

		return item;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 0;

		if (!this.matchedBooks.isEmpty()) {
			if (position == 0) {
				type = 1;
			}
			// Moves the position past the matched section so that 0 then marks the title of the
			// other section.
			position -= this.matchedBooks.size() + 1;
		}
		if (!this.otherBooks.isEmpty()) {
			if (position == 0) {
				type = 2;
			}
		}

		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookInfo book = (BookInfo) getItem(position);
		int type = getItemViewType(position);
		ViewHolder holder = null;
		// Visibility for the row type is set only when the row is inflated. Reuse stays consistent
		// because the list recycles views only within the same view type, as reported by
		// getViewTypeCount and getItemViewType.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			
			LinearLayout v = (LinearLayout) inflater.inflate(R.layout.mb_book_recom_listview_item_frame_layout, null);
			holder.coverContainer = (RelativeLayout) v.findViewById(R.id.bookcoverext);
			holder.bookLayout = (RelativeLayout) v.findViewById(R.id.bookly);
			holder.bookCover = (ImageView) v.findViewById(R.id.bookcover);
			holder.nameText = (TextView) v.findViewById(R.id.bookname);
			holder.briefText = (TextView) v.findViewById(R.id.bookbrief);
			holder.authorText = (TextView) v.findViewById(R.id.bookauthor);
			holder.titleIdView = (TextView) v.findViewById(R.id.titleid);
			holder.typeText = (TextView) v.findViewById(R.id.booktype);
			
			holder.freeIcon = (ImageView) v.findViewById(R.id.book_recom_free);
			holder.specialIcon = (ImageView) v.findViewById(R.id.book_recom_special);
			holder.htmlIcon = (ImageView) v.findViewById(R.id.book_recom_html);
			
			
			v.setTag(holder);
			if (type == 0) {
				holder.nameText.setVisibility(View.VISIBLE);
				holder.briefText.setVisibility(View.VISIBLE);
				holder.authorText.setVisibility(View.VISIBLE);
				holder.bookCover.setVisibility(View.VISIBLE);
				holder.coverContainer.setVisibility(View.VISIBLE);
				holder.titleIdView.setVisibility(View.GONE);
			} else if(type == 1 || type == 2){
				holder.bookLayout.setVisibility(View.GONE);
				holder.titleIdView.setVisibility(View.VISIBLE);
				
				int color = context.getResources().getColor(R.color.fragment_bg_color);
				
				holder.titleIdView.setTextColor(context.getResources().getColor(R.color.recom_title));
			}

			convertView = v;
			v.setOnClickListener(this);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Holds the current position so onClick can find the book when the view is recycled.
		holder.position = position;

		if (type == 0) {
			holder.position = position;
			loadImage(holder.bookCover, R.drawable.ic_bookcover_default_skin_02, book.getOptimaSrc(context));

			if(book.getBookName() != null){
				holder.nameText.setText(book.getBookName());
			} else {
				holder.nameText.setText("");
			}
			
			if(book.getAuthor() != null){
				holder.authorText.setText(convertView.getResources().getString(R.string.searchbooklistresultadapter_1)+book.getAuthor());
			} else {
				holder.authorText.setText("");
			}

			if(book.getType() != null){
				holder.typeText.setText(convertView.getResources().getString(R.string.searchbooklistresultadapter_2)+book.getType());
			} else {
				holder.typeText.setText("");
			}
			

			
			if(book.getDetail() != null){
				// Strips section marks, ASCII spaces and full-width spaces from the description
				// before adding the label prefix.
				String introString = book.getDetail();
				introString = introString.replace("§", "");
				introString = introString.replaceAll("  ", "");
				introString = introString.replaceAll(" ", "");
				introString = introString.replaceAll("　", "");
				
				holder.briefText.setText(convertView.getResources().getString(R.string.searchbooklistresultadapter_3) + introString);
			} else {
				holder.briefText.setText("");
			}
			
			
			// Badge order: an HTML book shows only the HTML icon; otherwise a price of "0" or
			// isFree 1 shows the free icon; otherwise specialact 1 shows the special icon.
			if(book.getIshtml() == 1){
				holder.freeIcon.setVisibility(View.GONE);
				holder.specialIcon.setVisibility(View.GONE);
				holder.htmlIcon.setVisibility(View.VISIBLE);
			}else{
				holder.htmlIcon.setVisibility(View.GONE);

				if("0".equals(book.getAllpriceStr())){
					holder.freeIcon.setVisibility(View.VISIBLE);
					holder.specialIcon.setVisibility(View.GONE);
				}else{
					if(1 == book.getIsFree()){
						holder.freeIcon.setVisibility(View.VISIBLE);
						holder.specialIcon.setVisibility(View.GONE);
					}else{
						holder.freeIcon.setVisibility(View.GONE);
						
						if(book.getSpecialact() == 1){
							holder.specialIcon.setVisibility(View.VISIBLE);
						}else{
							holder.specialIcon.setVisibility(View.GONE);
						}
					}
				}
			}
		} else {
			if (type == 1) {
				holder.titleIdView.setText(this.matchedLabel);
			} else if (type == 2) {
				holder.titleIdView.setText(this.otherLabel);
			}
		}

		return convertView;
	}

	@Override
	public void onClick(View view) {
		ViewHolder holder = (ViewHolder) view.getTag();
		// A title row gives a null book, so clicking it does nothing.
		BookInfo book = (BookInfo) getItem(holder.position);
		if (book != null) {
			final Intent intent = new Intent(context, BookIntroductionActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("BOOKINFO_KEY", book);
			context.startActivity(intent);
		}
	}

	/**
	 * Caches the row's child views and its list position, stored as the row view's tag.
	 */
	class ViewHolder {
		RelativeLayout coverContainer;
		ImageView bookCover;
		TextView nameText;
		TextView briefText;
		TextView authorText;
		TextView typeText;
		TextView titleIdView;
		RelativeLayout bookLayout;
		int position;
		
		ImageView freeIcon;
		ImageView specialIcon;
		ImageView htmlIcon;
		
	}
}
