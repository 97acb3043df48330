/*
 * Builds a vertical list of book entries from a DCRecList, inflating one item per non-null record.
 * Each item shows name, author, description, price state, comment count, read count, a cover and
 * an add-to-shelf button. setData rebuilds everything and resets two shared lists: pendingImages
 * holds covers still waiting for a bitmap, tagged with their URL, and joinLayouts holds every
 * shelf button, tagged with its RecInfo. onBitmapLoaded and refresh drain pendingImages, and
 * refreshJoinStates re-reads shelf state from BookDatabase for each entry in joinLayouts. Clicking
 * an item opens its record, the comment area opens the introduction screen, and the shelf button
 * adds the book and syncs the shelf.
 */
package com.norrobex.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrobex.AppConfig;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.bookrecord.BookRecord;
import com.norrobex.bookshelf.BookshelfManager;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecInfoClickListener;
import com.norrobex.recom.RecomItemView;
import com.norrobex.stat.Statistics;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.jb.cache.multimap.TextFormatter;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.StringUtils;

/**
 * 限时免费书籍(描述)样式 bookview
 */

public class BookFreeBookView extends FrameLayout implements ImageLoader.ImageCallback ,RecomItemView{
	// 上下文对象
	private Context context;
	private Resources resources;
	

	private RecInfo currentRec; // 数据对象

	/** 控件*/
	private LinearLayout bookContainer;
	private LinearLayout.LayoutParams itemParams;
	private LinearLayout itemLayout;
	/**
	 * These widget fields are reassigned for every item during setData and afterwards hold only
	 * the last item's views. Per-item click code must therefore capture what it needs rather than
	 * read these fields.
	 */
	private ImageView coverView,freeIcon,commentIcon,readedIcon,joinIcon,specialIcon,htmlIcon;
	private RelativeLayout priceLayout,joinLayout;
	private TextView nowPriceView,nameView,authorView,detailView,priceView,commentView,readedView,joinView;
	private View priceLine;
	
	/** 图片加载*/
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * 存放需要异步加载图片的ImageView集合，ImageView的tag为图片地址
	 */
	private List<ImageView> pendingImages = new ArrayList<ImageView>();
	/**
	 * Every add-to-shelf layout built by the latest setData, each tagged with its RecInfo so
	 * refreshJoinStates can rebind it.
	 */
	private List<RelativeLayout> joinLayouts = new ArrayList<RelativeLayout>();
	
	private DCRecList data = null;
	/**
	 * Scratch values reused for each item while formatting the read and comment counts.
	 */
	private int pv;
	private String pvText;
	private String commentText;
	
	public BookFreeBookView(Context c,AttributeSet attrs){
		super(c,attrs);
		this.context = c;
		resources = context.getResources();
		initView();
	}
	
	protected void initView() {
		inflate(getContext(), R.layout.mb_book_free_books, this);
		itemParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bookContainer = (LinearLayout) findViewById(R.id.book_free_lay);
		
		joinLayouts.clear();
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
	public void setData(final DCRecList dcrec) {
		// The same DCRecList object returns early; only a different object triggers a rebuild.
		if (dcrec == null || dcrec == data)
			return;
		
		data = dcrec;
		// Old items, shelf buttons and pending covers belong to the previous data and are
		// discarded first, so later callbacks and shelf refreshes only touch the new items.
		bookContainer.removeAllViews();
		joinLayouts.clear();
		pendingImages.clear();
		List<RecInfo> recList = dcrec.getRecList();
		if (recList == null || recList.size() == 0)
			return;
		
		for(int i =0;i<recList.size(); i++){
			currentRec = recList.get(i);
			if(currentRec != null){

				//每一个item 添加一个布局
				View view = inflate(context, R.layout.mb_book_free_book_item, null);
				itemLayout = (LinearLayout) view.findViewById(R.id.book_free_bookly);
				//书名
				nameView = (TextView) view.findViewById(R.id.book_free_name);
				//作者
				authorView = (TextView) view.findViewById(R.id.book_free_author);
				//书封面
				coverView = (ImageView)view.findViewById(R.id.book_free_bookCover);
				//原价
				priceLayout = (RelativeLayout) view.findViewById(R.id.book_free_price_r);
				priceView = (TextView) view.findViewById(R.id.book_free_price);
				priceLine = view.findViewById(R.id.book_free_price_v);
				specialIcon = (ImageView) view.findViewById(R.id.book_recom_special);
				freeIcon = (ImageView) view.findViewById(R.id.book_recom_free);
				//现价
				nowPriceView = (TextView) view.findViewById(R.id.book_free_nowprice);
				//书描述
				detailView = (TextView) view.findViewById(R.id.book_free_detail);
				//评论
				commentView = (TextView) view.findViewById(R.id.book_free_comment);
				commentIcon = (ImageView) view.findViewById(R.id.book_free_comment_img);
				//阅读行
				readedView = (TextView) view.findViewById(R.id.book_free_readed);
				readedIcon = (ImageView) view.findViewById(R.id.book_free_readed_img);
				//加入书架
				joinLayout = (RelativeLayout) view.findViewById(R.id.book_free_join_r);
				
				//网页图标
				htmlIcon = (ImageView) view.findViewById(R.id.book_recom_html);
				
				
				// setTextIfNotEmpty leaves the layout's default text when a value is null or
				// empty.
				setTextIfNotEmpty(nameView, currentRec.getName());

				setTextIfNotEmpty(authorView, currentRec.getAuthor());					

				setTextIfNotEmpty(detailView, getResources().getString(R.string.bookfreebookview_1)+TextFormatter.format(StringUtils.normalize(currentRec.getDetail().replace("\u00a7", "")))+"...");
				

				// Three price cases are checked in order. A total price string of "0" shows the
				// free label and hides the original price. isfree == 1 also shows the free label
				// but fills the original price text. Otherwise the special-offer fields decide.
				if("0".equals(currentRec.getAllpriceStr())){//免费
					freeIcon.setVisibility(View.VISIBLE);
					setTextIfNotEmpty(nowPriceView, resources.getString(R.string.free));
					specialIcon.setVisibility(View.GONE);
					priceLayout.setVisibility(View.GONE);
				}else if(1 == currentRec.getIsfree()) {
					freeIcon.setVisibility(View.VISIBLE);
					specialIcon.setVisibility(View.GONE);
					setTextIfNotEmpty(nowPriceView, resources.getString(R.string.free));
					setTextIfNotEmpty(priceView, getResources().getString(R.string.bookfreebookview_2)+currentRec.getAllpriceStr()+resources.getString(R.string.guli));
				}else{
					freeIcon.setVisibility(View.GONE);
					//判断是否是特价活动
					if(currentRec.getSpecialact() == 1){
						specialIcon.setVisibility(View.VISIBLE);
						if(currentRec.getStatus() == 2){
							//正在进行
							//按原价显示 现价显示特惠价
							priceLayout.setVisibility(View.VISIBLE);
							setTextIfNotEmpty(priceView, getResources().getString(R.string.bookfreebookview_2)+currentRec.getAllpriceStr()+resources.getString(R.string.guli));
							setTextIfNotEmpty(nowPriceView, (int)currentRec.getSpecialprice()+context.getResources().getString(R.string.guli));
						}else{
							//即将开始 
							//按原价显示，现价显示要省多少钱
							priceLayout.setVisibility(View.GONE);
							setTextIfNotEmpty(nowPriceView, getResources().getString(R.string.bookfreebookview_3)+(int)currentRec.getSpecialsave()+context.getResources().getString(R.string.guli));
						}
					}else{
						//一般
						//按原价显示 
						specialIcon.setVisibility(View.GONE);
						priceLayout.setVisibility(View.GONE);
						setTextIfNotEmpty(nowPriceView, currentRec.getAllpriceStr()+context.getResources().getString(R.string.guli));
					}
				}
				
				// A web book hides the free and special icons chosen above and shows only the web
				// icon, so this step must run after the price block.
				if(currentRec.getIshtml() == 1){//ishtml==1 网页，否则是文本
					//显示网页图标
					freeIcon.setVisibility(View.GONE);
					specialIcon.setVisibility(View.GONE);
					htmlIcon.setVisibility(View.VISIBLE);
				}else{
					htmlIcon.setVisibility(View.GONE);
				}
				
				int comCount = currentRec.getComcount();//评论
				// The comment area is the grandparent of commentView. A count of -1 hides it and
				// leaves it without a click listener. A count of 0 shows a placeholder string,
				// counts from 100000 up show "10W+" (for example 123456), and any other count
				// shows the plain number.
				if(-1 == comCount){//返回-1时不显示评论框
					((RelativeLayout)(commentView.getParent().getParent())).setVisibility(View.GONE);
				}else{
					if(comCount==0){ 
						setTextIfNotEmpty(commentView, getResources().getString(R.string.bookfreebookview_4));	
					}else{
						commentText =""+comCount;
						if(comCount>=100000){//大于等于10w
							commentText = "10W+";
						}
						setTextIfNotEmpty(commentView, commentText);
					}	
					
					((RelativeLayout)(commentView.getParent().getParent())).setOnClickListener(new OnClickListener() {
						// Copied when the listener is built because currentRec changes on every
						// loop iteration; reading the field in onClick would give the last record.
						private RecInfo recInfo = currentRec;
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									BookIntroductionActivity.class);
							intent.putExtra("BOOKINFO_KEY",
									recInfo);
							intent.putExtra("pageNum",
									2);
							context.startActivity(intent);

							Statistics.incrementBehaviorCount("FREE_C");
						}
					});
				}
				
				//显示浏览 
				pv = currentRec.getPv();//阅读量 阅读量大于等于10000时显示万
				pvText = ""+pv;
				if(pv>=10000){
					pvText = (pv/10000)+resources.getString(R.string.million);
				}		
				setTextIfNotEmpty(readedView, pvText+resources.getString(R.string.readed));
				
				//加入书架
				joinLayout.setTag(currentRec);
				joinLayouts.add(joinLayout);
				bindJoinState(currentRec,joinLayout);
				
				//图片
				if (currentRec.getImgsrc() != null
						&& !"".equals(currentRec.getImgsrc())) {
					// Only the memory cache is checked here; a miss queues the cover and requests
					// an async load.
					Bitmap bitmap = imageLoader.getFromMemory(currentRec.getImgsrc());
					if (null != bitmap) {
						coverView.setImageBitmap(bitmap);
					} else {
						coverView.setTag(currentRec.getImgsrc());
						pendingImages.add(coverView);
						imageLoader.loadBitmap(AppConfig.coverCacheDir, currentRec
										.getImgsrc(), this);
					}
				}
				//点击事件
				itemLayout.setOnClickListener(new RecInfoClickListener(context,currentRec,null));
				
				//添加到书籍里
				bookContainer.addView(view);
			}
		}
	}
	
	// ================================图片异步加载==============================
	@Override
	public void onBitmapLoaded(Bitmap bitmap, String imageUri) {
		if (bitmap != null) { // 异步加载
			// A matched view gets a fade-in and is removed from the queue. i is decremented so the
			// element that shifts into slot i is still checked; for example, removing index 1 of
			// three moves the old index 2 to 1.
			for (int i = 0; i < pendingImages.size(); i++) {
				ImageView imageView = pendingImages.get(i);
				if (imageView.getTag().equals(imageUri)) {
					AnimationHelper.fadeInImage(imageView, bitmap);
					pendingImages.remove(imageView);
					i--;
				}
			}
		}
	}

	@Override
	public boolean isRecycle() {
		return false;
	}
	
	/**
	 * Null or empty strings are ignored, keeping the text already on the view.
	 */
	private void setTextIfNotEmpty(TextView textView, String str) {
		if (str != null && !"".equals(str))
			textView.setText(str);
	}

	@Override
	public int getItemType() {
		return 12;
	}
	/** 
	* 重新加载尚未显示的图片，并刷新加入书架的状态
	*/
	@Override
	public void refresh() {
		try
		{
			// Iterates over a copy because views are removed from pendingImages inside the loop.
			List<ImageView> list = new ArrayList<ImageView>();
			list.addAll(pendingImages);
			for (int i = 0; i < list.size(); i++) {
				ImageView iv = list.get(i);
				 String imgsrc = (String) iv.getTag();

				 Bitmap bitmap = imageLoader.getFromMemory(imgsrc);
				 
				if(bitmap != null){
					iv.setImageBitmap(bitmap);
					pendingImages.remove(iv);
				}else{
					 imageLoader.loadBitmap(AppConfig.coverCacheDir, imgsrc,
							 this,true);
				}
				 
			}
			
			 // Shelf states are refreshed after the covers inside the same try block, so an
			 // exception while reloading covers skips this step.
			 refreshJoinStates();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the joined state when BookDatabase has a record for the id whose ggNum equals
	 * AppConfig.getBuglyUid() and whose source is not 8. Otherwise it shows the join prompt and
	 * installs the click listener. joinView and joinIcon are overwritten on each call.
	 */
	private void bindJoinState(final RecInfo recInfo,RelativeLayout joinLayout ){
		joinView = (TextView) joinLayout.findViewById(R.id.book_free_join);
		joinIcon = (ImageView) joinLayout.findViewById(R.id.book_free_join_img);
		BookRecord br = BookDatabase.getInstance().findOnlineBook(recInfo.getId());
		if(null != br && br.ggNum.equals(AppConfig.getBuglyUid()) && br.source != 8){
			//已加入书架
			setTextIfNotEmpty(joinView, getResources().getString(R.string.bookfreebookview_5));
			joinIcon.setImageResource(R.drawable.mb_free_jioned);
		}else{
			joinIcon.setImageResource(R.drawable.mb_free_jion);
			setTextIfNotEmpty(joinView, getResources().getString(R.string.bookfreebookview_6));
			
			joinLayout.setOnClickListener(new OnClickListener() {
				
				// Id and name are captured when the listener is created, so the click uses the
				// values of that moment.
				private int bookId = recInfo.getId();
				private String bookName = recInfo.getBookName();
				
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.book_free_join_r) {

						// A missing record is created, and an existing one has its type set to 6.
						// The record is then read back, and only a record found by this second
						// lookup counts as success.
						BookRecord br = BookDatabase.getInstance()
								.findOnlineBook(bookId);
						if (null == br) {
							BookDatabase.getInstance().getOrAddBook(bookId,
									bookName, "");
						} else {
							BookDatabase.getInstance().updateBookType(
									br.bookId, 6);
						}

						BookRecord book = BookDatabase.getInstance()
								.findOnlineBook(bookId);
						if (null == book) {
							Toast.makeText(
									getContext(),
									getResources().getString(R.string.bookfreebookview_7),
									Toast.LENGTH_SHORT).show();
						} else {

							Toast.makeText(
									getContext(),
									getResources().getString(R.string.bookfreebookview_8),
									Toast.LENGTH_SHORT).show();

							// 设置已加入书架
							TextView joinTV = (TextView) v
									.findViewById(R.id.book_free_join);
							ImageView joinImg = (ImageView) v
									.findViewById(R.id.book_free_join_img);
							setTextIfNotEmpty(joinTV, getResources()
									.getString(R.string.bookfreebookview_5));
							joinImg.setImageResource(R.drawable.mb_free_jioned);
							v.setClickable(false);
						}
						// Upload flag and sync run after every click, whether or not the book was
						// found. The cast requires the view's context to be an Activity.
						BookshelfManager.getInstance().setPendingNetUpload(true);
						BookshelfManager.getInstance().sync((Activity)context, false);
						Statistics.incrementBehaviorCount("FREE_A");
					}
				}
			});
		}		
	}
	
	public void refreshJoinStates() {
		// Layouts whose tag is not a RecInfo are skipped.
		for (RelativeLayout layout : joinLayouts) {
			Object tag = layout.getTag();
			if (tag instanceof RecInfo) {
				bindJoinState((RecInfo) tag, layout);
			}
		}
	}

	public List<RecInfo> getList() {
		if (data == null || data.getRecList() == null){
			return null;
		}
		
		return data.getRecList();
	}
}
