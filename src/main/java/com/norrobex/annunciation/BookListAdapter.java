/*
 * Adapts a growing list of BookInfo records into ranked rows of the announcement list, and opens a
 * book's introduction screen when a row is tapped. BookListController appends each received page
 * through addBooks and then calls notifyDataSetChanged. getView reuses rows through BookItemHolder
 * tags and fills in rank, badges, cover, name, author, type and description. Cover loading is left
 * to the CachedImageAdapter base. Until the first addBooks the list is null and the adapter
 * reports zero rows.
 */
package com.norrobex.annunciation;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.image.CachedImageAdapter;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.protocol.control.dataControl.DCBookList;
import com.norrobex.protocol.data.BookInfo;
import com.jb.kdbook.R;

import java.util.ArrayList;

public class BookListAdapter extends CachedImageAdapter implements
		AdapterView.OnItemClickListener {

	/**
	 * Null until the first page arrives; getCount and getItem treat null as empty.
	 */
	private ArrayList<BookInfo> books = null;
	private LayoutInflater inflater = null;

	public BookListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Appends rather than replaces, so pages accumulate in arrival order and each book's position,
	 * and therefore its rank, stays fixed.
	 */
	public void addBooks(DCBookList dcBookList){
		if (books == null) {
			books = new ArrayList<BookInfo>();
		}
		books.addAll(dcBookList.getBookList());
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
		BookInfo book = books.get(position);
		BookItemHolder holder = null;
		// A recycled view without a holder tag is ignored and a fresh row is inflated, as if none
		// were given.
		if (convertView == null || convertView.getTag() == null) {
			holder = new BookItemHolder();
			convertView = inflater.inflate(
					R.layout.mb_annunciation_book_listview_item_layout, null);
			holder.cover = (ImageView) convertView
					.findViewById(R.id.bookcover_imge);
			holder.rankNumber = (TextView) convertView
					.findViewById(R.id.rank_number);
			holder.bookName = (TextView) convertView
					.findViewById(R.id.bookname);
			holder.author = (TextView) convertView
					.findViewById(R.id.bookauthor);
			holder.type = (TextView) convertView.findViewById(R.id.booktype);
			holder.detail = (TextView) convertView.findViewById(R.id.detail);
			holder.freeTag = (ImageView) convertView
					.findViewById(R.id.bookcover_free);
			holder.specialTag = (ImageView) convertView
					.findViewById(R.id.bookcover_special);
			holder.htmlTag = (ImageView) convertView
					.findViewById(R.id.bookcover_html);
			convertView.setTag(holder);
		} else {
			holder = (BookItemHolder) convertView.getTag();
		}
		// Only the first hundred rows get a rank. One-digit ranks are zero-padded, so position 0
		// shows "01", position 8 "09", position 9 "10" and position 99 "100".
		if (position >= 0 && position <= 99) {
			holder.rankNumber.setVisibility(View.VISIBLE);
			String rankNumStr;
			if (position < 9) {
				rankNumStr = "0" + (position + 1);
			} else {
				rankNumStr = "" + (position + 1);
			}
			holder.rankNumber.setText(rankNumStr);
		} else {
			holder.rankNumber.setVisibility(View.INVISIBLE);
		}
		// 判断图书类型，显示html图标
		if (book.getIshtml() == 1) {
			holder.freeTag.setVisibility(View.GONE);
			holder.specialTag.setVisibility(View.GONE);
			holder.htmlTag.setVisibility(View.VISIBLE);
		} else {
			holder.htmlTag.setVisibility(View.GONE);
			// 判断是否是免费
			if ("0".equals(book.getAllpriceStr())) {
				holder.freeTag.setVisibility(View.VISIBLE);
				holder.specialTag.setVisibility(View.GONE);
			} else {
				if (1 == book.getIsFree()) {
					holder.freeTag.setVisibility(View.VISIBLE);
					holder.specialTag.setVisibility(View.GONE);
				} else {
					holder.freeTag.setVisibility(View.GONE);
					// 判断是否是特价
					int flag = book.getSpecialact();
					if (flag == 1) {
						holder.specialTag.setVisibility(View.VISIBLE);
					} else {
						holder.specialTag.setVisibility(View.GONE);
					}
				}
			}
		}
		// The default cover drawable is given as the placeholder for the image at getOptimaSrc.
		loadImage(holder.cover, R.drawable.ic_bookcover_default_skin_02, book
				.getOptimaSrc(context));
		// Null text fields are set to "" rather than skipped, so a reused row never shows a
		// previous book's text.
		if (book.getBookName() != null) {
			holder.bookName.setText(book.getBookName());
		} else {
			holder.bookName.setText("");
		}
		if (book.getAuthor() != null) {
			holder.author.setText(convertView.getResources().getString(
					R.string.searchbooklistresultadapter_1)
					+ book.getAuthor());
		} else {
			holder.author.setText("");
		}
		if (book.getType() != null) {
			holder.type.setText(convertView.getResources().getString(
					R.string.searchbooklistresultadapter_2)
					+ book.getType());
		} else {
			holder.type.setText("");
		}
		if (book.getDetail() != null) {
			String desc = book.getDetail().replace("§", "");
			desc = desc.replaceAll("  ", "");
			desc = desc.replaceAll(" ", "");
			desc = desc.replaceAll("　", "");
			holder.detail
					.setText(convertView.getResources().getString(
							R.string.searchbooklistresultadapter_3)
							+ desc);
		} else {
			holder.detail.setText("");
		}

		return convertView;
	}

	/**
	 * Caches one row's child views; it is stored as that row's tag.
	 */
	class BookItemHolder {
		ImageView cover;
		TextView rankNumber;
		TextView bookName;
		TextView author;
		TextView detail;
		TextView type;
		View freeTag;
		View specialTag;
		View htmlTag;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View vew, int position,
			long id) {

		// The click position is used directly as an index into books.
		BookInfo book = books.get(position);
		readDetail(book);
	}

	// 点击某本书查看详情
	private void readDetail(BookInfo book) {
		Intent intent = new Intent(context, BookIntroductionActivity.class);
		// If an introduction screen is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes the
		// activities above it instead of stacking a new copy on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The whole BookInfo is passed as an extra under "BOOKINFO_KEY", so it must be
		// Serializable or Parcelable for this call to compile.
		intent.putExtra("BOOKINFO_KEY", book);
		context.startActivity(intent);

	}
}
