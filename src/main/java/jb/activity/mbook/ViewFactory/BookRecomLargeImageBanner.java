/*
 * Shows a recommendation list as one full-width banner image, and a click opens the list's first
 * RecInfo through the shared RecomViewFactory. setData keeps the list and puts a fixed drawable
 * resource on the banner. It does this only when given a different DCRecList instance from the one
 * it holds. setBannerImage follows the memory-then-async pattern, and onBitmapLoaded fades the
 * loaded image in.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.AsyncImageLoader;
import com.norrobex.util.ImageLoader;

import java.util.List;

import jb.activity.mbook.R;

public class BookRecomLargeImageBanner extends FrameLayout implements
		 OnClickListener, ImageLoader.ImageCallback, RecomItemView {
	private DCRecList recData;
	private ImageView bannerView;
	private List<RecInfo> recList;
	private Context context;
	private ImageLoader imageLoader;	
	private RecomViewFactory clickHandler;
	public BookRecomLargeImageBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		clickHandler = RecomViewFactory.getInstance();
		imageLoader = AsyncImageLoader.getInstance();
		// The banner is built in code instead of inflated: full width, height from content, and
		// the image is stretched to fill with FIT_XY.
		bannerView = new ImageView(context);
		bannerView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		bannerView.setAdjustViewBounds(true);
		bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
		bannerView.setClickable(true);
		bannerView.setOnClickListener(this);
		addView(bannerView);
		
	}

	/**
	 * A memory hit fades in at once. Otherwise the url becomes the tag and is loaded into the
	 * cover cache directory with this view as callback. An empty url hides the banner.
	 */
	private void setBannerImage(String imgUrl) {
		if (imgUrl != null && !imgUrl.equals("")) {
			Bitmap bitmap = imageLoader.getFromMemory(imgUrl);
			if (bitmap != null) {
				AnimationHelper.fadeInImage(bannerView, bitmap);
			} else {
				bannerView.setTag(imgUrl);
				imageLoader.loadBitmap(AppConfig.coverCacheDir, imgUrl,
						this, true);
			}
		} else {
			bannerView.setVisibility(GONE);
		}
	}
	@Override
	public void setData(DCRecList data) {
		// The identity comparison skips rebinding when the same data object is set again.
		if(data != null && data != recData){
			recData = data;
			recList = data.getRecList();
			bannerView.setImageDrawable(getResources().getDrawable(R.drawable.test1));
		}
	}

	public DCRecList getData() {
		
		return recData;
	}
	
	@Override
	public int getItemType() {
		// 0 means no data has been set; otherwise the style comes from the data.
		return recData == null? 0: recData.getStyle();
	}

	@Override
	public void refresh() {
		
	}

	public List<RecInfo> getList() {
		return recList;
	}

	@Override
	public boolean isRecycle() {
		
		return false;
	}
	
	@Override
	public void onBitmapLoaded(final Bitmap bitmap, String url) {
		if(bitmap != null){
			AnimationHelper.fadeInImage(bannerView, bitmap);
		}
	}

	@Override
	public void onClick(View v) {
		// Nothing happens until setData has supplied a non-empty list.
		if (recList != null && !recList.isEmpty()) {
			clickHandler.openRecInfo(context, recList.get(0));
		}
	}

}
