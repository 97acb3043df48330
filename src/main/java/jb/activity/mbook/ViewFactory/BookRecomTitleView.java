/*
 * Renders the header of a recommendation block from a DCRecList: an optional icon loaded by URL, a
 * two-tone title, a description line and a "more" label. setData is the only entry point. It fills
 * the icon first, then the title, description and more label, and stores the list so getData and
 * getList return it. The first RecInfo of the list supplies the "more" text and is also what
 * RecomViewFactory opens when the whole view is clicked. Icon bitmaps come from the shared
 * AsyncImageLoader memory cache or arrive later through onBitmapLoaded.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.AsyncImageLoader;
import com.norrobex.util.ImageLoader;

import java.util.List;

import jb.activity.mbook.R;

public class BookRecomTitleView extends LinearLayout implements ImageLoader.ImageCallback, RecomItemView {
	
	private Context context;
	
	private ImageLoader imageLoader;
	
	private RecomViewFactory clickHandler;
	
	private ImageView iconView;
	
	private TextView titleView,descView,moreView;
	
	private DCRecList data;
	
	private List<RecInfo> recList;
	
	@Override
	public boolean isRecycle() {
		return false;
	}
	
	public BookRecomTitleView(Context context,AttributeSet attr){
		super(context,attr);
		initView(context);
	}
	
	private void initView(Context context){
		this.context = context;
		imageLoader = AsyncImageLoader.getInstance();
		clickHandler = RecomViewFactory.getInstance();
		inflate(context, R.layout.item_title_book_recom, this);
		iconView = (ImageView)findViewById(R.id.title_css1_icon_book_recom_iv);
		titleView = (TextView)findViewById(R.id.title_css1_title_book_recom_tv);
		descView = (TextView)findViewById(R.id.title_css1_desc_book_recom_tv);
		moreView = (TextView)findViewById(R.id.title_css1_more_book_recom_tv);
	}
	
	/**
	 * Builds the title as one span string. index is the title's length before the subtitle is
	 * appended. For title "Hot" and subtitle "New" the text is "Hot  New": characters 0 to 3 get
	 * the dark colour, and characters 3 to 8 (the two spaces plus the subtitle) get the smaller
	 * description font size and the grey colour. A null or empty title leaves the title view
	 * unchanged.
	 */
	private void setTitle(String title,String subTitle,String color){
		if (title==null||title.equals("")){
			
		}else{
			if (title.length()<=0){
				return;
			}
			int index = title.length();
			titleView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.title_simple_icon), null, null, null);
			if (subTitle!=null&&!subTitle.equals("")&&title.length()>0){
				title = title+"  "+subTitle;
			}
			// The check runs on the combined text, so a vertical bar that appears only in the
			// subtitle also removes the leading icon.
			if(title.contains("|"))
				titleView.setCompoundDrawables(null, null, null, null);//前面加竖线的，不需要最前面的小图标
			SpannableString spannableString = new SpannableString(title);
			spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#272c33")), 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new AbsoluteSizeSpan((int)context.getResources().getDimension(R.dimen.title_view_des_fontsize)), index, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color._ffadadad)), index, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleView.setText(spannableString);
		}
	}
	
	
	/**
	 * With a URL, the icon view is shown and the title's compound drawable is cleared. A cached
	 * bitmap fades in at once; otherwise the URL is stored as the icon's tag and the load reports
	 * back through onBitmapLoaded. Without a URL the icon is removed from layout with GONE.
	 */
	private void setTitleIcon(String imgUrl){
		if (imgUrl!=null&&!imgUrl.equals("")){
			titleView.setCompoundDrawables(null, null, null, null);
			iconView.setVisibility(View.VISIBLE);
			Bitmap bitmap = imageLoader.getFromMemory(imgUrl);
			if(bitmap != null){
				AnimationHelper.fadeInImage(
						iconView, bitmap);
			}else{
				iconView.setTag(imgUrl);
				imageLoader.loadBitmap(AppConfig.coverCacheDir, imgUrl, this, true);
			}
		}else{
			iconView.setVisibility(View.GONE);
		}
	}
	
	private void setTitleDesc(String desc){
		if (desc==null||desc.equals("")){
			descView.setVisibility(View.GONE);
		}else{
			descView.setVisibility(View.VISIBLE);
			descView.setText(desc);
		}
	}
	
	/**
	 * Uses the RecInfo's name as the label, falling back to a string resource when the name is
	 * empty. The click listener is set on this whole view, not only on the label, so a tap
	 * anywhere on the header opens info.
	 */
	private void setTitleMore(final RecInfo info){
			moreView.setVisibility(View.VISIBLE);
			if (info.getName()==null||info.getName().equals("")){
				moreView.setText(getResources().getString(R.string.label_book_recom_show_all));
			}else{
				moreView.setText(info.getName());
			}
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickHandler.openRecInfo(context, info);
				}
			});
	}
	
	@Override
	public void setData(DCRecList dcRecInfo){
		// Rebinding the same DCRecList object is skipped, so repeated calls with an unchanged
		// instance do no layout or image work.
		if(dcRecInfo == null || dcRecInfo == data)
			return;
		data = dcRecInfo;
		recList = data.getRecList();
		setTitleIcon(data.getIcon());
		setTitle(data.getTitle(),data.getSubtitle(),data.getDefaultcolor());
		setTitleDesc(data.getDescription());
		// An empty list hides the more label; otherwise only element 0 is used.
		if (recList.size()==0) {
			moreView.setVisibility(View.GONE);
		}else{
			setTitleMore(recList.get(0));
		}
	}
	
	
	@Override
	public void onBitmapLoaded(Bitmap bitmap, String imgUri) {
		if(bitmap != null){
			AnimationHelper.fadeInImage(
					iconView, bitmap);
		}
	}
	
	@Override
	public int getItemType() {
		// Returns 0 until data has been set, then the style the DCRecList carries.
		return data == null ? 0 : data.getStyle();
	}

	@Override
	public void refresh() {
	}

	public DCRecList getData(){
		return data;
	}

	public List<RecInfo> getList() {
		return recList;
	}
	
}
