/*
 * Shows one recommended book as a row with cover, title, description and two colored count lines,
 * one for clicks and one for reads, and opens the item when the row is tapped. `bind` fills the
 * views from a `RecInfo` and keeps it for `onClick`. The cover comes from the loader's memory
 * cache at once, or later through `onBitmapLoaded` after an async load. Counts above ten thousand
 * are shortened to a two-decimal figure with a unit suffix.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.AsyncImageLoader;
import com.norrobex.util.RegexUtil;

import java.text.DecimalFormat;

import jb.activity.mbook.R;

/**
 * 带（推荐X人点击，推荐X人阅读的）
 *
 */
public class BookAnnouncementCRCountItemView extends FrameLayout implements View.OnClickListener, ImageLoader.ImageCallback {

    private Context context;
    /**
     * Set only by a non-null `bind`; until then `onClick` does nothing.
     */
    private RecInfo recInfo;
    private ImageView iconView;
    private TextView titleView,  descView, clickCountView, readCountView;// 标题（书名），描述，推荐人数
    private ImageLoader imageLoader;
    private RecomViewFactory actionHandler;// 点击事件处理类

    public BookAnnouncementCRCountItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;

        // Inflates the layout with this frame as parent, so the `findViewById` calls below search
        // the inflated children.
        inflate(context, R.layout.item_click_read_layout, this);

        // Only the row container listens for taps, so a tap on any part of the row reaches
        // `onClick`.
        this.findViewById(R.id.item_lay_announcement_llyt).setOnClickListener(this);

        iconView = (ImageView) findViewById(R.id.item_icon_book_announcement_iv);//书封面
        titleView = (TextView) findViewById(R.id.item_title_book_announcement_tv);//段落标题（书名）
        descView = (TextView) findViewById(R.id.item_desc_book_announcement_tv);//段落描述
        clickCountView = (TextView) findViewById(R.id.click_count_book_announcement_tv);
        readCountView = (TextView) findViewById(R.id.read_count_book_announcement_tv);

        imageLoader = AsyncImageLoader.getInstance();
        actionHandler = RecomViewFactory.getInstance();
    }

    /**
     * A null `recInfo` is ignored, and the views and the stored item from any earlier bind stay as
     * they were.
     */
    public void bind(RecInfo recInfo) {
        if (null != recInfo) {
            this.recInfo = recInfo;

            loadImage(iconView, recInfo.getImgsrc());
            setTextOrHide(titleView, recInfo.getName());
            setTextOrHide(descView, recInfo.getDescription());

            //点击人数和阅读人数
            bindCountText(clickCountView, context.getResources().getString(R.string.tips_book_announcement_click), recInfo.getClickcount());
            bindCountText(readCountView, context.getResources().getString(R.string.tips_book_announcement_read), recInfo.getReadcount());
        }
    }

    /**
     * 绑定数量
     *
     * @param view
     * @param prefix 前缀
     * @param count 数量
     */
    private void bindCountText(TextView view, String prefix, String count) {
        // Nothing is written when the view or prefix is missing or the prefix is empty. A null or
        // empty count is shown as "-".
        if (null != view && null != prefix && !prefix.equals("")) {
            if (null == count || count.equals("")) {
                count = "-";
            }
            //超过一万显示几万
            if (RegexUtil.isNumeric(count)) {
                // Only numeric strings are scaled, and only when strictly above 10000. For
                // example, "25000" becomes 25000/10000 = 2.5, formatted "2.50" plus the unit
                // string, while "10000" stays as is.
                double countDouble = Double.valueOf(count);
                if(countDouble > 10000) {
                    count = new DecimalFormat("#######0.00").format(countDouble/10000) + getResources().getString(R.string.million);
                }
            }

            String prefixAndCount = prefix + count;
            SpannableString show = new SpannableString(prefixAndCount);
            // The prefix span covers [0, prefix.length) in the darker gray and the count span
            // covers the rest in the lighter gray. With prefix "A:" and count "12", the spans are
            // 0–2 and 2–4.
            show.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color._ff666666)), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            show.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color._ffcccccc)), prefix.length(), prefixAndCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            view.setText(show);
        }
    }

    /**
     * An empty or null text hides the view, but the text is still set, so the view holds the empty
     * value.
     */
    private void setTextOrHide(TextView view, String text) {
        if (null == text || text.equals("")) {
            view.setVisibility(View.GONE);
        }
        view.setText(text);
    }

    /**
     * An empty or null URL hides the image view. A memory-cache hit fades in at once; otherwise
     * the URL is stored as the view's tag and the bitmap is loaded into the cover cache dir with
     * this view as callback.
     */
    private void loadImage(ImageView imageView, String imgsrc) {
        if (null != imgsrc && !imgsrc.equals("")) {
            Bitmap bitmap = imageLoader.getFromMemory(imgsrc);
            if (null != bitmap) {
                AnimationHelper.fadeInImage(imageView, bitmap);
            } else {
                imageView.setTag(imgsrc);
                imageLoader.loadBitmap(AppConfig.coverCacheDir, imgsrc, this, true);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, String imageUrl) {
        if (null != bitmap) {
            AnimationHelper.fadeInImage(iconView, bitmap);
        }
    }

    @Override
    public void onClick(View view) {
        if (null != recInfo) {
            actionHandler.openRecInfo(context, recInfo);
        }
    }
}
