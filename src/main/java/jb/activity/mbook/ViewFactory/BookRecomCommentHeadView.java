/*
 * Shows a clickable header row for one recommendation entry: a line of text with the entry's
 * comment count highlighted, plus up to five round avatar images picked at random from a fixed URL
 * list. setData takes the first RecInfo of the bound DCRecList, clamps and formats its comment
 * count, and fills one avatar slot per comment, up to five. An avatar comes from the shared image
 * loader's memory cache when it is there. Otherwise the slot is tagged with its URL and an
 * asynchronous load starts, and onBitmapLoaded later matches the URL against each visible slot's
 * tag. A click hands the stored first entry to the recommendation navigator.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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
import com.norrobex.view.CircularImage;

import java.util.List;
import java.util.Random;

import jb.activity.mbook.R;

public class BookRecomCommentHeadView extends FrameLayout implements OnClickListener, ImageLoader.ImageCallback, RecomItemView {

	private Context context;
	private RecomViewFactory navigator;
	private ImageLoader imageLoader;
	private TextView commentsText;
	private CircularImage headImg1, headImg2, headImg3, headImg4, headImg5;
	private RecInfo currentInfo;
	private DCRecList recData;
	private List<RecInfo> recInfos;
	private SpannableString countSpan;
	/**
	 * Each avatar is drawn independently, so the same URL can land in several slots during one
	 * bind.
	 */
	private Random random = new Random();
	/**
	 * Field initialisers run after the FrameLayout constructor has returned, so getContext() is
	 * already set when these resource strings are read.
	 */
	private String prefixText = getContext().getString(R.string.mb_book_free_book_item_3);
	private String suffixText = getContext().getString(R.string.article);
	/**
	 * The size and color spans are built once and reused each time the count text is rebuilt; they
	 * enlarge the count 1.2 times and tint it with the color resource.
	 */
	private RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.2f);
	private ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color._ff1076f1));
	/**
	 * Pool of avatar pictures sampled by getRandomHaed; none of these come from the bound data.
	 */
	private String[] headUrls = {"http://avatars.example/bookimage/hadpic/201412/1417763998.9.png",
			" http://avatars.example/bookimage/hadpic/201412/1417764123.9.png",
			" http://avatars.example/bookimage/hadpic/201407/1405392418.9.png",
			"http://avatars.example/bookimage/hadpic/201407/1405392382.9.png",
			"http://avatars.example/bookimage/hadpic/201407/1405392399.9.png",
			"http://avatars.example/bookimage/hadpic/201407/1405392390.9.png",
			"http://avatars.example/bookimage/hadpic/201407/1405392361.jpg",
			"http://avatars.example/bookimage/hadpic/201407/1405392367.jpg",
			"http://avatars.example/bookimage/hadpic/201407/1405392337.jpg",
			"http://avatars.example/bookimage/hadpic/201407/1405392332.jpg",
			"http://avatars.example/bookimage/hadpic/201407/1405392314.jpg",
			"http://avatars.example/bookimage/hadpic/201407/1405392409.9.png",
			"http://avatars.example/bookimage/hadpic/201412/1417764113.9.png",
			"http://avatars.example/bookimage/hadpic/201412/1417764106.9.png",
			"http://avatars.example/bookimage/hadpic/201412/1417764087.9.png",
			"http://avatars.example/bookimage/hadpic/201412/1417764078.9.png",
			"http://avatars.example/bookimage/hadpic/201412/1417764065.9.png",
			"http://avatars.example/bookimage/hadpic/201412/1417764054.9.png",
			"http://avatars.example/bookimage/hadpic/201412/1417764045.9.png",
			"http://avatars.example/bookimage/hadpic/201412/1417764035.9.png",
			"http://avatars.example/bookimage/hadpic/201412/1417764025.9.png",
			"http://avatars.example/bookimage/hadpic/201412/1417764016.9.png",
			"http://avatars.example/bookimage/hadpic/201412/1417764096.9.png"};

	public BookRecomCommentHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		navigator = RecomViewFactory.getInstance();
		imageLoader = AsyncImageLoader.getInstance();
		// The layout is inflated with this view as its root, so the returned view is this
		// FrameLayout and the lookups below search the inflated children.
		View view = inflate(context, R.layout.item_book_recom_comment_head, this);
		commentsText = (TextView) view.findViewById(R.id.comments_text);
		headImg1 = (CircularImage) view.findViewById(R.id.head_img1);
		headImg2 = (CircularImage) view.findViewById(R.id.head_img2);
		headImg3 = (CircularImage) view.findViewById(R.id.head_img3);
		headImg4 = (CircularImage) view.findViewById(R.id.head_img4);
		headImg5 = (CircularImage) view.findViewById(R.id.head_img5);
		setOnClickListener(this);
	}

	@Override
	public void setData(DCRecList recData) {
		// Passing the same DCRecList object again skips the rebind, and a null list leaves the
		// previous display as it was.
		if (recData == null || recData == this.recData)
			return;
		// Cleared before the checks below, so after an empty list is bound a click does nothing
		// instead of opening the earlier entry.
		currentInfo = null;
		this.recData = recData;
		recInfos = recData.getRecList();
		if (recInfos == null || recInfos.size() <= 0)
			return;
		currentInfo = recInfos.get(0);
		if (currentInfo == null)
			return;

		// A negative count is treated as zero, which hides all five avatars below.
		int comcount = currentInfo.getComcount();
		if (comcount < 0)
			comcount = 0;
		setVisibility(VISIBLE);

		String countStr = comcount + "";
		// Counts of 100000 and above show the fixed text 10W+, so 123456 becomes 10W+, while 99999
		// is shown in full.
		if (comcount >= 100000) {
			countStr = "10W+";
		}
		setCommentsText(commentsText, countStr);
		// A slot is shown only when the count reaches its position. A count of 3 shows slots 1 to
		// 3 and leaves slots 4 and 5 invisible. A random URL is drawn for every slot even when it
		// stays hidden.
		setHeadImage(headImg1, getRandomHaed(), comcount >= 1);
		setHeadImage(headImg2, getRandomHaed(), comcount >= 2);
		setHeadImage(headImg3, getRandomHaed(), comcount >= 3);
		setHeadImage(headImg4, getRandomHaed(), comcount >= 4);
		setHeadImage(headImg5, getRandomHaed(), comcount >= 5);
	}

	private String getRandomHaed() {
		return headUrls[random.nextInt(headUrls.length)];
	}

	/**
	 * A hidden slot uses INVISIBLE, so the row keeps its width. A visible slot with an empty URL
	 * is removed with GONE instead. A cached bitmap fades in at once; otherwise the tag records
	 * the URL this slot is waiting for.
	 */
	private void setHeadImage(ImageView headImg, String imgUrl, boolean isVisable) {
		if (!isVisable) {
			headImg.setVisibility(INVISIBLE);
			return;
		}
		headImg.setVisibility(VISIBLE);
		boolean hasImg = (imgUrl != null && !imgUrl.equals(""));
		if (!hasImg) {
			headImg.setVisibility(GONE);
			return;
		}
		Bitmap bitmap = imageLoader.getFromMemory(imgUrl);
		if (bitmap != null) {
			AnimationHelper.fadeInImage(headImg, bitmap);
		} else {
			headImg.setTag(imgUrl);
			imageLoader.loadBitmap(AppConfig.coverCacheDir, imgUrl, this, true);
		}
	}

	/**
	 * Builds prefix + count + suffix and styles only the count. If the prefix has 3 characters and
	 * the count is "42", both spans cover indices 3 to 5, because the end is the total length
	 * minus the suffix length.
	 */
	private void setCommentsText(TextView tv, String countStr) {
		if (countStr == null || "".equals(countStr)) {
			return;
		}
		countSpan = new SpannableString(prefixText + countStr + suffixText);
		countSpan.setSpan(sizeSpan, prefixText.length(), countSpan.length() - suffixText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		countSpan.setSpan(colorSpan, prefixText.length(), countSpan.length() - suffixText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(countSpan);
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
		if (bitmap == null) {
			return;
		}
		// Each visible slot whose tag equals the loaded URL receives the bitmap, so one download
		// fills every slot that drew the same avatar. A bitmap whose URL is on no slot's tag is
		// ignored.
		if (headImg1.getVisibility() == VISIBLE && url.equals((String) headImg1.getTag())) {
			AnimationHelper.fadeInImage(headImg1, bitmap);
		}
		if (headImg2.getVisibility() == VISIBLE && url.equals((String) headImg2.getTag())) {
			AnimationHelper.fadeInImage(headImg2, bitmap);
		}
		if (headImg3.getVisibility() == VISIBLE && url.equals((String) headImg3.getTag())) {
			AnimationHelper.fadeInImage(headImg3, bitmap);
		}
		if (headImg4.getVisibility() == VISIBLE && url.equals((String) headImg4.getTag())) {
			AnimationHelper.fadeInImage(headImg4, bitmap);
		}
		if (headImg5.getVisibility() == VISIBLE && url.equals((String) headImg5.getTag())) {
			AnimationHelper.fadeInImage(headImg5, bitmap);
		}

	}

	@Override
	public void onClick(View v) {
		if (currentInfo == null)
			return;
		// Number 2 and rType 1 are written onto the bound RecInfo object itself before it is
		// passed to the navigator.
		currentInfo.setNumber(2);
		currentInfo.setrType(1);
		navigator.openRecInfo(context, currentInfo);
	}

}
