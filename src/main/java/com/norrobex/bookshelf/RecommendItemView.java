/*
 * Row of the recommendation dialog built from one DCRecList: a title, an icon, and up to four
 * square book covers or a whole-row click target. Covers missing from ImageLoader's memory cache
 * show a default image and are tagged with their URL and queued; onBitmapLoaded fades in each
 * queued view whose tag matches the loaded URL. Each click target takes the next value of the
 * dialog's shared clickIndex. ItemClickListener uses that value to count a positional statistic,
 * runs the RecInfoClickListener action and closes the dialog.
 */
package com.norrobex.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecInfoClickListener;
import com.norrobex.stat.Statistics;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ScreenUtil;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendItemView extends LinearLayout implements
        ImageLoader.ImageCallback {
    /**
     * 栏目title
     */
    public TextView title;
    /**
     * 栏目图标
     */
    public ImageView icon;
    /**
     * 分割线
     */
    public View divider;
    /**
     * 封面列表
     */
    private LinearLayout bookContainer;
    /**
     * 背景容器
     */
    private LinearLayout bgLayout;
    /**
     * 正在加载的封面，保存起来。
     */
    private List<ImageView> imgNeedLoad = new ArrayList<ImageView>();
    private Context context;
    private DCRecList recData;
    private Drawable background;
    /**
     * Shared ImageLoader instance; this view registers itself as the callback for every cover load
     * it starts.
     */
    ImageLoader imageloader = ImageLoader.getInstance();
    /**
     * Holds the shared click counter and is dismissed after any recommendation click.
     */
    private RecommendDialog dialog;

    /**
     * recData may be null; init then only finds the child views, and the caller fills title, icon
     * and click handler.
     */
    public RecommendItemView(Context context, DCRecList recData, RecommendDialog dialog) {
        super(context);
        this.context = context;
        this.dialog = dialog;
        this.recData = recData;
        init();
    }

    private void init() {
        background = context.getResources().getDrawable(R.drawable.mb_book_recom_zaikan_book_selor);
        // Four covers with four 10 dp gaps: a 1080 px screen at 3 px per dp gives 1080 - 4*30 =
        // 960, then 960 / 4 = 240 px per cover.
        int tempWidth = ((int) ScreenUtil.screenWidth - ScreenUtil.dpToPx(context, 10.0F) * 4);
        int pWidth = tempWidth / 4;
        inflate(getContext(), R.layout.mb_bookshlef_recom_dialog_item, this);
        bookContainer = (LinearLayout) findViewById(R.id.rd_book);
        bgLayout = (LinearLayout) findViewById(R.id.rd_bg);
        title = (TextView) findViewById(R.id.rd_title);
        icon = (ImageView) findViewById(R.id.rd_icon);
        divider = findViewById(R.id.divider);
        // Returning here leaves the row without a click listener or selector background until
        // setItemClickListener is called.
        if (recData == null) {
            return;
        }
        title.setText(recData.getTitle());
        // Counts every entry looked at, whatever its type, so only the first four entries of the
        // list are used at all.
        int count = 0;

        List<RecInfo> recList = recData.getRecList();
        // loop RecInfo recommandation module
        for (RecInfo recInfo : recList) {
            if (count >= 4) {
                break;
            }
            // rcss 5 adds a cover thumbnail; rcss 6 sets the row icon and whole-row click; other
            // values use up a slot but add nothing.
            if (recInfo.getRcss() == 5) {
                // book cover image
                bookContainer.setVisibility(View.VISIBLE);
                ImageView bIc = new ImageView(context);
                // Square covers pWidth on each side.
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(pWidth, pWidth);
                bIc.setLayoutParams(lp);
                // Pre-increment then read: the dialog starts at -1, so its first click target gets
                // position 0.
                dialog.clickIndex++;
                bIc.setOnClickListener(new ItemClickListener(context, recInfo, dialog.clickIndex));
                // get the book cover from memory if any
                Bitmap bmp = imageloader
                        .getFromMemory(recInfo.getImgsrc());
                // A memory-cache hit is shown at once; only misses are queued and loaded.
                if (bmp != null) {
                    bIc.setImageBitmap(bmp);
                } else {
                    bIc.setImageDrawable(context.getResources().getDrawable(
                            R.drawable.ic_bookcover_default_skin_02));
                    // The URL tag is what onBitmapLoaded matches on, so it must be set before the
                    // view is queued.
                    bIc.setTag(recInfo.getImgsrc());
                    imgNeedLoad.add(bIc);
                    // Loads into the cover cache folder; the bitmap comes back through
                    // onBitmapLoaded on this view.
                    imageloader.loadBitmap(AppConfig.coverCacheDir,
                            recInfo.getImgsrc(), this, true);
                }
                bookContainer.addView(bIc);
            } else if (recInfo.getRcss() == 6) {
                // other type, set the icon
                Drawable dw = context.getResources().getDrawable(
                        R.drawable.mb_bookshlef_recomdialog_icon03);
                // The row icon is replaced, and the click target below is the whole row
                // background, not a single cover.
                icon.setImageDrawable(dw);
                // An rcss 6 entry that follows covers takes the next position after them.
                dialog.clickIndex++;
                setItemClickListener(new ItemClickListener(context, recInfo, dialog.clickIndex));
            }
            // Incremented after either branch and for unknown types, so the cap above counts
            // entries, not covers.
            count++;
        }
    }

    /**
     * Part of ImageLoader.ImageCallback; returns false.
     */
    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String url) {
        // A null bitmap leaves waiting views in the queue with the default cover.
        if (bitmap != null) {
            // loop all images that is loading to check if the data is waiting
            // for the current loaded image
            for (int i = this.imgNeedLoad.size() - 1; i >= 0; i--) {
                // Walks backwards so removing a matched view does not skip the next one.
                ImageView bookImg = imgNeedLoad.get(i);
                // Every queued view with this URL is served, so duplicate cover URLs in one row
                // all get the image.
                if (bookImg.getTag().equals(url)) {
                    AnimationHelper.fadeInImage(bookImg, bitmap);
                    imgNeedLoad.remove(bookImg);
                }
            }
        }
    }

    /**
     * 在RecommendDialog中使用了此方法
     *
     * @param l
     */
    public void setItemClickListener(OnClickListener l) {
        // The selector background is only applied together with a listener, so rows without a
        // click target show no pressed state.
        if (bgLayout != null) {
            bgLayout.setOnClickListener(l);
            bgLayout.setBackgroundDrawable(background);
        }
    }

    /**
     * 加入界面相关的统计
     */
    private class ItemClickListener extends RecInfoClickListener {
        /**
         * Index in the dialog-wide click order, taken from clickIndex when the listener was made.
         */
        private int position = -1;

        public ItemClickListener(Context context,
                                 RecInfo recInfo, int position) {
            // RecInfoClickListener gets the context and recInfo and carries out the recommendation
            // action in super.onClick.
            super(context, recInfo, null);
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // 推荐位统计
            switch (position) {
                // Positions 0 to 5 each have their own counter; any higher position is counted
                // nowhere but still acts and closes.
                case 0://点击第一个
                    Statistics.incrementBehaviorCount("shelf_more_item1");
                    break;
                case 1://点击第二个
                    Statistics.incrementBehaviorCount("shelf_more_item2");
                    break;
                case 2://点击第三个
                    Statistics.incrementBehaviorCount("shelf_more_item3");
                    break;
                case 3://点击第4个
                    Statistics.incrementBehaviorCount("shelf_more_item4");
                    break;
                case 4://点击第5个
                    Statistics.incrementBehaviorCount("shelf_more_item5");
                    break;
                case 5://点击第6个
                    Statistics.incrementBehaviorCount("shelf_more_item6");
                    break;
            }
            // The statistic is counted before the recommendation action runs.
            super.onClick(v);
            // The dialog closes after the action on every recommendation click.
            if (dialog != null) {
                dialog.dismiss();
            }

        }

    }
}
