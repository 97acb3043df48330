/*
 * Shows a bottom-anchored tip dialog. It has two layouts: plain tip text with an action button, or
 * a book card with cover, name, author and summary when a book with an id and name is supplied.
 * setData must run before the first show, because onCreate reads tips, bookInfo, payType and
 * bindType once to build the views. Tapping the card opens the book introduction screen. The
 * button opens recharge, asks the host activity for phone binding, or just closes. A dimming mask
 * is added after layout, and its visibility follows night mode on every show.
 */
package com.norrobex.sign;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.BaseActivity;
import com.norrobex.AppConfig;
import com.norrobex.introduction.BookIntroductionActivity;
import com.norrobex.recharge.RechargeActivity;
import com.norrobex.stat.Statistics;
import com.norrobex.util.AsyncImageLoader;
import com.norrobex.util.DebugLog;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ImageLoader.ImageCallback;
import com.jb.kdbook.R;

import jb.activity.mbook.bean.book.SimpleBookInfo;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;

/**
 * Implements ImageCallback so that a cover fetched asynchronously comes back through
 * onBitmapLoaded.
 */
public class SignTipsDialog extends AlertDialog implements OnClickListener,ImageCallback{
	/**
	 * Kept as BaseActivity rather than Context because onClick calls showBindPhoneDialog and the
	 * cover code uses runOnUiThread.
	 */
	private BaseActivity activity;
	private LinearLayout container;
	private TextView tipsText;
	private ImageView coverImage;
	private TextView bookNameText;
	private TextView authorText;
	private TextView summaryText;
	private Button okButton;
	private ImageLoader imageLoader;
	private View contentView;
	/**
	 * Set by setData and read once in onCreate, so later setData calls do not change views that
	 * are already built.
	 */
	private String tips;
	private SimpleBookInfo bookInfo;
	private TextView tipText;
	/**不为1就是正常去补签*/
	private int payType;
	/**不为1就是正常去补签*/
	private int bindType;

	/**
	 * Measured after layout and used as the parent of the mask view, which is sized to its
	 * measured height.
	 */
	private ViewGroup rootLayout;
	private View maskView;
	private int dialogWidth;
	private int dialogHeight;

	protected SignTipsDialog(BaseActivity context) {
		super(context);
		this.activity = context;

		// The views are inflated here, so they already exist when onCreate applies the stored
		// data.
		initView(activity);
	}
	
	//初始化页面
	private void initView(Context context){
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent and attached later by setContentView in onCreate.
		contentView = inflater.inflate(R.layout.mb_sign_tips_dialog, null);
		
		container = (LinearLayout)contentView.findViewById(R.id.container);
		tipsText = (TextView)contentView.findViewById(R.id.sign_tv_tips);
		coverImage = (ImageView)contentView.findViewById(R.id.sign_iv_book_cover);
		bookNameText = (TextView)contentView.findViewById(R.id.sign_tv_book_name);
		authorText = (TextView)contentView.findViewById(R.id.sign_tv_book_author);
		summaryText = (TextView)contentView.findViewById(R.id.sign_tv_book_summary);
		tipText = (TextView) contentView.findViewById(R.id.tip_text);
		
		okButton = (Button)contentView.findViewById(R.id.sign_bn_ok);
		okButton.setBackgroundDrawable(SkinResources.getImportScanButtonBackground(context));
		okButton.setOnClickListener(this);
		
		container.setOnClickListener(this);

		rootLayout = (ViewGroup) contentView.findViewById(R.id.root_layout);
	}
	
	//生命周期
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this call comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.white);
		getWindow().setGravity(Gravity.BOTTOM);
		// Full width and content height; with bottom gravity the dialog sits as a strip along the
		// bottom of the screen.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		
		// The book card is used only when bookInfo is non-null with a non-empty id and name. For
		// example, a bookid of "" falls back to the plain text layout.
		if(bookInfo == null || TextUtils.isEmpty(bookInfo.getBookid()) || TextUtils.isEmpty(bookInfo.getBookname())){
			tipText.setVisibility(View.GONE);
			container.setVisibility(View.GONE);
			tipsText.setTextColor(activity.getResources().getColor(android.R.color.black));
			tipsText.setText(tips);

			// payType is tested before bindType, so when both are 1 the recharge label wins, which
			// matches the order used in onClick.
			if (payType == 1) {
				okButton.setText(activity.getResources().getString(R.string.sign_dialog_chongzhi_btn));
			} else if (bindType == 1) {
				okButton.setText(activity.getResources().getString(R.string.sign_dialog_bingphone_btn));
			} else {
				okButton.setText(activity.getResources().getString(R.string.sign_dialog_normal_btn));
			}
		}else{
			imageLoader = AsyncImageLoader.getInstance();
			
			tipsText.setTextColor(Color.parseColor("#DF6622"));
			tipsText.setText(tips);
			tipText.setVisibility(View.VISIBLE);
			container.setVisibility(View.VISIBLE);
			bookNameText.setText(bookInfo.getBookname());
			authorText.setText(bookInfo.getAuthor());
			summaryText.setText(bookInfo.getDetail());
			loadCover(bookInfo.getImgsrc());
			
			okButton.setText(activity.getResources().getString(R.string.sign_dialog_normal_btn));
		}
		
		
		setContentView(contentView);

		//计算弹框大小，添加遮罩层
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				dialogWidth = rootLayout.getMeasuredWidth();
				dialogHeight = rootLayout.getMeasuredHeight();
				DebugLog.logError("DialogSize1", "width : " + rootLayout.getMeasuredWidth() + " height : " + rootLayout.getMeasuredHeight());
				// The mask is created only once and starts visible only in night mode; show()
				// updates its visibility later.
				if(maskView == null){
					maskView = new View(getContext());
					maskView.setBackgroundColor(getContext().getResources().getColor(R.color._B5000000));
					boolean isNight = OverlayUtils.isNightModeOn(getContext());
					if (isNight) {
						maskView.setVisibility(View.VISIBLE);
					} else {
						maskView.setVisibility(View.GONE);
					}
				}
				// Full width and the measured root height, so the mask covers all of the dialog
				// content.
				rootLayout.addView(maskView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,dialogHeight));
			}
		});
	}
	
	//设置数据
	public void setData(String _tips,SimpleBookInfo _bookInfo,int payType, int bindType){
		this.tips = _tips;
		this.bookInfo = _bookInfo;
		this.payType = payType;
		this.bindType = bindType;
	}
	
	//加载封面
	private void loadCover(String _url) {
		final ImageLoader loader = AsyncImageLoader.getInstance();

		// The memory cache is checked on the calling thread, and the view is updated on the UI
		// thread.
		final Bitmap bitmap = loader.getFromMemory(_url);
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (bitmap != null) {
					coverImage.setImageBitmap(bitmap);
				} else {
					// A placeholder is shown while the loader fetches the cover into the cover
					// cache directory and reports back to onBitmapLoaded.
					coverImage.setImageResource(R.drawable.ic_bookcover_default_skin_02);
					loader.loadBitmap(AppConfig.coverCacheDir, _url,
							SignTipsDialog.this, true);
				}
			}
		});
	}

	@Override
	public boolean isRecycle() {
		return false;
	}
	
	@Override
	public void onBitmapLoaded(final Bitmap _bitmap, String _url) {
		// The loader may call back off the UI thread, so the bitmap is set through runOnUiThread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				coverImage.setImageBitmap(_bitmap);
			}
		});
	}

	@Override
	public void onClick(View _view) {
		if(_view == container){
			//跳转到书籍详情
			dismiss();
			// Navigation and its statistic happen only for a non-empty bookid, and
			// Integer.parseInt throws NumberFormatException unless the id is numeric.
			if (!TextUtils.isEmpty(bookInfo.getBookid())) {
				Intent intent = new Intent(activity,BookIntroductionActivity.class);
				intent.putExtra("bookid", Integer.parseInt(bookInfo.getBookid()));
				activity.startActivity(intent);
				Statistics.incrementBehaviorCount("sign_dialog_click_book");
			}
		}else if(_view == okButton){
			// A recharge takes priority over phone binding. When neither flag is 1, the button
			// only dismisses the dialog.
			if (payType == 1) {
				Intent intent = new Intent(activity, RechargeActivity.class);
				intent.putExtra("p_paytype", 100);
				activity.startActivity(intent);
				Statistics.incrementBehaviorCount("sign_re_sign_2_recharge");
			} else if (bindType == 1) {
				activity.showBindPhoneDialog();
			}
			dismiss();
		}
	}

	@Override
	public void show() {
		// The first show runs onCreate, so maskView is still null here and the posted runnable
		// creates it. On later shows the existing mask is switched to the current night-mode
		// state.
		super.show();
		if (maskView != null) {
			boolean isNight = OverlayUtils.isNightModeOn(getContext());
			if (isNight) {
				maskView.setVisibility(View.VISIBLE);
			} else {
				maskView.setVisibility(View.GONE);
			}
		}
	}
}
