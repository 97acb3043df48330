/*
 * Builds a horizontal row of book cover tiles from a recommendation list and tracks covers that
 * were not yet in the shared ImageLoader's memory cache. The constructor inflates the layout and
 * computes tile sizes from the screen width once. setData then rebuilds the row: it sizes each
 * tile with those values, picks its badge, and either draws its cover at once or queues the
 * ImageView in pendingImages. onBitmapLoaded and refresh both work from that queue, matching
 * covers to views through the image URL stored as each view's tag.
 */
package com.norrobex.recom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ScreenUtil;
import com.jb.kdbook.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BookRecomHroScoll extends FrameLayout implements
		ImageLoader.ImageCallback, RecomItemView {
	/**
	 * Holds the view returned by inflating the layout into this frame; setData finds the tile row
	 * through it.
	 */
	ViewGroup container = null;
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * ImageViews whose cover missed the memory cache, each tagged with its image URL; setData
	 * empties this list and refresh removes views as their covers turn up in memory.
	 */
	private List<ImageView> pendingImages = new ArrayList<ImageView>();
	private TextView titleView = null;
	private DCRecList data = null;
	private Context context;
	/**
	 * Tile sizes in pixels, set once by computeLayoutSizes and applied to every tile that setData
	 * builds.
	 */
	private int itemMarginRight;
	private int itemWidth;
	private int itemHeight;

	public BookRecomHroScoll(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		container = (ViewGroup) inflate(getContext(),
				R.layout.mb_book_recom_hroscoll_layout, this);
		titleView = (TextView) this.findViewById(R.id.tvTitle);
		computeLayoutSizes();
	}

	/**
	 * Takes 11.5% of the screen width W as margin and gives a quarter of it to each tile's right
	 * margin. The rest is split among three tiles, and height is 1.28 times width. For W = 1080:
	 * margin is about 124.2, so right margin 31.05 truncates to 31, width (1080 - 124.2) / 3 =
	 * 318.6 truncates to 318, and height 318 × 1.28 = 407.04 truncates to 407.
	 */
	protected void computeLayoutSizes() {
		try{
			BigDecimal weightMargin = new BigDecimal(0.115f);
			BigDecimal weightWidth = new BigDecimal(2.03f);
			BigDecimal weightHeight = new BigDecimal(1.28f);
			
			BigDecimal width = new BigDecimal(ScreenUtil.screenWidth);
			
			BigDecimal margin = width.multiply(weightMargin);
			itemMarginRight = margin.divide(new BigDecimal(4), 5, BigDecimal.ROUND_HALF_UP).intValue();
			itemWidth = width.subtract(margin).divide(new BigDecimal(3), 5, BigDecimal.ROUND_HALF_UP).intValue();
			
			itemHeight = new BigDecimal(itemWidth).multiply(weightHeight).intValue();
		}catch(Exception e){
			// On any exception the stack trace is printed and the size fields keep their prior
			// values, which are zero on the first run.
			e.printStackTrace();
		}
	}

	public DCRecList getData() {
		return data;
	}

	@Override
	public void setData(DCRecList data) {
		// Ignores null and the list already bound; the check compares references, so the same list
		// object passed again is not redrawn even if its contents changed.
		if (data == null || data == this.data) {
			return;
		}
		this.data = data;
		pendingImages.clear();
		List<RecInfo> recInfos = data.getRecList();
		String title = data.getTitle();
		// The title is replaced only when it has more than one character; otherwise the layout's
		// existing text stays.
		if (data.getTitle().length() > 1) {
			titleView.setText(title);
		}
		LinearLayout ly = (LinearLayout) container
				.findViewById(R.id.book_recom_hroscoll_list);
		// The row is emptied before the loop, so a new tile is inflated whenever i is at or past
		// the current child count.
		ly.removeAllViews();
		for (int i = 0; i < recInfos.size(); i++) {
			final RecInfo recInfo = recInfos.get(i);
			// Only rcss 7 entries become tiles; rcss 6 entries are just marked with
			// setImagUseable(0), and any other value is skipped.
			if (7 == recInfo.getRcss()) {
				View itemView;
				if (i >= ly.getChildCount()) {
					itemView = inflate(getContext(),
							R.layout.mb_book_recom_hroscoll_item, null);
					ly.addView(itemView);
				} else
					itemView = ly.getChildAt(i);

				ImageView iv = (ImageView) itemView
						.findViewById(R.id.book_recom_hroscoll_img);
				ImageView special = (ImageView) itemView
						.findViewById(R.id.book_recom_special);
				ImageView free = (ImageView) itemView
						.findViewById(R.id.book_recom_free);
				ImageView html = (ImageView) itemView.findViewById(R.id.book_recom_html);
				
				// The tile was just added to the row, so its params are LinearLayout params; they
				// are overwritten with the computed sizes and reapplied.
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)((LinearLayout)itemView).getLayoutParams();
				params.rightMargin = itemMarginRight;
				params.width = itemWidth;
				params.height = itemHeight;
				
				itemView.setLayoutParams(params);

				// A price string of "0" or an isfree of 1 shows the free icon; otherwise a
				// specialact of 1 shows the special-price icon. The ishtml check that follows
				// overrides all of these by showing only the html icon.
				if ("0".equals(recInfo.getAllpriceStr())) {
					free.setVisibility(View.VISIBLE);
					special.setVisibility(View.GONE);
				} else if (1 == recInfo
						.getIsfree()) {
					free.setVisibility(View.VISIBLE);
					html.setVisibility(View.GONE);
				} else if (recInfo.getSpecialact() == 1) {
					special.setVisibility(View.VISIBLE);// 显示特价图标
					free.setVisibility(View.GONE);
				} else {
					special.setVisibility(View.GONE);
					free.setVisibility(View.GONE);
				}
				
				if(recInfo.getIshtml()==1){
					special.setVisibility(View.GONE);
					free.setVisibility(View.GONE);
					html.setVisibility(View.VISIBLE);
				} else {
					html.setVisibility(View.GONE);
				}

				Bitmap bit = imageLoader
						.getFromMemory(recInfo.getImgsrc());
				// A memory hit is drawn directly. A miss tags the view with the URL and queues it
				// so that onBitmapLoaded and refresh can find it, then requests a load with this
				// view as callback.
				if (bit != null)
					iv.setImageBitmap(bit);
				else {
					iv.setTag(recInfo.getImgsrc());
					pendingImages.add(iv);
					imageLoader.loadBitmap(AppConfig.coverCacheDir,
							recInfo.getImgsrc(), this, true);
				}

				itemView.setOnClickListener(new RecInfoClickListener(context,
						recInfo, null));
			} else if (6 == recInfo.getRcss())
				recInfo.setImagUseable(0);
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String cacheKey) {
		// Every queued view whose tag equals the key fades the bitmap in, so tiles sharing a URL
		// all receive it; views are not dequeued here.
		if (bitmap != null) {
			for (int i = 0; i < pendingImages.size(); i++) {
				ImageView iv = pendingImages.get(i);
				if (iv.getTag().equals(cacheKey)) {
					AnimationHelper.fadeInImage(iv, bitmap);
				}
			}
		}
	}

	@Override
	public int getItemType() {
		return 5;
	}

	@Override
	public void refresh() {
		try {
			// Iterates over a copy because hits are removed from pendingImages inside the loop;
			// misses are requested again with this view as callback.
			List<ImageView> list = new ArrayList<ImageView>();
			list.addAll(pendingImages);
			for (int i = 0; i < list.size(); i++) {
				ImageView iv = list.get(i);
				String key = (String) iv.getTag();
				Bitmap bitmap = imageLoader.getFromMemory(key);
				if (bitmap != null) {
					iv.setImageBitmap(bitmap);
					pendingImages.remove(iv);
				}else{
					imageLoader.loadBitmap(AppConfig.coverCacheDir, key, this, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	/**
	 * Returns the bound list's entries, or null when nothing is bound or the bound list has none.
	 */
	public List<RecInfo> getList() {
		if (data != null && data.getRecList() != null)
			return data.getRecList();
		return null;
	}
}
