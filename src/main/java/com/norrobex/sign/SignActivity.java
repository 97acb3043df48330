/*
 * Shows the user's sign-in status and lets them sign today or re-sign missed days from a calendar.
 * onCreate wires the views, stores an open timestamp, sends a broadcast and fetches data with
 * requestSign(null). Each response fills the counters, rebuilds CalendarView, may open a reward
 * dialog, and shows the banner from the memory cache or loads it, with onBitmapLoaded as the
 * callback. A tapped calendar cell calls requestSign with its date. signBean keeps the last
 * response, so later failures leave the loaded content on screen and show the fail view only when
 * nothing has loaded yet.
 */
package com.norrobex.sign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.protocol.ProtocolPageTool;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCSignData;
import com.norrobex.stat.Statistics;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.DateFormatUtil;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import java.util.Date;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import jb.activity.mbook.bean.user.SignBean;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;
import jb.activity.mbook.utils.LogUtil;
import jb.activity.mbook.utils.DialogController;

public class SignActivity extends BaseActivity implements View.OnClickListener,
		ControlCallback, ImageLoader.ImageCallback {
	private SignActivity activity = this;
	private TopView topView;
	private TextView monthText, continueText, totalText;
	private TextView resignTipsText;
	private ImageView bannerImage;
	private NetFailShowView failView;
	private LinearLayout contentLayout;
	private CalendarView calendarView;
	/**
	 * Last response from the server; while it is null, network errors swap the content for the
	 * fail view.
	 */
	private SignBean signBean;
	private Handler handler = new Handler();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * onResume fetches again only while this is true.
	 */
	private boolean resumeRefresh = false;
	/**
	 * Shown at the start of each requestSign, and dismissed on success, on error and in
	 * notNetConnection.
	 */
	private final DialogController loadingDialog = new DialogController(this); // 等待服务器时的加载框
	private boolean loading = false;
	private View maskView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_sign_layout);
		topView = (TopView) findViewById(R.id.topview);
		TopViewUtil.setup(activity, topView);
		topView.setBacktTitle(R.string.sign);
		topView.setBaseActivity(activity);
		topView.setSelcetorVisibility(View.GONE);
		topView.setSearchVisibility(View.GONE);
		topView.setSignDescVisibility(View.VISIBLE);

		monthText = (TextView) findViewById(R.id.month);
		contentLayout = (LinearLayout) findViewById(R.id.lay);
		continueText = (TextView) findViewById(R.id.continu);
		totalText = (TextView) findViewById(R.id.total);
		bannerImage = (ImageView) findViewById(R.id.sign_banner);
		resignTipsText = (TextView) findViewById(R.id.resigntips);
		failView = (NetFailShowView) findViewById(R.id.netFailView);
		calendarView = (CalendarView) findViewById(R.id.calendarView);
		failView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		failView.setOnClickListener(activity);
		bannerImage.setOnClickListener(activity);
		// Stores when this screen was opened, under a key ending in the user id from AppConfig,
		// then broadcasts the action for any receivers registered for it.
		String nowTime = DateFormatUtil.formatNow("yyyy-MM-dd HH:mm:ss");
		LocalSettings.getInstance().putString(
				"slidemenu_sign_isclick" + AppConfig.getBuglyUid(),
				nowTime);
		Intent intent = new Intent();
		intent.setAction("action_slidemeu_sign_ischang");
		this.sendBroadcast(intent);
		// A null date only queries the status; passing a formatted date asks the server to sign
		// that day.
		requestSign(null);
		applySkin();
		// The same mask view is passed again from refreshOverlay.
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, maskView, false);
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setBackgroundDrawables(
				SkinResources.getToolbarBackground(activity),
				SkinResources.getSearchIcon(activity));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, maskView, true);
	}

	/**
	 * 请求签到数据，传入日期时对该日签到
	 * 
	 * @param requestUrl
	 */
	public void requestSign(String requestUrl) {
		loadingDialog.show();
		// observeOn moves both consumers onto the main thread, where the views below may be
		// changed.
		Http.http
				.createApi(UserRequest.class)
				.sign(requestUrl, RequestImpl.sign())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<SignBean>() {
					@Override
					public void accept(SignBean result) throws Exception {
						signBean = result;
						if (signBean != null) {
							continueText.setText(""
									+ signBean.getContinueday());
							totalText.setText("" + signBean.getTotal());
							int month = signBean.getMonth();
							// A month of zero or less hides the whole parent row of monthText, not
							// just the number.
							if (month > 0) {
								monthText.setText("" + month);
							} else {
								((LinearLayout) monthText.getParent())
										.setVisibility(View.GONE);
							}
							// DCSignData.FORMAT must match the date string format, because
							// CalendarView parses it with this pattern.
							calendarView.setup(SignActivity.this,
									DCSignData.FORMAT, signBean.getDatestr(),
									signBean.getSigTypeMap());
							failView.setVisibility(View.GONE);
							contentLayout.setVisibility(View.VISIBLE);
							showRewardDialog(signBean);
							if (signBean.getResigntip() != null
									&& !signBean.getResigntip().equals("")) {
								resignTipsText.setVisibility(View.VISIBLE);
								resignTipsText.setText(signBean.getResigntip());
							} else {
								resignTipsText.setVisibility(View.GONE);
							}
							// On a memory-cache hit the banner is set at once. Otherwise its URL
							// is stored as the tag and loaded into coverCacheDir, and
							// onBitmapLoaded fades it in.
							Bitmap bitmap = imageLoader
									.getFromMemory(signBean.getBannerurl());
							if (bitmap != null) {
								bannerImage.setImageBitmap(bitmap);
							} else {
								bannerImage.setTag(signBean.getBannerurl());
								imageLoader
										.loadBitmap(AppConfig.coverCacheDir, signBean.getBannerurl(),
												SignActivity.this);
							}
						}
						// Runs even when the result is null, so the loading dialog never stays
						// open on a success path.
						loadingDialog.dismiss();
					}

				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						LogUtil.log(throwable.getMessage());
						loadingDialog.dismiss();
						// A failure after a successful load keeps the old content and shows no
						// toast; the toast and fail view appear only when nothing has loaded.
						if (signBean == null)
							notNetConnection(null);
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Cells only receive this listener when they are signable, but the sign type is checked
		// again before sending a request.
		if (v instanceof CalendarCellView) {
			CalendarCellView view = (CalendarCellView) v;
			if (view.getSignType() == DCSignData.SIGNTYPE_SIGNING
					|| view.getSignType() == DCSignData.SIGNTYPE_RESIGNABLE) {
				Date currentDate = view.getMonthCellDescriptor().getDate();
				String requestDate = DCSignData.formatter.format(currentDate);
				// An empty formatted date sends nothing; this is how a date request differs from
				// the null status query.
				if (requestDate != null && !requestDate.equals("")) {
					requestSign(requestDate);
				}
				if (view.getSignType() == DCSignData.SIGNTYPE_RESIGNABLE) {
					// Only re-sign taps are counted; signing today adds nothing to this counter.
					Statistics.incrementBehaviorCount("sign_re_sign_click");
				}
			}
		} else if (v == failView) {
			requestSign(null);
		} else if (v == bannerImage) {
			if (signBean != null && signBean.getBannerlocal() != null
					&& !signBean.getBannerlocal().equals("")) {
				// Hands the banner's server command to the protocol handler under function id
				// 4565, the same id getFunId returns.
				ProtocolPageTool.handleServerOrder(activity, null,
						signBean.getBannerlocal(), 4565);
				Statistics.incrementBehaviorCount("sign_banner");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (resumeRefresh) {
			requestSign(null);
		}
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public int getFunId() {
		return 4565;
	}

	@Override
	public void notNetConnection(ProtocolRequest p) {
		// Posted to the handler created with the activity, so the toast and view changes run on
		// the main thread from any callback thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showShortToast(activity, R.string.net_error_tip);
				if (signBean == null) {
					failView.setVisibility(View.VISIBLE);
					loadingDialog.dismiss();
					contentLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void error(ProtocolRequest p) {
		notNetConnection(p);
	}

	@Override
	public void handleData(ProtocolRequest p, IControl control) {

	}

	/**
	 * Does nothing when the reward text is null or empty.
	 */
	private void showRewardDialog(SignBean signBean) {
		if (TextUtils.isEmpty(signBean.getReward())) {
			return;
		}
		SignTipsDialog signTipsDialog = new SignTipsDialog(activity);
		signTipsDialog.setData(signBean.getReward(), signBean.getRecBook(),
				signBean.getTorecharge(), signBean.getBindphone());
		// Skips showing the dialog if the activity is finishing, because a dialog on a finishing
		// window can fail to attach.
		if (!isFinishing()) {
			signTipsDialog.show();
		}
	}

	@Override
	public void finish(ProtocolRequest p) {
		// Clears the loading flag at once but dismisses the dialog on the main thread.
		loading = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				loadingDialog.dismiss();
			}
		});
	}

	@Override
	public void onBitmapLoaded(Bitmap value, String path) {
		// A null bitmap from the loader leaves the banner unchanged.
		if (bannerImage != null && value != null) {
			AnimationHelper.fadeInImage(bannerImage, value);
		}
	}
}
