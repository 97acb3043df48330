package com.norrobex.recom;

import android.annotation.SuppressLint;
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
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.ViewFactory.BookStatusChecker;

public class BookRecomBannerView  extends LinearLayout implements ImageLoader.ImageCallback,RecomItemView {

	private View rootView = null;
	private Context context;
	private ImageLoader imageLoader 			= 		ImageLoader.getInstance();
	private List<ImageView> imgList = null;
	private ImageView leftDefaultImage;
	private ImageView rightDefaultImage;
	private Drawable defaultBannerBg;
	private ImageView leftDotView;
	private ImageView rightDotView;
	private ImageView leftDotIconView;
	private ImageView rightDotIconView;
	private BookStatusChecker dotManager;
	Resources resources 					= 		getResources();
	private DCRecList				data			=			null;
	private LayoutInflater inflater;
	
	public BookRecomBannerView(Context context) {
		super(context);
		this.context = context;
		
		initViews();
	}

	public BookRecomBannerView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		
		initViews();
	}
	
	@SuppressLint("NewApi")
	public BookRecomBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);			
		this.context = context;

		initViews();
	}

	protected void initViews() {
		inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.mb_book_recom_bannerview, this);
		leftDefaultImage 	= 			(ImageView)rootView.findViewById(R.id.book_recom_head_l_def);
		rightDefaultImage 	= 			(ImageView)rootView.findViewById(R.id.book_recom_head_r_def);
		leftDotView 		= 			(ImageView)rootView.findViewById(R.id.book_recom_head_l_dot);
		leftDotIconView 	= 			(ImageView)rootView.findViewById(R.id.book_recom_head_l_dotIcon);
		rightDotView 		= 			(ImageView)rootView.findViewById(R.id.book_recom_head_r_dot);
		rightDotIconView 	= 			(ImageView)rootView.findViewById(R.id.book_recom_head_r_dotIcon);
		dotManager			=			BookStatusChecker.getInstance();
	}
 
	public DCRecList getData() {
		return data;
	}
	
	@Override
	public void setData(DCRecList newData) {
		if(newData==null || newData==data)return;
		data 	= 		newData;
		List<RecInfo> recInfoList = (ArrayList<RecInfo>) newData.getRecList();
		if(recInfoList.size()>0 && recInfoList.get(0)!=null){
			final RecInfo info = recInfoList.get(0);
			Bitmap bitmap 	= 	imageLoader.getFromMemory(info.getImgsrc());
			if(bitmap!=null) {
				leftDefaultImage.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				leftDefaultImage.getLayoutParams().height = LayoutParams.MATCH_PARENT;
				rightDefaultImage.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				rightDefaultImage.getLayoutParams().height = LayoutParams.MATCH_PARENT;
				leftDefaultImage.setImageBitmap(bitmap);
			}else{
				leftDefaultImage.setImageDrawable(defaultBannerBg);
				leftDefaultImage.setTag(info.getImgsrc());
				this.getImgList().add(leftDefaultImage);
				imageLoader.loadBitmap(AppConfig.coverCacheDir,info.getImgsrc(),this,true);
			}
			info.setImagUseable(0);
			leftDefaultImage.setOnClickListener(new RecInfoClickListener(context, info,"bookrecom_banner1") {
				@Override
				public void onClick(View v) {
					if (info.getDotStyle() != null && !"".equals(info.getDotStyle()) && RegexUtil.isNumeric(info.getDotStyle())) {
						if (Integer.valueOf(info.getDotStyle()) == 0) {
							hideDot(leftDotView, info.getDotId(), true);
						} else if (1 == Integer.valueOf(info.getDotStyle())) {
							hideDot(leftDotIconView, info.getDotId(), true);
						}						}
					super.onClick(v);
				}
			});
			if (info.getDotStyle() != null && !"".equals(info.getDotStyle()) && RegexUtil.isNumeric(info.getDotStyle())) {
				if (Integer.valueOf(info.getDotStyle()) == 0) {
					updateDotVisibility(leftDotView, info.getDotId());
				} else if (1 == Integer.valueOf(info.getDotStyle())) {
					updateDotVisibility(leftDotIconView, info.getDotId());
				}
			}
		}
		if(recInfoList.size()>1 && recInfoList.get(1)!=null){
			final RecInfo info = recInfoList.get(1);
			leftDefaultImage.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			leftDefaultImage.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			rightDefaultImage.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			rightDefaultImage.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			Bitmap bitmap 	= 	imageLoader.getFromMemory(info.getImgsrc());
			if(bitmap!=null) {
				rightDefaultImage.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				rightDefaultImage.getLayoutParams().height = LayoutParams.MATCH_PARENT;
				leftDefaultImage.getLayoutParams().width = LayoutParams.MATCH_PARENT;
				leftDefaultImage.getLayoutParams().height = LayoutParams.MATCH_PARENT;
				rightDefaultImage.setImageBitmap(bitmap);
			}else{
				rightDefaultImage.setImageDrawable(defaultBannerBg);
				rightDefaultImage.setTag(info.getImgsrc());
				this.getImgList().add(rightDefaultImage);
				imageLoader.loadBitmap(AppConfig.coverCacheDir,info.getImgsrc(),this);
			}
			info.setImagUseable(0);
			rightDefaultImage.setOnClickListener(new RecInfoClickListener(context, info,"bookrecom_banner2") {
				@Override
				public void onClick(View v) {
					if (info.getDotStyle() != null && !"".equals(info.getDotStyle()) && RegexUtil.isNumeric(info.getDotStyle())) {
						if (Integer.valueOf(info.getDotStyle()) == 0) {
							hideDot(rightDotView, info.getDotId(), true);
						} else if (1 == Integer.valueOf(info.getDotStyle())) {
							hideDot(rightDotIconView, info.getDotId(), true);
						}						}
					super.onClick(v);
				}
			});
			if (info.getDotStyle() != null && !"".equals(info.getDotStyle()) && RegexUtil.isNumeric(info.getDotStyle())) {
				if (Integer.valueOf(info.getDotStyle()) == 0) {
					updateDotVisibility(rightDotView, info.getDotId());
				} else if (1 == Integer.valueOf(info.getDotStyle())) {
					updateDotVisibility(rightDotIconView, info.getDotId());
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
		if(bitmap!=null){
			int mIndex = -1;
			for(int i = 0;i<getImgList().size();i++){
				ImageView iv = getImgList().get(i);
				if(iv.getTag().equals(imgUrl)){
					mIndex = i;
					AnimationHelper.fadeInImage(iv, bitmap);
					break;
				}
			}
			if(mIndex >-1 && mIndex < getImgList().size())
				getImgList().remove(mIndex);
		}						
	}

	
	@Override
	public int getItemType() {
		return 1;
	}

	@Override
	public void refresh() {
		try{
			List<ImageView> temp = new ArrayList<ImageView>();
			temp.addAll(getImgList());
			for(int i = 0;i< temp.size();i++){
			ImageView imageView = temp.get(i);
			
			String imgSrc = (String)imageView.getTag();
			Bitmap bitmap = imageLoader.getFromMemory(imgSrc);
			if(bitmap!=null){
				imageView.setImageBitmap(bitmap);
				getImgList().remove(imageView);
			}else{
				imageLoader.loadBitmap(AppConfig.coverCacheDir,imgSrc,this,true);
			}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setDefaultBannerBG(Drawable dr){
		defaultBannerBg = dr;
	}

	public List<RecInfo>	getList(){
		return data!=null && data.getRecList()!=null?data.getRecList():null;
	}

	@Override
	public boolean isRecycle() {
		return false;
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
