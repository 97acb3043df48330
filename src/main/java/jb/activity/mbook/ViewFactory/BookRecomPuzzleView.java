/*
 * Lays out up to three recommendations in fixed slots: left, right top and right bottom. Four
 * parallel lists built in initView hold each slot's layout, cover, title and summary, so index i
 * in any of them means the same slot and item i of the data list. An item with a description shows
 * its cover, title and summary. An item without one shows only its image, used as the slot's
 * background. Images not in memory load asynchronously and are matched back to their view by a url
 * tag, and clicking a slot opens the item at that slot's index.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class BookRecomPuzzleView extends LinearLayout implements OnClickListener,
		ImageLoader.ImageCallback, RecomItemView {
	private LinearLayout leftLayout, rightTopLayout, rightBottomLayout;
	private ImageView coverImage1, coverImage2, coverImage3;
	private TextView title1, title2, title3, summary1, summary2, summary3;

	/**
	 * These lists are indexed 0 to 2 in one shared slot order, which bindRecList and
	 * onBitmapLoaded rely on.
	 */
	private ArrayList<ImageView> coverImages;
	private ArrayList<TextView> titleTexts;
	private ArrayList<TextView> summaryTexts;
	private ArrayList<LinearLayout> layouts;

	private ImageLoader imageLoader;

	private DCRecList recData;

	private List<RecInfo> recList;
	private RecomViewFactory clickHandler;
	private Context context;

	public BookRecomPuzzleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		clickHandler = RecomViewFactory.getInstance();
		imageLoader = ImageLoader.getInstance();
		coverImages = new ArrayList<ImageView>();
		titleTexts = new ArrayList<TextView>();
		summaryTexts = new ArrayList<TextView>();
		layouts = new ArrayList<LinearLayout>();
		inflate(context, R.layout.item_book_recom_puzzle, this);
		leftLayout = (LinearLayout) findViewById(R.id.book_recom_llyt_left);
		leftLayout.setOnClickListener(this);
		rightTopLayout = (LinearLayout) findViewById(R.id.book_recom_llyt_right_top);
		rightTopLayout.setOnClickListener(this);
		rightBottomLayout = (LinearLayout) findViewById(R.id.book_recom_llyt_right_bottom);
		rightBottomLayout.setOnClickListener(this);
		// The order of these additions fixes slot indexes 0, 1 and 2, and onClick uses the same
		// indexes.
		layouts.add(leftLayout);
		layouts.add(rightTopLayout);
		layouts.add(rightBottomLayout);

		coverImage1 = (ImageView) findViewById(R.id.cover_imv_1);
		coverImage2 = (ImageView) findViewById(R.id.cover_imv_2);
		coverImage3 = (ImageView) findViewById(R.id.cover_imv_3);
		coverImages.add(coverImage1);
		coverImages.add(coverImage2);
		coverImages.add(coverImage3);

		title1 = (TextView) findViewById(R.id.title_tv_1);
		title2 = (TextView) findViewById(R.id.title_tv_2);
		title3 = (TextView) findViewById(R.id.title_tv_3);
		titleTexts.add(title1);
		titleTexts.add(title2);
		titleTexts.add(title3);

		summary1 = (TextView) findViewById(R.id.summary_tv_1);
		summary2 = (TextView) findViewById(R.id.summary_tv_2);
		summary3 = (TextView) findViewById(R.id.summary_tv_3);
		summaryTexts.add(summary1);
		summaryTexts.add(summary2);
		summaryTexts.add(summary3);

	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	// The loaded image goes to the cover tagged with its url, else to the layout tagged with it
	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		// Covers are checked before layouts, so when both carry the same url only the cover gets
		// the image. A cover's tag is cleared after use, while a layout keeps its tag.
		for (ImageView coverImage : coverImages) {
			if (coverImage != null && coverImage.getTag() != null
					&& ((String) coverImage.getTag()).equals(url)) {
				AnimationHelper.fadeInImage(coverImage, bitmap);
				coverImage.setTag(null);
				return;
			}
		}
		for (LinearLayout layout : layouts) {
			if (layout != null && layout.getTag() != null
					&& ((String) layout.getTag()).equals(url)) {
				// The bitmap is wrapped, faded in as the layout background, and the wrapper's
				// callback is then cleared.
				BitmapDrawable drawble = new BitmapDrawable(bitmap);
				AnimationHelper.fadeInLayout(layout, drawble);
				recycleDrawable(drawble);
				return;
			}
		}
	}

	/**
	 * All three slots are cleared first, then at most three items are bound. Slots past the end of
	 * the list stay empty but keep the visibility an earlier bind gave them. With a two-item list,
	 * only slots 0 and 1 are filled.
	 */
	private void bindRecList(List<RecInfo> recInfoList) {
		clearItem(leftLayout, coverImage1, title1, summary1);
		clearItem(rightTopLayout, coverImage2, title2, summary2);
		clearItem(rightBottomLayout, coverImage3, title3, summary3);
		for (int i = 0; i < recInfoList.size() && i < 3; i++) {
			RecInfo info = recInfoList.get(i);
			if (info.getDescription() != null && !info.getDescription().equals("")) {
				coverImages.get(i).setVisibility(VISIBLE);
				titleTexts.get(i).setVisibility(VISIBLE);
				summaryTexts.get(i).setVisibility(VISIBLE);
				titleTexts.get(i).setText(info.getName());
				summaryTexts.get(i).setText(info.getDescription());
				loadCover(coverImages.get(i), info.getImgsrc());
			} else {
				// INVISIBLE, not GONE, keeps the children's space, so the slot keeps its size
				// while the background image fills it.
				coverImages.get(i).setVisibility(INVISIBLE);
				titleTexts.get(i).setVisibility(INVISIBLE);
				summaryTexts.get(i).setVisibility(INVISIBLE);
				loadLayoutBackground(layouts.get(i), info.getImgsrc());
			}
		}
	}

	@Override
	public void setData(DCRecList data) {
		if (data != null) {
			// Every non-null call rebinds, even for the same data object.
			recData = data;
			recList = data.getRecList();
			bindRecList(recList);
		}
	}

	/**
	 * A memory hit fades in at once. Otherwise the url is stored as the view's tag so
	 * onBitmapLoaded can find the view when the load finishes.
	 */
	private void loadCover(ImageView view, String imgUrl) {
		if (imgUrl == null || imgUrl.equals("") || view == null) {
			view.setVisibility(GONE);
			return;
		}
		Bitmap bitmap = imageLoader.getFromMemory(imgUrl);
		if (bitmap != null) {
			AnimationHelper.fadeInImage(view, bitmap);
		} else {
			view.setTag(imgUrl);
			imageLoader.loadBitmap(AppConfig.coverCacheDir, imgUrl, this, true);
		}
	}

	/**
	 * Without a url, the slot gets the plain puzzle shape drawable as its background instead of an
	 * image.
	 */
	private void loadLayoutBackground(LinearLayout layout, String imgUrl) {
		if (imgUrl == null || imgUrl.equals("") || layout == null) {
			layout.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.bg_book_recom_puzzle_view_shape));
			return;
		}
		Bitmap bitmap = imageLoader.getFromMemory(imgUrl);
		if (bitmap != null) {
			BitmapDrawable drawble = new BitmapDrawable(bitmap);
			AnimationHelper.fadeInLayout(layout, drawble);
			recycleDrawable(drawble);
		} else {
			layout.setTag(imgUrl);
			imageLoader.loadBitmap(AppConfig.coverCacheDir, imgUrl, this, true);
		}

	}

	/**
	 * Resets one slot's background, cover image and texts, but not their visibility or tags.
	 */
	private void clearItem(ViewGroup itemLayout, ImageView coverImg,
			TextView title, TextView summary) {
		if (itemLayout != null) {
			itemLayout.setBackgroundDrawable(null) ;
		}
		if (coverImg != null) {
			coverImg.setImageDrawable(null);
		}
		if (title != null) {
			title.setText(null);
		}
		if (summary != null) {
			summary.setText(null);
		}

	}

	public DCRecList getData() {
		return recData;
	}

	@Override
	public int getItemType() {
		return recData == null ? 0 : recData.getStyle();
	}

	@Override
	public void refresh() {
	}

	public List<RecInfo> getList() {
		return recList;
	}

	/**
	 * Detaches the drawable from any view callback, then asks the runtime for a garbage
	 * collection.
	 */
	private void recycleDrawable(Drawable drable) {
		if (drable != null) {
			drable.setCallback(null);
		}
		System.gc();
	}

	@Override
	public void onClick(View v) {
		// A click on anything other than the three slots leaves info null and does nothing.
		RecInfo info = null;
		if (v == leftLayout) {
			info = getRecInfoAt(0);
		} else if (v == rightTopLayout) {
			info = getRecInfoAt(1);
		} else if (v == rightBottomLayout) {
			info = getRecInfoAt(2);
		}
		if (info == null) {
			return;
		}
		clickHandler.openRecInfo(context, info);
	}

	/**
	 * Reads the list from recData at click time. Returns null when there is no data, no list, or
	 * the index is past the end; onClick only ever passes 0, 1 or 2.
	 */
	private RecInfo getRecInfoAt(int index) {
		if (recData == null || recData.getRecList() == null
				|| index >= recData.getRecList().size()) {
			return null;
		}
		return recData.getRecList().get(index);
	}
}
