/*
 * Shows one guess recommendation as a card with a title, a description and an icon taken from the
 * first RecInfo of the bound list, and opens that entry on click. An empty title, description or
 * icon URL hides its view with GONE. When the title is hidden, the description is allowed three
 * lines. The icon is shown from the memory cache or loaded asynchronously, and onBitmapLoaded puts
 * any non-null result into the icon view.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class BookRecomGuessView extends FrameLayout implements OnClickListener, ImageLoader.ImageCallback,RecomItemView {

	private Context context;
	private ImageLoader imageLoader;
	private RecomViewFactory navigator;
	private DCRecList recData;
	private List<RecInfo> recInfos;
	private ImageView iconView;
	private TextView titleView, descView;

	public BookRecomGuessView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		navigator = RecomViewFactory.getInstance();
		imageLoader = AsyncImageLoader.getInstance();
		// inflate returns this view because it is passed as the root, so the click listener is set
		// on the whole card.
		inflate(context, R.layout.item_book_recom_guess, this).setOnClickListener(this);
		iconView = (ImageView) findViewById(R.id.guess_icon_book_recom_iv);
		titleView = (TextView) findViewById(R.id.guess_title_book_recom_tv);
		descView = (TextView) findViewById(R.id.guess_desc_book_recom_tv);
	}

	private void bindGuess(List<RecInfo> recInfos) {
		// recInfos must not be null here, since isEmpty is called on it directly. An empty list
		// leaves earlier texts in place.
		if (recInfos.isEmpty())
			return;
		setGuessTitle(recInfos.get(0).getName());
		setGuessDesc(recInfos.get(0).getDescription());
		setGuessIcon(recInfos.get(0).getImgsrc());
		// An rcss of 1 hides the separator line; any other value leaves its visibility unchanged.
		if(recInfos.get(0).getRcss() == 1)
			findViewById(R.id.guess_line_book_recom_v).setVisibility(View.GONE);
	}

	private void setGuessTitle(String recInfoTitle) {
		if (recInfoTitle != null && !recInfoTitle.equals("")) {
			titleView.setText(recInfoTitle);
		} else {
			titleView.setVisibility(View.GONE);
		}
	}

	private void setGuessDesc(String recInfoDesc) {
		// This must run after setGuessTitle, because the three-line limit depends on whether the
		// title has already been hidden.
		if (titleView.getVisibility() == View.GONE)
			descView.setMaxLines(3);
		if (recInfoDesc != null && !recInfoDesc.equals("")) {
			descView.setText(recInfoDesc);
		} else {
			descView.setVisibility(View.GONE);
		}
	}

	private void setGuessIcon(String recInfoImgSrc) {
		if (recInfoImgSrc != null && !recInfoImgSrc.equals("")) {
			Bitmap bitmap = imageLoader.getFromMemory(recInfoImgSrc);
			if (bitmap != null) {
				AnimationHelper.fadeInImage(iconView, bitmap);
			} else {
				iconView.setTag(recInfoImgSrc);
				imageLoader.loadBitmap(AppConfig.coverCacheDir,recInfoImgSrc, this,true);
			}
		} else {
			iconView.setVisibility(View.GONE);
		}
	}

	@Override
	public void setData(DCRecList recData) {
		if(recData==null || recData == this.recData){
			return ;
		}
		this.recData = recData;
		recInfos = this.recData.getRecList();
		bindGuess(recInfos);
	}
	
	public DCRecList getData() {
		return recData;
	}
	
	@Override
	public int getItemType() {
		return  recData == null?0:recData.getStyle();
	}
	@Override
	public void refresh() {

	}
	
	public List<RecInfo> getList() {
		return recInfos;
	}
	
	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing on an empty list. Otherwise they open the same first entry that
		// bindGuess displayed.
		if (recInfos.isEmpty())
			return;
		navigator.openRecInfo(context, recInfos.get(0));
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		if(bitmap == null)
			return;
		// The single icon view receives any non-null bitmap, without comparing the URL.
		AnimationHelper.fadeInImage(iconView, bitmap);
	}

}
