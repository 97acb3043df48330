/*
 * Shows one mid-level category: a title row with its name and a new-book count, above its types
 * laid out four per row. The mode given to the constructor picks the backgrounds, whether
 * titleNoView shows, and the title height, all before any data is bound. bindView finds the mid
 * type from the first item's midid and fills the title. It then places item n at row n/4, column
 * n%4, reusing existing row layouts and item views and creating any that are missing. Item widths
 * come from computeItemWidth.
 */
package com.norrobex.category;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DCTypeList;
import com.norrobex.protocol.data.TypeInfo;
import com.norrobex.util.ScreenUtil;
import com.jb.kdbook.R;

import java.util.List;

/**
 * 分类任务中 中间层级view(每行4个分类项)
 */
public class BookCategorymidView extends FrameLayout {
	ViewGroup root = null;
	private Context context;
	private TextView titleView;        //中间层分类 名称显示
	private TextView newAddView;       //中间层分类  新书书目
	private LinearLayout contentLayout; 
	private LinearLayout titleLayout;
	private TextView nameView;         //分类项名称显示
	private View newView;
	private View titleNoView;
	private ImageView newImage;        //中间层分类 新书的图标
	private float itemWidth;           //中间层分类单项的宽度
	private int mode = 0;
	static float unit = 0;
	private float padding = 0;
	
	public BookCategorymidView(Context context, AttributeSet attrs,int mode) {
		super(context, attrs);
		this.context = context;
		this.mode = mode;
		initViews();
		computeItemWidth();
	}
	
	//计算中间分类样式每一小项的宽度
	protected void computeItemWidth(){
		float f = ScreenUtil.screenWidth;
		// Example: with screenWidth 720 and scaledDensity 2, padding is 10*2+0.5 = 20.5, and
		// itemWidth is (720-41)/4 = 169.75, which becomes 169 when cast for the layout params.
		padding = roundScale(10f,ScreenUtil.scaledDensity);
		itemWidth = (f-padding*2)/4;
	}
	
	public  float roundScale(float value, float scale)
	{
		// Adds 0.5 but does not truncate. The half only rounds once a caller casts to int, and
		// computeItemWidth keeps the result as a float.
		return value*scale+0.5f;
	}
	
	private void initViews(){
		root = (ViewGroup) inflate(context, R.layout.mb_book_category_midview, this);
		titleView = (TextView) root.findViewById(R.id.book_category_midview_title);
		newAddView = (TextView)root.findViewById(R.id.book_category_midview_newadd);
		newImage = (ImageView)root.findViewById(R.id.book_category_midview_newimg);
		newView = root.findViewById(R.id.book_category_midview_newview);
		contentLayout = (LinearLayout) root.findViewById(R.id.book_category_midview_ly);
		titleLayout = (LinearLayout) root.findViewById(R.id.book_category_midview_title_ly);
		titleNoView = root.findViewById(R.id.book_category_midview_title_no);
		
		// 重新设置标题view 的背景图 
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)titleLayout.getLayoutParams();
		// Modes 1 and 2 use the big title background, show titleNoView and add
		// categroy_l_gone_size to the title height. Modes 1 and 3 also set the content background.
		// Any other mode, including the default 0, matches mode 3 without the content background.
		if(mode == 1){
			contentLayout.setBackgroundResource(R.drawable.mb_book_categoy_midview_bg);
			titleLayout.setBackgroundResource(R.drawable.mb_book_category_midview_titlebg_big_selector);
			titleNoView.setVisibility(View.VISIBLE);
			params.height = (int)(context.getResources().getDimension(R.dimen.categroy_l_gone_size)+context.getResources().getDimension(R.dimen.categroy_tiltle_l_height));
		}else if(mode == 2){
			titleLayout.setBackgroundResource(R.drawable.mb_book_category_midview_titlebg_big_selector);
			titleNoView.setVisibility(View.VISIBLE);
			params.height = (int)(context.getResources().getDimension(R.dimen.categroy_l_gone_size)+context.getResources().getDimension(R.dimen.categroy_tiltle_l_height));
		}else if(mode == 3){
			contentLayout.setBackgroundResource(R.drawable.mb_book_categoy_midview_bg);
			titleLayout.setBackgroundResource(R.drawable.mb_book_category_midview_titlebg_min_selector);
			titleNoView.setVisibility(View.GONE);
			params.height = (int)context.getResources().getDimension(R.dimen.categroy_tiltle_l_height);
		}else{
			titleLayout.setBackgroundResource(R.drawable.mb_book_category_midview_titlebg_min_selector);
			titleNoView.setVisibility(View.GONE);
			params.height = (int)context.getResources().getDimension(R.dimen.categroy_tiltle_l_height );
		}
		titleLayout.setLayoutParams(params);
	}
	
	public View bindView(List<TypeInfo> mTypeinfos, int largeid, DCTypeList dctypeList) {
			// A null or empty list returns null and binds nothing.
			if (mTypeinfos != null && mTypeinfos.size() >= 1) {
				String midTypeName = "";
				String days = "";
				int currentmidId = mTypeinfos.get(0).getMidid();
				// If the mid type is unknown, the name and days stay empty. A count of zero or
				// less hides the three new-book views. A positive count builds the text from a
				// prefix, the count and a suffix, for example prefix + "12" + suffix.
				if(dctypeList.getMidType(currentmidId) != null){
					midTypeName = dctypeList.getMidType(currentmidId).getName();
					if(dctypeList.getMidType(currentmidId).getNewBookCount() > 0){
						days  = getResources().getString(R.string.bookcategorymidview_1)+dctypeList.getMidType(currentmidId).getNewBookCount()+getResources().getString(R.string.bookcategorymidview_2);
					}else{
						newAddView.setVisibility(View.INVISIBLE);
						newImage.setVisibility(View.INVISIBLE);
						newView.setVisibility(View.INVISIBLE);
					}
				}
				titleView.setText(midTypeName);
				newAddView.setText(days);
				// The title tap uses mode 1 with an empty item id and a null label. Item taps
				// below use mode 2 with the item's own ids.
				CategoryClickListener midCatelistener = new CategoryClickListener(
						context, 1,midTypeName,largeid+"",currentmidId+"","",null);
				titleLayout.setOnClickListener(midCatelistener);
				for (int n = 0; n < mTypeinfos.size(); n++) {
					TypeInfo typeinfo = mTypeinfos.get(n);
					// 此处纵向创建
					int rowNum = n / 4;
					int columnNum = n % 4;
					LinearLayout horizontalLay;
					// 水平方向单元个数超过已有个数，创建新的水平LinearLayout
					if (rowNum >= contentLayout.getChildCount()) {
						horizontalLay = new LinearLayout(getContext());
						horizontalLay.setOrientation(LinearLayout.HORIZONTAL);
						LinearLayout.LayoutParams horizontalTypesview = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						horizontalLay.setLayoutParams(horizontalTypesview);
						contentLayout.addView(horizontalLay);
					} else {
						// 已有LinearLayout，取出
						horizontalLay = (LinearLayout) contentLayout
								.getChildAt(rowNum);
					}
					// 横向添加小方块
					View tempView;
					// Only newly created item views get a click listener. A reused view keeps the
					// listener from its earlier binding.
					if (columnNum >= horizontalLay.getChildCount()) {
						// 为空则创建
						tempView = inflate(getContext(),R.layout.mb_book_category_itemview, null);
						LinearLayout.LayoutParams lpTemp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// The computed width replaces the FILL_PARENT width given to the
						// constructor.
						lpTemp.width = (int) itemWidth;
						tempView.setLayoutParams(lpTemp);
						// 监听事件
						CategoryClickListener categorylistener = new CategoryClickListener(
								context, 2,typeinfo.getName(),typeinfo.getLargeid()+"",typeinfo.getMidid()+"",typeinfo.getId()+"",null);
						tempView.setOnClickListener(categorylistener);
						horizontalLay.addView(tempView);
					} else {
						tempView = horizontalLay.getChildAt(columnNum);
					}
					// 设置标题
					nameView = (TextView) tempView
							.findViewById(R.id.book_category_itemview_name);
					nameView.setText(typeinfo.getName());
					// Example: a colour of 0x336699 becomes 0xFF336699.
					nameView.setTextColor(0xFF000000 | (int) typeinfo.getColor()); // the server's colours are RGB
					 // Column 3 is the last in its row. (size-1)/4 is the index of the last row;
					 // with 6 items it is 1, so items 4 and 5 hide book_category_itemview_v1.
					 if (columnNum == 3) 
					 tempView.findViewById(R.id.book_category_itemview_v).setVisibility(View.INVISIBLE);
					 if (rowNum==(mTypeinfos.size()-1)/4) 
					 tempView.findViewById(R.id.book_category_itemview_v1).setVisibility(View.INVISIBLE);
					
				}
				// root is this view, because inflate attaches the layout to it and returns it.
				return root;
			}
		return null;
	}
}
