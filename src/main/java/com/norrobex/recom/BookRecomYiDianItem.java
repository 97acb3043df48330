/*
 * Shows a titled grid of recommended books, three to a row, with an optional show-more link. The
 * constructor inflates the layout and then sizes covers and margins once from the screen width.
 * setData splits the entries into books and a show-more entry, then builds one row for every three
 * books. It fills each cell's text, badges and cover, and records the cell so refresh can restyle
 * it. Covers that are not in the memory cache wait in pendingCovers, tagged with their image
 * source, until onBitmapLoaded or refresh fills them in.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ScreenUtil;
import com.jb.cache.multimap.TextFormatter;
import com.jb.kdbook.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.StringUtils;

public class BookRecomYiDianItem extends FrameLayout implements ImageLoader.ImageCallback,RecomItemView {
    private TextView titleView = null;
    private LinearLayout itemTable = null;//存放书籍Item布局的表格
    private RelativeLayout showMoreView = null;

    /**
     * Set once by computeLayoutSizes and applied only to newly inflated cells. If that computation
     * throws, the ones it has not reached stay zero.
     */
    private int marginBottom;
    private int marginSecond;
    private int marginThird;
    private int itemWidth;
    private int itemHeight;

    ImageLoader bitmapLoader = ImageLoader.getInstance();
    /**
     * Cover views waiting for a bitmap, each tagged with its image source. An entry leaves this
     * list only through refresh.
     */
    private List<ImageView> pendingCovers = new ArrayList<ImageView>();//需要加载显示封面的小说对象

    private List<RecInfo> bookInfos = new ArrayList<RecInfo>();
    /**
     * Clickable cells of the current binding, whose backgrounds refresh sets again.
     */
    private List<RelativeLayout> itemLayouts = new ArrayList<RelativeLayout>();
    /**
     * The rcss 6 entry used for the show-more link. When there are several, the last one wins.
     */
    private RecInfo moreInfo = null;
    private Context context;
    private DCRecList data = null;

    public BookRecomYiDianItem(Context context, AttributeSet atts)
    {
        super(context, atts);
        this.context = context;
        initViews();
    }

    protected void initViews()
    {
        inflate(getContext(),R.layout.mb_book_recom_yidian_layout, this);//设置布局文件
        titleView = (TextView) findViewById(R.id.title);
        itemTable = ((LinearLayout) findViewById(R.id.lyItemTable));
        showMoreView = (RelativeLayout) findViewById(R.id.book_recom_showmore);

        // Must run before setData, which sizes new cells from these fields.
        computeLayoutSizes();
    }

    protected void computeLayoutSizes()
    {
        try{
            //BigDecimal.ROUND_HALF_UP 四舍五入
            BigDecimal ITEM_MARGIN_PER_WIDTH_FLOAT_BIG = new BigDecimal(0.11500000208616257);
            BigDecimal ITEM_WIDTH_FLOAT_BIG = new BigDecimal(2.0299999713897705);
            BigDecimal ITEM_HEIGHT_FLOAT_BIG = new BigDecimal(1.2799999713897705);
            BigDecimal PARENT_VIEW_WIDTH = new BigDecimal(ScreenUtil.screenWidth);

            // Example for a 1080-pixel screen: temp_0 is about 124.2, so marginBottom is 124.2 / 4
            // = 31.05 and itemWidth is (1080 - 124.2) / 3 = 318.6. intValue drops the fraction and
            // gives 31 and 318, because the half-up rounding applies only at five decimals.
            BigDecimal temp_0 = ITEM_MARGIN_PER_WIDTH_FLOAT_BIG.multiply(PARENT_VIEW_WIDTH);
            marginBottom =   temp_0.divide(  new BigDecimal("4"),5, BigDecimal.ROUND_HALF_UP).intValue();
            itemWidth = PARENT_VIEW_WIDTH.subtract(temp_0).divide(  new BigDecimal("3"),5, BigDecimal.ROUND_HALF_UP).intValue();
            // In the example, 318 x 1.28 gives an itemHeight of 407 after truncation.
            itemHeight = new BigDecimal(itemWidth).multiply(ITEM_HEIGHT_FLOAT_BIG).intValue();

            // temp_0 is reused here for the two outer margins, 62 in the example.
            temp_0 = new BigDecimal(marginBottom).multiply(new BigDecimal("2"));
            //父容器的宽减去 3个Item的宽 + 两个边距 得出第二个边距的大小
            BigDecimal temp_1 = new BigDecimal(itemWidth).multiply(new BigDecimal("3"));
            BigDecimal temp_2 = PARENT_VIEW_WIDTH.subtract(temp_0.add(temp_1) );
            // Example: 1080 - (62 + 954) = 64, so marginSecond is 32.
            marginSecond = temp_2.divide(  new BigDecimal("2"),5, BigDecimal.ROUND_HALF_UP).intValue();

            //父容器的宽减去 3个Item的宽 + 两个边距(原有边距) +第二个边距 得出第三边距的大小
            BigDecimal temp_3 = temp_0.add(temp_1).add(new BigDecimal(marginSecond)) ;
            // marginThird takes the width that is left, so two marginBottoms, three items,
            // marginSecond and marginThird add up to the screen width. Example: 1080 - (62 + 954 +
            // 32) = 32.
            marginThird = PARENT_VIEW_WIDTH.subtract(temp_3).intValue();
        }catch (Exception e){e.printStackTrace();}
    }
    
    public DCRecList getData(){
    	return data;
    }
    
    /**
     * 绑定关联数据
     * @param recList
     */
    @Override
    public void setData(DCRecList recList){
        // Skips rebinding for null or the very same list instance, so edits inside an already
        // bound list are not redrawn by calling this again.
        if(recList==null||recList == data)return;
    	data = recList;
    	
        String title  = recList.getTitle();
        titleView.setText(title);
        // A null or empty title hides the title view rather than leaving a blank line.
        if(null != title && !"".equals(title)){
        	titleView.setVisibility(View.VISIBLE);
        }else{
        	titleView.setVisibility(View.GONE);
        }

        // Resets all per-binding state so the books, pending covers, cells and show-more entry of
        // a previous list do not carry over.
        bookInfos.clear();
        pendingCovers.clear();
        itemLayouts.clear();
        moreInfo = null;
        //遍历推荐数据，生成小说对象
        for (int i = 0; i < recList.getRecList().size(); ++i) {
            RecInfo info = recList.getRecList().get(i);
            if ( info.getRcss() == 5){
                bookInfos.add(info);
            }else if(info.getRcss() == 6){
                moreInfo = info;
            }
        }
               
        int row = 0;int col = 0;LinearLayout tableRow;View itemView;
        itemTable.removeAllViews();
        //每3个书籍放到一个table row里面
        for (int i = 0; i < bookInfos.size(); ++i) {
            RecInfo info = bookInfos.get(i);
            // Example: the fifth book (i = 4) goes to row 1, column 1.
            row = i / 3;
            col = i % 3;
            //如果有多余书籍，自动添加布局
            if (row >= itemTable.getChildCount()) {
                tableRow = new LinearLayout(getContext());
                tableRow.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                itemTable.addView(tableRow, rowLayout);
            } else {
                tableRow = (LinearLayout) itemTable.getChildAt(row);
            }

            // A new cell gets itemWidth for both the cell and its cover, itemHeight for the cover,
            // and marginBottom below it.
            if (col >= tableRow.getChildCount()) {
                //根据新的屏幕分辨率修改控件尺寸
                itemView = inflate(getContext(), R.layout.mb_book_recom_bookcovre_layout, null);
                ImageView img = (ImageView) itemView.findViewById(R.id.book_recom_bookcover);
                LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // 获取当前控件的布局对象  

                ViewGroup.LayoutParams params_imav = img.getLayoutParams();
                params_imav.width = itemWidth;
                params_imav.height =itemHeight;
                rowLayoutParams.width = itemWidth;
                // 设置宽度  
                img.setLayoutParams(params_imav);

                rowLayoutParams.bottomMargin = marginBottom;
                // The left margin depends on how many cells the row already holds. With none it is
                // marginThird, with one marginBottom, and with two marginSecond.
                if (tableRow.getChildCount() == 1){
                    rowLayoutParams.leftMargin = marginBottom ;
                }else if (tableRow.getChildCount() == 2){
                    rowLayoutParams.leftMargin = marginSecond ;
                }else{
                    rowLayoutParams.leftMargin = marginThird;
                }
                tableRow.addView(itemView, rowLayoutParams);
            } else {
                itemView = tableRow.getChildAt(col);
            }

            ImageView img = (ImageView) itemView.findViewById(R.id.book_recom_bookcover);
            TextView bookName = (TextView) itemView.findViewById(R.id.bookcoverlayout_bookname);
            TextView authorName = (TextView) itemView.findViewById(R.id.bookcoverlayout_authorname);
            TextView oldPrice = (TextView) itemView.findViewById(R.id.bookcoverlayout_ollmoney);
            RelativeLayout oldPriceView = (RelativeLayout) itemView.findViewById(R.id.bookcoverlayout_ollmony_view);
            TextView nowPrice = (TextView) itemView.findViewById(R.id.bookcoverlayout_nowmoney);
            ImageView freeTab = (ImageView) itemView.findViewById(R.id.book_recom_freetab);
            ImageView specialAct = (ImageView) itemView.findViewById(R.id.book_recom_special);
            ImageView htmlTab = (ImageView) itemView.findViewById(R.id.book_recom_html);
            bookName.setText(TextFormatter.format(StringUtils.normalize(info.getBookName())));
            authorName.setText(info.getAuthor());
            // A total price string of "0", or isfree 1, shows the free tab and hides the special
            // badge. Otherwise specialact 1 shows the special badge, and the free tab turns
            // INVISIBLE, which keeps its space. Both price views end up hidden in every case.
            if ("0".equals(info.getAllpriceStr())) {//free
                freeTab.setVisibility(View.VISIBLE);
                oldPriceView.setVisibility(View.GONE);
                nowPrice.setVisibility(View.GONE);
                nowPrice.setText(R.string.bookintroductionview_2);
                specialAct.setVisibility(View.GONE);
            } else if (1 == info.getIsfree()) {//free
				freeTab.setVisibility(View.VISIBLE);
				oldPriceView.setVisibility(View.GONE);
				nowPrice.setVisibility(View.GONE);
				nowPrice.setText(R.string.bookintroductionview_2);
				specialAct.setVisibility(View.GONE);
            } else {
                if (info.getSpecialact() == 1) {//精彩活动
                    specialAct.setVisibility(View.VISIBLE);
                }else{
                    specialAct.setVisibility(View.GONE);
                }
                freeTab.setVisibility(View.INVISIBLE);
                oldPriceView.setVisibility(View.GONE);
                nowPrice.setVisibility(View.GONE);
            }
            // The html flag overrides the badges set above: it hides the free and special badges
            // and shows its own tab.
            if (info.getIshtml() == 1) {
                freeTab.setVisibility(View.GONE);
                specialAct.setVisibility(View.GONE);
                htmlTab.setVisibility(View.VISIBLE);
            } else {
                htmlTab.setVisibility(View.GONE);
            }

            Bitmap bmp = bitmapLoader.getFromMemory(info.getImgsrc());
            if (bmp != null) {
                img.setImageBitmap(bmp);
            } else {
                // Tagging the cover with its image source lets onBitmapLoaded and refresh find it.
                img.setTag(info.getImgsrc());
                pendingCovers.add(img);
                bitmapLoader.loadBitmap(AppConfig.coverCacheDir, info.getImgsrc(), this, true);
            }
            RelativeLayout covre_item = (RelativeLayout) itemView.findViewById(R.id.book_recom_bookcover_item);
            // Kept so refresh can apply the cell background selector again.
            itemLayouts.add(covre_item);
            covre_item.setOnClickListener(new RecInfoClickListener(context, info,null));
        }

        //根据真实的列数移除没用的table行
        while (row < itemTable.getChildCount() - 1) {
            itemTable.removeViewAt(itemTable.getChildCount() - 1);
        }
        //移除没有使用道德列
        if (itemTable.getChildCount() > 0) {
            ViewGroup lastRow = (ViewGroup) itemTable.getChildAt(row);
            for (int i = col; i < lastRow.getChildCount() - 1; ++i) {
                lastRow.removeViewAt(lastRow.getChildCount() - 1);
            }
        }
        // When a show-more entry exists, the link shows its name and opens it on click; otherwise
        // the link is hidden.
        if (moreInfo != null) {
            showMoreView.setVisibility(View.VISIBLE);
            showMoreView.setOnClickListener(new RecInfoClickListener(context, moreInfo,null));
            TextView moreTV = (TextView) showMoreView.findViewById(R.id.book_recom_showmore_text);
            moreTV.setText(moreInfo.getName());
        } else {
            showMoreView.setVisibility(View.GONE);
        }
    }

	@Override
	public int getItemType() {
		return 4;
	}

	@Override
	public void onBitmapLoaded(Bitmap bmp, String tag) {
        // Fades the bitmap into every pending cover whose tag matches, so books that share an
        // image source all update. Those covers stay in pendingCovers.
        if (bmp != null) {
            for (int j = 0; j < pendingCovers.size(); ++j) {
                ImageView cover = pendingCovers.get(j);
                if (cover.getTag().equals(tag)) {
                    AnimationHelper.fadeInImage(cover, bmp);
                }
            }
        }
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

    /**
     * 重新加载尚未显示的封面并刷新背景
     */
	@Override
	public void refresh() {
		try {
            List<ImageView> copyImageViews = new ArrayList<ImageView>();
            // Loops over a copy because covers found in memory are removed from pendingCovers
            // inside the loop.
            copyImageViews.addAll(pendingCovers);
            for (int j = 0; j < copyImageViews.size(); j++) {
                ImageView imageView = copyImageViews.get(j);
                String uid =  (String) imageView.getTag();
                Bitmap bitmap = bitmapLoader.getFromMemory(uid);
                if (bitmap != null) { 
                    imageView.setImageBitmap(bitmap);
                    pendingCovers.remove(imageView);
                }else{
                	bitmapLoader.loadBitmap(AppConfig.coverCacheDir, uid, this, true);
                }
            }
        }catch (Exception e){e.printStackTrace();}
        // After the covers, the view's background color and each recorded cell's selector are set
        // again from resources.
        setBackgroundColor(context.getResources().getColor(R.color.fragment_bg_color));
        if(itemLayouts != null && itemLayouts.size()>0){
        	 for (RelativeLayout item: itemLayouts) {
                 if(item != null){
                 	item.setBackgroundResource(R.drawable.mb_recom_bookcover_bg_selector);
                 }
             }
        }
	}

    public List<RecInfo> getList() {
        // Returns null, not an empty list, when nothing is bound or the bound list is null.
        return data!=null && data.getRecList()!=null ? data.getRecList():null ;
    }
}
