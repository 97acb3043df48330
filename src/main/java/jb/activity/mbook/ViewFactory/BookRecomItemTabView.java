/*
 * Shows up to four tabs for the entries of a bound recommendation list, each tab with an icon, a
 * title and a clickable layout. init gathers the four icon, title and layout views into parallel
 * lists, so bindTabs can address them by index. bindTabs fills the first min(size, 4) tabs, tags
 * each layout with its index and sends its clicks to onClick, which opens the entry at that index.
 * Icons are set from a fixed drawable resource. selectedIndex ends on the last bound tab, and
 * onBitmapLoaded puts any loaded bitmap there.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.AsyncImageLoader;
import com.norrobex.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

public class BookRecomItemTabView extends LinearLayout implements OnClickListener, ImageLoader.ImageCallback,RecomItemView {

	private Context context;
	private ImageLoader imageLoader;
	private RecomViewFactory navigator;
	private DCRecList recData;
	private List<RecInfo> recInfos;
	private ImageView tab1Icon, tab2Icon, tab3Icon, tab4Icon;
	private TextView tab1Title, tab2Title, tab3Title, tab4Title;
	private LinearLayout tab1Layout, tab2Layout, tab3Layout, tab4Layout;
	/**
	 * Parallel lists: position i in each list holds the views of tab i+1, so one index selects
	 * both the views and the entry.
	 */
	private ArrayList<ImageView> iconViews;
	private ArrayList<TextView> titleViews;
	private ArrayList<LinearLayout> layoutViews;
	private int selectedIndex;

	public BookRecomItemTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		imageLoader = AsyncImageLoader.getInstance();
		navigator = RecomViewFactory.getInstance();
		iconViews = new ArrayList<ImageView>();
		titleViews = new ArrayList<TextView>();
		layoutViews = new ArrayList<LinearLayout>();

		inflate(context, R.layout.item_tab_book_recom, this);
		tab1Icon = (ImageView) findViewById(R.id.tab1_icon_book_recom_iv);
		tab2Icon = (ImageView) findViewById(R.id.tab2_icon_book_recom_iv);
		tab3Icon = (ImageView) findViewById(R.id.tab3_icon_book_recom_iv);
		tab4Icon = (ImageView) findViewById(R.id.tab4_icon_book_recom_iv);

		tab1Title = (TextView) findViewById(R.id.tab1_title_book_recom_tv);
		tab2Title = (TextView) findViewById(R.id.tab2_title_book_recom_tv);
		tab3Title = (TextView) findViewById(R.id.tab3_title_book_recom_tv);
		tab4Title = (TextView) findViewById(R.id.tab4_title_book_recom_tv);

		tab1Layout = (LinearLayout) findViewById(R.id.tab1_lay_book_recom_llyt);
		tab2Layout = (LinearLayout) findViewById(R.id.tab2_lay_book_recom_llyt);
		tab3Layout = (LinearLayout) findViewById(R.id.tab3_lay_book_recom_llyt);
		tab4Layout = (LinearLayout) findViewById(R.id.tab4_lay_book_recom_llyt);
		
		iconViews.add(tab1Icon);
		iconViews.add(tab2Icon);
		iconViews.add(tab3Icon);
		iconViews.add(tab4Icon);
		
		titleViews.add(tab1Title);
		titleViews.add(tab2Title);
		titleViews.add(tab3Title);
		titleViews.add(tab4Title);
		
		layoutViews.add(tab1Layout);
		layoutViews.add(tab2Layout);
		layoutViews.add(tab3Layout);
		layoutViews.add(tab4Layout);
	}

	private void bindTabs(List<RecInfo> recInfos) {
		// A tab beyond the list size keeps what it showed before. With 6 entries only the first 4
		// are bound; with 2 entries tabs 3 and 4 are left untouched.
		int size = recInfos.size();
		if(recInfos.size() == 0){
			return;
		}
		int tabSize = recInfos.size() > 4 ? 4 : size;
		for (int i = 0; i < tabSize; i++) {
			// After the loop this holds tabSize - 1, for example 3 when there are four or more
			// entries.
			selectedIndex = i;
			RecInfo info = recInfos.get(i);
			iconViews.get(i).setImageDrawable(getResources().getDrawable(R.drawable.test));
			setTabTitle(titleViews.get(i), info.getName());
			// onClick reads this index tag back.
			layoutViews.get(i).setTag(i);
			layoutViews.get(i).setOnClickListener(this);
		}
	}
	
	private void setTabTitle(TextView textView, String recInfoTitle) {
		if (recInfoTitle != null && !recInfoTitle.equals("")) {
			textView.setText(recInfoTitle);
		} else {
			textView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setData(DCRecList recData) {
		// Unlike the views that compare against the stored list, this one rebinds even when given
		// the same object.
		if (recData != null) {
			this.recData = recData;
			recInfos = this.recData.getRecList();
			bindTabs(recInfos);
		}
	}
	
	public DCRecList getData() {
		return recData;
	}
	
	@Override
	public int getItemType() {
		return recData==null?0:recData.getStyle();
	}

	@Override
	public void refresh() {
	}

	public List<RecInfo> getList() {
		return recInfos;
	}

	@Override
	public boolean isRecycle() {
		return  false;
	}

	@Override
	public void onClick(View v) {
		// The tag set in bindTabs gives the entry index within recInfos, the list stored by the
		// latest setData.
		navigator.openRecInfo(context, recInfos.get((Integer)v.getTag()));
	}
	
	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		if(bitmap == null)
			return;
		AnimationHelper.fadeInImage(iconViews.get(selectedIndex), bitmap);
	}

}
