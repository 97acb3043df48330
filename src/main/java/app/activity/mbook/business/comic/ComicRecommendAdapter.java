/*
 * Fills rows for recommended comics with a cover, a name and the latest chapter. Covers follow the
 * same path as in the category adapter: a memory cache hit fades in at once, and a miss tags the
 * view with its url, queues it in pendingViews and waits for onBitmapLoaded. Text is only written
 * when not empty, so a recycled row keeps its old name when the new item has none.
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

public class ComicRecommendAdapter extends BaseAdapter implements
		ImageLoader.ImageCallback
{

	private Context context;
	private ArrayList<ComicItem> items;
	private LayoutInflater inflater;
	/**
	 * Views waiting on a loader callback, matched to results by the url in their tag.
	 */
	private ArrayList<ImageView> pendingViews = new ArrayList<ImageView>();
	private ImageLoader imageLoader;

	public ComicRecommendAdapter(Context context)
	{
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageLoader = AsyncImageLoader.getInstance();
	}

	class RecommendViewHolder
	{
		ImageView cover;
		TextView name;
		TextView latestChapter;
	}

	public void setItems(ArrayList<ComicItem> items)
	{
		this.items = items;
	}

	/**
	 * A null view or empty url returns early; otherwise the tag is set to the url before any load,
	 * so callbacks for a url the view asked for earlier no longer match it.
	 */
	public void loadCover(ImageView cover, String url)
	{
		if (cover == null || TextUtils.isEmpty(url))
		{
			return;
		}
		Bitmap cache = imageLoader.getFromMemory(url);
		if (cache != null)
		{
			cover.setTag(url);
			pendingViews.remove(cover);
			AnimationHelper.fadeInImage(cover, cache);
		}
		else
		{
			cover.setTag(url);
			pendingViews.add(cover);
			imageLoader.loadBitmap(AppConfig.coverCacheDir, url, this);
		}
	}

	/**
	 * An empty or null text leaves the view's current text unchanged instead of clearing it.
	 */
	public void setTextIfNotEmpty(TextView textView, String text)
	{
		if (textView != null && !TextUtils.isEmpty(text))
		{
			textView.setText(text);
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
		RecommendViewHolder holder = null;
		if (convertView == null)
		{
			holder = new RecommendViewHolder();
			convertView = inflater.inflate(R.layout.layout_comic_recommend,
					null);
			holder.cover = (ImageView) convertView.findViewById(R.id.comic_cover);
			holder.name = (TextView) convertView.findViewById(R.id.comic_name);
			holder.latestChapter = (TextView) convertView
					.findViewById(R.id.comic_lattest_chapter);
			convertView.setTag(holder);
		}
		else
		{
			holder = (RecommendViewHolder) convertView.getTag();
		}

		loadCover(holder.cover, items.get(position).getComicCover());
		setTextIfNotEmpty(holder.name, items.get(position).getComicName());
		// Concatenation makes this string non-empty even for a null field, so the chapter text is
		// always written.
		setTextIfNotEmpty(holder.latestChapter, "" + items.get(position).getLatestChapter()
				+ "");
		return convertView;
	}

	@Override
	public boolean isRecycle()
	{
		return false ;
	}

	@Override
	public void onBitmapLoaded(Bitmap b, String url)
	{
		if (b != null && pendingViews != null)
		{
			for (ImageView iv : pendingViews)
			{
				// Only the first queued view whose tag equals the url gets the bitmap, and
				// returning right after remove stops the loop over the changed list.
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
