/*
 * Shows one recommendation block made from a DCRecList: an optional clickable title above a grid
 * of RecInfo items. setData builds a new grid adapter only when it is given a different list
 * object. The title click goes through RecInfoClickListener using a RecInfo that carries only the
 * list's href. After the first layout, onLayout clears the local teaching-category flag.
 */
package com.norrobex.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.prefs.LocalSettings;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecInfoClickListener;
import com.norrobex.recom.RecomItemView;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.ViewFactory.NoScrollGridView;
import jb.activity.mbook.ViewFactory.RecomViewFactory;

/**
 * 分类 子分类view
 */
public class BookCategoryView extends FrameLayout implements RecomItemView {

	private Context context;

	private DCRecList recList;          //数据控制器
	private List<RecInfo> recInfos;         //二级分类 里面具体的书 list
	private CategoryGridAdapter gridAdapter; //二级分类 GridView适配器
	private TextView titleView;              //专辑二级分类 名称显示
	private NoScrollGridView gridView;       //专辑二级分类 GridView控件
	private RelativeLayout titleLayout;

	private RecomViewFactory factory;        //推荐位样式工厂
	private boolean laidOut = false;

	public BookCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		recInfos = new ArrayList<RecInfo>();
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.mb_book_category_view, this);
		titleView = (TextView) findViewById(R.id.categoryTitle);
		titleLayout = (RelativeLayout) findViewById(R.id.categoryTitleLayout);
		gridView = (NoScrollGridView) findViewById(R.id.mGridView);
		factory = RecomViewFactory.getInstance();
	}

	@Override
	public void setData(DCRecList data) {
		if(data == null) {
			return;
		}
		// Passing the same instance again keeps the existing adapter. A different object with
		// equal contents still rebuilds.
		if(data == recList) {
			return;
		}
		this.recList = data;
		this.recInfos = this.recList.getRecList();

		gridAdapter = new CategoryGridAdapter(context, this.recInfos);
		gridView.setAdapter(gridAdapter);

		// A throwaway RecInfo with only the href set lets the title use RecInfoClickListener.
		RecInfo recInfo = new RecInfo();
		recInfo.setHref(recList.getHref());
		titleLayout.setOnClickListener(new RecInfoClickListener(context, recInfo, null));
		// A null or empty title hides the whole title layout. Its click listener is still set, but
		// the hidden layout cannot be tapped.
		if(data.getTitle() == null || "".equals(data.getTitle())) {
			titleLayout.setVisibility(GONE);
		} else {
			titleLayout.setVisibility(VISIBLE);
			titleView.setText(data.getTitle());
		}
	}

	public DCRecList getData() {
		return this.recList;
	}

	@Override
	public void refresh() {
	}

	@Override
	public int getItemType() {
		return 0;
	}

	public List<RecInfo> getList() {
		return recInfos;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// laidOut limits this block to the first layout of each instance, and the flag is written
		// only while it is still set.
		if(!laidOut) {
			laidOut = true;
			int[] a = new int[2];
			this.getLocationInWindow(a);

			if(LocalSettings.getInstance().isTeachingCategoryIndex()) {
				LocalSettings.getInstance().setTeachingCategoryIndex(false);
			}
		}
	}
}
