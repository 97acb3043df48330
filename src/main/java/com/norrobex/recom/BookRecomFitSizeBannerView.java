package com.norrobex.recom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrobex.AppConfig;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.RegexUtil;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.view.FitSizeImageView;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.ViewFactory.BookStatusChecker;

public class BookRecomFitSizeBannerView  extends LinearLayout implements ImageLoader.ImageCallback,RecomItemView {

	private View rootView = null;
	private Context context;
	private ImageLoader imageLoader 			= 		ImageLoader.getInstance();
	private List<ImageView> imgList = null;
	private FitSizeImageView imageView;
	private ImageView dotView;
	private ImageView dotIconView;
	private BookStatusChecker dotManager;
	private Drawable defaultBannerBg;
	Resources resources 					= 		getResources();
	private DCRecList				data			=			null;
	private LayoutInflater inflater;
	private int screenWidth = 720;
	
	public BookRecomFitSizeBannerView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		
		initViews();
	}
	
	@SuppressLint("NewApi")
	public BookRecomFitSizeBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);			
		this.context = context;

		initViews();
	}

	protected void initViews() {
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.mb_book_recom_fitsize_bannerview, this);
		imageView 	= 			(FitSizeImageView)rootView.findViewById(R.id.book_recom_head);
		dotView		= 			(ImageView)rootView.findViewById(R.id.book_recom_head_dot);
		dotIconView		= 			(ImageView)rootView.findViewById(R.id.book_recom_head_dotIcon);
		if(	context	instanceof Activity){
			screenWidth =((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		}
		dotManager = BookStatusChecker.getInstance();
	}
 
	public DCRecList getData() {
		return data;
	}
	
	@Override
	public void setData(DCRecList newData) {
		if(newData==null || data==newData)return;
		data 	= 		newData;
		List<RecInfo> recInfoList = newData.getRecList();
		if(recInfoList != null && recInfoList.size()>0){
			final RecInfo info = recInfoList.get(0);
			Bitmap bitmap 	= 	imageLoader.getFromMemory(info.getImgsrc());
			if(bitmap==null) {
				imageView.setImageDrawable(defaultBannerBg);
				imageLoader.loadBitmap(AppConfig.coverCacheDir,info.getImgsrc(),this);
			} else{
				imageView.setImageBitmap(bitmap);
			}
			imageView.setOnClickListener(new RecInfoClickListener(context, info,"bookrecom_banner1") {
				@Override
				public void onClick(View v) {
					if (info.getDotStyle() != null && !"".equals(info.getDotStyle()) && RegexUtil.isNumeric(info.getDotStyle())) {
						if (Integer.valueOf(info.getDotStyle()) == 0) {
							hideDot(dotView, info.getDotId(), true);
						} else if (1 == Integer.valueOf(info.getDotStyle())) {
							hideDot(dotIconView, info.getDotId(), true);
						}						}
					super.onClick(v);
				}
			});
			if (info.getDotStyle() != null && !"".equals(info.getDotStyle()) && RegexUtil.isNumeric(info.getDotStyle())) {
				if (Integer.valueOf(info.getDotStyle()) == 0) {
					updateDotVisibility(dotView, info.getDotId());
				} else if (1 == Integer.valueOf(info.getDotStyle())) {
					updateDotVisibility(dotIconView, info.getDotId());
				}
			}
		}
	}
	

	public List<ImageView> getImgList() {
		if(imgList != null){
			return imgList;
		}else{
			imgList = new ArrayList<ImageView>();
			return imgList;
		}
	}
	
	@Override
	public void onBitmapLoaded(Bitmap bitmap, String imgUrl) {
		List<RecInfo> curList = getList();
		if(bitmap!=null && curList!=null && !curList.isEmpty() && imgUrl!=null && imgUrl.equals(curList.get(0).getImgsrc())){
				AnimationHelper.fadeInImage(imageView,bitmap);
		}						
	}

	@Override
	public int getItemType() {
		return 0;
	}


	@Override
	public void refresh() {
	}

	public void setDefaultBannerBG(Drawable dr){
		defaultBannerBg = dr;
	}	

	@Override
	public boolean isRecycle() {
		return false;
	}


	public List<RecInfo>	getList(){
		return data!=null && data.getRecList()!=null?data.getRecList():null;
	}

	private void updateDotVisibility(View dotView, String dotId){
		if(dotId != null && !dotId.equals("")) {
			if(dotManager.hasNoRecord(context, dotId)) {
				dotView.setVisibility(View.VISIBLE);
			} else {
				dotView.setVisibility(View.GONE);
			}
		}
	}

	public void hideDot(View dotView, String dotId, boolean hide) {
		if(dotManager.addRecord(context, dotId, hide)){
			dotView.setVisibility(View.GONE);
		}
	}
}
