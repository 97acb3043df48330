/*
 * Lays out recommendation cells in a grid of four columns, one cell per record of a DCRecList.
 * Each cell shows a name, a cover and an optional two-colour rounded background, and opens its
 * record on click. Rows are horizontal LinearLayouts inside container, and setData trims surplus
 * rows and cells and then reuses the remaining ones rather than rebuilding. Covers missing from
 * the memory cache are queued in pendingImages with their URL as tag; onBitmapLoaded fills them by
 * matching the tag, and refresh retries the queue.
 */
package com.norrobex.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecInfoClickListener;
import com.norrobex.recom.RecomItemView;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ScreenUtil;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

public class BookFreeLumpView extends FrameLayout implements ImageLoader.ImageCallback,
		RecomItemView {
	// 上下文对象
	private Context context;

	private RecInfo currentRec; // 数据对象
	private LinearLayout container;
	private LinearLayout.LayoutParams rowParams;

	// 一行的数量
	private int columnCount = 4;
	// 每个控件的宽度
	private float itemWidth;
	// 每个item里的布局
	private RelativeLayout itemLayout;
	private int itemCount = 0;

	ImageLoader imageLoader = ImageLoader.getInstance();
	private List<ImageView> pendingImages = new ArrayList<ImageView>();

	private DCRecList data = null;

	public BookFreeLumpView(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.context = c;
		initView();
	}

	protected void initView() {
		inflate(getContext(), R.layout.mb_book_free_lump, this);
		rowParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		container = (LinearLayout) findViewById(R.id.book_free_lay);

	}

	/**
	 * 根据列数量等参数 计算每个格子的宽度
	 */
	protected void computeItemWidth() {
		// Cell width in pixels is the screen width minus 10, split evenly. For example, 1080 gives
		// 267.5, which is truncated to 267 when applied.
		itemWidth = (ScreenUtil.screenWidth - 10.0F) / columnCount;
	}

	/**
	 * 获取数据
	 * 
	 * @return DCRecList 数据类
	 */

	public DCRecList getData() {
		return data;
	}

	/**
	 * 设置数据，刷新显示
	 * 
	 * @param dcrec
	 *            数据类
	 */
	@Override
	public void setData(final DCRecList dcrec) {
		if (dcrec == null || dcrec == data)
			return;

		data = dcrec;
		List<RecInfo> recList = dcrec.getRecList();
		computeItemWidth();
		int size = recList == null ? 0 : recList.size();
		// Rows needed, rounded up. For example, 6 records give (6 + 3) / 4 = 2 rows, the second
		// holding 6 - 4 = 2 cells. Surplus rows and surplus cells in the last row are then
		// removed, so a null or empty list removes every row.
		int rows = (size + columnCount - 1) / columnCount;
		if (container.getChildCount() > rows) {
			container.removeViews(rows, container.getChildCount() - rows);
		}
		if (rows > 0) {
			LinearLayout lastRow = (LinearLayout) container.getChildAt(rows - 1);
			int cells = size - (rows - 1) * columnCount;
			if (lastRow.getChildCount() > cells) {
				lastRow.removeViews(cells, lastRow.getChildCount() - cells);
			}
		}
		// 如果数据源为空 与数据长度为0
		if (recList == null || recList.size() <= 0) {
			return;
		}
		for (int i = 0; i < recList.size(); i++) {
			currentRec = recList.get(i);
			// 计算控件在第几行第几列
			int currow = i / columnCount;
			// Index i goes to row i / 4 and column i % 4; for example, index 5 lands at row 1,
			// column 1. A row or cell is created only when none exists at that position yet.
			int curcolumn = i % columnCount;

			LinearLayout currentLayout;
			View currentView;
			// 如果是新的一行
			if (currow >= container.getChildCount()) {
				// 每行的LL
				currentLayout = new LinearLayout(context);
				currentLayout.setOrientation(LinearLayout.HORIZONTAL);
				container.addView(currentLayout, rowParams);

			} else {
				currentLayout = (LinearLayout) container.getChildAt(currow);
			}

			if (curcolumn >= currentLayout.getChildCount()) {
				// 每个item 添加一个布局
				currentView = inflate(context, R.layout.mb_book_free_lump_item,
						null);

				RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Each new cell gets the computed fixed width and fills its row's height; reused
				// cells keep their earlier params.
				itemParams.width = (int) itemWidth;
				itemParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

				currentLayout.addView(currentView, itemParams);
			} else {
				currentView = currentLayout.getChildAt(curcolumn);
			}

			ImageView mIcon = (ImageView) currentView
					.findViewById(R.id.free_item_img);
			TextView mTitle = (TextView) currentView
					.findViewById(R.id.free_item_text);
			itemLayout = (RelativeLayout) currentView
					.findViewById(R.id.free_item_r);

			// 设置背景色
			if (!("".equals(currentRec.getDefaultcolor()))
					&& !("".equals(currentRec.getClickColor()))) {
				StateListDrawable background = createBackground(
						"#" + currentRec.getClickColor(),
						"#" + currentRec.getDefaultcolor());
				if (background != null)
					itemLayout.setBackgroundDrawable(background);
			}

			// 名字
			if (currentRec != null && currentRec.getName() != null
					&& mTitle != null) {
				mTitle.setText(currentRec.getName());
			}

			// 图片
			if (currentRec != null && currentRec.getImgsrc() != null
					&& !"".equals(currentRec.getImgsrc())) {
				Bitmap bitmap = imageLoader.getFromMemory(currentRec
						.getImgsrc());
				if (null != bitmap) {
					mIcon.setTag(currentRec.getImgsrc());
					// A reused cell may still be queued from an earlier binding; dropping it here
					// stops refresh from reloading it.
					pendingImages.remove(mIcon);
					mIcon.setImageBitmap(bitmap);
				} else {
					mIcon.setTag(currentRec.getImgsrc());
					pendingImages.add(mIcon);
					imageLoader.loadBitmap(AppConfig.coverCacheDir, currentRec
							.getImgsrc(), this);
				}
			}
			// Only the first four records get a statistics tag; the rest pass null.
			String clickTag = null;
			if (i == 0) {
				clickTag = "free_lump1";
			}
			if (i == 1) {
				clickTag = "free_lump2";
			}
			if (i == 2) {
				clickTag = "free_lump3";
			}
			if (i == 3) {
				clickTag = "free_lump4";
			}
			// 点击事件
			currentView.setOnClickListener(new RecInfoClickListener(context,
					currentRec, clickTag));
		}
	}

	/**
	 * 创建按钮背景
	 */
	private StateListDrawable createBackground(String pressedColor,
			String normalColor) {
		// StateListDrawable uses the first matching state set, so the order is pressed, then
		// focused, then plain enabled. Pressed and focused share the pressed colour, and all three
		// have 5dp corners.
		StateListDrawable bg = new StateListDrawable();
		GradientDrawable pressed = new GradientDrawable();
		pressed.setCornerRadius(ScreenUtil.dpToPx(context, 5.0F));
		pressed.setColor(Color.parseColor(pressedColor));

		GradientDrawable focused = new GradientDrawable();
		focused.setCornerRadius(ScreenUtil.dpToPx(context, 5.0F));
		focused.setColor(Color.parseColor(pressedColor));

		GradientDrawable gd = new GradientDrawable();
		gd.setCornerRadius(ScreenUtil.dpToPx(context, 5.0F));
		gd.setColor(Color.parseColor(normalColor));
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		bg.addState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused }, focused);
		bg.addState(new int[] { android.R.attr.state_enabled }, gd);

		return bg;
	}

	// ================================图片异步加载==============================
	@Override
	public void onBitmapLoaded(Bitmap bitmap, String imageUri) {
		if (bitmap != null) { // 异步加载
			// Matching views receive the bitmap but stay queued; only refresh removes entries,
			// after a memory-cache hit.
			for (int i = 0; i < pendingImages.size(); i++) {
				ImageView imageView = pendingImages.get(i);
				if (imageView.getTag().equals(imageUri)) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public int getItemType() {
		return 11;
	}

	/**
	 * 重新加载尚未显示的图片
	 */
	@Override
	public void refresh() {
		try {
			// Iterates over a copy because views are removed from pendingImages inside the loop.
			List<ImageView> list = new ArrayList<ImageView>();
			list.addAll(pendingImages);
			for (int i = 0; i < list.size(); i++) {
				ImageView iv = list.get(i);
				String imgsrc = (String) iv.getTag();

				Bitmap bitmap = imageLoader.getFromMemory(imgsrc);

				if (bitmap != null) {
					iv.setImageBitmap(bitmap);
					pendingImages.remove(iv);
				} else {
					imageLoader.loadBitmap(AppConfig.coverCacheDir, imgsrc,
							this, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<RecInfo> getList() {
		// Returns null when there is no data or no record list; otherwise it returns the current
		// DCRecList's list.
		if (data == null || data.getRecList() == null) {
			return null;
		}

		return data.getRecList();
	}

}
