/*
 * Builds a horizontal tab strip inside the inflated root layout, stacking a top divider, a row of
 * clickable TextView tabs, a sliding cursor bar (TabBar) and a bottom divider. setTabs supplies
 * the titles, which updateTabViews turns into reusable TextViews tagged with their index, then
 * selects tab 0. A tab click, or a page scroll that has settled, calls selectTab, which moves the
 * cursor and recolors every tab with the selected or unselected color. Partial scrolls only slide
 * the cursor. The styling methods that size the cursor read tabTitles, so setTabs must run first;
 * setSkinColors is the exception because it checks for titles.
 */
package com.norrobex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.util.ScreenUtil;
import com.jb.kdbook.R;

import java.util.List;

public class NavigationView extends LinearLayout implements View.OnClickListener, HorizonScrollLayout.OnScrollPositionListener
{

	View topDivider = null;
	View bottomDivider = null;
	
	TabBar tabBar = null;
	LinearLayout tabContainer = null;
	List<String> tabTitles = null;
	private Drawable tabLineDrawable = null;
	private int selectedIndex = 0;
	private OnTabClickListener tabClickListener = null;
	/**
	 * Field initializers run after the LinearLayout constructor, so getContext() is already
	 * available here.
	 */
	private int selectedColor = getContext().getResources().getColor(R.color.navigation_text_sel);
	private int unselectedColor = getContext().getResources().getColor(R.color.navigation_text_unsel);
	/**
	 * Starts as this view, then initViews replaces it with the inflated inner layout, which is
	 * where every child below is added.
	 */
	private LinearLayout rootLayout = this;
	
	public interface OnTabClickListener {
        public abstract void onTabClick(int index,View v);
    }
	
	public void setOnTabClickListenser(OnTabClickListener l){
		this.tabClickListener = l;
    };

	public NavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public void initViews() {
		
		// The layout is attached to this view; the views that follow are appended after its own
		// children in this order: top divider, tabs, cursor bar, bottom divider.
		inflate(getContext(), R.layout.mb_navigation_layout, this);
		
		rootLayout = (LinearLayout) this.findViewById(R.id.nalayout);
		topDivider = new View(getContext());
		topDivider.setBackgroundColor(0xff223b73);
		LinearLayout.LayoutParams vParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		vParams.height = (int) getContext().getResources().getDimension(R.dimen.navigation_top_v_height);
		rootLayout.addView(topDivider, vParams);
		
		tabContainer = new LinearLayout(getContext());
		tabContainer.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, this.getResources().getDimensionPixelSize(R.dimen.navigation_height));
		// Both the tab row and the cursor bar carry weight 1, so any spare height is shared
		// between them.
		contentParams.weight = 1F;
		rootLayout.addView(tabContainer, contentParams);
		
		tabBar = new TabBar(getContext());
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		barParams.weight = 1F;
		barParams.height = (int) getContext().getResources().getDimension(R.dimen.navigation_slider_height);
		rootLayout.addView(tabBar, barParams);
		
		bottomDivider = new View(getContext());
		bottomDivider.setBackgroundColor(0xff223b73);
		LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		bParams.height = (int) getContext().getResources().getDimension(R.dimen.navigation_top_v_height);
		rootLayout.addView(bottomDivider, bParams);
	}

	public void setDividerLineColor(int color) {
		// Only the top divider changes; the bottom divider keeps its color.
		this.topDivider.setBackgroundColor(	color);
	}

	public void setTabBarHeight(int height) {
		((LinearLayout.LayoutParams) tabBar.getLayoutParams()).height = height;
	}

	public void applyStyle(Drawable backgroundImage, Drawable cursorImage, int unselColor, int selColor) {
		this.setBackgroundDrawable(backgroundImage);
		// Requires setTabs to have run, since tabTitles.size() is read to size the cursor for that
		// many tabs.
		tabBar.setCursor(cursorImage, tabTitles.size());
		this.unselectedColor = unselColor;
		this.selectedColor = selColor;
		updateTabColors();
	}

	/**
	 * 按皮肤设置背景色、标签文字颜色、选中文字颜色和下方指示条颜色
	 */
	public void setSkinColors(int backgroundColor, int textColor, int selectedTextColor, int indicatorColor) {
		setBackgroundColor(backgroundColor);
		// Unlike applyStyle, the cursor is rebuilt only when titles exist, so this can be called
		// before setTabs.
		if (tabTitles != null && tabTitles.size() > 0) {
			tabBar.setCursor(new ColorDrawable(indicatorColor), tabTitles.size());
		}
		this.unselectedColor = textColor;
		this.selectedColor = selectedTextColor;
		updateTabColors();
	}

	public void setTabBarBackgroundColor(int color) {
		tabBar.setBackgroundColor( color);
	}

	public void setSelColor(int color) {
		selectedColor = color;
		updateTabColors();
	}

	public void setUnselColor(int color) {
		unselectedColor = color;
		updateTabColors();
	}

	public void setTabBarLineDrawableById(int resourceId) {
		tabBar.setCursorResource(resourceId, tabTitles.size());
	}

	public void setTabs(List<String> list) {
		tabTitles = list;
		updateTabViews();
		// Uses the two-argument form because the public selectTab(int) would skip index 0 when it
		// is already the selected index.
		selectTab(0,true);
	}

	public void updateTabViews() {
		int tabCount = tabTitles != null ? tabTitles.size() : 0;
		if (tabCount > 0) {
			// update tab views
			int index = 0;
			// Existing children are reused by position and only the missing ones are created.
			// Example: with 5 children and 3 titles, children 0 to 2 get new text and children 3
			// and 4 are removed.
			for (; index < tabCount; index++) {
				View v = index < tabContainer.getChildCount() ? tabContainer.getChildAt(index) : null;
				v = getTabView(v, index);
				v.setVisibility(View.VISIBLE);
			}
			// delete other views
			while (tabContainer.getChildCount() > index) {
				tabContainer.removeViewAt(index);
			}

			tabBar.setCursor(tabLineDrawable, tabTitles.size());

		}
	}

	public void selectTab(int idx) {
		// Skips an unchanged index, so pressing the current tab does not rerun the cursor
		// animation.
		if(selectedIndex!=idx)selectTab(idx,true);
	}

	protected void selectTab(int idx, boolean withAnim) {
		selectedIndex = idx;
		tabBar.scrollToPage(selectedIndex, withAnim);
		updateTabColors();
	}
	
	protected void updateTabColors(){
		for (int i =0;i<tabContainer.getChildCount();i++){
			// Every child of tabContainer is cast to TextView, which holds because getTabView only
			// ever adds TextViews.
			TextView tv = (TextView) tabContainer.getChildAt(i);
			if (i==selectedIndex){
				tv.setTextColor(selectedColor);
			}else{
				tv.setTextColor(unselectedColor);
			}
		}
	}

	public View getTabView(View v, int idx) {

		TextView tv = null;

		if (v == null) {
			tv = new TextView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			tv.setPadding(0, ScreenUtil.dpToPx(getContext(), 2F), 0, 0);
			tv.getPaint().setTextSize(getResources().getDimension(R.dimen.navigation_textsize));
			tv.setOnClickListener(this);
			tv.setGravity(Gravity.CENTER);
			tabContainer.addView(tv, params);
			v = tv;
		} else {
			tv = (TextView) v;
		}

		// onClick reads this index tag back to learn which tab was pressed.
		tv.setTag(idx);
		tv.setText(tabTitles.get(idx));

		return v;
	}

	@Override
	public void onClick(View v) {
		int idx = (Integer) v.getTag();
		selectTab(idx);
		if (tabClickListener != null)
			tabClickListener.onTabClick(idx,v);
	}

	public void setTransparentBackground()
	{
		if(rootLayout!=null){
			// Alpha 00 makes the root layout fully transparent, and the top divider is forced
			// visible.
			rootLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
			topDivider.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onScrollPositionChanged(int pageWidth, int pageHeight, int lastX, int newX, int lastY, int newY) {
		// An exact multiple of pageWidth means the pager has settled on a page, so that tab is
		// selected without animation; pageWidth must be non-zero because it is a divisor.
		if(newX%pageWidth==0){
			selectTab(newX/pageWidth, false);
		}else{
			// Otherwise the cursor follows the drag in proportion. Example: pageWidth 720, cursor
			// width 240 and newX - lastX = 72 give dX = 24, and scrollBy(-24, 0) shifts the bar
			// content 24 px right. A delta that scales to less than 1 px truncates to 0.
			int dX = (int)((float) (newX - lastX)/pageWidth*(tabBar.getCursor().getWidth() ) );
			 tabBar.scrollBy(-dX, 0);
		}
	}

}
