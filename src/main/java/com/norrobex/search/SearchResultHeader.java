/*
 * Shows search-result recommendations as a grid of book covers, three per row, with a title and an
 * optional show-more link. setData splits the RecInfo list: entries with rcss 5 fill the grid and
 * an entry with rcss 6 drives the show-more link. Each call empties the grid and builds the rows
 * again, sizing covers and margins from values calculateSizes computed once in the constructor.
 * Covers not yet in the memory cache are queued in pendingCovers and set later by onBitmapLoaded,
 * which the image loader calls back.
 */
package com.norrobex.search;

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
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecInfoClickListener;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ScreenUtil;
import com.jb.cache.multimap.TextFormatter;
import com.jb.kdbook.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.StringUtils;

public class SearchResultHeader extends FrameLayout implements ImageLoader.ImageCallback {

    /** 标题文本 */
    private TextView titleView = null;
    /** 等待异步加载图片的图片控件 */
    private List<ImageView> pendingCovers = new ArrayList<ImageView>();
    /**
     * rcss 5 entries of the last setData, in display order.
     */
    private List<RecInfo> recInfos = new ArrayList<RecInfo>();
    /**
     * Click targets of the cells bound in the last setData.
     */
    private List<RelativeLayout> itemViews = new ArrayList<RelativeLayout>();;
    private LinearLayout itemTable = null;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Last rcss 6 entry, which backs the show-more link; null hides the link.
     */
    private RecInfo headerRec = null;
    /**
     * Pixel sizes set by calculateSizes; they stay 0 if that computation throws.
     */
    private int bookCoverWidth = 0;
    private int bookCoverHeight = 0;
    private int gapMargin = 0;
    private int middleMargin = 0;
    private int lastMargin = 0;
    private Context context;
    TextView showMoreView;

    public SearchResultHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;        

        // 加载资源
        inflate(getContext(), R.layout.mb_book_search_head_layout, this); 
        
        titleView = (TextView)findViewById(R.id.title);
        itemTable = (LinearLayout)findViewById(R.id.lyItemTable);
        showMoreView = (TextView)findViewById(R.id.search_head_showmore_text);
        // Sizes depend only on screen width, so they are computed once here and reused by every
        // setData.
        calculateSizes();
    }
  
    /**
     * 设置数据
     */
    public void setData(DCRecList data) {
    	// 标题
    	String title = data.getTitle();
        // An empty or null title hides the view instead of leaving a blank line.
        titleView.setText(title);
        
        if(title == null || "".equals(title))
        {
        	titleView.setVisibility(View.GONE);
        }
        else
        {
        	titleView.setVisibility(View.VISIBLE);
        }
        
        // 清除原有数据
        recInfos.clear();
        // Once the queue is cleared, bitmaps requested for earlier data no longer reach views
        // through onBitmapLoaded.
        pendingCovers.clear();
        itemViews.clear();
        headerRec = null;
        
        // 解析并装入数据
        if(data.getRecList() != null && data.getRecList().size() > 0) {
            ((LinearLayout)itemTable.getParent()).setVisibility(View.VISIBLE);
        }
        // Only rcss 5 and 6 are used and other values are skipped; when several entries have rcss
        // 6, the last one wins.
        for(int i = 0; data.getRecList() != null && i < data.getRecList().size(); i++) {
            RecInfo recInfo = data.getRecList().get(i);
            if(recInfo.getRcss() == 5) {
                recInfos.add(recInfo);
            } else if(recInfo.getRcss() == 6) {
                headerRec = recInfo;
            }
        }
       

        int row = 0;
        int col = 0;
        // The grid is rebuilt from nothing on every call.
        itemTable.removeAllViews();  
        for(int i = 0; i < recInfos.size(); i++) {
        	
            // 计算行列坐标
            RecInfo recInfo = recInfos.get(i);
            // Index i maps to row i/3 and column i%3; item 4 lands in row 1, column 1.
            row = i/3;
            col = i%3;
            
            // 行不存在
            LinearLayout oneRow = null;
            if(row >= itemTable.getChildCount()) {
                oneRow = new LinearLayout(getContext());
                oneRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                itemTable.addView(oneRow, rowParam);
            } else {
                oneRow = (LinearLayout)itemTable.getChildAt(row);
            }

            // 列不存在
            View oneItem = null;
            ImageView bookCover;
            if(col >= oneRow.getChildCount()) {

                // 初始化元素视图
                oneItem = inflate(getContext(), R.layout.mb_book_search_head_bookcovre_layout, null);
                bookCover = (ImageView)oneItem.findViewById(R.id.book_recom_bookcover);  
                LinearLayout.LayoutParams coverParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // 动态设置宽度
                ViewGroup.LayoutParams layoutParams = bookCover.getLayoutParams();
                // The ImageView and its cell both take the computed width, so three covers plus
                // their margins fill the row.
                layoutParams.width = bookCoverWidth;
                layoutParams.height = bookCoverHeight;
                coverParam.width = bookCoverWidth;
                bookCover.setLayoutParams(layoutParams);
                coverParam.bottomMargin = gapMargin;  
                // Every cell gets gapMargin below it; its left margin depends on how many cells
                // the row already holds: the first cell gets lastMargin, the second gapMargin and
                // the third middleMargin.
                if(oneRow.getChildCount() == 1) {
                    // 左边距
                    coverParam.leftMargin = gapMargin;   
                } else if(oneRow.getChildCount() == 2) {
                    // 中间边距
                    coverParam.leftMargin = middleMargin;    // 中间边距
                } else {
                    // 首个封面的左边距
                    coverParam.leftMargin = lastMargin;
                }
                oneRow.addView(oneItem, coverParam);
                
            } else {
                oneItem = oneRow.getChildAt(col);
            }

            // 获取元素上的各个控件
            bookCover = (ImageView)oneItem.findViewById(R.id.book_recom_bookcover);
            TextView bookName = (TextView)oneItem.findViewById(R.id.bookcoverlayout_bookname);
            TextView author = (TextView)oneItem.findViewById(R.id.bookcoverlayout_authorname);
            TextView priceold = (TextView)oneItem.findViewById(R.id.bookcoverlayout_ollmoney);
            RelativeLayout priceoldline = (RelativeLayout)oneItem.findViewById(R.id.bookcoverlayout_ollmony_view);
            TextView pricenow = (TextView)oneItem.findViewById(R.id.bookcoverlayout_nowmoney);
            ImageView freetab = (ImageView)oneItem.findViewById(R.id.book_recom_freetab);
            ImageView freeSpecial = (ImageView)oneItem.findViewById(R.id.book_recom_special);
            ImageView html = (ImageView) oneItem.findViewById(R.id.book_recom_html);
            
            // 填充数据
            bookName.setText(TextFormatter.format(StringUtils.normalize(recInfo.getBookName())));
            author.setText(recInfo.getAuthor());
            // A total price of "0" or isfree 1 shows the free tag; otherwise the tag is made
            // INVISIBLE so it keeps its space, and the special-offer badge shows only when
            // specialact is 1. The price views are hidden in every branch.
            if ("0".equals(recInfo.getAllpriceStr())){
            	freetab.setVisibility(View.VISIBLE);
            	priceoldline.setVisibility(View.GONE);
            	pricenow.setVisibility(View.GONE);
            	pricenow.setText(R.string.bookintroductionview_2);
            	freeSpecial.setVisibility(View.GONE);
            }else if((1 == recInfo.getIsfree())){
            	freetab.setVisibility(View.VISIBLE);
            	priceoldline.setVisibility(View.GONE);
            	pricenow.setVisibility(View.GONE);
            	pricenow.setText(R.string.bookintroductionview_2);
            	freeSpecial.setVisibility(View.GONE);
            }else{
            	if(recInfo.getSpecialact()==1){
            		freeSpecial.setVisibility(View.VISIBLE);
            	} else {
            		freeSpecial.setVisibility(View.GONE);
            	}
                freetab.setVisibility(View.INVISIBLE);
                priceoldline.setVisibility(View.GONE);
                pricenow.setVisibility(View.GONE);
            }

            // 是否html免费书MM
            if (recInfo.getIshtml() == 1) {
                freetab.setVisibility(View.GONE);
                freeSpecial.setVisibility(View.GONE);
                html.setVisibility(View.VISIBLE);
            } else {
                html.setVisibility(View.GONE);
            }
            
            // Head大图加载
            String imgUrl = recInfo.getImgsrc();
            Bitmap bitmap = null;
            // The memory cache is checked with the cover's optimal source; on a miss the view is
            // tagged with imgsrc, queued, and that URL is loaded, and onBitmapLoaded later looks
            // up each queued view by its tag.
            bitmap = imageLoader.getFromMemory(recInfo.getCover().getOptimaSrc(this.context));
            if(bitmap != null) {
                bookCover.setImageBitmap(bitmap);
            } else {
                bookCover.setTag(imgUrl);
                pendingCovers.add(bookCover);
                imageLoader.loadBitmap(AppConfig.coverCacheDir, imgUrl, this, true);
            }
            
            // 绑定点击事件
            RelativeLayout oneBookcoverItem = (RelativeLayout)oneItem.findViewById(R.id.book_recom_bookcover_item);
            itemViews.add(oneBookcoverItem);
            // Each cell opens its own RecInfo through RecInfoClickListener.
            oneBookcoverItem.setOnClickListener(new RecInfoClickListener(this.context,recInfo,null));
        }
        
        // 计算需要移除的行，末尾无效行
        int delta = itemTable.getChildCount() - 1 - row;
        int rmvIndex = itemTable.getChildCount() - 1;
        for(int i = 0; i < delta; i++) {
            itemTable.removeViewAt(rmvIndex);
            rmvIndex--;
        }
        
        // 移除行中的无效列
        if(itemTable.getChildCount() > 0) {
            ViewGroup lastRow = (ViewGroup)itemTable.getChildAt(row);
            delta = lastRow.getChildCount() - 1 - col;
            rmvIndex = lastRow.getChildCount() - 1;
            for(int i = 0; i < delta; i++) {
                lastRow.removeViewAt(rmvIndex);
                rmvIndex--;
            }
        }
        
        // 绑定更多按钮
        if(headerRec != null) {
            // The header entry's rType is set to 13 before it is handed to the listener, and its
            // name becomes the link text.
            headerRec.setrType(13);
            showMoreView.setVisibility(View.VISIBLE);
            showMoreView.setOnClickListener(new RecInfoClickListener(context, headerRec, null));
            showMoreView.setText(headerRec.getName());
        } else {
            showMoreView.setVisibility(View.GONE);
        }
        
    }

    /**
     * 计算尺寸数据(免得重新计算浪费性能)
     */
    protected void calculateSizes() {
        // Any failure leaves all sizes at 0 and is not reported.
        try {
            // With W as the available width, 11.5% of W is the gap budget, gapMargin is a quarter
            // of it, each cover gets a third of the rest, and cover height is 1.27 times the
            // width. Example with W = 1008: a budget of about 115.92 gives gapMargin 28 and a
            // cover of 297 by 377.
            BigDecimal per = new BigDecimal(0.115);
            // head小图层
            BigDecimal k = new BigDecimal(1.27f);
            // Screen width minus 24 dp in pixels is the width that three covers and their margins
            // share.
            BigDecimal screenWidth = new BigDecimal(ScreenUtil.screenWidth - ScreenUtil.dpToPx(context, 24.0F));
            BigDecimal perWidth = per.multiply(screenWidth);   // 间隙宽度
            // divide uses scale 5 and rounding mode 4 (ROUND_HALF_UP); intValue then drops the
            // fraction.
            gapMargin = perWidth.divide(new BigDecimal(4), 5, 4).intValue(); //设置间隙
            bookCoverWidth = screenWidth.subtract(perWidth).divide(new BigDecimal(3), 5, 4).intValue(); 
            bookCoverHeight = new BigDecimal(bookCoverWidth).multiply(k).intValue();

            // 计算总边距(总宽度-2个边隙-3个封面)/2
            BigDecimal twiceGap = new BigDecimal(gapMargin).multiply(new BigDecimal(2));
            BigDecimal totalCover = new BigDecimal(bookCoverWidth).multiply(new BigDecimal(3));
            // Whatever W leaves after two gaps and three covers is halved for middleMargin, and
            // lastMargin takes the rest so no rounding is lost: 1008 − 56 − 891 = 61 gives
            // middleMargin 30 and lastMargin 31.
            BigDecimal totalMargin = screenWidth.subtract(twiceGap.add(totalCover)).divide(new BigDecimal(2), 5, 4);
            // 设置中间小盒子和最后小盒子的左边距
            middleMargin = totalMargin.intValue();
            // 最后小盒子的左边距：总宽度-间隙*2-封面总宽-中间小盒子的左边距
            lastMargin = screenWidth.subtract(twiceGap.add(totalCover).add(new BigDecimal(middleMargin))).intValue();

        } catch (Exception e) {

        }
    }

	@Override
	public boolean isRecycle() {
		return false;
	}

	/**
	 * Ignores which bitmap arrived and rescans every queued view: a view whose tag is now in
	 * memory gets its bitmap and leaves the queue, and any other view is requested again.
	 */
	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		try {

            // 将bitmap设置到对应的控件上
            List<ImageView> copyList = new ArrayList<ImageView>();
            // The scan walks a copy because views are removed from pendingCovers along the way.
            copyList.addAll(pendingCovers);
            for (int i = 0; i < copyList.size(); i++) {
                ImageView oneView = copyList.get(i);
                String oneTag = (String) oneView.getTag();
                Bitmap oneBitmap = imageLoader.getFromMemory(oneTag);
                if (oneBitmap != null) {
                    oneView.setImageBitmap(oneBitmap);
                    pendingCovers.remove(oneView);
                } else {

                    imageLoader.loadBitmap(AppConfig.coverCacheDir, oneTag, this, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		
	}
}
