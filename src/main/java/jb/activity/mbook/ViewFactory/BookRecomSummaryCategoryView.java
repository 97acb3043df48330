/*
 * Shows the first recommendation of a DCRecList as a cover image plus a detail line that starts
 * with a label string. The cover comes from the image loader's memory cache when it is there.
 * Otherwise a load into the cover cache directory is started, with this view as the callback and
 * the view's tag set to the image URL.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.AsyncImageLoader;
import com.norrobex.util.ImageLoader;

import java.util.List;

import jb.activity.mbook.R;

public class BookRecomSummaryCategoryView extends LinearLayout implements ImageLoader.ImageCallback {
	
	private Context context;
	private ImageLoader imageLoader;

	private List<RecInfo> srcList;

	private ImageView coverView;
	private TextView detailView;
	private RecInfo firstInfo;
	
	public BookRecomSummaryCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		inflate(context, R.layout.item_book_recom_summary_category, this);
		coverView = (ImageView) findViewById(R.id.summary_bookcover_book_recom_iv);
		detailView = (TextView) findViewById(R.id.summary_bookdetail_book_recom_tv);
	}

	public void setData(DCRecList data) {
		if (data != null) {
			srcList = data.getRecList();
			// get(0) needs a non-null, non-empty list; an empty one throws
			// IndexOutOfBoundsException.
			firstInfo = data.getRecList().get(0);
			setBookCover(firstInfo);
			// The label resource text is joined directly with the entry's detail.
			detailView.setText(this.getResources().getString(R.string.label_book_recom_bookdetail)+firstInfo.getDetail());
		}
	}

	public void setBookCover(RecInfo data) {
		// With no image URL, the cover is hidden and no load is started.
		if (data.getImgsrc() == null || data.getImgsrc().equals("")) {
			coverView.setVisibility(View.GONE);
			return;
		}
		imageLoader = AsyncImageLoader.getInstance();
		Bitmap result = imageLoader.getFromMemory(data.getImgsrc());
		// A cache hit is shown at once with a fade-in.
		if(result != null){
			AnimationHelper.fadeInImage(coverView,result);
		}else{
			// The tag records which URL this view requested before the asynchronous load starts.
			coverView.setTag(data.getImgsrc());
			imageLoader.loadBitmap(AppConfig.coverCacheDir, data.getImgsrc(), this, true);
		}
	}
	
	@Override
	public boolean isRecycle() {
		return false;
	}
	
	public List<RecInfo> getSrcList(){
		return srcList;
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
	}
}
