/*
 * Feeds a ListView with the notes of one book, read from BookDatabase in reload, and binds each
 * row to its date, content and optional remark. Each row has a delete button and an edit button.
 * Their tags hold the row position, so listeners attached once per row find the right note at
 * click time. Both actions end by asking the owning BookNoteActivity to refresh, which calls
 * reload again. Edit opens a NoteEditDialog in mode 1 holding just the chosen note.
 */
package com.norrobex.notes;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.protocol.data.NoteInfo;
import com.norrobex.util.TextUtil;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔记列表的Adapter
 * 
 */
public class NoteAdapter extends BaseAdapter {
	BookNoteActivity activity;
	LayoutInflater inflater;
	private List<NoteInfo> notes;
	private int textColor;
	private int remarkColor;
	private BookRecord book;

	public NoteAdapter(BookNoteActivity act, BookRecord b) {
		activity = act;
		book = b;
		inflater = LayoutInflater.from(activity);
		// notes has no initializer, so it is always null here; the adapter starts with an empty
		// list and shows no rows until reload runs.
		if (notes == null) {
			notes = new ArrayList<NoteInfo>();
		}
		textColor = activity.getResources().getColor(R.color.notes_list_text);
		remarkColor = activity.getResources().getColor(
				R.color.notes_list_remark);
	}

	public void reload() {
		// With no book, the current list is kept and observers are still notified. For a book id
		// of 42, queryNotes receives the string "42".
		if (book != null) {
			BookDatabase db = BookDatabase.getInstance();
			String bid = String.valueOf(book.bookId);
			notes = db.queryNotes(bid, -1);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (notes == null) ? -1 : notes.size();
	}

	@Override
	public Object getItem(int i) {
		// Positions at or past the end yield null, which deleteNote and editNote use to ignore a
		// tap on a row that no longer exists.
		return (notes == null || i >= notes.size()) ? null : notes.get(i);
	}

	@Override
	public long getItemId(int i) {
		return (notes == null || i >= notes.size()) ? -1 : i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup g) {
		NoteInfo ni = (NoteInfo) getItem(position);
		ViewHolder holder = null;
		// A row is inflated only when there is nothing to reuse or the reused view has no holder.
		// The click listeners are attached once here and read the position from the button tag
		// when clicked.
		if (convertView == null || convertView.getTag() == null) {
			holder = new ViewHolder();
			convertView = (LinearLayout) inflater.inflate(
					R.layout.mb_notes_listview_item_layout, null);
			holder.container = (LinearLayout) convertView;
			convertView.setBackgroundResource(R.color.listview_unsel_style1);
			convertView.findViewById(R.id.notes_btn).setVisibility(View.VISIBLE);
			holder.timeView = (TextView)convertView
					.findViewById(R.id.notes_time);
			holder.timeView.setText(null);
			holder.contentView = (TextView)convertView.findViewById(R.id.info);
			holder.contentView.setTextColor(textColor);
			holder.remarkView = (TextView)convertView
					.findViewById(R.id.notes_remark);
			holder.remarkView.setTextColor(remarkColor);
			holder.penIcon = (ImageView)convertView.findViewById(R.id.icon);
			holder.penIcon
					.setImageResource(R.drawable.mb_notes_pen_sel);
			holder.editIcon = (ImageView)convertView
					.findViewById(R.id.icon_edit);
			holder.editIcon.setImageResource(R.drawable.mb_notes_editpen_sel);
			holder.deleteButton = (Button)convertView.findViewById(R.id.notes_del);
			holder.deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteNote((Integer) v.getTag());
				}
			});
			holder.editButton = (Button)convertView.findViewById(R.id.notes_edit);
			holder.editButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editNote((Integer) v.getTag());
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 按钮记录当前行的位置，复用的行也作用于正确的笔记
		holder.deleteButton.setTag(position);
		holder.editButton.setTag(position);
		// Each section sign U+00A7 in the stored content is turned into a newline for display.
		holder.contentView.setText(ni.getContent().replace("\u00a7", "\n"));
		holder.timeView.setText(TextUtil.formatDate(ni.getNoteDate(),
				"yyyy-MM-dd"));
		// A non-empty remark is shown after a prefix string, and the edit icon replaces the pen
		// icon; otherwise the remark line takes no space and the pen icon shows. Both branches set
		// all three visibilities because rows are reused.
		if (ni.getRemark() != null && ni.getRemark().length() > 0) {
			holder.remarkView.setText(convertView.getResources().getString(R.string.booknoteactivity_2)
					+ ni.getRemark());
			holder.remarkView.setVisibility(View.VISIBLE);
			holder.penIcon.setVisibility(View.INVISIBLE);
			holder.editIcon.setVisibility(View.VISIBLE);
		} else {
			holder.remarkView.setVisibility(View.GONE);
			holder.penIcon.setVisibility(View.VISIBLE);
			holder.editIcon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public final class ViewHolder {
		LinearLayout container;
		TextView timeView;
		TextView contentView;
		TextView remarkView;
		ImageView penIcon;
		ImageView editIcon;
		Button deleteButton;
		Button editButton;
	}

	public BookRecord getBook() {
		return book;
	}

	/**
	 * Deletes through NoteManager, then refreshes the activity so the list and the header count
	 * are read again.
	 */
	private void deleteNote(int position) {
		NoteInfo info = (NoteInfo) getItem(position);
		if (info != null) {
			NoteManager.deleteNote(info);
			activity.refresh();
		}
	}

	/**
	 * Mode 1 makes the dialog stamp the note with the current date and update it on Done. The
	 * listener refreshes the list on every dismiss, whether or not anything was saved.
	 */
	private void editNote(int position) {
		NoteInfo info = (NoteInfo) getItem(position);
		if (info != null) {
			NoteEditDialog addnote = new NoteEditDialog(activity);
			addnote.notes = new ArrayList<NoteInfo>();
			addnote.notes.add(info);
			addnote.mode = 1;
			addnote.setListener(new NoteEditDialog.NoteChangeListener() {
				@Override
				public void onDismissed() {
					activity.refresh();
				}
			});
			addnote.show();
		}
	}
}
