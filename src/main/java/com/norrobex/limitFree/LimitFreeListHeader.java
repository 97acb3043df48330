/*
 * Header row for the limit-free list: inflates its layout into itself and shows a summary text and
 * a cover image. setData takes the cover from ImageLoader's memory cache when present and
 * otherwise starts an asynchronous load that reports back to onBitmapLoaded, which fades the image
 * in.
 */
package com.norrobex.limitFree;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.jb.kdbook.R;

public class LimitFreeListHeader extends LinearLayout implements ImageLoader.ImageCallback{

   
    private TextView summaryView = null;
    private ImageView coverView = null;
    
    public LimitFreeListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }
    
    protected void initView() {
        inflate(getContext(), R.layout.mb_book_limit_free_header,this);
        coverView = (ImageView) findViewById(R.id.bookcover);
        summaryView = (TextView) findViewById(R.id.summary);
    }
    
    public void setData(String detail, String src) {
        summaryView.setText(detail==null?"":detail);
        // A null or empty URL leaves the cover as the layout defines it.
        if (src==null || src.equals("")) return;
        Bitmap cover = ImageLoader.getInstance().getFromMemory(src);
        if (cover!=null) {
            coverView.setImageBitmap(cover);
        } else {
            ImageLoader.getInstance().loadBitmap(AppConfig.coverCacheDir, src, this);
        }
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String url) {
        // A load that delivers null leaves the current image in place.
        if (bitmap!=null){
            AnimationHelper.fadeInImage(coverView, bitmap);
        }
    }
}
