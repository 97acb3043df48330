/*
 * Backs a list of one book's notes. loadNotes fetches every note through NoteManager.getAllNotes
 * and wraps each with the book's name, path and id from its BookDatabase record. It then switches
 * the host between its list and empty views and refreshes. getView binds each wrapped note into a
 * recycled row, tinted by the optional skin. A tap opens the reader at the note's position, using
 * a URL builder chosen by listType. A long press vibrates and opens a NoteMenuDialog, which calls
 * back into loadNotes after it deletes or edits notes.
 */
package com.norrobex.notes;

import android.content.Context;
import android.content.res.Resources;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.util.TextUtil;
import com.norrobex.protocol.data.NoteInfo;
import com.norrobex.readpage.BookReadActivity;
import com.norrobex.view.TopListLayout;
import com.jb.bookmark.Book;
import com.jb.theme.ThemeStyle;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

public class NoteListAdapter extends BaseAdapter implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	private Context context;
	private LayoutInflater inflater;
	private TopListLayout hostView = null;
	private ThemeStyle skin = null;

	/**
	 * Rebuilt on each loadNotes call; the list index equals the row position, which getView and
	 * both click handlers rely on.
	 */
	private List<NoteItem> items = new ArrayList<NoteItem>();
	private Resources resources;
	/**
	 * Selects how a tapped note becomes a reader URL: 0, 1 and 2 each use a different builder, and
	 * any other value makes a tap do nothing.
	 */
	private int listType;
	private int bookId;
	// 0 allows the long-press menu, any other value disables it
	int longPressEnabled=0;
	public NoteListAdapter(Context c, TopListLayout hostView)
	{
		context = c;
		this.hostView = hostView;
		inflater=LayoutInflater.from(c);
		resources=c.getResources();
	}
	
	public void loadNotes(String bookPath,int bookId,int listType)
	{
		this.listType=listType;
		this.bookId=bookId;
		if(items!=null){
			items.clear();
		}
		
		// The record supplies name and path for every item and is dereferenced in the loop, so
		// bookId must match a stored book.
		BookRecord br=BookDatabase.getInstance().findBookById(bookId);
		ArrayList<NoteInfo> notes = NoteManager.getAllNotes(bookPath);
		for(NoteInfo note:notes){
			NoteItem item=new NoteItem();
			item.note=note;
			item.bookName=br.name;
			item.bookPath=br.path;
			item.bookId=bookId;
			items.add(item);
		}
		// An empty result shows the host's empty view instead of the list, before the adapter is
		// told to refresh.
		if( items!=null && items.size()>0 ){
			hostView.showListView();
		}
		else{
			hostView.showEmptyView();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Reloads with the book id and list type kept from the last three-argument call; before any
	 * such call both are 0.
	 */
	public void loadNotes(String bookPath){
		loadNotes(bookPath,bookId, listType);
	}
	
	public void setSkin(ThemeStyle skin)
	{
		this.skin = skin;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Items and ids are not exposed through the adapter; the click handlers index the items
		// list directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoteInfo note=items.get(position).note;
		// A recycled row without a ViewHolder tag is inflated anew, so only rows built here are
		// reused.
		if(convertView==null || convertView.getTag()==null){
			ViewHolder viewHolder=new ViewHolder();
			convertView=(LinearLayout) inflater.inflate(R.layout.mb_notes_listview_item_layout,null);
			viewHolder.bookmarkLayout=(LinearLayout)convertView.findViewById(R.id.read_bookmark);
			convertView.findViewById(R.id.notes_btn).setVisibility(View.GONE);
			viewHolder.timeView=(TextView)convertView.findViewById(R.id.notes_time);
			viewHolder.timeView.setText(null);
			viewHolder.infoView=(TextView)convertView.findViewById(R.id.info);
			viewHolder.remarkView=(TextView) convertView.findViewById(R.id.notes_remark);
			viewHolder.icon=(ImageView) convertView.findViewById(R.id.icon);
			viewHolder.editIcon=(ImageView) convertView.findViewById(R.id.icon_edit);
			convertView.setTag(viewHolder);
		}
		ViewHolder holder=(ViewHolder) convertView.getTag();
		
		// Without a skin, rows keep the layout's own colours and icons; setSkin refreshes the list
		// so every row is rebound with the new skin.
		if (skin != null)
		{
			holder.bookmarkLayout.setBackgroundResource(skin.damItemSelector);
			holder.timeView.setTextColor(skin.noteDateColor);
			holder.infoView.setTextColor(skin.noteContentColor);
			holder.remarkView.setTextColor(skin.damSelectColor);
			holder.icon.setImageResource(skin.noteIcon);
			holder.editIcon.setImageResource(skin.noteEditIcon);
		}
		holder.infoView.setText(note.getContent().replace("\u00a7", "\n"));
		holder.timeView.setText(TextUtil.formatDate(note.getNoteDate(), "yyyy-MM-dd"));
		// A non-empty remark shows the remark line with a prefix string and swaps the plain icon
		// for the edit icon. Otherwise the remark is hidden and the plain icon shown. Both
		// branches set all three visibilities, so a recycled row never keeps the other state.
		if(note.getRemark()!=null && note.getRemark().length()>0){
			holder.remarkView.setText(convertView.getResources().getString(R.string.booknoteactivity_2) + note.getRemark());
			holder.remarkView.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.INVISIBLE);
			holder.editIcon.setVisibility(View.VISIBLE);
		}
		else{
			holder.remarkView.setVisibility(View.GONE);
			holder.icon.setVisibility(View.VISIBLE);
			holder.editIcon.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	public final class ViewHolder{
		LinearLayout bookmarkLayout;
		TextView timeView;
		TextView infoView;
		TextView remarkView;
		ImageView icon;
		ImageView editIcon;
	}
	public class NoteItem{
		NoteInfo note;
		String bookName;
		String bookPath;
		int bookId;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter must have been built with a BookReadActivity as its context, or this cast
		// throws.
		BookReadActivity activity=(BookReadActivity)context;
		NoteItem item=items.get(position);
		if(listType==0){
			// Type 0 takes the book id from the note itself, parsed from its string form, and adds
			// format, segment and percent; a non-numeric id throws here.
			activity.openUrl(BookReadActivity.buildNetBookUrl(Integer.parseInt(item.note.getBookId()), item.bookPath, Book.getFormatFromPath(item.bookPath),
				item.note.getpId(),item.note.getSegId(),1, item.note.getBeginIndex(),item.note.getPercent()));
		}else if(listType==1){
			// Types 1 and 2 differ only in the first argument and use the id and name stored on
			// the item.
			activity.openUrl(BookReadActivity.buildBookUrl(4009, item.bookPath, item.bookId,item.bookName, item.note.getpId(), item.note.getBeginIndex(), 1));
		}else if(listType==2){
			activity.openUrl(BookReadActivity.buildBookUrl(-9, item.bookPath,item.bookId,item.bookName, item.note.getpId(), item.note.getBeginIndex(), 1));
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view ,int position, long id){
		if(longPressEnabled!=0){
			return false;
		}
		// A 50 ms vibration marks the long press before the menu appears.
		Vibrator vibrator=(Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(50);
		// Passing this adapter lets the menu reload the list after it changes notes.
		new NoteMenuDialog(context,items.get(position).note,this).show();
		return true;
	}
}
