/*
 * Shows a two-image banner: the first two records of a DCRecList fill the left and right
 * ImageViews, and each image opens its record on click through RecInfoClickListener with its own
 * tag. A cover is read from the disk cover cache when it is there. Otherwise the view is tagged
 * with its URL, queued in pendingImages and requested asynchronously, and onBitmapLoaded matches
 * the URL back to the view. refresh retries the queued views, so it has work to do only after
 * setData.
 */
package com.norrobex.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecInfoClickListener;
import com.norrobex.recom.RecomItemView;
import com.norrobex.util.ImageLoader;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.business.setting.skin.SkinResources;

/**
 * 限时免费 bannerview
 */

public class BookFreeBannerView extends FrameLayout implements ImageLoader.ImageCallback ,RecomItemView{
	// 上下文对象
	private Context context;
	
	private ImageView leftImage;
	private ImageView rightImage;
	
	private RecInfo currentRec; // 数据对象

	ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * 存放需要异步加载图片的ImageView集合，ImageView的tag为图片地址
	 */
	private List<ImageView> pendingImages = new ArrayList<ImageView>();
	
	/**
	 * Replaced by the record list of each new DCRecList in setData.
	 */
	private List<RecInfo> recList=new ArrayList<RecInfo>();
	// 数据对象
	private DCRecList data = null;
	
	public BookFreeBannerView(Context c,AttributeSet attrs){
		super(c,attrs);
		this.context = c;
		initView();
	}
	
	protected void initView() {
		inflate(getContext(), R.layout.mb_book_free_bannerview, this);
		leftImage = (ImageView) findViewById(R.id.free_left_img);
		rightImage = (ImageView) findViewById(R.id.free_right_img);
		
		// Placeholder shown until a bitmap is set from disk or by the async callback.
		leftImage.setImageDrawable(SkinResources.getBannerDefaultDrawable(getContext()));
		rightImage.setImageDrawable(SkinResources.getBannerDefaultDrawable(getContext()));
	}
	
	/**
	 *获取数据
	 *@return DCRecList 数据类
	 */
	
	public DCRecList getData() {
		return data;
	}

	/**
	 * 设置数据，刷新显示
	 * @param dcrec 数据类
	 */
	@Override
	public void setData(DCRecList dcrec) {
		// Passing the same DCRecList object again returns early, so rebinding happens only for a
		// different object.
		if (dcrec == null || dcrec == data)
			return;
		
		data = dcrec;
		recList = dcrec.getRecList();
		if (recList == null)
			return;
		
		// Only indexes 0 and 1 are bound. Records from the third on, null records and records with
		// an empty image URL are skipped, and that side keeps its placeholder.
		for(int i=0;i<recList.size(); i++){
			currentRec = recList.get(i);
			if(i==0 && currentRec != null && currentRec.getImgsrc() != null && !"".equals(currentRec.getImgsrc())){
				Bitmap bitmap = imageLoader.loadFromDisk(AppConfig.coverCacheDir, currentRec.getImgsrc());
				if (null != bitmap) {
					leftImage.setImageBitmap(bitmap);
				} else {
					// The tag carries the URL so onBitmapLoaded and refresh can tell which image
					// belongs to this view.
					leftImage.setTag(currentRec.getImgsrc());
					pendingImages.add(leftImage);
					imageLoader.loadBitmap(AppConfig.coverCacheDir, currentRec
									.getImgsrc(), this);
				}
				//点击事件
				leftImage.setOnClickListener(new RecInfoClickListener(context, currentRec, "free_banner1"));
			}else if(i==1 && currentRec != null && currentRec.getImgsrc() != null && !"".equals(currentRec.getImgsrc())){
				Bitmap bitmap = imageLoader.loadFromDisk(AppConfig.coverCacheDir, currentRec.getImgsrc());
				if (null != bitmap) {
					rightImage.setImageBitmap(bitmap);
				} else {
					rightImage.setTag(currentRec.getImgsrc());
					pendingImages.add(rightImage);
					imageLoader.loadBitmap(AppConfig.coverCacheDir, currentRec
									.getImgsrc(), this);
				}
				//点击事件
				rightImage.setOnClickListener(new RecInfoClickListener(context, currentRec, "free_banner2"));
			}
		}
	}
	
	// ================================图片异步加载==============================
	@Override
	public void onBitmapLoaded(Bitmap bitmap, String imageUri) {
		if (bitmap != null) { // 异步加载
			// Every queued view whose tag equals the loaded URI gets the bitmap. Entries stay in
			// pendingImages here; refresh removes a view once its bitmap is found in the disk
			// cache.
			for (int i = 0; i < pendingImages.size(); i++) {
				ImageView imageView = pendingImages.get(i);
				if (imageView.getTag().equals(imageUri)) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public int getItemType() {
		// Type constant for this RecomItemView; the lump and book views in this package return 11
		// and 12.
		return 10;
	}
	
	/** 
	* 重新加载尚未显示的图片
	*/
	@Override
	public void refresh() {
		try {
			// Iterates over a copy because views are removed from pendingImages inside the loop.
			List<ImageView> list = new ArrayList<ImageView>();
			list.addAll(pendingImages);
			for (int i = 0; i < list.size(); i++) {
				ImageView iv = list.get(i);
				 String imgsrc = (String) iv.getTag();

				 Bitmap bitmap = imageLoader.loadFromDisk(
				 AppConfig.coverCacheDir, imgsrc);
				 
				if(bitmap != null){
					iv.setImageBitmap(bitmap);
					pendingImages.remove(iv);
				}else{
					 // Still not on disk, so the load is requested again with this view as
					 // callback.
					 imageLoader.loadBitmap(AppConfig.coverCacheDir, imgsrc,
							 this);
				}
				 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<RecInfo> getList() {
		if (data == null || data.getRecList() == null){
			return null;
		}
		return data.getRecList();
	}

}
