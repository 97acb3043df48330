/*
 * Shows one recommendation as a line of text beside a cover image, taken from the first entry of a
 * DCRecList. setData fills the text and takes the cover from the image loader's memory cache. If
 * the cover is not cached, setData shows a placeholder and asks the loader for it. Views still
 * waiting for a cover sit in imageViews, each tagged with its image source. onBitmapLoaded fades
 * in the matching view and drops it, and refresh retries any that remain.
 */
package com.norrobex.recom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.jb.cache.multimap.TextFormatter;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.StringUtils;

public class BookRecomTextLinkItem extends FrameLayout implements ImageLoader.ImageCallback,RecomItemView {
    private ViewGroup container;
    private TextView textView = null;
    private LinearLayout linkLayout;
    private ImageView imageView = null;
    ImageLoader bitmapLoader = ImageLoader.getInstance();
    /**
     * Holds at most this view's one cover. The tag of each entry is the image source it waits for,
     * so a callback can match it.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();//需要加载显示封面的小说对象

    private List<RecInfo> recInfos = new ArrayList<RecInfo>();
    private Context context;
    Resources resources = getResources();
    private DCRecList data = null;

    public BookRecomTextLinkItem(Context context, AttributeSet atts)
    {
        super(context, atts);
        this.context = context;
        initViews();
    }

    protected void initViews()
    {
        container = (ViewGroup) inflate(getContext(),R.layout.mb_book_recom_textslink_layout, this);//设置布局文件
        textView = (TextView) findViewById(R.id.book_recom_textlink_text);
        linkLayout = (LinearLayout) findViewById(R.id.book_recom_textlink_ly);
        imageView = (ImageView) findViewById(R.id.book_recom_textlink_image);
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
    	// Skips rebinding for null or the very same list instance, so changes made inside an
    	// already bound list are not shown by calling this again.
    	if(recList==null||recList == data)return;
    	data = recList;
    	
        // Cleared first so that a late callback for the previous entry's cover finds no view to
        // update.
        imageViews.clear();
        
        // Only the first entry is used, and getRecList() must not be null. An empty list or a null
        // first entry leaves the old text, image and listener in place.
        if (!recList.getRecList().isEmpty() && recList.getRecList().get(0) != null ) {
            RecInfo info = recList.getRecList().get(0);
            textView.setText(TextFormatter.format(StringUtils.normalize(info.getName())));
            Bitmap bmp = bitmapLoader.getFromMemory(info.getImgsrc());//缓存中获取封面
            if (bmp != null) {
                imageView.setImageBitmap(bmp);
            } else {
                //异步加载图片
                imageView.setImageResource(R.drawable.mb_book_recom_textlink_deful);
                // The tag must be the same string passed to loadBitmap, because onBitmapLoaded and
                // refresh match views by it.
                imageView.setTag(info.getImgsrc());
                imageViews.add(imageView);
                bitmapLoader.loadBitmap(AppConfig.coverCacheDir, info.getImgsrc(), this, true);
            }
            info.setImagUseable(0);
            linkLayout.setOnClickListener(new RecInfoClickListener(context, info,null));
        }
    }


    
    
	@Override
	public void onBitmapLoaded(final Bitmap bmp, String tag) {
        ImageView iv = null;
        if (bmp != null) {
            //遍历所有需要显示封面的imageview控件，将加载好的图片设置显示
            ImageView imageView = null;
            int j = 0;
            // Stops at the first view whose tag matches. When nothing matches, j ends equal to the
            // size, and the check below uses this to tell a hit from a miss.
            for (; j < imageViews.size(); j++) {
                imageView = imageViews.get(j);
                if (imageView.getTag().equals(tag)) {
                    AnimationHelper.fadeInImage(imageView, bmp);
                    break;
                }
            }
            //找到对应控件时将其移除
            if (j < imageViews.size())
                iv = imageView;
            if (iv != null)
            	imageViews.remove(iv);
        }
	}
	


    /**
     * 重新加载尚未显示的封面
     */
	@Override
	public void refresh() {
		try {
            List<ImageView> copyImageViews = new ArrayList<ImageView>();
            // Loops over a copy because matched views are removed from imageViews inside the loop.
            // Removing from the list being indexed would shift entries and skip one.
            copyImageViews.addAll(imageViews);
            for (int j = 0; j < copyImageViews.size(); j++) {
                ImageView imageView = copyImageViews.get(j);
                String uid =  (String) imageView.getTag();
                Bitmap bitmap = bitmapLoader.getFromMemory(uid);
                if (bitmap != null) { 
                    imageView.setImageBitmap(bitmap);
                    imageViews.remove(imageView);
                }else{
                	// Not in memory yet, so the load is requested again, and the view stays
                	// pending.
                	bitmapLoader.loadBitmap(AppConfig.coverCacheDir, uid, this, true);
                }
            }
        }catch (Exception e){e.printStackTrace();}
	}


    @Override
    public int getItemType() {
        return 7;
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
