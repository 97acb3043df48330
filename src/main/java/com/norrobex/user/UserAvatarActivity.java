/*
 * Shows the avatars the user can pick from in a grid of three per row and lets them set one as
 * their avatar. loadAvatarList fetches the list on an Rx stream observed on the main thread, and
 * hands it to showAvatars. showAvatars builds AvatarRowView rows, binds each cell to its
 * UserAvatarBean and marks the user's current face. Tapping a cell's icon clears every selection
 * mark, marks that cell and sends the update request. Images come back through onBitmapLoaded,
 * which finds the cell by URL. The error path goes through notNetConnection to show the retry
 * view.
 */
package com.norrobex.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrobex.AppConfig;
import com.norrobex.BaseActivity;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.IControl;
import com.norrobex.util.AnimationHelper;
import com.norrobex.util.ImageLoader;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.LoadingView;
import com.norrobex.view.NetFailShowView;
import com.norrobex.view.TopView;
import com.jb.kdbook.R;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import jb.activity.mbook.bean.user.UserAvatarBean;
import jb.activity.mbook.bean.user.UserAvatarListBean;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.utils.LogUtil;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.SettingsStore;
import jb.activity.mbook.utils.TopViewUtil;
import com.norrobex.account.UserManager;

/**
 * 用户头像页面
 */
public class UserAvatarActivity extends BaseActivity implements View.OnClickListener, ControlCallback,
		ImageLoader.ImageCallback {

	/**
	 * Lets anonymous listeners and helpers receive the activity without writing
	 * UserAvatarActivity.this.
	 */
	private UserAvatarActivity activity = this;

	//第一组头像
	private LinearLayout groupOne = null;
	//第二组头像
	private LinearLayout groupTwo = null;
	//头部
	private TopView topView = null;
	//ScrollView
	private ScrollView scrollView = null;
	//网络错误提示
	private NetFailShowView netFailView = null;
	//读取图标
	private LoadingView loadingView = null;

	/**
	 * Holds every cell created by showAvatars, in row order. It is only appended to and never
	 * cleared, so each showAvatars call works from its own start offset into this list.
	 */
	private ArrayList<AvatarItem> avatarItems = new ArrayList<>();
	/**
	 * onBitmapLoaded searches these cells before avatarItems, and clearAvatarViews empties the
	 * list. resetPendingSelection hides the marks of any cell held here.
	 */
	private ArrayList<AvatarItem> pendingItems = new ArrayList<AvatarItem>();

	private View maskView;

	/**
	 * Shared loader, which either returns a cached bitmap at once or later calls onBitmapLoaded on
	 * this activity.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_user_avatarlayout);

		topView = (TopView) findViewById(R.id.topview);
		TopViewUtil.setup(activity, topView);
		topView.setBacktTitle(R.string.introduction_cd_comment_head);
		topView.setBaseActivity(activity);
		groupOne = (LinearLayout) findViewById(R.id.group1);
		groupTwo = (LinearLayout) findViewById(R.id.group2);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		netFailView = (NetFailShowView) findViewById(R.id.netFailView);
		loadingView = (LoadingView) findViewById(R.id.loading);
		// Retry shows the loading view again and repeats the same fetch. The success or error
		// callback then decides which of the three views stays visible.
		netFailView.setOnTryAgainClickListener(new NetFailShowView.OnTryAgainClickListener() {
			@Override
			public void tryAgainClickListener(View v) {
				loadingView.setVisibility(View.VISIBLE);
				loadAvatarList();
			}
		});

		// The first fetch starts before the skin and the mask are applied. Its result is delivered
		// later on the main thread, so the order here does not affect it.
		loadAvatarList();
		applySkin();

		//创建遮罩
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		// onCreate passes false here, while refreshOverlay passes true when it reapplies the same
		// mask view.
		OverlayUtils.updateOverlay(this, maskView, false);
	}
	
	@Override
	protected void applySkin() {
		super.applySkin();
		
		topView.setBackgroundDrawables(SkinResources.getToolbarBackground(activity), SkinResources.getSearchIcon(activity));
	}

	@Override
	protected void refreshOverlay() {
		// The base refresh runs first, then this activity's own mask view is reapplied.
		super.refreshOverlay();

		//一旦隐藏了遮罩
		//从新设置遮罩
		OverlayUtils.updateOverlay(this, maskView, true);
	}

	protected void loadAvatarList() {
		// The request result is observed on the main thread, so both consumers may touch views
		// directly.
		Http.http.createApi(UserRequest.class).getUserAvatars(RequestImpl.buildAvatarList())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<UserAvatarListBean>() {
					@Override
					public void accept(UserAvatarListBean userAvatarListBean) throws Exception {
						LogUtil.log(userAvatarListBean);
						List<UserAvatarBean> avatarListBeans = userAvatarListBean.getData();
						// A null list skips building the grid, but the success branch below still
						// reveals the scroll view.
						if (avatarListBeans != null) {
							// Copies the data into an ArrayList because showAvatars takes that
							// type.
							ArrayList<UserAvatarBean> tmp = new ArrayList<UserAvatarBean>();
							for (int i = 0; i < avatarListBeans.size(); ++i) {
								UserAvatarBean avatarBean = avatarListBeans.get(i);
								tmp.add(avatarBean);
							}
							showAvatars(tmp);
						}
						netFailView.setVisibility(View.GONE);
						loadingView.setVisibility(View.GONE);
						scrollView.setVisibility(View.VISIBLE);
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						LogUtil.error(throwable);
						// Passes a null request because this error comes from the Rx stream, not
						// from a ProtocolRequest. The method itself posts its work to the UI
						// thread.
						notNetConnection(null);
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof AvatarItem) {
			final AvatarItem item = (AvatarItem) v.getTag();
			// Only the icon view carries the cell as its tag, so this test ignores clicks on any
			// other view tagged with a cell.
			if (v == item.icon) {
				resetAvatarSelection();
				resetPendingSelection();
				// The mark is shown at once, before the server answers the update.
				item.selectIcon.setVisibility(View.VISIBLE);

				String faceId = item.avatarBean.getFaceid();

				Http.http.createApi(UserRequest.class).updateAvatar(faceId, RequestImpl.buildUpdateAvatar())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Consumer<String>() {
							@Override
							public void accept(String s) throws Exception {
								// On success, the user info is refreshed from UserManager, passing
								// the stored comment-notify setting. This means the current faceid
								// read by a later showAvatars reflects the new choice.
								UserManager.getInstance().refreshUserInfo(false, SettingsStore.getCommentNotify(UserAvatarActivity.this));
								ToastUtils.showShortToast(UserAvatarActivity.this, "头像更新成功");
								LogUtil.log(s);
							}
						}, new Consumer<Throwable>() {
							@Override
							public void accept(Throwable throwable) throws Exception {
								ToastUtils.showShortToast(UserAvatarActivity.this, "头像更新失败");
								LogUtil.error(throwable);
							}
						});
			}
		}
	}

	@Override
	public int getFunId() {
		return 4487;
	}

	@Override
	public boolean isRecycle() {
		return false;
	}

	@Override
	public void handleData(ProtocolRequest request, IControl control) {

	}

	@Override
	public void notNetConnection(ProtocolRequest request) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				netFailView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void error(ProtocolRequest request) {

	}

	@Override
	public void finish(ProtocolRequest request) {

	}

	/**
	 * Clears only the first group's views and the pending list; avatarItems keeps its earlier
	 * entries.
	 */
	public void clearAvatarViews() {
		groupOne.removeAllViews();
		pendingItems.clear();
	}

	/**
	 * Hides the selection mark of every cell built so far, skipping null cells and null marks.
	 */
	public void resetAvatarSelection() {
		if (avatarItems != null) {
			for (int i = 0; i < avatarItems.size(); i++) {
				AvatarItem item = avatarItems.get(i);
				if (item != null) {
					if (item.selectIcon != null) {
						item.selectIcon.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	public void resetPendingSelection() {
		if (pendingItems != null) {
			for (int i = 0; i < pendingItems.size(); i++) {
				AvatarItem item = pendingItems.get(i);
				if (item != null) {
					if (item.selectIcon != null) {
						item.selectIcon.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * A null list leaves the grid untouched. Otherwise the grid is rebuilt with enough rows for
	 * the data, each cell is bound, and any spare cells in the last row are hidden.
	 */
	public void showAvatars(ArrayList<UserAvatarBean> avatars) {
		if (avatars != null) {
			clearAvatarViews();

			int dataSize = avatars.size();
			// Rounds up to whole rows of three. For 7 avatars, 7/3+1 gives 3 rows (9 cells). For 6
			// avatars, 6/3+1 is 3, and the multiple-of-three check below makes it 2. For 0 avatars
			// one row is still built, and its three cells are hidden later.
			int totalRow = dataSize / 3 + 1;
			if (dataSize != 0 && dataSize % 3 == 0) {
				totalRow = totalRow - 1;
			}

			// New cells are appended after any from an earlier call, so data index i maps to
			// avatarItems index startIndex + i.
			int startIndex = avatarItems.size();
			for (int i = 0; i < totalRow; i++) {
				AvatarRowView avatarRowView = new AvatarRowView(this);

				// The last row drops its divider, so no line shows under the grid.
				if (i == totalRow - 1) {
					avatarRowView.dividerLine.setVisibility(View.GONE);
				}
				// Mode 1 shows the avatar name under each cell and hides the buy text.
				avatarRowView.setTextshowOrBtnshow(1);
				if (avatarRowView.items != null) {
					avatarItems.addAll(avatarRowView.items);
					groupOne.addView(avatarRowView);
				}
			}
			int endIndex = avatarItems.size();

			// The user's current faceid decides which single cell starts with its selection mark
			// shown.
			String curfaceid = UserManager.getInstance().getUserInfo().getFaceid();
			for (int i = 0; i < dataSize; i++) {
				int currentIndex = i + startIndex;

				AvatarItem item = avatarItems.get(currentIndex);
				item.icon.setOnClickListener(this);
				UserAvatarBean detail = avatars.get(i);
				item.avatarBean = detail;

				if (detail.getFaceid().equals(curfaceid)) {
					item.selectIcon.setVisibility(View.VISIBLE);
				} else {
					item.selectIcon.setVisibility(View.GONE);
				}

				// The tag links the icon back to its cell, which onClick depends on.
				item.icon.setTag(item);
				item.showText.setText(detail.getFacename() + "");

				// Stores the cell's position in avatarItems.
				item.state = currentIndex;

				if (item.avatarBean != null) {
					// A cached bitmap is set right away. Otherwise null is returned and the image
					// arrives later through onBitmapLoaded.
					Bitmap avatarBitmap = imageLoader.loadBitmap(AppConfig.coverCacheDir, item.avatarBean.getFaceurl(), this);
					if (avatarBitmap != null) {
						item.icon.setImageBitmap(avatarBitmap);
					}
				}
			}

			//隐藏多余的空位
			int hiddenCount = endIndex - startIndex - dataSize;
			if (hiddenCount >= 0) {
				for (int i = 0; i < hiddenCount; i++) {
					// Hides cells from the end of the list, which are the trailing cells of the
					// row just built.
					AvatarItem item = avatarItems.get(avatarItems.size() - 1 - i);
					item.icon.setVisibility(View.INVISIBLE);
					item.buyText.setVisibility(View.INVISIBLE);
					item.selectIcon.setVisibility(View.INVISIBLE);
					item.showText.setVisibility(View.INVISIBLE);
				}
			}

		}
	}

	@Override
	public void onBitmapLoaded(Bitmap bitmap, String url) {
		// Finds the first cell whose bean URL equals the loaded URL, checking pending cells before
		// the grid. The image is faded in only when a cell matches and the bitmap is not null.
		AvatarItem suppliedPendingItem = null;
		for (int i = 0; i < pendingItems.size(); ++i) {
			AvatarItem item = pendingItems.get(i);
			if (item.avatarBean != null && item.avatarBean.getFaceurl().equals(url)) {
				suppliedPendingItem = item;
				break;
			}
		}

		if (suppliedPendingItem == null) {
			for (int i = 0; i < avatarItems.size(); ++i) {
				AvatarItem item = avatarItems.get(i);
				if (item.avatarBean != null && item.avatarBean.getFaceurl().equals(url)) {
					suppliedPendingItem = item;
					break;
				}
			}
		}

		if (suppliedPendingItem != null && bitmap != null) {
			AnimationHelper.fadeInImage(suppliedPendingItem.icon, bitmap);
		}
	}
	/**
	 * 一个头像格子: 头像, 选中标记, 名称和购买按钮
	 */
	static class AvatarItem {
		UserAvatarBean avatarBean;
		ImageView icon;
		ImageView selectIcon;
		TextView buyText;
		TextView showText;
		/**
		 * Set by showAvatars to the cell's index in avatarItems.
		 */
		int state;
	}

	/**
	 * 一行三个头像格子, 下面是分隔线
	 */
	static class AvatarRowView extends LinearLayout {

		private static final int COLUMNS = 3;

		ArrayList<AvatarItem> items = new ArrayList<AvatarItem>();

		View dividerLine;

		/**
		 * Builds one vertical block, made of a horizontal row of COLUMNS cells and then a divider.
		 * Each cell is added to items in column order.
		 */
		AvatarRowView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			float density = context.getResources().getDisplayMetrics().density;
			// Sizes are given in dp and converted to pixels. At density 2.0 this gives a 128px
			// icon, a 40px mark and 24px padding.
			int iconSize = (int) (64 * density);
			int markSize = (int) (20 * density);
			int padding = (int) (12 * density);

			LinearLayout row = new LinearLayout(context);
			row.setOrientation(HORIZONTAL);
			row.setPadding(0, padding, 0, padding);
			for (int i = 0; i < COLUMNS; i++) {
				AvatarItem item = new AvatarItem();

				LinearLayout cell = new LinearLayout(context);
				cell.setOrientation(VERTICAL);
				cell.setGravity(Gravity.CENTER_HORIZONTAL);

				FrameLayout iconFrame = new FrameLayout(context);
				item.icon = new ImageView(context);
				item.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iconFrame.addView(item.icon, new FrameLayout.LayoutParams(iconSize, iconSize));
				item.selectIcon = new ImageView(context);
				item.selectIcon.setImageResource(android.R.drawable.checkbox_on_background);
				item.selectIcon.setVisibility(GONE);
				// The mark is laid over the icon's bottom-right corner inside the same frame, and
				// starts hidden.
				iconFrame.addView(item.selectIcon,
						new FrameLayout.LayoutParams(markSize, markSize, Gravity.RIGHT | Gravity.BOTTOM));
				cell.addView(iconFrame, new LinearLayout.LayoutParams(iconSize, iconSize));

				item.showText = new TextView(context);
				item.showText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				item.showText.setTextColor(Color.parseColor("#666666"));
				item.showText.setGravity(Gravity.CENTER);
				cell.addView(item.showText, new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				item.buyText = new TextView(context);
				item.buyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				item.buyText.setTextColor(Color.parseColor("#f26b4b"));
				item.buyText.setGravity(Gravity.CENTER);
				cell.addView(item.buyText, new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

				// Zero width with weight 1 splits the row evenly, so each cell gets a third.
				row.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				items.add(item);
			}
			addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			dividerLine = new View(context);
			dividerLine.setBackgroundColor(Color.parseColor("#e5e5e5"));
			// The divider is exactly 1 pixel high, spanning the full width.
			addView(dividerLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
		}

		/**
		 * 1: 格子下显示头像名称; 其它: 显示购买按钮
		 */
		void setTextshowOrBtnshow(int mode) {
			for (int i = 0; i < items.size(); i++) {
				AvatarItem item = items.get(i);
				// Any mode other than 1 swaps the two labels, so exactly one of them is visible
				// per cell.
				item.showText.setVisibility(mode == 1 ? VISIBLE : GONE);
				item.buyText.setVisibility(mode == 1 ? GONE : VISIBLE);
			}
		}
	}
}
