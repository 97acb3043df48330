/*
 * Shows one search-result book: its name, author, detail, rounded search count, up to three tag
 * labels, price badges and cover. setData(RecInfo) fills every view and starts a cover load when
 * the cover is not in memory. The cover's tag records its state: a URL string while waiting and
 * Boolean false once drawn. refresh reads that tag to decide whether to retry. onBitmapLoaded
 * fades the delivered bitmap in, and onClick sends a tag label to a keyword search screen and the
 * book area to the recommendation opener.
 */
package com.norrobex.recom;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.search.SearchRecomActivity;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.norrobex.view.BookListLabelItemView;
import com.norrobex.view.LabelWrapLayout;
import com.jb.kdbook.R;

import java.math.BigDecimal;
import java.util.List;

import jb.activity.mbook.utils.StringUtils;

public class BookRecomSearchBookItem extends FrameLayout implements
		View.OnClickListener, ImageLoader.ImageCallback, RecomItemView {

	private TextView nameView = null;
	private TextView authorView = null;
	private TextView searchCountView = null;
	private TextView detailView = null;
	private ImageView coverView = null;
	/**
	 * The book currently shown; refresh and the book-area click both read it.
	 */
	private RecInfo recInfo;
	private String selectedLabel;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DCRecList dataList = null;
	private View containerView;
	private Context context;
	private Resources resources;
	private LabelWrapLayout labelLayout;
	private ImageView specialIcon, freeIcon,htmlIcon;

	public BookRecomSearchBookItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	protected void initViews() {
		this.inflate(this.getContext(), R.layout.mb_search_recom_bookitem, this);
		nameView = (TextView) findViewById(R.id.search_book_recom);
		authorView = (TextView) findViewById(R.id.label_bookauthor_book_recom_tv);
		searchCountView = (TextView) findViewById(R.id.book_recom_tv);
		containerView = findViewById(R.id.book_ly);
		specialIcon = (ImageView) findViewById(R.id.book_recom_special);
		freeIcon = (ImageView) findViewById(R.id.book_recom_free);
		htmlIcon = (ImageView)findViewById(R.id.book_recom_html);
		detailView = (TextView) findViewById(R.id.label_bookdetail_book_recom_tv);
		coverView = (ImageView) findViewById(R.id.bookcover);
		labelLayout = (LabelWrapLayout) findViewById(R.id.labelwraplayout);

		// Only the book area and the tag labels added in setData use this class as click listener;
		// onClick tells them apart by type and identity.
		containerView.setOnClickListener(this);
		resources = context.getResources();
	}

	public DCRecList getData() {
		return dataList;
	}

	/**
	 * The list variant does nothing; binding goes through setData(RecInfo).
	 */
	@Override
	public void setData(DCRecList data) {

	}

	public List<RecInfo> getList() {
		if (dataList != null && dataList.getRecList() != null)
			return dataList.getRecList();
		return null;
	}

	/**
	 * A null RecInfo is stored but leaves every view as it was.
	 */
	public void setData(RecInfo data) {
		this.recInfo = data;
		if (data != null) {
			nameView.setText(data.getName());
			authorView.setText(resources
					.getString(R.string.label_book_recom_bookauthor)
					+ data.getAuthor());
			detailView.setText(resources
					.getString(R.string.bookrecomsearchitem_1)
					+ StringUtils.normalize(data.getDetail()));

			// The search count is shown only when positive. From 10000 up it is divided by 10^4,
			// rounded half up to one decimal and followed by the R.string.million text, e.g.
			// 123456 becomes 12.3. Below that it is rounded to a whole number, e.g. 987.6 becomes
			// 988. Both forms get the searched-times suffix.
			float searchCount = data.getSearchcount();
			if (searchCount > 0) {

				String tiemsVal = "" + searchCount;

				if (searchCount >= 10000) {
					BigDecimal sbd = new BigDecimal(searchCount).movePointLeft(4)
							.setScale(1, BigDecimal.ROUND_HALF_UP);
					tiemsVal = "" + sbd.floatValue()
							+ resources.getString(R.string.million);

					searchCountView
							.setText(tiemsVal
									+ resources
											.getString(R.string.search_searched_times));
				} else {
					BigDecimal sbd = new BigDecimal(searchCount).setScale(0,
							BigDecimal.ROUND_HALF_UP);
					tiemsVal = "" + sbd.intValue();
					searchCountView.setText(tiemsVal
							+ resources
									.getString(R.string.search_searched_times));
				}

				searchCountView.setVisibility(View.VISIBLE);
			} else {
				searchCountView.setVisibility(View.GONE);
			}

			String[] labels = data.getTags();
			if (labels != null) {
				// Adds a tag view for each non-null, non-empty label until labelLayout holds three
				// children. The layout is not cleared here, so labels from an earlier call count
				// toward that cap.
				for (String label : labels) {
					if (labelLayout.getChildCount() < 3 && label != null
							&& !label.equals("")) {
						BookListLabelItemView taglabel = new BookListLabelItemView(
								context);
						taglabel.setLabe(label);
						taglabel.setOnClickListener(this);
						labelLayout.addView(taglabel);
					}
				}
			}
			
			// A price string of "0" shows only the free icon. An isfree of 1 shows the special
			// icon instead when specialact is 1, and the free icon otherwise. In every other case
			// free is hidden and specialact alone decides special. An ishtml of 1 then hides both
			// and shows html.
			if ("0".equals(data.getAllpriceStr())) {
				freeIcon.setVisibility(View.VISIBLE);
				specialIcon.setVisibility(View.GONE);
			} else if (1 == data.getIsfree()) {
				if(data.getSpecialact()==1){
					freeIcon.setVisibility(View.GONE);
					specialIcon.setVisibility(View.VISIBLE);// 显示特价图标
				} else{
					freeIcon.setVisibility(View.VISIBLE);
					specialIcon.setVisibility(View.GONE);
				}
			} else {
				freeIcon.setVisibility(View.GONE);
				if (data.getSpecialact() == 1)
					specialIcon.setVisibility(View.VISIBLE);// 显示特价图标
				else
					specialIcon.setVisibility(View.GONE);
			}
			
			if(data.getIshtml()==1){
				freeIcon.setVisibility(View.GONE);
				specialIcon.setVisibility(View.GONE);
				htmlIcon.setVisibility(View.VISIBLE);
			} else {
				htmlIcon.setVisibility(View.GONE);
			}

			Bitmap bit = imageLoader.getFromMemory(data.getImgsrc());
			// A tag of false marks the cover as drawn. A miss shows the default cover and tags it
			// with the URL so refresh knows to retry.
			if (bit != null) {
				coverView.setImageBitmap(bit);
				coverView.setTag(false);
			} else {
				coverView.setImageResource(R.drawable.ic_bookcover_default_skin_02);
				coverView.setTag(data.getImgsrc());
				imageLoader.loadBitmap(AppConfig.coverCacheDir,
						data.getImgsrc(), this, true);
			}
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String cacheKey) {
		// The key is not compared: any non-null bitmap delivered here fades into the single cover
		// view.
		if (bitmap != null)
			AnimationHelper.fadeInImage(coverView, bitmap);
	}

	@Override
	public int getItemType() {
		return 0;
	}

	@Override
	public void refresh() {
		// Retries only while the tag is a String, meaning the last load has not drawn. It uses
		// recInfo's URL, so setData must already have run with a non-null book.
		if (coverView.getTag() instanceof String) {
			Bitmap bit = imageLoader.getFromMemory(recInfo.getImgsrc());
			if (bit != null) {
				coverView.setImageBitmap(bit);
				coverView.setTag(false);
			} else {
				coverView.setImageResource(R.drawable.ic_bookcover_default_skin_02);
				coverView.setTag(recInfo.getImgsrc());
				imageLoader.loadBitmap(AppConfig.coverCacheDir,
						recInfo.getImgsrc(), this, true);
			}
		}
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// A tag label opens SearchRecomActivity with the label text as keyword and search type 3;
		// the book area passes recInfo to RecomViewFactory to open.
		if (v instanceof BookListLabelItemView) {
			BookListLabelItemView tv = (BookListLabelItemView) v;
			selectedLabel = tv.getLabe();
			Intent intent = new Intent(getContext(), SearchRecomActivity.class);
			intent.putExtra("search_key_word", selectedLabel);
			intent.putExtra("search_st", 3);
			getContext().startActivity(intent);
		} else if (v == containerView) {
			jb.activity.mbook.ViewFactory.RecomViewFactory.getInstance().openRecInfo(context,
					recInfo);
		}
	}

}
