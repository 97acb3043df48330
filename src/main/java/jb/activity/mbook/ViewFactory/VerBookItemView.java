/*
 * Shows one book as a cover image, a name and an optional category tag whose border and text share
 * a color from LabelStyleHelper. setData fills the text, styles the tag and loads the cover, from
 * memory when cached or asynchronously otherwise. onBitmapLoaded applies a loaded bitmap only when
 * it matches the cover's current URL tag.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.ReaderDialogHost;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.AsyncImageLoader;
import com.norrobex.util.ImageLoader;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.LabelStyleHelper;

public class VerBookItemView extends LinearLayout implements ImageLoader.ImageCallback {
	
	private Context context;
	private ImageLoader imageLoader;
	
	private ImageView coverView;
	private TextView nameView;
	private TextView categoryView;
	
	private LabelStyleHelper colorHelper;
	
	public VerBookItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void init(Context context) {
		this.context = context;
		
		imageLoader = AsyncImageLoader.getInstance();
		colorHelper = LabelStyleHelper.getInstance();
		
		inflate(context, R.layout.item_verbook_book_recom, this);
		
		coverView = (ImageView) findViewById(R.id.bookcover_book_recom_iv);
		
		nameView = (TextView) findViewById(R.id.bookname_book_recom_tv);
		categoryView = (TextView) findViewById(R.id.bookcategory_book_recom_tv);
	}
	
	public void setData(final RecInfo info) {
		
		if (info == null)
			return;
		
		nameView.setText(info.getName());
		
		setCategoryCss(info.getFlag());
		
		// Tapping the category hands the item's flag URL to ProtocolPageTool, but only when the
		// hosting context is a ReaderDialogHost.
		if (categoryView.getVisibility() == View.VISIBLE) {
			categoryView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (context instanceof ReaderDialogHost) {
						ProtocolPageTool.handleServerOrder((ReaderDialogHost)context, null, null, info.getFlagurl(), 0);
					}
				}
			});
		}
		
		// The tag is set before the empty check, so a late load for an earlier book's URL no
		// longer matches and is dropped.
		coverView.setTag(info.getImgsrc());
		if (info.getImgsrc() == null || info.getImgsrc().equals(""))
			return;
		// 先取内存缓存
		Bitmap bitmap = imageLoader.getFromMemory(info.getImgsrc());
		if (bitmap != null) {
			AnimationHelper.fadeInImage(coverView, bitmap);
		} else {
			imageLoader.loadBitmap(AppConfig.coverCacheDir, info.getImgsrc(), this, true);
		}
	}
	
	public void setCategoryCss(String content) {
		if (content == null || content.equals("")) {
			categoryView.setVisibility(View.GONE);
			return;
		}
		
		categoryView.setVisibility(View.VISIBLE);
		GradientDrawable background = new GradientDrawable();
		
		// The helper's color is used for both the 2-pixel border and the text, over a transparent
		// fill; an empty flag hides the tag instead.
		int color = colorHelper.getRandomColor(context, true);
		background.setStroke(2, color);
		background.setColor(getResources().getColor(android.R.color.transparent));
		
		categoryView.setTextColor(color);
		categoryView.setText(content);
		categoryView.setBackgroundDrawable(background);
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String bitmapUrl) {
		// A bitmap for any URL other than the current tag is ignored, so a late load cannot
		// replace a newer cover.
		if (bitmap != null && bitmapUrl != null && bitmapUrl.equals(coverView.getTag())) {
			AnimationHelper.fadeInImage(coverView, bitmap);
		}
	}

	@Override
	public boolean isRecycle() {
		return false;
	}
	
}
