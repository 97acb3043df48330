/*
 * Shows one recommendation entry as a comment card: a name, a summary and a description text plus
 * a round head image, all taken from the first RecInfo of the bound DCRecList. The image comes
 * from the loader's memory cache or is requested asynchronously. While it loads, the view's tag
 * holds the awaited URL so that onBitmapLoaded can match it. A click opens the entry through the
 * recommendation navigator unless the entry carries a positive close-jump value.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.AsyncImageLoader;
import com.norrobex.util.ImageLoader;
import com.norrobex.view.CircularImage;

import java.util.List;

import jb.activity.mbook.R;

public class BookRecomCommentSingleView extends FrameLayout implements OnClickListener, ImageLoader.ImageCallback, RecomItemView {
	
	private Context context;
	private RecomViewFactory navigator;
	private ImageLoader imageLoader;
	private TextView nameText, commentText, titleText;
	private CircularImage headImg;
	private RecInfo currentInfo;
	private DCRecList recData;
	private List<RecInfo> recInfos;


	public BookRecomCommentSingleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		navigator = RecomViewFactory.getInstance();
		imageLoader = AsyncImageLoader.getInstance();
		View view = inflate(context, R.layout.item_book_recom_comment_single, this);
		nameText = (TextView) view.findViewById(R.id.comments_name);
		commentText = (TextView) view.findViewById(R.id.comments_text);
		titleText = (TextView) view.findViewById(R.id.comments_title);
		headImg = (CircularImage) view.findViewById(R.id.head_img);
		setOnClickListener(this);
	}

	@Override
	public void setData(DCRecList recData) {
		if (recData == null || recData == this.recData)
			return;
		// Cleared before the list checks, so after an empty list is bound a click finds nothing to
		// open.
		currentInfo = null;
		this.recData = recData;
		recInfos = recData.getRecList();
		if (recInfos == null || recInfos.size() <= 0)
			return;
		currentInfo = recInfos.get(0);
		if (currentInfo == null)
			return;

		nameText.setText(currentInfo.getName());
		titleText.setText(currentInfo.getSummary());
		commentText.setText(currentInfo.getDescription());
		String imgsrc = currentInfo.getImgsrc();
		// With an empty image URL, the head image is neither loaded nor hidden.
		if(imgsrc != null && !imgsrc.equals("")){
			Bitmap bitmap = imageLoader.getFromMemory(imgsrc);
			if (bitmap != null) {
				AnimationHelper.fadeInImage(headImg, bitmap);
			} else {
				headImg.setTag(imgsrc);
				imageLoader.loadBitmap(AppConfig.coverCacheDir, imgsrc, this,true);
			}
		}
	}
	
	public DCRecList getData() {
		return recData;
	}
	
	@Override
	public int getItemType() {
		return recData == null ? 0 : recData.getStyle();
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
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		if(bitmap != null){
			// Only a bitmap whose URL equals the URL last stored in the head image's tag is shown.
			if(headImg != null && headImg.getVisibility() == VISIBLE && url.equals((String) headImg.getTag())){
				AnimationHelper.fadeInImage(headImg, bitmap);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if(currentInfo != null){
			// A positive close-jump value makes the card ignore clicks. Otherwise the entry is
			// marked with number 2 and then opened.
			if(currentInfo.getCloseJump()>0)
				return;
			currentInfo.setNumber(2);
			navigator.openRecInfo(context, currentInfo);
		}
	}

}
