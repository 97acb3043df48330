/*
 * Shows a topic entry card built from the first RecInfo of a DCRecList: cover image, name,
 * description, post count, up to two tag labels, and an optional recommended comment that arrives
 * as a JSON string. setData drives everything. setTopicData fills the topic part,
 * setTopicCommentModel parses and fills the comment part, and then the bottom divider is
 * repositioned depending on whether the time view ended up visible. Images go through loadImage,
 * which records views waiting on a download in pendingImages so that onBitmapLoaded can match them
 * by tag. The card and every tag label share one click handler that opens the stored recInfo.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.util.AsyncImageLoader;
import com.norrobex.util.DebugLog;
import com.norrobex.util.ImageLoader;
import com.norrobex.view.BookListLabelItemView;
import com.norrobex.view.CircularImage;
import com.norrobex.view.LabelWrapLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.topic.TopicComment;

import org.json.JSONObject;

public class BookTopicEntranceView extends FrameLayout implements View.OnClickListener, ImageLoader.ImageCallback {
	
	private ImageView iconView;
	
	private TextView titleView,contentView,countView,nameView,commentTextView,
			timeView,praiseView,commentView;
	
	private LabelWrapLayout labelLayout;
	
	private CircularImage headView;
	
	private Context context;
	
	private ImageLoader imageLoader;
	
	/**
	 * Views whose image is still downloading. Each carries its URL as its tag and is removed from
	 * this list once its bitmap arrives.
	 */
	private ArrayList<ImageView> pendingImages;
	
	private View bottomLine;
	
	private RecomViewFactory clickHandler;
	
	/**
	 * The first RecInfo of the last bound list. onClick opens it, so it is only meaningful after
	 * setData has found a non-empty list.
	 */
	private RecInfo recInfo;

	public BookTopicEntranceView(Context context) {
		this(context,null);
	}

	public BookTopicEntranceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BookTopicEntranceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context){
		this.context = context;
		inflate(context, R.layout.item_book_topic_entrance, this);
		iconView = (ImageView)findViewById(R.id.entrance_imv);
		titleView = (TextView)findViewById(R.id.entrance_title_tv);
		contentView = (TextView)findViewById(R.id.entrance_content_tv);
		countView = (TextView)findViewById(R.id.entrance_count_tv);
		labelLayout = (LabelWrapLayout)findViewById(R.id.entrance_label_lwl);
		headView = (CircularImage)findViewById(R.id.entrance_head_imv);
		nameView = (TextView)findViewById(R.id.entrance_name_tv);
		commentTextView = (TextView)findViewById(R.id.entrance_comment_text_tv);
		timeView = (TextView)findViewById(R.id.entrance_time_tv);
		praiseView = (TextView)findViewById(R.id.entrance_praise_tv);
		commentView = (TextView)findViewById(R.id.entrance_comment_tv);
		bottomLine = findViewById(R.id.bottom_line);
		imageLoader = AsyncImageLoader.getInstance();
		pendingImages = new ArrayList<ImageView>();
		clickHandler = RecomViewFactory.getInstance();
	}
	
	/**
	 * A null argument, a null or empty list, or a null first element leaves the card exactly as it
	 * was.
	 */
	public void setData(DCRecList dcRecInfo){
		if (dcRecInfo!=null){
		List<RecInfo> recList = dcRecInfo.getRecList();
		if (recList!=null&&recList.size()>0){
			recInfo = recList.get(0);
			if (recInfo!=null){
				setTopicData(recInfo);
				setTopicCommentModel(recInfo.getRecommedComment());
				findViewById(R.id.entrance_rlly).setOnClickListener(this);
				// The divider is 1 pixel high with a 32 pixel top margin. It sits below the
				// comment time when that row is shown, or below the cover when the comment block
				// was hidden with GONE. When the time view is INVISIBLE, which happens when a
				// comment has no time, neither branch runs and the divider keeps its earlier
				// layout params.
				if (timeView.getVisibility()==View.VISIBLE){
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
					params.setMargins(0, 32, 0, 0);
					params.addRule(RelativeLayout.BELOW,timeView.getId());
					bottomLine.setLayoutParams(params);
				}else if (timeView.getVisibility()==View.GONE){
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
					params.setMargins(0, 32, 0, 0);
					params.addRule(RelativeLayout.BELOW,iconView.getId());
					bottomLine.setLayoutParams(params);
				}
			}
		}
		}
	}
	
	/**
	 * This keeps the first 4 and last 3 characters. For "1234567890" the middle is "567", giving
	 * "1234**890". Every occurrence of the middle text is replaced. Null input, or input of seven
	 * characters or fewer, gives eight asterisks.
	 */
	public String maskText(String text){
		if (!TextUtils.isEmpty(text) && text.length() > 7){
			String substring = text.substring(4, text.length()-3);
			return text.replace(substring,"**");
		}else{
			return "********";
		}
	}
	
	/**
	 * A memory-cache hit is applied at once. Otherwise the view is tagged with the URL and queued
	 * in pendingImages before loading starts, so the callback can find it. An empty URL, or a
	 * missing loader or view, does nothing.
	 */
	private void loadImage(String url, ImageView imageView) {
		if (!TextUtils.isEmpty(url) && imageLoader != null && imageView != null){
			Bitmap bitmap = imageLoader.getFromMemory(url);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else {
				imageView.setTag(url);
				pendingImages.add(imageView);
				imageLoader.loadBitmap(AppConfig.coverCacheDir, url, this);
			}
		}
	}
	
	/**
	 * An empty name or description hides its view with INVISIBLE, which keeps its space in the
	 * layout.
	 */
	private void setTopicData(RecInfo topicRecInfo){
		if (!TextUtils.isEmpty(topicRecInfo.getName())){
			titleView.setText(topicRecInfo.getName());
		}else{
			titleView.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(topicRecInfo.getDescription())){
			contentView.setText(topicRecInfo.getDescription());
		}else{
			contentView.setVisibility(View.INVISIBLE);
		}
		countView.setText("帖子数 : "+topicRecInfo.getComcount());
		if (topicRecInfo.getTags()!=null){
			for (String tag:topicRecInfo.getTags()){
				// The child-count check caps the labels at two. Labels are not removed anywhere in
				// this class, so if setData runs again with two labels already present, no new
				// tags are added.
				if (labelLayout.getChildCount() < 2 && tag!=null&&!tag.equals("")){
					BookListLabelItemView labelView = new BookListLabelItemView(getContext());
					labelView.setSelectedMode(true);
					labelView.setLabe(tag);
					// Tag labels use this view's onClick, so tapping a tag opens the same topic as
					// tapping the card.
					labelView.setOnClickListener(this);
					labelLayout.addView(labelView);
				}
			}
		}
		loadImage(topicRecInfo.getImgsrc(), iconView);
	}
	
	/**
	 * The displayed name falls back from the nickname, to the Gg value masked by maskText, to
	 * hidden. Any exception while parsing or filling is printed and stops the remaining fields
	 * from being set. An empty comment string hides the whole comment block with GONE, which also
	 * makes setData anchor the divider below the cover.
	 */
	private void setTopicCommentModel(String topicComment){
		if (!TextUtils.isEmpty(topicComment)){
			try {
				TopicComment topicCommentModel = new TopicComment(new JSONObject(topicComment));
				if (!TextUtils.isEmpty(topicCommentModel.getCommenterNickName())){
					nameView.setText(topicCommentModel.getCommenterNickName());
				}else{
					String commenterGg = topicCommentModel.getCommenterGg();
					if (!TextUtils.isEmpty(commenterGg)){
						nameView.setText(maskText(commenterGg));
					}else{
						nameView.setVisibility(View.INVISIBLE);
					}
				}
				if (!TextUtils.isEmpty(topicCommentModel.getCommentContent())){
					commentTextView.setText(topicCommentModel.getCommentContent());
				}else{
					commentTextView.setVisibility(View.INVISIBLE);
				}
				if (!TextUtils.isEmpty(topicCommentModel.getCommentTime())){
					timeView.setText(formatTime(topicCommentModel.getCommentTime()));
				}else{
					timeView.setVisibility(View.INVISIBLE);
				}
				praiseView.setText(topicCommentModel.getPraiseNum()+"");
				loadImage(topicCommentModel.getCommenterAvatar(), headView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			headView.setVisibility(View.GONE);
			nameView.setVisibility(View.GONE);
			commentTextView.setVisibility(View.GONE);
			timeView.setVisibility(View.GONE);
			praiseView.setVisibility(View.GONE);
			commentView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onBitmapLoaded(Bitmap bitmap, String imgUri) {
		// Only the first pending view whose tag equals the URI gets the bitmap. The break right
		// after removing it is required, because continuing a for-each over the list after remove
		// would throw ConcurrentModificationException. Other views waiting on the same URL stay
		// queued.
		if(bitmap != null && pendingImages != null) {
			for(ImageView iv : pendingImages){
				if(iv.getTag().equals(imgUri)){
					iv.setImageBitmap(bitmap);
					pendingImages.remove(iv);
					break;
				}
			}
		}
	}

	@Override
	public boolean isRecycle() {
		return false;
	}
	
	@Override
	public void onClick(View view) {
		if (clickHandler != null){
			clickHandler.openRecInfo(context, recInfo);
		}
	}
	
	/**
	 * Parses the time as yyyy-MM-dd HH:mm:ss and splits the age into whole days plus the remaining
	 * hours, minutes and seconds. Days are shown as daySpan minus one, and only when at least two
	 * whole days have passed. For example, 50 hours gives daySpan 2 and the days text with 1,
	 * while 30 hours gives daySpan 1 and hourSpan 6, so the hours text with 6 is shown. Otherwise
	 * the largest positive unit wins. A future time makes every part zero or negative, which ends
	 * on the just-now text. A parse failure returns the unknown placeholder.
	 */
	private String formatTime(String timeStr) {
		StringBuffer timeBuffer = new StringBuffer("未知");
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = simpleDateFormat.parse(timeStr);
			long timeSpan = new Date().getTime() - date.getTime();
			long daySpan = timeSpan / (24*60*60*1000);
			long hourSpan = timeSpan / (60*60*1000) - 24 * daySpan;
			long minuteSpan = timeSpan / (60*1000) - 24*60*daySpan - 60*hourSpan;
			long secondSpan = timeSpan / 1000 - 24*60*60*daySpan - 60*hourSpan*60 - 60*minuteSpan;
			DebugLog.logError("TimeSpan", "timeSpan : " + timeSpan + "\n"
					+ "daySpan : " + daySpan + "\n"
					+ "hourSpan : " + hourSpan + "\n"
					+ "minuteSpan : " + minuteSpan + "\n"
					+ "secoundSpan : " + secondSpan);
			if (daySpan - 1 > 0) {
				timeBuffer.delete(0, timeBuffer.length());
				timeBuffer.append((int) daySpan-1).append("天前");
			}else {
				if (hourSpan > 0) {
					timeBuffer.delete(0, timeBuffer.length());
					timeBuffer.append((int) hourSpan).append("小时前");
				}else if (minuteSpan > 0) {
					timeBuffer.delete(0, timeBuffer.length());
					timeBuffer.append((int) minuteSpan).append("分钟前");
				}else if (secondSpan > 0) {
					timeBuffer.delete(0, timeBuffer.length());
					timeBuffer.append((int) secondSpan).append("秒前");
				}else {
					timeBuffer.delete(0, timeBuffer.length());
					timeBuffer.append("刚刚");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return timeBuffer.toString();
	}

}
