/*
 * Full-screen, bottom-anchored dialog that shows the text of one or more notes and lets the user
 * write one remark for them. Callers set the public notes list and mode before show: mode 0 saves
 * each note, mode 1 restamps its date and updates it, and any other mode saves nothing but still
 * broadcasts and toasts. show fills the views from notes. A static flag keeps a second dialog from
 * opening while one is up, and dismiss clears the flag and then tells the listener.
 */
package com.norrobex.notes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.protocol.data.NoteInfo;
import com.norrobex.util.ToastUtils;
import com.jb.kdbook.R;

import java.util.Date;
import java.util.List;

import jb.activity.mbook.NorroBexApplicationLike;
import jb.activity.mbook.business.setting.skin.SkinResources;

/**
 * 增加笔记备注对话框。编辑对话框
 * 
 * 
 */
public class NoteEditDialog extends Dialog implements View.OnClickListener {
	private TextView titleView;
	private Button doneButton;
	private ImageView backButton;
	private TextView contentText;
	private EditText remarkEdit;
	private View contentView;

	private LayoutInflater inflater;
	public List<NoteInfo> notes;
	public int mode;
	private NoteChangeListener listener;
	private Context context;
	/**
	 * Shared by every instance. It is set in show and cleared in dismiss and when the window
	 * detaches, so show returns early while another edit dialog is open.
	 */
	private static boolean showGuard = false;

	public NoteEditDialog(Context cxt) {
		super(cxt,R.style.dialog_tran);
		context = cxt;
		initViews();
	}


	private void initViews() {
		getWindow().setGravity(Gravity.BOTTOM);//设置对话框位置为屏幕底部
		// The window feature has to be requested before setContentView runs further down, as
		// Dialog requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		inflater = LayoutInflater.from(getContext());
		contentView = inflater.inflate(R.layout.mb_notes_edit_layout, null);
		backButton = (ImageView)contentView.findViewById(R.id.category_back);
		backButton.setOnClickListener(this);
		titleView = (TextView)contentView.findViewById(R.id.tvTitle); 
		titleView.setOnClickListener(this);
		doneButton = (Button)contentView.findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);
		remarkEdit = (EditText)contentView.findViewById(R.id.note_remark);
		contentText = (TextView)contentView.findViewById(R.id.note_content);
		int skinId = NorroBexApplicationLike.getSkinID();
		SkinResources.getSkinOption(context.getResources(), skinId);
		contentView.findViewById(R.id.ly).setBackgroundDrawable(SkinResources.getToolbarBackground(contentView.getContext()));
		setContentView(contentView);
		WindowManager.LayoutParams lay = getWindow().getAttributes(); 
		lay.width = WindowManager.LayoutParams.FILL_PARENT; 
		lay.height = WindowManager.LayoutParams.FILL_PARENT;
	}

	@Override
	public void onClick(View v) {
		if(v == backButton||v == titleView){
			dismiss(); 
		}else if(v == doneButton) {
			// The same remark text is written to every note in the list before it is saved.
			if (mode == 0) {
				for (NoteInfo note : notes) {
					note.setRemark(remarkEdit.getText().toString());
					NoteManager.saveNote(note);
				}
			} else if (mode == 1) {
				for (NoteInfo note : notes) {
					note.setNoteDate(new Date());
					note.setRemark(remarkEdit.getText().toString());
					NoteManager.updateNote(note);
				}
			}
			// After saving, a broadcast with this action reports that reading data changed. A
			// toast follows, then dismiss, which also runs the listener.
			context.sendBroadcast(new Intent("broadcast_read_data_chg"));
			ToastUtils.showLongToast(context, context.getString(R.string.booknoteactivity_3));
			this.dismiss(); 
		}
	}

	@Override
	public void show() {
		if (showGuard)
			return;
		// The contents of all notes are joined with no separator, and so are their non-null
		// remarks; with the single note that NoteAdapter passes, both fields show exactly that
		// note.
		StringBuilder buffer = new StringBuilder();
		StringBuilder remark = new StringBuilder();
		if(notes != null){
			for(NoteInfo info:notes){
				buffer.append(info.getContent());
				if (info.getRemark() != null)
					remark.append(info.getRemark());
			}
		}
		// Each section sign becomes a newline followed by four tabs, indenting the continuation
		// lines.
		contentText.setText(buffer.toString().replace("\u00a7", "\n\t\t\t\t"));
		remarkEdit.setText(remark.toString());
		remarkEdit.setSelection(remark.length());// 光标移到尾部
		showGuard = true;
		super.show();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		showGuard = false;
	}

	@Override
	public void dismiss() {
		showGuard = false;
		super.dismiss();
		if (listener != null) {
			listener.onDismissed();
		}
	}

	public void setListener(NoteChangeListener l) {
		listener = l;
	}

	public static interface NoteChangeListener {
		public void onDismissed();
	}
}
