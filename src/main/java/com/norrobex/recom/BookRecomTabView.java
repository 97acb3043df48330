/*
 * Draws a strip of tabs from a style-9 recommendation list and reports tab clicks to a listener as
 * the tab's href. showTabs reuses or inflates one equal-width view per entry, sets its title and
 * hides its image. It highlights the tab whose funid query parameter matches the static
 * selectedFunId, which all instances share. Clicks go through TabItemClickListener, which
 * re-highlights the tabs, forwards the href and counts a statistic for the first four tabs.
 */
package com.norrobex.recom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.stat.Statistics;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.UrlParams;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

public class BookRecomTabView extends LinearLayout implements
		ImageLoader.ImageCallback, RecomItemView {
	/**
	 * Receives the href of a clicked tab whose entry has rType 5.
	 */
	public interface TabClickListener {
		void onTabClick(String href);
	}

	/**
	 * Static, so the selected funid is shared by all instances; 0 means unset, and showTabs
	 * replaces it with 4673.
	 */
	public static int selectedFunId = 0;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = null;
	/**
	 * Set only when setData receives a style-9 list; showTabs does nothing while it is null.
	 */
	private DCRecList tabData = null;
	private LinearLayout tabLine = null;
	private View headView = null;
	private List<ImageView> pendingImages = new ArrayList<ImageView>();
	private TabClickListener tabClickListener = null;
	private Drawable normalBackground = null;
	private Drawable selectedBackground = null;
	private int normalTextColor = Color.BLACK;
	private int selectedTextColor = Color.WHITE;

	private DCRecList data = null;
	  private Context context;

	public BookRecomTabView(Context context) {
		super(context);
	      this.context = context;
		imageLoader = ImageLoader.getInstance();
		initViews();
	}

	public BookRecomTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		initViews();
	}

	private void initViews() {
		this.inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.mb_book_recom_headview, this);
		tabLine = (LinearLayout) headView.findViewById(R.id.lyTabLine);
	}

	protected void showTabs() {
		if (tabData != null) {
			// Existing children are reused by index and none are removed, so tabs beyond a shorter
			// list stay in the strip.
			for (int i = 0; i < tabData.getRecList().size(); i++) {
				final RecInfo recInfo = tabData.getRecList().get(i);
				View view;
				if (tabLine.getChildCount() <= i) {
					view = inflater.inflate(
							R.layout.mb_book_recom_headview_tabitem, null);
					// Every tab fills the strip's height and shares its width equally through
					// weight 1; tabs after the first get a 1-pixel left margin.
					LayoutParams params = new LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					params.weight = 1;
					if (i > 0) {
						params.leftMargin = 1;
					}
					tabLine.addView(view, params);
				} else {
					view = tabLine.getChildAt(i);
				}
				// Only the first four tabs get a statistics label; later tabs get null, which the
				// click listener skips.
				String tabNsme = null;
				if (i == 0) {
					tabNsme = "bookrecom_tab1";
				}
				if (i == 1) {
					tabNsme = "bookrecom_tab2";
				}
				if (i == 2) {
					tabNsme = "bookrecom_tab3";
				}
				if (i == 3) {
					tabNsme = "bookrecom_tab4";
				}
				recInfo.setImagUseable(0);
				view.setOnClickListener(new TabItemClickListener(recInfo, tabNsme));
				String title = recInfo.getName();
				if (title != null && "".equals("")) {
					((TextView) view.findViewById(R.id.book_recom_head_title))
							.setText(title);
				}
				ImageView iv = ((ImageView) view
						.findViewById(R.id.book_recom_head_image));
				{
					iv.setVisibility(View.GONE);
				}
				{
					String href = recInfo.getHref();
					int funId = 0;
					// The href's funid parameter is parsed as an int and is 0 when absent or
					// empty; a non-numeric value makes parseInt throw NumberFormatException.
					String funIdstr = UrlParams.getString(
							href,
							"funid");
					if (funIdstr != null && funIdstr.length() > 0) {
						funId = Integer.parseInt(funIdstr);
					}
					// An unset selection becomes 4673, and if the first tab's funid is 55026 while
					// that default stands, the selection moves to 55026. Example: on a first show
					// with tabs whose funids are 55026 and 4673, selectedFunId ends at 55026, so
					// the first tab is highlighted and the second is not.
					if (selectedFunId == 0)
						selectedFunId = 4673;
					if (i == 0 && funId == 55026 && selectedFunId == 4673) {
						selectedFunId = 55026;
					}
					if (selectedFunId == funId) {
						updateTabState(view, true);
					} else {
						updateTabState(view, false);
					}
				}
			}
		}
	}

	/**
	 * Selected tabs get selectedBackground and white text, others normalBackground and black text;
	 * a null view is ignored.
	 */
	private void updateTabState(View view, boolean selected) {
		if (view != null) {
			if (selected) {
				view.setBackgroundDrawable(selectedBackground);
				((TextView) view.findViewById(R.id.book_recom_head_title))
						.setTextColor(selectedTextColor);
			} else {
				view.setBackgroundDrawable(normalBackground);
				((TextView) view.findViewById(R.id.book_recom_head_title))
						.setTextColor(normalTextColor);
			}
		}
	}

	public DCRecList getData() {
		return data;
	}

	@Override
	public void setData(DCRecList data) {
		// Skips null and the list already bound, compared by reference. Only style-9 lists draw
		// tabs; other styles are stored but nothing is drawn.
		if (data == null || data == this.data) {
			return;
		}
		this.data = data;
		if (data.getStyle() == 9) {
			tabData = data;
			this.showTabs();
		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String cacheKey) {
		if (bitmap != null) {
			// Only the first queued view whose tag equals the key gets the bitmap and is removed
			// from the queue.
			int index = -1;
			for (int i = 0; i < pendingImages.size(); i++) {
				ImageView iv = pendingImages.get(i);
				if (iv.getTag().equals(cacheKey)) {
					iv.setImageBitmap(bitmap);
					index = i;
					break;
				}
			}
			if (index > -1 && index < pendingImages.size())
				pendingImages.remove(index);
		}
	}

	@Override
	public int getItemType() {
		return 0;
	}

	public void setTabClickListenser(TabClickListener listen) {
		this.tabClickListener = listen;
	}

	class TabItemClickListener implements OnClickListener {
		private RecInfo info;
		private String label;

		public TabItemClickListener(RecInfo info, String label) {
			super();
			this.info = info;
			this.label = label;
		}

		@Override
		public void onClick(View v) {
			// Acts only on entries with rType 5. It highlights the clicked tab and resets the
			// rest, forwards a non-null href to the registered listener, then counts the label. It
			// does not change selectedFunId.
			if (info.getrType() == 5) {
				for (int i = 0; i < tabLine.getChildCount(); i++) {
					// clear last select
					View tab = tabLine.getChildAt(i);
					if (tab == v) {
						updateTabState(tab, true);
					} else {
						updateTabState(tab, false);
					}
				}
				if (info.getHref() != null) {
					if (tabClickListener != null)
						tabClickListener.onTabClick(info.getHref());
				}
				if (label != null && !label.equals("")) {
					Statistics.incrementBehaviorCount(label);
				}
			}
		}
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void refresh() {
		try {
			// Iterates over a copy because hits are removed from pendingImages inside the loop;
			// misses are requested again with this view as callback.
			List<ImageView> list = new ArrayList<ImageView>();
			list.addAll(pendingImages);
			for (int i = 0; i < list.size(); i++) {
				ImageView iv = list.get(i);
				String key = (String) iv.getTag();
				Bitmap bitmap = imageLoader.getFromMemory(key);
				if (bitmap != null) {
					iv.setImageBitmap(bitmap);
					pendingImages.remove(iv);
				} else {
					imageLoader.loadBitmap(AppConfig.coverCacheDir, key, this,
							true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<RecInfo> getList() {
		if (data != null && data.getRecList() != null)
			return data.getRecList();
		return null;
	}
}
