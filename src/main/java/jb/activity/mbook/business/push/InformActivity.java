/*
 * Shows one stored popup as a dialog-like screen. The popup record arrives as a parcelable extra,
 * and its picture is looked up in the image loader's memory cache. Each button is shown only when
 * its text is non-empty, and opening the screen marks the record as shown in the book database. A
 * tap on the image or a button counts a statistic and hands that element's action href to the
 * protocol page handler. A coupon href keeps the screen open behind a loading view until the
 * coupon collector reports back through onCollected.
 */
package jb.activity.mbook.business.push;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.norrobex.BaseActivity;
import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.stat.Statistics;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.LoadingView;

import jb.activity.mbook.R;
import jb.activity.mbook.business.bookcoupons.CouponCache;
import jb.activity.mbook.business.bookcoupons.CouponCollector;

/**
 * Popup window activity
 */
public class InformActivity extends BaseActivity implements View.OnClickListener, CouponCache.CollectListener {
	private Button leftButton;
	private Button rightButton;
	private ImageView imageView;
	private ImageView imageViewClose;
	private PopupWindowInfo mPopupWindowInfo;
	private LoadingView loadView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_inform);
		
		loadView = (LoadingView) this.findViewById(R.id.mLoadView);
		imageView = (ImageView) this.findViewById(R.id.mImageView);
		imageViewClose = (ImageView) this.findViewById(R.id.mImageViewClose);
		imageViewClose.setOnClickListener(this);
		leftButton = (Button) this.findViewById(R.id.mButtonLeft);
		rightButton = (Button) this.findViewById(R.id.mButtonRight);

        // The extras must hold a PopupWindowInfo under WINDOW_INFO. The picture is fetched by its
        // url from the loader's memory cache, where InformService found or loaded it before
        // starting this screen.
        mPopupWindowInfo  = getIntent().getExtras().getParcelable("WINDOW_INFO");
        Bitmap bitmap = ImageLoader.getInstance().getFromMemory(mPopupWindowInfo.getImageSrc());
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(this);
        
        // A null or empty text hides the button and gives it no click listener, so it can never
        // fire an action. The right button below follows the same rule.
        String leftText = mPopupWindowInfo.getLeftButtonText();
        if (TextUtils.isEmpty(leftText)) {
			leftButton.setVisibility(View.GONE);
		}else{
			leftButton.setText(leftText);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(this);
		}
        
        String rightText = mPopupWindowInfo.getRightButtonText();
        if (TextUtils.isEmpty(rightText)) {
			rightButton.setVisibility(View.GONE);
		}else{
			rightButton.setText(rightText);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(this);
		}
        
		
		if (mPopupWindowInfo != null) {
			// State 1 means shown. Writing the record back to the database stores that this popup
			// has now been displayed.
			mPopupWindowInfo.setState(1);
			BookDatabase.getInstance().updatePopupWindow(mPopupWindowInfo);
		}
		
		firstCreate = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * The close icon finishes at once and counts no statistic. For the other three views, the
	 * chosen action href decides what happens: an empty href finishes; a coupon href (rtype=20)
	 * stays open and waits; any other href is handed to the page handler, and then the screen
	 * finishes.
	 */
	@Override
	public void onClick(View v) {
		String redirectUrl = "";
		switch (v.getId()) {
			case R.id.mButtonLeft:
				redirectUrl = mPopupWindowInfo.getLeftButtonAction();
				Statistics.incrementBehaviorCount("informactivity_click1_count");
				break;
			case R.id.mButtonRight:
				redirectUrl = mPopupWindowInfo.getRightButtonAction();
				Statistics.incrementBehaviorCount("informactivity_click2_count");
				break;
			case R.id.mImageView:
				redirectUrl = mPopupWindowInfo.getImageAction();
				Statistics.incrementBehaviorCount("informactivity_click3_count");
				break;
			case R.id.mImageViewClose:
				this.finish();
				return;
			default:
				break;
		}

		if (!TextUtils.isEmpty(redirectUrl)) {
			RecInfo recInfo = new RecInfo();
			recInfo.setHref(redirectUrl);
			// The coupon id is the text after the last '='. For example, "a=1&rtype=20&cid=57"
			// gives 57, while an href ending in "rtype=20" gives 20. A non-numeric tail throws
			// NumberFormatException, which shows the error toast and closes the screen.
			if (redirectUrl.contains("rtype=20")) {
				try {
					int couponId = Integer.parseInt(redirectUrl.substring(redirectUrl.lastIndexOf('=') + 1));
					CouponCollector.getInstance().registerListener(couponId, this);
					ProtocolPageTool.handleServerOrder(this, null, redirectUrl, 0);
					loadView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(this, "出错了", Toast.LENGTH_SHORT);
					this.finish();
				}
			} else {
				ProtocolPageTool.handleServerOrder(this, null, redirectUrl, 0);
				this.finish();
			}
		} else{
			this.finish();
		}
	}

	/**
	 * The collector calls this with the outcome. SUCCESS and COLLECTED both count as owning the
	 * coupon: they show the collected toast and close. Any other non-empty code hides the loading
	 * view and keeps the popup open after a no-qualification toast. An empty code does nothing, so
	 * the loading view stays up.
	 */
	@Override
	public void onCollected(CouponCache.CollectResult result) {
		String code = result.getCode();
		if (!TextUtils.isEmpty(code)) {
			if (code.equals("SUCCESS") || code.equals("COLLECTED")) {
				ToastUtils.showToast(this, getResources().getString(R.string.coupons_collected), Toast.LENGTH_SHORT);
				this.finish();
			} else {
				loadView.setVisibility(View.GONE);
				ToastUtils.showToast(this, getResources().getString(R.string.coupons_no_qualification), Toast.LENGTH_SHORT);
			}
		}
	}
}
