/*
 * Turns per-book note summaries into list rows and opens a book's note screen when a row is
 * tapped. setNotes copies each BookNote into a NoteItem and formats lastDetail, read as epoch
 * milliseconds, into a date string once. It then refreshes the list. getView binds those items
 * into recycled rows through a ViewHolder and loads the cover through the inherited image loading.
 * onItemClick looks up the book record by id and starts BookNoteActivity with that record's
 * bookId.
 */
package com.norrobex.notes;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.image.CachedImageAdapter;
import com.norrobex.protocol.data.BookNote;
import com.norrobex.protocol.data.NoteInfo;
import com.norrobex.stat.Statistics;
import com.norrobex.util.TextUtil;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//笔记样式，显示书本信息
public class NoteListAdapter2 extends CachedImageAdapter implements
		AdapterView.OnItemClickListener {
	/**
	 * Rows rebuilt by setNotes. The constructor creates the list empty, so getCount reports 0
	 * rather than -1 before any data arrives.
	 */
	protected List<NoteItem> items;
	public static int INITIAL_STATE = 0;
	public static int DEFAULT_MODE = 1;

	int state = INITIAL_STATE;

	LayoutInflater inflater;

	public NoteListAdapter2(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		if (items == null) {
			items = new ArrayList<NoteItem>();
		}
		state = INITIAL_STATE;
	}

	/**
	 * Replaces every current row. lastDetail must be a decimal millisecond count: Long.parseLong
	 * throws NumberFormatException on anything else, including null, and items is then left
	 * cleared and only partly refilled. A null bookNotes list throws in the loop.
	 */
	public void setNotes(List<BookNote> bookNotes) {
		items.clear();
		for (BookNote bookNote : bookNotes) {
			NoteItem noteItem = new NoteItem();
			noteItem.bookId = bookNote.bookId;
			noteItem.bookName = bookNote.bookName;
			noteItem.bookAuthor = bookNote.bookAuthor;
			noteItem.bookCover = bookNote.bookCover;
			noteItem.noteTotal = bookNote.noteTotal;
			noteItem.lastDetail = bookNote.lastDetail;
			noteItem.formattedDate = TextUtil.formatDate(new Date(Long
					.parseLong(bookNote.lastDetail)));
			items.add(noteItem);
		}
		// Without this the ListView keeps its old count and rows.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Gives -1 only when items is null, which the constructor rules out.
		return null == items ? -1 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return (null == items || position > items.size()) ? null : items
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (null == items || position > items.size()) ? -1 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		NoteItem noteItem = (NoteItem) getItem(position);

		// Rows inflated below carry a ViewHolder tag, so a recycled view without a tag is treated
		// as new and inflated again.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			// Inflated with a null parent. The root view of this layout must be a RelativeLayout
			// for the cast below.
			convertView = inflater.inflate(R.layout.mb_note_book_list_item,
					null);
			RelativeLayout backView = (RelativeLayout) convertView;
			holder.cover = (ImageView) backView.findViewById(R.id.item_cover);
			holder.bookName = (TextView) backView
					.findViewById(R.id.item_bookName);
			holder.author = (TextView) backView.findViewById(R.id.item_author);
			holder.detail = (TextView) backView.findViewById(R.id.item_detail);
			holder.total = (TextView) backView.findViewById(R.id.item_total);
			convertView.setTag(holder);
		}
		// Each bound field is set on every call, because a recycled holder still shows the
		// previous row's values.
		holder.bookName.setText(noteItem.bookName);
		holder.detail.setText(noteItem.formattedDate);
		holder.total.setText(String.valueOf(noteItem.noteTotal));
		// Loads the cover from noteItem.bookCover and passes the default cover drawable resource
		// along with it.
		loadImage(holder.cover, R.drawable.ic_bookcover_default_skin_02,
				noteItem.bookCover);
		return convertView;
	}

	/**
	 * Adds only the preformatted date, so getView never parses or formats timestamps while
	 * scrolling.
	 */
	class NoteItem extends BookNote {
		String formattedDate;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Counted before the item lookup, so a tap is counted even when no item is found for the
		// position.
		Statistics.incrementBehaviorCount("note_mynote_detail");
		NoteItem noteItem = (NoteItem) getItem(position);
		if (noteItem != null) {
			// The bookId that goes into the intent below comes from this database record, not from
			// the note item.
			BookRecord bookRecord = BookDatabase.getInstance().findBookById(
					noteItem.bookId);
			List<NoteInfo> userNotes = BookDatabase.getInstance()
					.queryNotes(String.valueOf(bookRecord.bookId), -1);
			if (userNotes.size() > 0) {
				NoteInfo noteInfo = userNotes.get(userNotes.size() - 1);
				noteInfo.getpId();
				noteInfo.getBeginIndex();
				noteInfo.getSegId();
				noteInfo.getPercent();
			}
			Intent intent = new Intent(context, BookNoteActivity.class);
			intent.putExtra("bookId", bookRecord.bookId);
			context.startActivity(intent);
		}
	}

	/**
	 * Holds a row's child views so findViewById runs once per inflated row, not once per bind.
	 */
	class ViewHolder {
		ImageView cover;
		TextView bookName;
		TextView author;
		TextView detail;
		TextView total;
	}
}
