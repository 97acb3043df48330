/*
 * Content of the note popup: a row of actions (copy, mark, underline, clear) and, in mode 1, a
 * colour picker for the given notes. Mode 0 colours the selection with the remembered colour and
 * stores it through NoteManager.saveNote when underline is tapped. Mode 1 writes colour changes
 * and deletions straight through NoteManager. The last chosen colour lives in a static field
 * shared by all instances, so a new popup starts with the colour used last. Actions report to the
 * popup's listener, 1 for colour, clear and underline and 2 for copy and mark, then close the
 * popup.
 */
package com.norrobex.notes;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norrobex.stat.Statistics;
import com.norrobex.util.ToastUtils;
import com.norrobex.protocol.data.NoteInfo;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotePopupView extends LinearLayout implements View.OnClickListener
{
	private Context context;
	private NotePopupWindow popupWindow;
	/**
	 * Colour codes 201 to 204 match the four radio buttons in order; the field is static so the
	 * choice outlives each popup.
	 */
	private static int lastColorType = 201;
	private NotePopupWindow.ActionListener listener;
	private View view;
	private TextView copyButton;
	private TextView markButton;
	private TextView lineButton;
	private RadioGroup colorGroup;
	private RadioButton color1Button;
	private RadioButton color2Button;
	private RadioButton color3Button;
	private RadioButton color4Button;
	private int mode;
	/**
	 * Shared with the caller rather than copied, so colour changes and the edit dialog act on the
	 * caller's note objects.
	 */
	private List<NoteInfo> notes = new ArrayList<NoteInfo>();
	
	public NotePopupView(Context context, NotePopupWindow menu, NotePopupWindow.ActionListener l, List<NoteInfo> notes, int iType)
	{
		super(context);
		this.context = context;
		this.popupWindow = menu;
		this.listener = l;
		this.notes = notes;
		this.mode = iType;
		initView();
	}
	
	private void initView()
	{
		this.view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.mb_notes_popup_mark, this);
		if(mode == 1)
		{
			view.findViewById(R.id.ly_color).setVisibility(View.VISIBLE);
		}
		else
		{
			view.findViewById(R.id.ly_color).setVisibility(View.GONE);
		}
		
		// Measured right after the colour row's visibility is set, so the measured size includes
		// or leaves out that row.
		measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		copyButton = (TextView)view.findViewById(R.id.notes_copy);	//为视图相应属性初始化
		copyButton.setOnClickListener(this);
		markButton = (TextView)view.findViewById(R.id.notes_mark);
		markButton.setOnClickListener(NotePopupView.this);
		lineButton = (TextView)view.findViewById(R.id.notes_line);
		lineButton.setOnClickListener(NotePopupView.this);
		view.findViewById(R.id.color_clean).setOnClickListener(this);
		colorGroup = (RadioGroup)view.findViewById(R.id.notes_color_group);
		color1Button = (RadioButton)colorGroup.findViewById(R.id.notes_color1);
		color2Button = (RadioButton)colorGroup.findViewById(R.id.notes_color2);
		color3Button = (RadioButton)colorGroup.findViewById(R.id.notes_color3);
		color4Button = (RadioButton)colorGroup.findViewById(R.id.notes_color4);
		
		if(mode == 1)
		{
			// In mode 1 the first note's colour replaces the remembered one; a code outside
			// 201..204 leaves no button checked.
			if(notes.size() > 0)
			{
				lastColorType = notes.get(0).getColorType();
			}
			
			switch(lastColorType)
			{
				case 201:Statistics.incrementBehaviorCount("note_read_color1"); setColorSelected(0);break;
				case 202:Statistics.incrementBehaviorCount("note_read_color2"); setColorSelected(1);break;
				case 203:Statistics.incrementBehaviorCount("note_read_color3"); setColorSelected(2);break;
				case 204:Statistics.incrementBehaviorCount("note_read_color4"); setColorSelected(3);break;
			}
			
			// Mode 1 hides the underline action.
			lineButton.setVisibility(View.GONE);
		}
		
		// Registered after setColorSelected, so checking the initial button does not fire it and
		// rewrite the notes.
		colorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// Any id other than buttons 2 to 4 falls back to 201, which covers the first
				// button.
				if(checkedId == color2Button.getId())
				{
					lastColorType = 202;
				}
				else if(checkedId == color3Button.getId())
				{
					lastColorType = 203;
				}
				else if(checkedId == color4Button.getId())
				{
					lastColorType = 204;
				}
				else
				{
					lastColorType = 201;
				}
				// Each note gets the new colour and is written through NoteManager.updateNote,
				// which also stamps the date.
				Iterator<NoteInfo> it = notes.iterator();
				while(it.hasNext())
				{
					NoteInfo note = it.next();
					note.setColorType(lastColorType);
					NoteManager.updateNote(note);
				}
				if(listener != null)
					listener.onAction(1);
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * Checks the radio child at colorNum; an index outside the group's children checks nothing.
	 */
	public void setColorSelected(int colorNum)
	{
		for(int i = 0; i < colorGroup.getChildCount(); i++)
		{
			if(i == colorNum)
			{
				View rButton = colorGroup.getChildAt(colorNum);
				if(rButton instanceof RadioButton)
				{
					((RadioButton)rButton).setChecked(true);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.color_clean)
		{
			Statistics.incrementBehaviorCount("note_read_clean");
			// Only mode 1 deletes notes; in mode 0 this just notifies the listener and closes.
			if(mode ==1)
			{
				NoteManager.deleteNotes(notes);
			}
			if(listener != null)
				listener.onAction(1);
		}
		else if(v.getId() == R.id.notes_copy)
		{
			Statistics.incrementBehaviorCount("note_read_copy");
			if(listener != null)
				listener.onAction(2);
			StringBuilder strBuilder = new StringBuilder();
			Iterator<NoteInfo> it = notes.iterator();
			while(it.hasNext())
			{
				strBuilder.append(it.next().getContent());
			}
			if(strBuilder.length() > 0)
			{
				ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(strBuilder.toString().replace("\u00a7", "\n\t\t\t\t"));
				ToastUtils.showShortToast(context, this.getResources().getString(R.string.notepopupview_1));
			}
			else
			{
				ToastUtils.showShortToast(context, context.getString(R.string.notepopupview_2));
			}
		}
		else if(v.getId() == R.id.notes_mark)
		{
			Statistics.incrementBehaviorCount("note_read_mark");
			if(listener != null)
				listener.onAction(2);
			// In mode 0 the selection takes the remembered colour before editing; mode 1 notes
			// keep their own colours.
			if(mode == 0)
			{
				Iterator<NoteInfo> it = notes.iterator();
				while(it.hasNext())
				{
					NoteInfo note = it.next();
					note.setColorType(lastColorType);
				}
			}
			NoteEditDialog editDialog = new NoteEditDialog(context);
			// The dialog receives this same list, not a copy.
			editDialog.notes = notes;
			editDialog.mode = mode;
			editDialog.show();
		}
		else if(v.getId() == R.id.notes_line)
		{
			Statistics.incrementBehaviorCount("note_read_line");
			if(mode == 0)
			{
				Iterator<NoteInfo> it = notes.iterator();
				while(it.hasNext())
				{
					NoteInfo note = it.next();
					note.setColorType(lastColorType);
					NoteManager.saveNote(note);
				}
			}
			else
			{
				// Mode 1 re-saves each note with the first note's colour, so a mixed selection
				// ends up one colour; saveNote merges each into the cached chapter.
				if(notes.size() > 0)
				{
					NoteInfo noteadjustColorInfo = notes.get(0);
					Iterator<NoteInfo> it = notes.iterator();
					while(it.hasNext())
					{
						NoteInfo note = it.next();
						note.setColorType(noteadjustColorInfo.getColorType());
						NoteManager.saveNote(note);
					}
				}
			}
			if(listener != null)
				listener.onAction(1);
		}
		// Every click, including one with an unknown id, closes the popup.
		popupWindow.dismiss();
	}
}
