/*
 * Account screen that shows and edits the signed-in user's profile: avatar, nickname, phone
 * binding, gender, password and logout. onCreate sets up the title bar, the skin and the overlay
 * mask, and registers with UserManager. The fields are filled only when onUserInfoChanged delivers
 * a non-null GGUserInfo, and it calls initViews each time that happens. Clicks either open dialogs
 * built by createDialog or start other activities. A gender change goes through an RxJava request
 * whose subscription is kept in a CompositeDisposable, which onDestroy clears after removing the
 * listener.
 */
package com.norrobex.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrobex.BaseActivity;
import com.norrobex.account.UserManager;
import com.norrobex.account.UserInfoListener;
import com.norrobex.util.ToastUtils;
import com.norrobex.view.TopView;
import com.norrobex.view.dialog.BindPhoneDialog;
import com.norrobex.view.dialog.ModifyNicknameDialog;
import com.norrobex.view.dialog.ModifyPasswordDialog;
import com.norrobex.view.dialog.TipDialog;
import com.norrobex.stat.Statistics;
import com.jb.kdbook.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.business.setting.skin.SkinResources;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.ui.user.ForgetPwdActivity;
import jb.activity.mbook.ui.user.LoginActivity;
import jb.activity.mbook.ui.widget.AvatarTransformation;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.TopViewUtil;
import jb.activity.mbook.utils.LogUtil;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener,UserInfoListener
{
	private EditUserInfoActivity self = this;
	private GGUserInfo userInfo;
	private TextView nicknameView = null;
	private ArrayAdapter<String> genderAdapter = null;
	/**
	 * Last known sex code, 0, 1 or 2; it is used to skip the server call when the picked item
	 * equals it.
	 */
	private int gender = 0;
	/**
	 * Holds pending update subscriptions so onDestroy can dispose them before their callbacks
	 * touch views.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();

	private Button okButton = null;

	private TopView topView = null;

	private Dialog dialog;

	private RelativeLayout phoneBindLayout = null;

	private ImageView avatarView = null;

	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mb_edit_userinfo_layout);
		topView = (TopView) findViewById(R.id.topview);
		TopViewUtil.setup(self, topView);
		topView.setBacktTitle(R.string.my_account);
		topView.setBaseActivity(self);
		topView.setRightButtomsVisibility(View.GONE);
		// In this class, registering is the only route to initViews, through onUserInfoChanged.
		UserManager.getInstance().addListener(this);
		applySkin();

		// The mask is created once here; refreshOverlay reuses the same view with the flag set to
		// true.
		maskView = new View(this);
		maskView.setBackgroundColor(getResources().getColor(R.color._B5000000));
		OverlayUtils.updateOverlay(this, maskView, false);
	}

	@Override
	protected void applySkin() {
		super.applySkin();
		topView.setBackgroundDrawables(SkinResources.getToolbarBackground(self), SkinResources.getSearchIcon(self));
		findViewById(R.id.logout).setBackgroundDrawable(SkinResources.getDeleteDialogOkBackground(self));
	}

	@Override
	protected void refreshOverlay() {
		super.refreshOverlay();
		OverlayUtils.updateOverlay(this, maskView, true);
	}

	private View maskView;

	private ImageView arrowView = null;

	/**
	 * Can run on every user info change, not just once, so it rebinds listeners and texts each
	 * time. It reads userInfo fields, so userInfo must be non-null, which onUserInfoChanged
	 * checks.
	 */
	private void initViews() {
		avatarView = (ImageView) findViewById(R.id.pensonicon2);
		findViewById(R.id.ly_personicon).setOnClickListener(this);
		findViewById(R.id.ly_sex).setOnClickListener(this);
		okButton = (Button) findViewById(R.id.ok);
		okButton.setOnClickListener(this);
		phoneBindLayout = (RelativeLayout) findViewById(R.id.phonebind);
		nicknameView = (TextView) findViewById(R.id.get_userid);
		ggNumView = (TextView) findViewById(R.id.gg_num);
		ggNumView.setText(userInfo.getGgid());
		mobileView = (TextView) findViewById(R.id.get_user_mobile);
		changePwdLayout = (RelativeLayout) findViewById(R.id.user_change_pwd);
		changePwdLayout.setOnClickListener(this);
		forgetPwdLayout = (RelativeLayout) findViewById(R.id.user_forget_pwd);
		forgetPwdLayout.setOnClickListener(this);
		logoutButton = (Button) findViewById(R.id.logout);
		logoutButton.setOnClickListener(this);
		genderView = (TextView) findViewById(R.id.tv_gender);
		arrowView = (ImageView) findViewById(R.id.iv_arrow);
		String mobileNum = userInfo.getPhone();
		String nicknameStr = userInfo.getNickname();

		// a bound phone can no longer be changed from here
		if(!mobileNum.equals("")){
			mobileView.setText(mobileNum);
			phoneBindLayout.setOnClickListener(null);
			arrowView.setVisibility(View.INVISIBLE);
		}else{
			// With no phone, the row keeps this activity as its listener, so a click opens the
			// bind dialog.
			mobileView.setText(R.string.edituserinfoactivity_1);
			phoneBindLayout.setOnClickListener(this);
		}

		// Both branches leave the nickname row clickable; only the text differs, with a
		// placeholder string when the nickname is empty.
		if (!TextUtils.isEmpty(nicknameStr)) {
			nicknameView.setText(nicknameStr);
			findViewById(R.id.set_userid).setOnClickListener(this);
		} else {
			nicknameView.setText(R.string.edituserinfoactivity_2);
			findViewById(R.id.set_userid).setOnClickListener(this);
		}

		int sex = userInfo.getSex();
		// A code other than 0, 1 or 2 leaves gender and the label unchanged.
		if(sex == 0){
			gender = 0;
			genderView.setText("保密");
		}else if(1 == sex){
			gender = 1;
			genderView.setText("男生");
		}else if(2 == sex){
			gender = 2;
			genderView.setText("女生");
		}

		loadAvatar();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.phonebind:
				// Each dialog row stores its new dialog in the dialog field, replacing any earlier
				// reference.
				dialog = createDialog(1118489);
				dialog.show();
				break;
			case R.id.ly_personicon:
				Intent intent = new Intent(getBaseContext(), UserAvatarActivity.class);
				// CLEAR_TOP closes any activities above an existing UserAvatarActivity in the task
				// instead of stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
			case R.id.set_userid:
				dialog = createDialog(1118488);
				dialog.show();
				break;
			case R.id.ly_sex:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final String[] items = new String[]{"保密","男生","女生"};
				builder.setItems(items,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the picked index, and it matches the sex codes 0, 1 and 2 of
						// the labels, so picking the current value sends no request.
						if(gender != which) {
							updateGender(which);
						}
					}
				});
				builder.show();
				break;
			case R.id.user_change_pwd:
				dialog = createDialog(1118486);
				dialog.show();
				// The count is recorded when the dialog opens, not when the password actually
				// changes.
				Statistics.incrementBehaviorCount("account_modify_pw");
				break;
			case R.id.user_forget_pwd:
				Intent t = new Intent(getBaseContext(), ForgetPwdActivity.class);
				startActivity(t);
				Statistics.incrementBehaviorCount("account_find_pw");
				break;
			case R.id.logout:
				dialog = createDialog(1118487);
				dialog.show();
				Statistics.incrementBehaviorCount("account_logout");
				break;
			default:
				break;
		}
	}

	@Override
	public int getFunId() {
		return 4489;
	}


	@Override
	public void onSmsReceived(DialogInterface dialog, int itemPos, int operationId, String value) {
		// 注销事件
		if (itemPos == -2042
				&& operationId == 1) {
			Intent t = new Intent(getBaseContext(), LoginActivity.class);
			startActivity(t);
			finish();
		}
		dialog.cancel();
	}

	private RelativeLayout changePwdLayout = null, forgetPwdLayout = null;

	private Button logoutButton = null;

	private TextView mobileView;
	private TextView ggNumView;
	private TextView genderView;

	private void loadAvatar() {
		// userInfo may still be null here. A missing or empty URL falls back to the default head
		// drawable, and both paths go through AvatarTransformation.
		String url = null;
		if(userInfo != null){
			url = userInfo.getImgsrc();
		}

		if(TextUtils.isEmpty(url)){
			Glide.with(this).load(R.drawable.mb_head_default)
					.transform(new AvatarTransformation(this))
					.into(avatarView);
		}else {
			Glide.with(this).load(url)
					.transform(new AvatarTransformation(this))
					.into(avatarView);
		}

	}

	/**
	 * Maps the dialog ids used in onClick to dialog instances; any other id falls through to the
	 * base onCreateDialog.
	 */
	private Dialog createDialog(int id) {
		Dialog dialog = null;
		if (id == 1118486) {
			dialog = new ModifyPasswordDialog(this);
		} else if (id == 1118487) {
			dialog = new TipDialog(this, this, -2042, null, getString(R.string.sure_logout2), getString(R.string.question_logout2),getString(R.string.sure),getString(R.string.cancel),"","");
		} else if(1118488 == id) {
			ModifyNicknameDialog nicknameDialog = new ModifyNicknameDialog(this,userInfo);
			dialog = nicknameDialog;
			// The label is refreshed from the same GGUserInfo passed to the dialog, so it depends
			// on the dialog having changed that object; an empty nickname leaves the label alone.
			nicknameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(!TextUtils.isEmpty(userInfo.getNickname())){
						nicknameView.setText(userInfo.getNickname());
					}
				}
			});
		} else if (id == 1118489) {
			final BindPhoneDialog bindPhoneDialog = new BindPhoneDialog(this);
			dialog = bindPhoneDialog;
			bindPhoneDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Only a successful bind stores the phone in userInfo, shows it and removes
					// the row's click listener so the dialog can't be opened again.
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (bindPhoneDialog.getBindSucceeded()) {
								userInfo.setPhone(bindPhoneDialog.getPhone());
								mobileView.setText(userInfo.getPhone());
								phoneBindLayout.setOnClickListener(null);
							}
						}
					});
				}
			});
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private void updateGender(final int gender) {
		// observeOn moves both callbacks to the main thread because they touch views, and the
		// subscription is added to disposables so onDestroy can cancel it.
		disposables.add(Http.http.createApi(UserRequest.class).updateGender(gender, RequestImpl.buildGender()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
			@Override
			public void accept(String o) throws Exception {
				ToastUtils.showShortToast(EditUserInfoActivity.this,"更新成功");
				// Local state changes only after the server accepts the change. For example,
				// picking item 2 while gender is 1 sends 2, then sets gender to 2 and the label to
				// the third item's text.
				userInfo.setSex(gender);
				int sex = userInfo.getSex();
				if(sex == 0){
					EditUserInfoActivity.this.gender = 0;
					genderView.setText("保密");
				}else if(1 == sex){
					EditUserInfoActivity.this.gender = 1;
					genderView.setText("男生");
				}else if(2 == sex){
					EditUserInfoActivity.this.gender = 2;
					genderView.setText("女生");
				}

				LogUtil.log(o);
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				// On failure nothing local changes, so the old label and gender stay.
				LogUtil.error(throwable);
				ToastUtils.showShortToast(EditUserInfoActivity.this,"更新失败，请稍后重试");
			}
		}));
	}

	@Override
	public void onDestroy() {
		// Unregistering stops UserManager from calling initViews on a destroyed activity.
		UserManager.getInstance().removeListener(this);
		disposables.clear();
		super.onDestroy();
	}

	@Override
	public void onUserInfoChanged(Object data) {
		// A null value is stored, but the views are left as they were.
		userInfo = (GGUserInfo) data;
		if(userInfo != null){
			initViews();
		}
	}

}
