/*
 * Provides a composite view where the user types and submits a comment on one book, plus a frame
 * that can hold extra content. initViews inflates the layout into this view, wires the send and
 * clear buttons, and shows the clear button only while the box has text. On send, the text with
 * spaces and line breaks removed is URL-encoded and sent with the book id as protocol request 4019
 * through ProtocolPageTool. The optional listener is then notified and the box emptied. The scroll
 * callbacks do nothing.
 */
package com.norrobex.introduction;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norrobex.ReaderDialogHost;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.util.SystemUtils;
import com.norrobex.protocol.ProtocolPageTool;
import com.jb.kdbook.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BookCommentView extends LinearLayout implements View.OnClickListener,
		AbsListView.OnScrollListener {
	Context context;
	private Button reportButton;
	private EditText editText;
	private FrameLayout container;
	private int bookId;
	private Button deleteButton;
	LinearLayout commentsLayout;
	LayoutInflater inflater;

	/**
	 * With this constructor bookId keeps its default of 0, since only the other constructor sets
	 * it.
	 */
	public BookCommentView(Context _context, AttributeSet attr) {
		super(_context, attr);
		this.context = _context;
		initViews();
	}

	public BookCommentView(Context _context, int bookId) {
		super(_context);
		this.context = _context;
		this.bookId = bookId;

		initViews();
	}

	private void initViews() {
		inflater = LayoutInflater.from(context);
		// Inflating with this as the root attaches the layout to this view and returns this, so
		// the cast to LinearLayout holds.
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.mb_book_comments_layout, this);
		editText = (EditText) view.findViewById(R.id.edit);
		reportButton = (Button) view.findViewById(R.id.report);
		deleteButton = (Button) view.findViewById(R.id.delete_com);
		container = (FrameLayout) view.findViewById(R.id.box);
		reportButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		commentsLayout = (LinearLayout) view.findViewById(R.id.editcomments);
		commentsLayout.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.GONE);
		// The clear button is only shown while the edit box has text
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Checks the raw text, so a box holding only spaces still shows the clear button
				// even though sending it would be refused.
				if (!editText.getText().toString().equals(""))
					deleteButton.setVisibility(View.VISIBLE);
				else
					deleteButton.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public void addContentView(View _view) {
		if (container != null)
			container.addView(_view);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onClick(View tmpv) {
		// Both buttons share this listener, so the view id decides which action runs.
		if (tmpv.getId() == R.id.delete_com) {
			editText.setText("");
			editText.setCursorVisible(true);
		} else if (tmpv.getId() == R.id.report) {

			// Spaces and line breaks do not count as comment content
			String cont = editText.getText().toString().replaceAll(" ", "");
			cont = cont.replaceAll("\n", "");
			if (!cont.equals("")) {
				// Both casts need the view to sit in an Activity that also implements
				// ReaderDialogHost.
				SystemUtils.hideKeyboard((Activity) getContext());
				ProtocolRequest pr = new ProtocolRequest(4019);
				pr.putIntParam("bookid", bookId);
				try {
					// For example "é" is sent as "%C3%A9".
					cont = URLEncoder.encode(cont, "utf-8");
					pr.putParam("cont", cont);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				ProtocolPageTool.handleServerOrder((ReaderDialogHost)getContext(),null, pr.buildUrl(), 0);
				// The listener is called right after the request is handed off, so it does not
				// wait for the server's reply.
				if(finishListener != null){
					finishListener.onCommentSent();
				}
				editText.setText("");
			} else {
				editText.setCursorVisible(true);
				Toast.makeText(context,
						context.getString(R.string.bookcommentview_1),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void hideCommentEditor() {
		commentsLayout.setVisibility(View.GONE);
	}

	public void showCommentEditor() {
		commentsLayout.setVisibility(View.VISIBLE);
	}
	private OnCommentSendFinishListener finishListener;
	
	public interface OnCommentSendFinishListener{
		public void onCommentSent();
	}
	
	public void setOnCommentSendFinishListener(OnCommentSendFinishListener listener){
		finishListener = listener;
	}
}
