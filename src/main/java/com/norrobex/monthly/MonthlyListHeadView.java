/*
 * Header for the monthly list with a cover image, a title and a description that toggles between a
 * collapsed and an expanded line limit. Tapping either the description or the arrow icon flips
 * expanded, swaps the icon and changes setMaxLines. Covers come from ImageLoader's memory cache
 * when present; otherwise a default cover is shown and the loaded bitmap fades in through
 * onBitmapLoaded.
 */
package com.norrobex.monthly;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.jb.kdbook.R;

/**
 * 本月打包的头部
 *
 */
public class MonthlyListHeadView extends LinearLayout implements
		View.OnClickListener, ImageLoader.ImageCallback {
	/**
	 * Line limit for the collapsed description, applied in initView and on every collapse;
	 * expanding raises it to 15.
	 */
	private static int collapsedLines = 5;
	protected ImageView coverView = null;
	protected TextView titleView = null;
	protected TextView descriptionView = null;
	protected ImageView expandView = null;
	protected boolean expanded = false;
	private String coverUrl = "";
	private String summaryText = "";
	private ImageLoader imageLoader = null;

	public MonthlyListHeadView(Context context) {
		super(context);
		initView();
	}

	public MonthlyListHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	protected void initView() {
		inflate(getContext(), R.layout.mb_monthlylist_head, this);
		imageLoader = ImageLoader.getInstance();
		coverView = (ImageView) findViewById(R.id.ivBookCover);
		coverView.setImageResource(R.drawable.mb_monthlydefault_cover);
		expandView = (ImageView) findViewById(R.id.bookbriefexpand);
		titleView = (TextView) findViewById(R.id.tvTitle);
		descriptionView = (TextView) findViewById(R.id.tvdescript);
		descriptionView.setMaxLines(collapsedLines);
		descriptionView.setOnClickListener(this);
		expandView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == descriptionView || v == expandView) {
			if (!expanded) {
				// For example a 20-line description shows 5 lines collapsed and 15 expanded, so
				// never all 20.
				descriptionView.setMaxLines(15);
				expandView.setImageResource(R.drawable.mb_book_brief_contract);
				expanded = true;
			} else {
				descriptionView.setMaxLines(collapsedLines);
				expandView.setImageResource(R.drawable.mb_book_brief_expand);
				expanded = false;
			}
		}
	}

	public void setCover(String url) {
		Bitmap bitmap = imageLoader.getFromMemory(url);
		if (bitmap != null) {
			coverView.setImageBitmap(bitmap);
		} else {
			// Placeholder until the asynchronous load calls onBitmapLoaded; a null bitmap there
			// keeps it.
			coverView.setImageResource(R.drawable.ic_bookcover_default_skin_02);
			imageLoader.loadBitmap(AppConfig.coverCacheDir, url, this);
		}
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setDescription(final String detail) {
		// Each two-character sequence of a backslash followed by n becomes a real line break, so
		// text sent as line1, backslash, n, line2 shows on two lines.
		String s = detail.replace("\\n", "\n");
		descriptionView.setText(s);
	}

	/**
	 * Sets the bitmap directly, without the cache lookup or placeholder of the URL variant.
	 */
	public void setCover(Bitmap bitmap) {
		coverView.setImageBitmap(bitmap);
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		if (bitmap != null) {
			AnimationHelper.fadeInImage(coverView, bitmap);
		}
	}
}
