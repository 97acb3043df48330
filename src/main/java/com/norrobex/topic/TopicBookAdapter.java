/*
 * Shows a topic's books in a list, one row per BookInfo, with the name, the author, the category
 * and a cover image. Books arrive in pages through addBooks, which appends them to a list created
 * on first use; until then the adapter reports zero rows. getView reuses row views through a
 * ViewHolder kept in the row tag. It passes the cover URL and a default cover drawable to the
 * inherited loadImage.
 */
package com.norrobex.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.image.CachedImageAdapter;
import com.norrobex.protocol.control.dataControl.DCBookList;
import com.norrobex.protocol.control.dataControl.DCBookSummary;
import com.norrobex.protocol.data.BookInfo;
import com.norrobex.util.ImageLoader;
import com.jb.kdbook.R;

import java.util.ArrayList;

public class TopicBookAdapter extends CachedImageAdapter implements ImageLoader.ImageCallback {
	private LayoutInflater inflater = null;
	private ArrayList<BookInfo> books = null;
	private DCBookSummary summary = null;

	public TopicBookAdapter(Context c) {
		context = c;
		inflater = LayoutInflater.from(c);
	}

	/**
	 * Appends every book of the page in order without checking for duplicates; BookTopicRequest
	 * avoids repeats by checking the page number first. The caller must call notifyDataSetChanged
	 * afterwards.
	 */
	public void addBooks(DCBookList dcnList) {
		if (books == null) {
			books = new ArrayList<BookInfo>();
		}
		books.addAll(dcnList.getBookList());
	}

	@Override
	public int getCount() {
		// books stays null until the first addBooks, so an empty adapter reports 0 instead of
		// failing.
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
		BookInfo book = books.get(position);
		ViewHolder holder = null;
		// A recycled view without a tag is treated as new, so a holder always exists before its
		// fields are read.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.mb_book_topicitem_listview_layout, null);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.topicitem_listview);
			holder.nameView = (TextView) holder.itemLayout.findViewById(R.id.topicitem_bookname);
			holder.coverView = (ImageView) holder.itemLayout.findViewById(R.id.topicitem_bookcover);
			holder.authorView = (TextView) holder.itemLayout.findViewById(R.id.topicitem_author);
			holder.categoryView = (TextView) holder.itemLayout.findViewById(R.id.topicitem_category);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten for each position because a recycled row still shows the
		// previous book's data.
		holder.nameView.setText(book.getBookName());
		// The author and category lines put a string resource in front of the book's value.
		holder.authorView.setText(convertView.getResources().getString(R.string.bookintroductionview_10) + book.getAuthor());
		holder.categoryView.setText(convertView.getResources().getString(R.string.booktopicitemactivity_2) + book.getType());
		loadImage(holder.coverView, R.drawable.ic_bookcover_default_skin_02, book.getCover().getSrc());
		return convertView;
	}

	/**
	 * Keeps the row's child views so findViewById runs only once for each inflated row.
	 */
	class ViewHolder {
		RelativeLayout itemLayout;
		TextView nameView;
		TextView authorView;
		TextView categoryView;
		ImageView coverView;

	}

}
