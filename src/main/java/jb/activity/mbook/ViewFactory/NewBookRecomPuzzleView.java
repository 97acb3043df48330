/*
 * Lays out up to three recommended books in a left slot and two right slots, each shown either as
 * one large image or as a cover with a title and a summary. setData hands the list to bindItems,
 * which clears the slots and chooses each item's form by whether it has a description. bindItems
 * also loads images from the memory cache or asynchronously, and shows or hides the new-item
 * markers. Pending images wait in two lists until onBitmapLoaded matches them by their URL tag.
 * Taps on slot layouts arrive at onClick and taps on large images at onAction; both open the item
 * and record it so its marker hides.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.RegexUtil;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class NewBookRecomPuzzleView extends LinearLayout implements View.OnClickListener, com.norrobex.util.ImageLoader.ImageCallback, RecomItemView,
        ImitateAndroidLImageView.DoSomethingListener {

    private Context context;
    private DCRecList data;
    private List<RecInfo> recList;

    private RecomViewFactory dispatcher;
    private ImageLoader imageLoader;
    private BookStatusChecker dotManager;

    private LinearLayout leftLayout;
    private LinearLayout rightTopLayout;
    private LinearLayout rightBottomLayout;

    private LinearLayout rightLayout;
    private LinearLayout bigRightLayout;

    private ImitateAndroidLImageView leftBigImage;
    private ImitateAndroidLImageView rightTopBigImage;
    private ImitateAndroidLImageView rightBottomBigImage;
    private ImageView leftCover;
    private ImageView rightTopCover;
    private ImageView rightBottomCover;
    private TextView leftTitle;
    private TextView rightTopTitle;
    private TextView rightBottomTitle;
    private TextView leftSummary;
    private TextView rightTopSummary;
    private TextView rightBottomSummary;

    private ImageView leftDot;
    private ImageView rightTopDot;
    private ImageView rightBottomDot;
    
    private ImageView leftDotIcon;
    private ImageView rightTopDotIcon;
    private ImageView rightBottomDotIcon;


    /**
     * Slot views in fixed blocks of three: indices 0-2 are large images, 3-5 covers, 6-8 titles
     * and 9-11 summaries, so slot i uses i, i+3, i+6 and i+9.
     */
    private ArrayList<View> allViews;
    /**
     * Covers waiting for an asynchronous load, each tagged with its URL; an entry leaves the list
     * when its bitmap arrives.
     */
    private ArrayList<ImageView> pendingCovers;
    private ArrayList<ImitateAndroidLImageView> pendingBigImages;
    
    /**
     * Plain dot markers for style 0; dotIconViews holds the icon markers for style 1, and both are
     * indexed by slot.
     */
    private ArrayList<ImageView> dotViews;
    private ArrayList<ImageView> dotIconViews;


    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String bitmapUrl) {

        // Large images are searched first, and each callback fills at most one view: the first
        // whose tag equals the URL.
        for (ImitateAndroidLImageView bigImage : pendingBigImages) {
            if (bigImage != null && bigImage.getTag() != null) {
                String tag = (String) bigImage.getTag();
                if (tag.equals(bitmapUrl)) {
                    AnimationHelper.fadeInImage(bigImage, bitmap);
                    // The method returns right after the removal, so the for-each iterator never
                    // advances over the changed list, which would throw
                    // ConcurrentModificationException.
                    pendingBigImages.remove(bigImage);
                    return;
                }
            }
        }

        for (ImageView cover : pendingCovers) {
            if (cover != null && cover.getTag() != null) {
                String tag = (String) cover.getTag();
                if (tag.equals(bitmapUrl)) {
                    AnimationHelper.fadeInImage(cover, bitmap);
                    pendingCovers.remove(cover);
                    break;
                }
            }
        }
    }

    /**
     * The tap listener is attached even when the URL is empty, so the large image still reacts to
     * taps. A bitmap already in memory fades in at once; otherwise the view is tagged with its URL
     * and queued for onBitmapLoaded.
     */
    private void bindBigImage(View bigImage, String bigImgUrl) {
        if (bigImage == null)
            return;
        if (!(bigImage instanceof ImitateAndroidLImageView))
            return;
        ((ImitateAndroidLImageView)bigImage).setDoSomethingListener(this);
        if (bigImgUrl == null || bigImgUrl.equals(""))
            return;
        ImitateAndroidLImageView newBigImage = (ImitateAndroidLImageView) bigImage;
        if (newBigImage == null)
            return;
        Bitmap currentBitmap = imageLoader.getFromMemory(bigImgUrl);
        if (currentBitmap != null) {
            AnimationHelper.fadeInImage(newBigImage, currentBitmap);
        } else {
            newBigImage.setTag(bigImgUrl);
            pendingBigImages.add(newBigImage);
            imageLoader.loadBitmap(AppConfig.coverCacheDir, bigImgUrl, this, true);
        }
    }

    public NewBookRecomPuzzleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        dispatcher = RecomViewFactory.getInstance();
        imageLoader = ImageLoader.getInstance();
        dotManager = BookStatusChecker.getInstance();

        allViews = new ArrayList<View>();
        pendingCovers = new ArrayList<ImageView>();
        pendingBigImages = new ArrayList<ImitateAndroidLImageView>();

        dotViews = new ArrayList<ImageView>();
        dotIconViews = new ArrayList<ImageView>();
        // The lookups below rely on this layout's ids. The three slot layouts listen for clicks
        // here, while large images report through onAction once bindBigImage sets their listener.
        inflate(context, R.layout.item_book_recom_puzzle, this);

        bigRightLayout = (LinearLayout) findViewById(R.id.book_recom_r_big_lay_llyt);
        rightLayout = (LinearLayout) findViewById(R.id.book_recom_llyt_right);

        leftLayout = (LinearLayout) findViewById(R.id.book_recom_llyt_left);
        leftLayout.setOnClickListener(this);

        rightTopLayout = (LinearLayout) findViewById(R.id.book_recom_llyt_right_top);
        rightTopLayout.setOnClickListener(this);

        rightBottomLayout = (LinearLayout) findViewById(R.id.book_recom_llyt_right_bottom);
        rightBottomLayout.setOnClickListener(this);

        leftBigImage = (ImitateAndroidLImageView) findViewById(R.id.book_recom_l_big_iaiv);
        rightTopBigImage = (ImitateAndroidLImageView) findViewById(R.id.book_recom_rt_big_iaiv);
        rightBottomBigImage = (ImitateAndroidLImageView) findViewById(R.id.book_recom_rb_big_iaiv);
        allViews.add(leftBigImage);
        allViews.add(rightTopBigImage);
        allViews.add(rightBottomBigImage);

        leftCover = (ImageView) findViewById(R.id.cover_imv_1);
        rightTopCover = (ImageView) findViewById(R.id.cover_imv_2);
        rightBottomCover = (ImageView) findViewById(R.id.cover_imv_3);
        allViews.add(leftCover);
        allViews.add(rightTopCover);
        allViews.add(rightBottomCover);

        leftTitle = (TextView) findViewById(R.id.title_tv_1);
        rightTopTitle = (TextView) findViewById(R.id.title_tv_2);
        rightBottomTitle = (TextView) findViewById(R.id.title_tv_3);
        allViews.add(leftTitle);
        allViews.add(rightTopTitle);
        allViews.add(rightBottomTitle);

        leftSummary = (TextView) findViewById(R.id.summary_tv_1);
        rightTopSummary = (TextView) findViewById(R.id.summary_tv_2);
        rightBottomSummary = (TextView) findViewById(R.id.summary_tv_3);
        allViews.add(leftSummary);
        allViews.add(rightTopSummary);
        allViews.add(rightBottomSummary);

        leftDot = (ImageView) findViewById(R.id.book_recom_l_dot);
        rightTopDot = (ImageView) findViewById(R.id.book_recom_rt_dot);
        rightBottomDot = (ImageView) findViewById(R.id.book_recom_rb_dot);
        dotViews.add(leftDot);
        dotViews.add(rightTopDot);
        dotViews.add(rightBottomDot);
        
        leftDotIcon = (ImageView) findViewById(R.id.book_recom_l_dotIcon);
        rightTopDotIcon = (ImageView) findViewById(R.id.book_recom_rt_dotIcon);
        rightBottomDotIcon = (ImageView) findViewById(R.id.book_recom_rb_dotIcon);
        dotIconViews.add(leftDotIcon);
        dotIconViews.add(rightTopDotIcon);
        dotIconViews.add(rightBottomDotIcon);
    }

    /**
     * Items past the third are ignored. An item with a non-empty description uses its cover, title
     * and summary views and hides its large image; an item without one uses the large image.
     */
    private void bindItems(List<RecInfo> items) {
        clearItem(leftCover, leftTitle, leftSummary);
        clearItem(rightTopCover, rightTopTitle, rightTopSummary);
        clearItem(rightBottomCover, rightBottomTitle, rightBottomSummary);

        for (int i = 0; i < items.size(); i++) {

            RecInfo info = items.get(i);

            if (i >= 3)
                break;
            if (info.getDescription() != null && !info.getDescription().equals("")) {
                allViews.get(i).setVisibility(GONE);
                // The container layouts are switched for each item in turn, so the last bound item
                // decides which arrangement is visible. With items that have, lack and have a
                // description, the cover layouts end up visible.
                bigRightLayout.setVisibility(GONE);
                leftLayout.setVisibility(VISIBLE);
                rightLayout.setVisibility(VISIBLE);

                loadCover(allViews.get(i + 3), info.getImgsrc());
                setTextIfPresent(allViews.get(i + 6), info.getName());
                setTextIfPresent(allViews.get(i + 9), info.getDescription());
                
            } else {
                bindBigImage(allViews.get(i), info.getImgsrc());
                allViews.get(i).setVisibility(VISIBLE);
                bigRightLayout.setVisibility(VISIBLE);
                leftLayout.setVisibility(GONE);
                rightLayout.setVisibility(GONE);
            }

            // Markers are updated for both forms, keyed by slot position.
            updateDot(info, i);

        }
    }

    @Override
    public void setData(DCRecList data) {
        // Only null is rejected; an empty list clears all three slots and binds nothing.
        if (data == null)
            return;
        if (data != this.data) {
            this.data = data;
            this.recList = data.getRecList();
            bindItems(recList);
        }
    }

    private void setTextIfPresent(View view, String text) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (text != null && !text.equals("") && textView != null)
                textView.setText(text);
        }
    }

    private void loadCover(View cover, String imgUrl) {
        if(! (cover instanceof ImageView))
            return;
        ImageView imageView = (ImageView) cover;
        if (imgUrl != null && !imgUrl.equals("") && imageView != null) {
            Bitmap bitmap = imageLoader.getFromMemory(imgUrl);
            if (bitmap != null) {
                AnimationHelper.fadeInImage(imageView, bitmap);
            } else {
                imageView.setTag(imgUrl);
                pendingCovers.add(imageView);
                imageLoader.loadBitmap(AppConfig.coverCacheDir, imgUrl, this, true);
            }
        } else {
            // Without a URL the cover is hidden rather than left blank.
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears images and text but not visibility, which bindItems sets for each item.
     */
    private void clearItem(ImageView cover, TextView title, TextView summary) {
        if (cover != null)
            cover.setImageDrawable(null);
        if (title != null) {
            title.setText(null);
        }
        if (summary != null) {
            summary.setText(null);
        }
    }
    
    /**
     * While the status checker has no record for the dot id, style 0 shows the dot and style 1 the
     * icon; once a record exists, that marker is hidden. A missing, empty or non-numeric style, or
     * any other number, leaves both markers unchanged.
     */
    private void updateDot(RecInfo info, int position) {

        String dotId = info.getDotId();
        if (dotId == null || dotId.equals(""))
            return;

        if (dotManager.hasNoRecord(context, dotId)) {
            if (info.getDotStyle() == null || "".equals(info.getDotStyle()) || !RegexUtil.isNumeric(info.getDotStyle())) {

            } else if (0 == Integer.valueOf(info.getDotStyle())) {
                dotViews.get(position).setVisibility(View.VISIBLE);
            } else if (1 == Integer.valueOf(info.getDotStyle())) {
                dotIconViews.get(position).setVisibility(View.VISIBLE);
            }
        } else {
            if (info.getDotStyle() == null || "".equals(info.getDotStyle()) || !RegexUtil.isNumeric(info.getDotStyle())) {

            } else if (0 == Integer.valueOf(info.getDotStyle())) {
                dotViews.get(position).setVisibility(GONE);
            } else if (1 == Integer.valueOf(info.getDotStyle())) {
                dotIconViews.get(position).setVisibility(GONE);
            }
        }
    }
    
    /**
     * Hides the marker only when addRecord returns true, so the view stays as it is if no record
     * is added.
     */
    public void hideDot(View dotImv, String dotId, boolean anim) {
        if (!dotManager.addRecord(context, dotId, anim))
            return;
        dotImv.setVisibility(GONE);
    }

    public DCRecList getData() {
        return this.data;
    }

    @Override
    public int getItemType() {
        // Type 0 until data is set, then the block's style.
        if (data == null)
            return 0;
        return data.getStyle();
    }

    @Override
    public void refresh() {

    }

    public List<RecInfo> getList() {
        return this.recList;
    }

    @Override
    public void onClick(View v) {
        RecInfo info = null;
        int position = 0;
        // Maps the tapped slot to its list position; the right slots return early when the list is
        // too short to have an item there.
        if (v == leftLayout) {
            position = 0;
            info = data.getRecList().get(0);
        } else if (v == rightTopLayout) {
            position = 1;
            if (data.getRecList().size() < 2)
                return;
            info = data.getRecList().get(1);
        } else if (v == rightBottomLayout) {
            position = 2;
            if (data.getRecList().size() < 3)
                return;
            info = data.getRecList().get(2);
        }
        // The item is opened first; its marker is then recorded and hidden, dot for style 0 and
        // icon for style 1.
        dispatcher.openRecInfo(context, info);

        if (info.getDotStyle() == null || "".equals(info.getDotStyle()) || !RegexUtil.isNumeric(info.getDotStyle())) {
        } else if (0 == Integer.valueOf(info.getDotStyle())){
            hideDot(dotViews.get(position), info.getDotId(), true);
        } else if (1 == Integer.valueOf(info.getDotStyle())){
            hideDot(dotIconViews.get(position), info.getDotId(), true);
        }
    }

    @Override
    public void onAction(View view) {
        RecInfo info = null;
        int position = 0;
        if (view instanceof ImitateAndroidLImageView) {
            if (view == leftBigImage) {
                position = 0;
                info = data.getRecList().get(0);
            } else if (view == rightTopBigImage) {
                position = 1;
                if (data.getRecList().size() < 2)
                    return;
                info = data.getRecList().get(1);
            } else if (view == rightBottomBigImage) {
                position = 2;
                if (data.getRecList().size() < 3)
                    return;
                info = data.getRecList().get(2);
            }
        }
        dispatcher.openRecInfo(context, info);
        
        
        if (info.getDotStyle() == null || "".equals(info.getDotStyle()) || !RegexUtil.isNumeric(info.getDotStyle())) {
        } else if (0 == Integer.valueOf(info.getDotStyle())){
            hideDot(dotViews.get(position), info.getDotId(), true);
        } else if (1 == Integer.valueOf(info.getDotStyle())){
            hideDot(dotIconViews.get(position), info.getDotId(), true);
        }
    }
}
