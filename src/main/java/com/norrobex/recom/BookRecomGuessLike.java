package com.norrobex.recom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

public class BookRecomGuessLike extends FrameLayout implements ImageLoader.ImageCallback,RecomItemView{

	
	ViewGroup 							rootView 						= 			null;

	ImageLoader 						imageLoader 					= 			ImageLoader.getInstance();
	
	private List<ImageView> 			pendingImages 					= 			new ArrayList<ImageView>();
	private TextView 					titleView 						= 			null;
	private DCRecList					data							=			null;
	private RelativeLayout				tabView;
	private Context context;
	
	public BookRecomGuessLike(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	private void initViews() {
		rootView 					= 			(ViewGroup)inflate(getContext(), R.layout.mb_book_recom_guesslike_layout, this);
		tabView						=			(RelativeLayout) rootView.findViewById(R.id.book_recom_gueeslike_tab);
		titleView 					= 			(TextView)findViewById(R.id.tvTitle);
	}
	

	public DCRecList getData() {
		return data;
	}
	
	@Override
	public void setData(DCRecList newData) {
		if(newData==null || newData==data) return;
		data 	=	newData;
		pendingImages.clear();
		List<RecInfo> list = data.getRecList();
		String title = data.getTitle();
		if(data.getTitle().length()>1){
			int mid = title.length()/2;
			String top = title.substring(0, mid);
			String bottom = title.substring(mid,title.length());
			title = top+"\n"+bottom;
		}
		titleView.setText(title);
		LinearLayout container = (LinearLayout)rootView.findViewById(R.id.book_recom_grueelike_list);
		container.removeAllViews();
		for(int i = 0;i<list.size();i++){
			RecInfo info = list.get(i);
			if(7 == info.getRcss()){
				View view = null;
				if(i>=container.getChildCount()){
					view = inflate(getContext(), R.layout.mb_book_recom_guesslikeitem_layout, null);
					container.addView(view);
				}else{
					view = container.getChildAt(i);
				}
				ImageView mImageView = (ImageView) view.findViewById(R.id.book_recom_gresslike_image);
				ImageView speicalImageView = (ImageView) view.findViewById(R.id.book_recom_special);
				ImageView freeImageView = (ImageView) view.findViewById(R.id.book_recom_free);
				ImageView htmlImageView = (ImageView) view.findViewById(R.id.book_recom_html);
			    if ("0".equals(info.getAllpriceStr())) {
			        freeImageView.setVisibility(View.VISIBLE);
			        speicalImageView.setVisibility(View.GONE);
			    } else if (1 == info.getIsfree()) {
			        freeImageView.setVisibility(View.VISIBLE);
			        speicalImageView.setVisibility(View.GONE);
			    } else {
			        if (1 == info.getSpecialact()) {
			            speicalImageView.setVisibility(View.VISIBLE);
			        } else {
			        	speicalImageView.setVisibility(View.GONE);
			        }
			        freeImageView.setVisibility(View.GONE);
			    }
			    
				if(1 == info.getIshtml()){
					freeImageView.setVisibility(View.GONE);
					speicalImageView.setVisibility(View.GONE);
					htmlImageView.setVisibility(View.VISIBLE);
				}else{
					htmlImageView.setVisibility(View.GONE);
				}
				
				Bitmap bitmap 	= 	imageLoader.getFromMemory(info.getImgsrc());
				if(bitmap!=null){
					mImageView.setImageBitmap(bitmap);
				}else{
					mImageView.setTag(info.getImgsrc());
					pendingImages.add(mImageView);
					imageLoader.loadBitmap(AppConfig.coverCacheDir,info.getImgsrc(),this,true);
				}
				view.setOnClickListener(new RecInfoClickListener(context, info,null));
			}else if(6 == info.getRcss()){
				info.setImagUseable(0);
				tabView.setOnClickListener(new RecInfoClickListener(context, info,null));
			}
		}

	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String imgUrl) {
		if(bitmap!=null){
			for(int i = 0;i<pendingImages.size();i++){
				ImageView iv = pendingImages.get(i);
				if(iv.getTag().equals(imgUrl)){
					AnimationHelper.fadeInImage(iv, bitmap);
				}
			}
		}						
	}
	
	 @Override
	 public int getItemType(){
		 return 5;
	 }

	@Override
	public void refresh() {
		
		try{
			List<ImageView> temp = new ArrayList<ImageView>();
			temp.addAll(pendingImages);
			for(int i = 0;i< temp.size();i++){
				ImageView imageView = temp.get(i);
				
				String imgSrc = (String)imageView.getTag();
				Bitmap bitmap = imageLoader.getFromMemory(imgSrc);
				if(bitmap!=null){
					imageView.setImageBitmap(bitmap);
					pendingImages.remove(imageView);
				}else{
					imageLoader.loadBitmap(AppConfig.coverCacheDir,imgSrc,this,true);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}

	@Override
	public boolean isRecycle() {
		return false;
	}
	
	public List<RecInfo>	getList(){
		return data!=null && data.getRecList()!=null?data.getRecList():null;
	}

}
