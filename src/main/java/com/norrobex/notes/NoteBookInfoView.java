/*
 * Header row for the note list that inflates its own layout into itself; bindBook shows the book
 * name and the note count, and a null book leaves the name text as it was while still setting the
 * count.
 */
package com.norrobex.notes;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.bookrecord.BookRecord;
import com.jb.kdbook.R;

/**
 * 笔记活动中顶部的那行提示，如<<我的向后来种菊>> 共计:20条笔记
 *
 */
public class NoteBookInfoView extends LinearLayout{
	public NoteBookInfoView(Context context) {
		super(context);
		inflate(getContext(),R.layout.mb_book_note_info_layout,this);
	}
	
	public void bindBook(BookRecord book,int count){
		if(book!=null){
			((TextView)findViewById(R.id.note_bookname)).setText(book.name);
		}
		((TextView)findViewById(R.id.note_count)).setText(String.valueOf(count));
	}

}
