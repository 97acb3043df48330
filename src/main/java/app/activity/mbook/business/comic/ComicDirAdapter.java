/*
 * Lists a comic's chapters by title for the catalog page, reusing inflated rows through a holder
 * stored as each row's tag. Chapters come from setChapters, and a null list gives zero rows. The
 * row's ImageView is found and kept in the holder, but only the title text is set per position.
 */
package app.activity.mbook.business.comic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jb.activity.mbook.R;

public class ComicDirAdapter extends BaseAdapter
{

	class ChapterViewHolder
	{
		ImageView cover ;
		TextView chapterName ;
	}
	
	private LayoutInflater inflater ;
	private ArrayList<ComicDirModel.Chapter> chapters ;
	private Context context ;
	
	public ComicDirAdapter(Context context)
	{
		this.context = context ;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * The list is kept by reference, so later additions show up after the adapter is told its data
	 * changed.
	 */
	public void setChapters(ArrayList<ComicDirModel.Chapter> chapters)
	{
		this.chapters = chapters ;
	}
	
	@Override
	public int getCount()
	{
		return chapters != null ? chapters.size() : 0 ;
	}

	@Override
	public Object getItem(int position)
	{
		return chapters != null ? chapters.get(position) : null ;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated only when convertView is null; otherwise the holder saved in the
		// tag is reused.
		ChapterViewHolder holder = null ;
		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.mb_book_directory_listview_item_layout, null);
			holder = new ChapterViewHolder() ;
			holder.chapterName = (TextView)convertView.findViewById(R.id.chaptername);
			holder.cover= (ImageView)convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ChapterViewHolder)convertView.getTag();
			
		}
		// The title is set on every call, so a recycled row never keeps the previous chapter's
		// title.
		holder.chapterName.setText(chapters.get(position).getTitle());
		return convertView;
	}

}
