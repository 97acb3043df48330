/*
 * Fills list rows for a category's comic results, one row per ComicItem, showing name, author,
 * latest chapter and a cover image. Items come in through setItems, and a null list shows zero
 * rows. A cover found in the image loader's memory cache is faded in at once. Otherwise the
 * ImageView is tagged with the url and queued in pendingViews, and a load is requested with this
 * adapter as callback. onBitmapLoaded then matches the returned url against each queued view's tag
 * to find where the bitmap goes.
 */
package app.activity.mbook.business.comic;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.AsyncImageLoader;
import com.norrobex.util.ImageLoader;

import java.util.ArrayList;

import jb.activity.mbook.R;

/**
 * 新分类的漫画Adapter
 */
public class ComicCategoryAdapter extends BaseAdapter implements
		ImageLoader.ImageCallback
{

	public ComicCategoryAdapter(Context context)
	{
		layoutInflater = LayoutInflater.from(context);
		items = new ArrayList<>();
		pendingViews = new ArrayList<ImageView>();
		imageLoader = AsyncImageLoader.getInstance();
	}

	class CategoryViewHolder
	{
		ImageView cover;
		TextView name;
		TextView author;
		TextView introduction;
	}

	public void setItems(ArrayList<ComicItem> items)
	{
		this.items = items;
	}

	/** 为ImageView加载本地/网络图片 **/
	public void loadCover(ImageView cover, String url)
	{
		// A null view or empty url returns early, so a recycled row keeps whatever cover it showed
		// before.
		if (cover == null || TextUtils.isEmpty(url))
		{
			return;
		}
		Bitmap cache = imageLoader.getFromMemory(url);
		if (cache != null)
		{
			// On a cache hit the view leaves pendingViews, so a late callback for a url it asked
			// for earlier no longer reaches it.
			cover.setTag(url);
			pendingViews.remove(cover);
			AnimationHelper.fadeInImage(cover, cache);
		}
		else
		{
			// The tag always holds the newest url for the view, so a recycled row only accepts the
			// bitmap it last asked for; add does not check for duplicates, so a view can be queued
			// more than once.
			cover.setTag(url);
			pendingViews.add(cover);
			imageLoader.loadBitmap(AppConfig.coverCacheDir, url, this);
		}
	}

	@Override
	public int getCount()
	{
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The holder is created once per inflated row and stored as its tag, so reused rows skip
		// the findViewById lookups.
		CategoryViewHolder holder = null;
		if (convertView == null)
		{
			holder = new CategoryViewHolder();
			convertView = layoutInflater
					.inflate(R.layout.mb_comic_category_result_item_layout, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.comic_cover);
			holder.name = (TextView) convertView.findViewById(R.id.comic_name);
			holder.author = (TextView) convertView.findViewById(R.id.comic_author);
			holder.introduction = (TextView) convertView
					.findViewById(R.id.comic_introduction);
			convertView.setTag(holder);
		}
		else
		{
			holder = (CategoryViewHolder) convertView.getTag();
		}

		// String concatenation turns a null field into the text "null" rather than throwing.
		holder.name.setText("" + items.get(position).getComicName());
		holder.author.setText("" + items.get(position).getAuthor());
		holder.introduction.setText("" + items.get(position).getLatestChapter()
				+ "");
		loadCover(holder.cover, items.get(position).getComicCover());
		return convertView;
	}

	private ArrayList<ComicItem> items;
	private LayoutInflater layoutInflater;
	private ImageLoader imageLoader;
	/**
	 * Views still waiting on a loader callback, matched to results by their url tag.
	 */
	private ArrayList<ImageView> pendingViews;

	@Override
	public boolean isRecycle()
	{
		return false;
	}

	@Override
	public void onBitmapLoaded(Bitmap b, String url)
	{
		if (pendingViews != null && b != null)
		{
			for (ImageView iv : pendingViews)
			{
				// Only the first queued view whose tag equals the url gets the bitmap; returning
				// right after remove keeps the for-each loop from running on the changed list.
				if (iv.getTag().equals(url))
				{
					AnimationHelper.fadeInImage(iv, b);
					pendingViews.remove(iv);
					return;
				}
			}
		}
	}

}
