/*
 * Builds the category page inside a given LinearLayout. The page has a two-image banner made from
 * the first two css 1 types, followed by one large view for each distinct largeid among the css 0
 * types. setData resets the data and the container, then buildViews splits the types and adds the
 * views in that order. Banner images missing from the ImageLoader memory cache are tagged with
 * their URL, kept in pendingImages and requested asynchronously. onBitmapLoaded matches each
 * returned URL against those tags, and refreshImages retries them and refreshes every large view.
 * setPlaceholder must be called before setData for banners to show the placeholder.
 */
package com.norrobex.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCTypeList;
import com.norrobex.protocol.data.TypeInfo;
import com.norrobex.util.ImageLoader;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类页面的容器 里面包括 
 * 1.顶部的两张banner图
 * 2.按largeid分组的大类别view
 */
public class BookCategoryContainer implements ImageLoader.ImageCallback {
	private Context context;
	private LinearLayout container;
	private Drawable placeholder;
	private LayoutInflater inflater;
	
	private DCTypeList typeList;
	private ArrayList<TypeInfo> allTypes = new ArrayList<TypeInfo>();  //所有分类数据
	private ArrayList<TypeInfo> bannerTypes = new ArrayList<TypeInfo>(); //css为1的banner分类 取前两个
	private ArrayList<TypeInfo> largeTypes = new ArrayList<TypeInfo>();  //css为0的分类  
	private ImageLoader imageLoader = null;
	private List<ImageView> pendingImages = new ArrayList<ImageView>();   //缓存中没有的图片 需要异步加载
	private ImageView leftImage; //banner左侧图片
	private ImageView rightImage; //banner右侧图片
	private List<BookCategoryLargeView> largeViews = new ArrayList<BookCategoryLargeView>();
	
	public BookCategoryContainer() {
		
	}
	
	public BookCategoryContainer(Context context, LinearLayout container) {
		this.context = context;
		this.container = container;
		// Empties the container at once, so the page is blank until data arrives.
		this.container.removeAllViews();
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
	}
	
	public void setData(DCTypeList dcTypeList) {
		// A null list leaves the current views in place. A list with no types clears the page and
		// builds nothing.
		if(dcTypeList == null) return;
		allTypes.clear();
		this.pendingImages.clear();
		container.removeAllViews();
		typeList = dcTypeList;
		allTypes.addAll(dcTypeList.getTypelist());
		if(allTypes.size() > 0)
		buildViews();
	}
	
	/**
	 * 构建 数据类型
	 */
	public void buildViews() {
		// Only the derived lists are reset here, and setData empties the container, so buildViews
		// relies on setData having cleared the page first.
		bannerTypes.clear();
		largeTypes.clear();
		pendingImages.clear();
		largeViews.clear();
		// Types whose css is neither 0 nor 1 are dropped.
		for(int i = 0; i < allTypes.size();i++){	// 从数据中取出大类(largeTypes )和Banner(bannerTypes)
			if(allTypes.get(i).getCss() == 0){
				largeTypes.add(allTypes.get(i));
			}else if(allTypes.get(i).getCss() == 1){
				bannerTypes.add(allTypes.get(i));
			}
		}
		View bannerView = null;
		// The banner needs at least two css 1 types. With exactly one, no banner is shown, and
		// types after the second are ignored.
		if(bannerTypes.size() > 1){
			// 分类顶部的 两张图片
			bannerView = createBannerView();
			if(bannerView != null)
			container.addView(bannerView);
		}
		if(largeTypes.size() > 0){
			addLargeViews(container);
		}
	}
	
	//创建分类顶部的两张banner图
	private View createBannerView() {
		if(this.inflater == null) return null;
		if(container == null) return null;
		LinearLayout view = (LinearLayout) inflater.inflate(R.layout.mb_book_category_bannerview, null);
		leftImage = (ImageView)view.findViewById(R.id.category_left_img);
		rightImage = (ImageView)view.findViewById(R.id.category_right_img);
		leftImage.setImageDrawable(placeholder);
		rightImage.setImageDrawable(placeholder);
		// 此板块一共2张图片
		Bitmap bitmap = imageLoader.getFromMemory(bannerTypes.get(0).getImgSrc());
		if(bitmap != null) {
			leftImage.setImageBitmap(bitmap);
		} else {
			leftImage.setTag(bannerTypes.get(0).getImgSrc());
			this.pendingImages.add(leftImage);
			imageLoader.loadBitmap(AppConfig.coverCacheDir, bannerTypes.get(0).getImgSrc(), this, true);
		}
		leftImage.setOnClickListener(new CategoryClickListener(context, 2,bannerTypes.get(0).getName(),bannerTypes.get(0).getLargeid()+"",bannerTypes.get(0).getMidid()+"",bannerTypes.get(0).getId()+"","category_banner1"));
		
		Bitmap rightBitmap = imageLoader.getFromMemory(bannerTypes.get(1).getImgSrc());
		if(rightBitmap != null){
			rightImage.setImageBitmap(rightBitmap);
		}else{
			rightImage.setTag(bannerTypes.get(1).getImgSrc());
			pendingImages.add(rightImage);
			this.imageLoader.loadBitmap(AppConfig.coverCacheDir, bannerTypes.get(1).getImgSrc(), this);
		}
		rightImage.setOnClickListener(new CategoryClickListener(context, 2,bannerTypes.get(1).getName(),bannerTypes.get(1).getLargeid()+"",bannerTypes.get(1).getMidid()+"",bannerTypes.get(1).getId()+"","category_banne2"));
		return view;
	}
	
	private void addLargeViews(LinearLayout layout) {
		if(this.inflater == null) return;
		if(layout == null) return;
		if(this.largeTypes.size() < 1) return;

		// list holds the largeids seen so far, and group holds one LargeGroup per id, both in
		// first-seen order.
		List<Integer> list = new ArrayList<Integer>();
		List<LargeGroup> group = new ArrayList<LargeGroup>();

		list.clear();
		group.clear();
		for(int i = 0; i < this.largeTypes.size(); i++) {//将分类信息进行分组，同一组有一个相同的largeid
			TypeInfo info = largeTypes.get(i);
			int currentId = info.getLargeid();
			boolean isextend = false;
			// Every seen id is scanned. A match adds the type to the existing group; otherwise a
			// new group is started. For example, largeids 3, 5, 3 give group 3 with the first and
			// third types, then group 5, so page order follows first appearance.
			for(int j = 0; j < list.size(); j++) {
				if(currentId == list.get(j)) {
					isextend = true;
				}
			}
			if(isextend) {
				for(LargeGroup g : group) {
					if(g.largeId == currentId) {
						g.types.add(info);
					}
				}
			} else {
				LargeGroup g = new LargeGroup(currentId);
				g.types.add(info);
				group.add(g);
				list.add(currentId);
			}
		}
		
		if(group.size() > 0) {
			for(LargeGroup g : group) {
				BookCategoryLargeView mview = new BookCategoryLargeView(context, null);
				View addView = mview.bindData(g.types,this.typeList);
				if(addView != null)
					layout.addView(addView);
				// position is the index in largeViews and counts views even when bindData returned
				// nothing to add.
				mview.position = largeViews.size();
				largeViews.add(mview);
			}
		}
	}
	
	public int getTypeCount() {
		return allTypes != null ? allTypes.size() : 0;
	}
	
	class LargeGroup { //同一largeid下的分类分组
		List<TypeInfo> types;
		int largeId = 0;

		public LargeGroup(int id) {
			this.largeId = id;
			types = new ArrayList<TypeInfo>();
		}

	}

	@Override
	public boolean isRecycle() {
		return false;
	}
	
	@Override
	public void onBitmapLoaded(Bitmap bit, String url) {
		// A null bitmap leaves the placeholder showing.
		if(bit == null) return;
		ImageView target = null;
		// Only the first pending view whose tag equals the URL is updated. A URL that matches no
		// pending view is ignored.
		for(int i = 0; i < pendingImages.size(); i++) {
			ImageView v = pendingImages.get(i);
			if(v.getTag().equals(url)) {
				target = v;
				break;
			}
		}
		if(target != null) {
			// Banner images are stretched to fill their parent only when they arrive here. Banners
			// found in the cache in createBannerView keep their inflated size.
			if( target == leftImage||target == rightImage ){
				target.getLayoutParams().width = LinearLayout.LayoutParams.FILL_PARENT;
				target.getLayoutParams().height = LinearLayout.LayoutParams.FILL_PARENT;
			}
			target.setImageBitmap(bit);
		}
	}

	/**
	 * 刷新图片 这里只去刷新缓存中没有下完的图片 下完了的图片 不做处理
	 */
	public void refreshImages() {
		// Views are never removed from pendingImages, so each call sets every one again, either
		// from memory or with a new request.
		if(pendingImages != null && pendingImages.size() > 0) {
			for(int i = 0; i < pendingImages.size(); i++) {
				ImageView v = pendingImages.get(i);
				Bitmap b = this.imageLoader.getFromMemory(v.getTag().toString());
				if(b != null) {
					v.setImageBitmap(b);
				} else {
					this.imageLoader.loadBitmap(AppConfig.coverCacheDir, v.getTag().toString(), this);
				}
			}
		}
		for(BookCategoryLargeView v : largeViews) {
			v.refreshImages();
		}
	}
	
	public void setPlaceholder(Drawable d) {
		this.placeholder = d;
	}
}
