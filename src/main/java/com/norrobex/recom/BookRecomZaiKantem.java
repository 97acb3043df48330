/*
 * Shows a titled list of recommended books, one row per book, with up to four header tabs and an
 * optional show-more link. setData walks the entries in order and acts on each entry's rcss. An
 * rcss of 8 fills the header tab chosen by the entry's position, and 9 inflates a book row with
 * name, author, detail, badges and cover. An rcss of 6 turns on show-more. Covers not in the
 * memory cache are tagged with their image source and queued in pendingCovers. onBitmapLoaded
 * fades them in, and refresh retries them before setting the backgrounds again.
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

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.StringUtils;

/*
* 在看推荐
* */
public class BookRecomZaiKantem extends FrameLayout implements ImageLoader.ImageCallback,RecomItemView {
    private TextView titleView = null; // 标题
    private RelativeLayout headerTab; //Tab选项卡
    private TextView tabTitle1 = null;
    private TextView tabTitle2 = null;
    private TextView tabTitle3 = null;
    private TextView tabTitle4 = null;
    private View divider1 = null;
    private View divider2 = null;
    private View divider3 = null;
    private View divider4 = null;
    private LinearLayout hotContainer = null; //容器
    private RelativeLayout showMoreLayout; //查看更多

    private ViewGroup containerGroup = null; //根容器
    private int pageOffset = 0;
    private DCRecList data = null;

    ImageLoader bitmapLoader = ImageLoader.getInstance();
    /**
     * Cover views waiting for a bitmap, each tagged with its image source. An entry leaves this
     * list only through refresh.
     */
    private List<ImageView> pendingCovers = new ArrayList<>();//需要加载显示封面的小说对象

    private List<RecInfo> bookInfos = new ArrayList<RecInfo>();
    /**
     * Clickable book rows of the current binding, whose backgrounds refresh sets again.
     */
    private List<LinearLayout> itemLayouts = new ArrayList<>();
    private RecInfo moreInfo = null;
    private Context context;

    public BookRecomZaiKantem(Context context, AttributeSet atts)
    {
        super(context, atts);
        this.context = context;
        initViews();
    }

    protected void initViews()
    {
        inflate(getContext(),R.layout.mb_book_recom_hotbook_layout, this);//设置布局文件
        titleView = (TextView) findViewById(R.id.book_recom_hotbook_title);
        headerTab = (RelativeLayout) findViewById(R.id.book_recom_hotbook_tab);
        tabTitle1 = (TextView) findViewById(R.id.book_recom_hotbook_text1);
        tabTitle2 = (TextView) findViewById(R.id.book_recom_hotbook_text2);
        tabTitle3 = (TextView) findViewById(R.id.book_recom_hotbook_text3);
        tabTitle4 = (TextView) findViewById(R.id.book_recom_hotbook_text4);
        divider1 = findViewById(R.id.book_recom_hotbook_v1);
        divider2 = findViewById(R.id.book_recom_hotbook_v2);
        divider3 = findViewById(R.id.book_recom_hotbook_v3);
        divider4 = findViewById(R.id.book_recom_hotbook_v4);
        showMoreLayout = (RelativeLayout) findViewById(R.id.book_recom_showmore);

    }
    /** 单位dp转px */
    public float scaleWithRounding(float dps, float scale) {
        // Adding 0.5 after scaling makes a later cast to int round to the nearest value. Example:
        // 14 dp at scale 2.625 is 36.75, plus 0.5 is 37.25, which casts to 37.
        return (dps * scale) + 0.5f;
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
        // Drops the pending covers and rows of the previous binding. Show-more stays hidden until
        // an rcss 6 entry turns it on again.
        pendingCovers.clear();
    	data = recList;
        itemLayouts.clear();
        showMoreLayout.setVisibility(GONE);
        /* 标题栏 */
        String titleViewStr  = recList.getTitle();
        if(null != titleViewStr && !"".equals(titleViewStr)){
            titleView.setVisibility(VISIBLE);
        }else{
            titleView.setVisibility(GONE);
        }
        titleView.setText(titleViewStr);

        //遍历推荐数据，生成小说对象
        hotContainer = (LinearLayout) findViewById(R.id.book_recom_hotbook_ly);
       hotContainer.removeAllViews();

        // containerMagrinLL is 14 dp in pixels, and cellWidth is a quarter of the screen width
        // left after two such margins. On a 1080-pixel screen at scale 3 that is 42.5 and (1080 -
        // 85) / 4 = 248.75.
        float containerMagrinLL =  scaleWithRounding(14f, ScreenUtil.scaledDensity);
        float cellWidth = ((ScreenUtil.screenWidth) - containerMagrinLL *2)/4;

        // The loop ends at the first null entry instead of skipping it, so no entry after a null
        // is processed.
        for (int i = 0; (i < recList.getRecList().size())&& (recList.getRecList().get(i) != null); ++i) {
            RecInfo info = recList.getRecList().get(i);
            // A tab entry fills the header tab that matches its index in the whole list, so only
            // tab entries at positions 0 to 3 appear. The click listener goes on the tab text's
            // parent, which must be a LinearLayout.
            if(8 == info.getRcss()){ //Tab
                headerTab.setVisibility(VISIBLE);
                if(i == 0){
                    tabTitle1.setText(info.getName());
                    tabTitle1.setVisibility(VISIBLE);
                    divider1.setVisibility(VISIBLE);
                    ((LinearLayout)(tabTitle1.getParent())).setOnClickListener(new RecInfoClickListener(context, info,null));
                }
                if(1 == i){
                    tabTitle2.setText(info.getName());
                    tabTitle2.setVisibility(VISIBLE);
                    divider2.setVisibility(VISIBLE);
                    ((LinearLayout)(tabTitle2.getParent())).setOnClickListener(new RecInfoClickListener(context, info,null));
                }
                if(2 == i){
                    tabTitle3.setText(info.getName());
                    tabTitle3.setVisibility(VISIBLE);
                    divider3.setVisibility(VISIBLE);
                    ((LinearLayout)(tabTitle3.getParent())).setOnClickListener(new RecInfoClickListener(context, info,null));
                }
                if(3 == i){
                    tabTitle4.setText(info.getName());
                    tabTitle4.setVisibility(VISIBLE);
                    divider4.setVisibility(VISIBLE);
                    ((LinearLayout)(tabTitle4.getParent())).setOnClickListener(new RecInfoClickListener(context, info,null));
                }
            }
            if (9 == info.getRcss()){ // 书籍条目
                View inflate = null;
                if (i >= hotContainer.getChildCount()) {
                    inflate = inflate(getContext(), R.layout.mb_book_recom_hotbookcover_layout,null);
                    //书籍封面
                    ImageView cover_hot = (ImageView)inflate.findViewById(R.id.book_recom_hotcover_img);
                    //精彩活动
                    ImageView cover_speical = (ImageView)inflate.findViewById(R.id.book_recom_special);
                    //免费
                    ImageView cover_free = (ImageView)inflate.findViewById(R.id.book_recom_free);

                    //书名
                    TextView cover_name = (TextView)inflate.findViewById(R.id.book_recom_hotcover_bookname);
                    //作者
                    TextView cover_author = (TextView)inflate.findViewById(R.id.book_recom_hotcover_author);
                    //简介
                    TextView cover_info = (TextView)inflate.findViewById(R.id.book_recom_hotcover_info);
                    //html标签
                    ImageView cover_html = (ImageView)inflate.findViewById(R.id.book_recom_html);

                    cover_name.setText(TextFormatter.format(StringUtils.normalize(info.getBookName())));
                    cover_author.setText(info.getAuthor());
                    // An ellipsis is appended to the detail text whatever its length.
                    cover_info.setText(TextFormatter.format(StringUtils.normalize(info.getDetail())) + "...");

                    // A total price string of "0", or isfree 1, shows the free badge. Otherwise
                    // specialact 1 shows the special badge. The html check below overrides both
                    // and shows the html tab.
                    if("0".equals(info.getAllpriceStr())){
                        cover_free.setVisibility(VISIBLE);
                        cover_speical.setVisibility(GONE);
                    }else  if (1 == info.getIsfree()){
                        cover_free.setVisibility(VISIBLE);
                        cover_speical.setVisibility(GONE);
                    }else {

                        if (info.getSpecialact() == 1) {
                            cover_speical.setVisibility(VISIBLE);
                        } else {
                            cover_speical.setVisibility(GONE);
                        }
                        cover_free.setVisibility(GONE);
                    }
                    if(info.getIshtml() == 1){
                        cover_free.setVisibility(GONE);
                        cover_speical.setVisibility(GONE);
                        cover_html.setVisibility(VISIBLE);
                    }else{
                        cover_html.setVisibility(GONE);
                    }

                    Bitmap bitmap = bitmapLoader.getFromMemory(info.getImgsrc());
                    if(bitmap!=null){
                        cover_hot.setImageBitmap(bitmap);
                    }else{
                        // Tagging the cover with its image source lets onBitmapLoaded and refresh
                        // find it.
                        cover_hot.setTag(info.getImgsrc());
                        pendingCovers.add(cover_hot);
                        bitmapLoader.loadBitmap(AppConfig.coverCacheDir, info.getImgsrc(),this,true);
                    }
                    // Each book row spans the full container width and wraps its height.
                    LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    LinearLayout covre_item = (LinearLayout) inflate.findViewById(R.id.book_recom_hot_item);
                    // The click listener and the stored background both use the inner item view,
                    // not the inflated root.
                    covre_item.setOnClickListener(new RecInfoClickListener(context, info,null));//添加监听事件
                    itemLayouts.add(covre_item);
                    hotContainer.addView(inflate ,rowLayoutParams);
                } else {
                    inflate = hotContainer.getChildAt(i);
                }
            }
            // A show-more entry makes the link visible and opens that entry on click. With
            // several, the last listener set stays.
            if ( 6 == info.getRcss()){ // 查看更多
                showMoreLayout.setVisibility(View.VISIBLE);
                showMoreLayout.setOnClickListener(new RecInfoClickListener(context, info,null));
            }
        }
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
		
        // After the covers, the view's background color and each recorded row's selector are set
        // again from resources.
        setBackgroundColor(context.getResources().getColor(R.color.fragment_bg_color));

        if(itemLayouts != null && itemLayouts.size()>0){
       	 for (LinearLayout item: itemLayouts) {
                if(item != null){
                	item.setBackgroundResource(R.drawable.mb_book_recom_zaikan_book_selor);
                }
            }
       }
        
	}



    @Override
    public int getItemType() {
        return 6;
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    public List<RecInfo> getList() {
        // Returns null, not an empty list, when nothing is bound or the bound list is null.
        return data!=null && data.getRecList()!=null ? data.getRecList():null ;
    }
}
