/*
 * Builds the top bar of a file import list from a layout. It exposes a title, a back area and a
 * select-all check box, and callers wire up their behaviour. setTheme recolours the title and back
 * icon from a ThemeStyle, makes the container background transparent and hides the bottom view.
 * All views are looked up in initView from the only constructor, so every setter assumes the
 * layout contains these ids.
 */
package com.norrobex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jb.kdbook.R;
import com.jb.theme.ThemeStyle;

/**
 * 
 * 支持导入的创建View
 */
public class CheckAllTopView extends FrameLayout {
	private TextView title = null;
	private View backView = null;
	private CheckBox checkAllBox = null;
	private LinearLayout container;
	private ImageView categoryBack;
	private View topViewBottom;

	public CheckAllTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	protected void initView() {
		inflate(getContext(), R.layout.mb_book_import_filelist_topview, this);
		container = (LinearLayout) findViewById(R.id.ly);
		title = (TextView) findViewById(R.id.tvTitle);
		backView = findViewById(R.id.layout_back);
		categoryBack = (ImageView) findViewById(R.id.category_back);
		topViewBottom = findViewById(R.id.topView_bottom_view);
		checkAllBox = (CheckBox) findViewById(R.id.check_all);
	}

	public void setTitle(String titles) {
		title.setText(titles);
	}

	/**
	 * Callers attach their own click handling to the returned view; this class sets none.
	 */
	public View getBack() {
		return backView;
	}

	public void setTheme(ThemeStyle themeStyle) {
		title.setTextColor(themeStyle.damTitleColor);
		// Alpha 00 makes the container background fully transparent whatever the RGB part.
		container.setBackgroundColor(Color.parseColor("#00ffffff"));
		categoryBack.setBackgroundResource(themeStyle.damBack);
		topViewBottom.setVisibility(View.GONE);
	}

	/**
	 * 全选按钮
	 * @return
	 */
	public CheckBox getCheckedAllBtn() {
		// Callers read this box and listen to it themselves; this view never checks or unchecks
		// it.
		return checkAllBox;
	}
	

}
