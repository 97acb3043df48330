/*
 * Shows one recommended book as a list row: setData takes a RecInfo and fills in the cover, a
 * badge icon, name, author, prices, detail text, a colored type label, an optional similar-books
 * link and a status dot. The cover comes from the image loader's memory cache or is fetched
 * asynchronously, with this view as the callback that fades the bitmap in. The badge and the type
 * label use the same priority: zero price or free first, then special, then html. Dot visibility
 * is decided through the shared BookStatusChecker, and callers use hideDot to record a dot as
 * seen.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.ReaderDialogHost;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.AsyncImageLoader;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.RegexUtil;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.StringUtils;
import com.jb.cache.multimap.TextFormatter;

public class BookRecomItemView extends LinearLayout implements ImageLoader.ImageCallback {
	private RelativeLayout coverLayout;
	private ImageView coverImage, freeIcon, specialIcon, htmlIcon;
	private RelativeLayout typeLayout;
	private TextView nameText, typeText, authorText, priceText, nowPriceText,
			similarText, detailText;
	// Status dots: dotImage for dotStyle 0, remindDotImage for dotStyle 1
	private ImageView dotImage, remindDotImage;
	private ImageLoader imageLoader;
	private Context context;
	/**
	 * Shared checker that tells whether a dot id already has a record; setDot reads it and hideDot
	 * adds to it.
	 */
	private BookStatusChecker dotStateManager;

	public BookRecomItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		imageLoader = AsyncImageLoader.getInstance();
		dotStateManager = BookStatusChecker.getInstance();
		// Inflates the row layout with this view as parent, so every findViewById lookup below
		// must come after this call.
		inflate(context, R.layout.item_book_recom_label_bookitem, this);
		coverLayout = (RelativeLayout) findViewById(R.id.label_bookcoverlay_book_recom_rlyt);
		coverImage = (ImageView) findViewById(R.id.label_bookcover_book_recom_iv);
		freeIcon = (ImageView) findViewById(R.id.book_recom_free);
		specialIcon = (ImageView) findViewById(R.id.book_recom_special);
		htmlIcon = (ImageView) findViewById(R.id.book_recom_html);
		typeLayout = (RelativeLayout) findViewById(R.id.label_book_type_book_recom_rlyt);
		nameText = (TextView) findViewById(R.id.label_bookname_book_recom_tv);
		typeText = (TextView) findViewById(R.id.label_booktype_book_recom_tv);
		authorText = (TextView) findViewById(R.id.label_bookauthor_book_recom_tv);
		priceText = (TextView) findViewById(R.id.label_bookprice_book_recom_tv);
		nowPriceText = (TextView) findViewById(R.id.label_nowprice_book_recom_tv);
		similarText = (TextView) findViewById(R.id.label_booksimilar_book_recom_tv);
		detailText = (TextView) findViewById(R.id.label_bookdetail_book_recom_tv);
		dotImage = (ImageView) findViewById(R.id.label_dot_book_recom_iv);
		remindDotImage = (ImageView) findViewById(R.id.book_recom_remind_dot);
	}

	/**
	 * A null info leaves the view unchanged. Order matters here: the special-price text is set
	 * first and setTypeLabel may hide it again later. The three-line detail limit checks the type
	 * layout before setSimilar runs, and setSimilar may hide that layout and set the limit itself.
	 */
	public void setData(final RecInfo info) {
		if (info != null) {
			// Cover image: from memory if cached, otherwise loaded asynchronously
			if (info.getImgsrc() != null && !info.getImgsrc().equals("")) {
				// The url goes through RegexUtil.encodeChinese, and that same encoded string is
				// used as the memory key, the view tag and the load key, so all three match.
				Bitmap bitmap = imageLoader
						.getFromMemory(RegexUtil.encodeChinese(info.getImgsrc()));
				if (bitmap != null) {
					AnimationHelper.fadeInImage(coverImage, bitmap);
				} else {
					coverImage.setTag(RegexUtil.encodeChinese(info
							.getImgsrc()));
					imageLoader.loadBitmap(AppConfig.coverCacheDir,
							RegexUtil.encodeChinese(info.getImgsrc()),
							this, true);
				}
			} else {
				// Without an image url the whole cover area is removed from the layout.
				coverLayout.setVisibility(GONE);
			}
			setBookTypeLabel(info);
			setTextOrHide(nameText, info.getName());
			// A null or empty author yields null, so the row is hidden instead of showing the
			// label prefix alone.
			setTextOrHide(authorText, info.getAuthor() == null || info.getAuthor().equals("") ? null :
					getResources().getString(R.string.label_book_recom_bookauthor)
							+ info.getAuthor());
			// The number always adds at least one character, so this text is never empty and never
			// hidden here. The int cast drops any fractional part of the special price.
			setTextOrHide(
					nowPriceText,
					getResources().getString(R.string.label_book_recom_book_special_price)
							+ (int) info.getSpecialprice()
							+ getResources().getString(R.string.guli));
			// Without the type label the detail text gets more lines
			if (typeLayout.getVisibility() == GONE) {
				detailText.setMaxLines(3);
			}
			// Only a null detail hides the row. Otherwise every '§' is stripped, the rest is
			// normalized and formatted, then wrapped in the label prefix and a trailing "...".
			setTextOrHide(detailText, info.getDetail() == null ? null : getResources()
					.getString(R.string.label_book_recom_bookdetail)
					+ TextFormatter.format(StringUtils.normalize(info
							.getDetail().replace("§","")))
					+ "...");
			setTypeLabel(info);
			setSimilar(info);
			setDot(info);
		}

	}
	
	/**
	 * Shows or hides the dot picked by the dot style, depending on whether the checker has no
	 * record for the id. An empty id, an empty or non-numeric style, or a numeric style other than
	 * 0 or 1 leaves both dots untouched. For example, style "1" with no record makes
	 * remindDotImage visible.
	 */
	private void setDot(RecInfo info) {
		String dotStyle = info.getDotStyle();
		String dotId = info.getDotId();
		if (dotId == null || dotId.equals("")) {
			return;
		}
		boolean noRecord = dotStateManager.hasNoRecord(context, dotId);
		if (dotStyle == null || "".equals(dotStyle)
				|| !RegexUtil.isNumeric(dotStyle)) {
			return;
		}
		if (Integer.valueOf(dotStyle) == 0) {
			if (noRecord) {
				dotImage.setVisibility(VISIBLE);
			} else {
				dotImage.setVisibility(GONE);
			}
		} else if (1 == Integer.valueOf(dotStyle)) {
			if (noRecord) {
				remindDotImage.setVisibility(VISIBLE);
			} else {
				remindDotImage.setVisibility(GONE);
			}
		}
	}
	
	/**
	 * Hides the dot matching dotStyle once the status checker reports a record.
	 * @param dotStyle 0 for the cover dot, 1 for the remind dot
	 * @param dotId    id of the dot
	 * @param isVip    passed on to the status checker
	 */
	public void hideDot(String dotStyle, String dotId, boolean isVip){
		// The record is added before the style is checked, so it is stored even when the style is
		// invalid and no dot changes. A false result returns without hiding anything.
		boolean hasRecord = dotStateManager.addRecord(context, dotId, isVip);
		if(!hasRecord ){	
			return;
		}
		if (dotStyle == null || "".equals(dotStyle)
				|| !RegexUtil.isNumeric(dotStyle)) {
			return;
		}
		if (Integer.valueOf(dotStyle) == 0) {
			dotImage.setVisibility(GONE);
		}else if(1 == Integer.valueOf(dotStyle)){
			remindDotImage.setVisibility(GONE);
		}
	}
	
	/**
	 * This only ever hides. A non-empty text is set but visibility is left as it is, and a null
	 * view is ignored.
	 */
	private void setTextOrHide(TextView view, String text) {
		if (view != null) {
			if (text == null || text.equals("")) {
				view.setVisibility(GONE);
			} else {
				view.setText(text);
			}
		}
	}

	// A similar-books link replaces the type label
	private void setSimilar(final RecInfo info) {
		// With a link, the detail text gets three lines and the link view is shown. A click sends
		// the link string to ProtocolPageTool only when the context is a ReaderDialogHost;
		// otherwise the click does nothing.
		if (info.getSimilar() != null && !info.getSimilar().equals("")) {
			typeLayout.setVisibility(GONE);
			detailText.setMaxLines(3);
			similarText.setVisibility(VISIBLE);
			similarText.setClickable(true);
			similarText.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (context instanceof ReaderDialogHost) {
						ProtocolPageTool.handleServerOrder(
								(ReaderDialogHost) context, null, null,
								info.getSimilar(), 0);
					}
				}
			});
		}
	}

	/**
	 * Like setTextOrHide, but it also strikes the text through. Paint.setFlags replaces every
	 * existing flag on the view's paint with strike-through plus anti-alias.
	 */
	private void setStrikeText(TextView view, String text) {
		if (view != null) {
			if (text == null || text.equals("")) {
				view.setVisibility(GONE);
			} else {
				view.setText(text);
				view.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			}
		}
	}

	/**
	 * Shows at most one badge icon, picked in priority order: zero price or the free flag, then
	 * special, then html. When none applies, all three are hidden. A book that is both free and
	 * special gets only the free icon.
	 */
	private void setBookTypeLabel(RecInfo info) {
		if (isZeroPrice(info.getAllpriceStr())
				|| isFree(info.getIsfree())) {
			freeIcon.setVisibility(VISIBLE);
			specialIcon.setVisibility(GONE);;
			htmlIcon.setVisibility(GONE);
		} else if (isSpecial(info.getSpecialact())) {
			freeIcon.setVisibility(GONE);;
			specialIcon.setVisibility(VISIBLE);
			htmlIcon.setVisibility(GONE);
		} else if (isHtml(info.getIshtml())) {
			freeIcon.setVisibility(GONE);;
			specialIcon.setVisibility(GONE);
			htmlIcon.setVisibility(VISIBLE);
		} else {
			freeIcon.setVisibility(GONE);;
			specialIcon.setVisibility(GONE);
			htmlIcon.setVisibility(GONE);
		}

	}

	/**
	 * Uses the same priority as the badges. Zero price hides both prices. Free strikes through the
	 * full price and hides the special price. Special strikes through the full price and shows the
	 * special price. Html hides both prices. When nothing matches, only the prices are hidden and
	 * the type text is left as it was.
	 */
	private void setTypeLabel(RecInfo info) {
		if (isZeroPrice(info.getAllpriceStr())) {
			priceText.setVisibility(GONE);
			nowPriceText.setVisibility(GONE);
			// mutate() gives this drawable its own state, so recoloring it does not change other
			// views built from the same shape resource.
			GradientDrawable gd = (GradientDrawable) getResources()
					.getDrawable(R.drawable.bg_book_recom_book_type_shape).mutate();
			gd.setColor(getResources().getColor(R.color._ff60c521));
			typeText.setBackgroundDrawable(gd);
			setTextOrHide(typeText, getResources().getString(R.string.free));
			hideTypeTextIfImage(info.getImgsrc());
		} else if (isFree(info.getIsfree())) {
			setStrikeText(priceText,
					getResources().getString(R.string.label_book_recom_bookprice)
							+ info.getAllpriceStr()
							+ getResources().getString(R.string.guli));
			nowPriceText.setVisibility(GONE);
			GradientDrawable gd = (GradientDrawable) getResources()
					.getDrawable(R.drawable.bg_book_recom_book_type_shape).mutate();
			gd.setColor(getResources().getColor(R.color._ff60c521));
			typeText.setBackgroundDrawable(gd);
			setTextOrHide(typeText,
					getResources().getString(R.string.litmit_free));
			hideTypeTextIfImage(info.getImgsrc());
		} else if (isSpecial(info.getSpecialact())) {
			setStrikeText(priceText,
					getResources().getString(R.string.label_book_recom_bookprice)
							+ info.getAllpriceStr()
							+ getResources().getString(R.string.guli));
			setTextOrHide(
					nowPriceText,
					getResources().getString(R.string.label_book_recom_book_special_price)
							+ (int)info.getSpecialprice()
							+ getResources().getString(R.string.guli));
			GradientDrawable gd = (GradientDrawable) getResources()
					.getDrawable(R.drawable.bg_book_recom_book_type_shape).mutate();
			gd.setColor(getResources().getColor(R.color._fffe4f49));
			typeText.setBackgroundDrawable(gd);
			setTextOrHide(typeText,
					getResources().getString(R.string.special));
			hideTypeTextIfImage(info.getImgsrc());
		} else if (isHtml(info.getIshtml())) {
			priceText.setVisibility(GONE);
			nowPriceText.setVisibility(GONE);
			GradientDrawable gd = (GradientDrawable) getResources()
					.getDrawable(R.drawable.bg_book_recom_book_type_shape).mutate();
			gd.setColor(getResources().getColor(R.color._ffb6a8f0));
			typeText.setBackgroundDrawable(gd);
			setTextOrHide(typeText, getResources().getString(R.string.gifts));
			hideTypeTextIfImage(info.getImgsrc());
		} else {
			priceText.setVisibility(GONE);
			nowPriceText.setVisibility(GONE);
		}
	}
	
	/**
	 * The type text shows only when the book has no cover url.
	 */
	private void hideTypeTextIfImage(String imagePath){
		if(imagePath != null && !imagePath.equals("")){
			typeText.setVisibility(GONE);
		}else{
			typeText.setVisibility(VISIBLE);
		}
	}

	/**
	 * Only the exact string "0" counts as zero; "0.0", "00", an empty string or null all return
	 * false.
	 */
	private boolean isZeroPrice(String price) {
		if (price != null && !price.equals("")) {
			return "0".equals(price);
		}
		return false;
	}

	/**
	 * isFree, isSpecial and isHtml each treat the value 1 as set and every other value as unset.
	 */
	private boolean isFree(int type) {
		return 1 == type;
	}

	private boolean isSpecial(int type) {
		return 1 == type;
	}

	private boolean isHtml(int type) {
		return 1 == type;
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		if (bitmap != null) {
			AnimationHelper.fadeInImage(coverImage, bitmap);
		}
	}

}
