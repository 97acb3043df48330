/*
 * A row view for one topic. It inflates its layout into itself, and bind fills the name, publish
 * time, issue and summary text and sets the cover. The cover comes from the ImageLoader memory
 * cache when it is there. Otherwise the default cover is shown and a load into the cover cache
 * directory starts, with this view as the callback, which fades the bitmap in when it arrives.
 */
package com.norrobex.topic;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.jb.kdbook.R;

public class TopicItemView extends FrameLayout implements ImageLoader.ImageCallback {
	private Context context;
	private TextView nameView = null;
	private TextView timeView = null;
	private TextView issueView = null;
	private TextView summaryView = null;
	private ImageView coverView = null;


	public TopicItemView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// The layout is inflated with this view as its parent, so the findViewById calls below
		// search its children.
		inflate(getContext(), R.layout.mb_topic_list_layout, this);

		nameView = (TextView) findViewById(R.id.topicname);
		timeView = (TextView) findViewById(R.id.publishTime);
		issueView = (TextView) findViewById(R.id.topicissue);
		summaryView= (TextView) findViewById(R.id.topicSummary);
		coverView = (ImageView) findViewById(R.id.topicSummy_bookcover);
	}

	public void bind(String name, String time, String issue, String summary, String coverurl_small, String topicId) {
		nameView.setText(name);
		// The time gets a string resource in front, the issue gets one after it, and the summary
		// is indented with leading spaces.
		timeView.setText(getResources().getString(R.string.topicintroductionview_1) + time);

		issueView.setText(issue + getResources().getString(R.string.booktopicadapter_1));
		issueView.setVisibility(View.VISIBLE);
		summaryView.setText("        " + summary);

		ImageLoader loader = ImageLoader.getInstance();
		Bitmap bm = loader.getFromMemory(coverurl_small);
		
		if (bm != null) {
			coverView.setImageBitmap(bm);
		} else {
			// The placeholder is set before loading, so a rebound view does not keep an earlier
			// topic's cover while it waits.
			coverView.setImageResource(R.drawable.ic_bookcover_default_skin_02);
			loader.loadBitmap(AppConfig.coverCacheDir, coverurl_small, this);
		}
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	/***
	 * 下载图片后回调操作
	 */
	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		// A null bitmap leaves the current image as it is.
		if (bitmap != null && coverView != null) {
			AnimationHelper.fadeInImage(coverView, bitmap);
		}
	}
}
