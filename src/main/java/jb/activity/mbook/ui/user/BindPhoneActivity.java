/*
 * Lets a signed-in user bind a phone number to the account, or replace one already bound, by
 * requesting an SMS code and submitting it with the number. initViews reads the current user and
 * picks first-bind or change mode from whether a phone is stored. It also wires text watchers that
 * keep phoneValid and smsCodeValid current, and those flags arm the send and submit buttons.
 * Sending starts a 60-second countdown on the send button and stores the token the server returns
 * in smsToken, which the submit request later sends with the typed code. On a successful submit,
 * the new number is written to the user info and returned to the caller as the "phone" extra
 * before the screen closes.
 */
package jb.activity.mbook.ui.user;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.norrobex.AppConfig;
import com.norrobex.account.UserManager;
import com.norrobex.util.RegexUtil;
import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;

import java.util.concurrent.TimeUnit;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.user.GGUserInfo;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.ui.GGBaseActivity;
import jb.activity.mbook.ui.widget.GGTopView;
import jb.activity.mbook.utils.SimpleTextWatcher;
import jb.activity.mbook.utils.LogUtil;

public class BindPhoneActivity extends GGBaseActivity {

    @BindView(R.id.topview)
    GGTopView tv;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_sms_code)
    EditText etSmsCode;
    @BindView(R.id.btn_send)
    TextView btnSend;
    @BindView(R.id.btn_submit)
    TextView btnSubmit;
    @BindView(R.id.tv_bind_phone_tip2)
    TextView tv_bind_phone_tip2;
    @BindView(R.id.ll_bind_phone_1)
    View ll_bind_phone_1;

    /**
     * Set by the phone watcher when the trimmed text passes RegexUtil.isPhoneNumber; together with
     * smsCodeValid it decides whether submit is armed.
     */
    private boolean phoneValid;
    /**
     * True only when the trimmed code has exactly 6 characters; the characters themselves are not
     * checked.
     */
    private boolean smsCodeValid;

    // 是否绑定过手机号
    boolean phoneBound;

    /**
     * Seconds left on the send button; each startCountdown resets it to 60, and each countdown
     * tick decrements it by one.
     */
    private int countdownSeconds = 60;
    /**
     * Timer that drives the countdown. It is disposed when it runs out, when sending fails, before
     * a new countdown starts, and in onDestroy.
     */
    private Disposable countdownSubscription;
    /**
     * Token from the last successful SMS send; submitBind passes it with the typed code, and it
     * stays null until a send succeeds.
     */
    private String smsToken;

    /**
     * Phone stored on the user when the screen opened; in change mode it is sent as the old
     * number, while the local variable in sendSmsCode shadows it.
     */
    String phone;

    GGUserInfo userInfo;
    /**
     * API proxy created in initViews, and only when a user is signed in.
     */
    private UserRequest userRequest;

    /**
     * Opens the screen so the caller's onActivityResult receives the outcome under request code
     * 18, with RESULT_OK and a "phone" extra on success.
     */
    public static void startForResult(Activity act) {
        Intent intent = new Intent(act, BindPhoneActivity.class);
        act.startActivityForResult(intent, 18);
    }

    /**
     * Opens the screen without asking for a result, so the result set on success has no receiver.
     */
    public static void start(Context act) {
        Intent intent = new Intent(act, BindPhoneActivity.class);
        act.startActivity(intent);
    }

    /**
     * Both buttons share this handler; clicks on the send button only arrive here while its
     * listener is attached, and the phone watcher and countdown attach and detach it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendSmsCode();
                break;
            case R.id.btn_submit:
                submitBind();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.mvp_layout_bind_phone;
    }

    @Override
    public void initViews() {
        // Without a signed-in user the screen closes at once, since every later step reads
        // userInfo.
        userInfo = UserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            phone = userInfo.getPhone();
            // An empty or null phone means first-time binding. Any stored number switches the
            // screen to change mode, which hides ll_bind_phone_1 and swaps the hint, tip and title
            // texts.
            if (!TextUtils.isEmpty(phone)) {
                phoneBound = true;
            }
            userRequest = Http.http.createApi(UserRequest.class);

            ll_bind_phone_1.setVisibility(phoneBound ? View.GONE : View.VISIBLE);
            etPhone.setHint(phoneBound ? R.string.mb_phone_register_layout_1_1 : R.string.mb_phone_register_layout_1);
            tv_bind_phone_tip2.setText(phoneBound ? R.string.mvp_bind_phone_tip_2 : R.string.mvp_bind_phone_tip_1);
            tv.setBacktTitle(phoneBound ? R.string.mvp_modify_bind_phone : R.string.mvp_bind_phone);
            tv.setRightButtomsVisibility(View.GONE);
            tv.setSignDescVisibility(View.GONE);
            tv.setSearchVisibility(View.GONE);
            tv.setSelcetorVisibility(View.GONE);
            tv.setBaseActivity(this);

            // Submit starts out clickable; the first edit in either field hands control of it to
            // updateSubmitButton.
            btnSubmit.setOnClickListener(this);

            etPhone.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Re-validated on every text change. A valid number enables send and routes
                    // its clicks here, while an invalid one both disables the button and detaches
                    // its listener.
                    if (!RegexUtil.isPhoneNumber(etPhone.getText().toString().trim())) {
                        phoneValid = false;
                        btnSend.setOnClickListener(null);
                        btnSend.setEnabled(false);
                    } else {
                        phoneValid = true;
                        btnSend.setEnabled(true);
                        btnSend.setOnClickListener(BindPhoneActivity.this);
                    }
                    updateSubmitButton();
                }
            });

            etSmsCode.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String code = etSmsCode.getText().toString().trim();
                    // Only the length matters here, so "12345" or "1234567" keeps submit disabled.
                    if (TextUtils.isEmpty(code) || code.length() != 6) { // 短信验证码6位
                        smsCodeValid = false;
                    } else {
                        smsCodeValid = true;
                    }
                    updateSubmitButton();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Submit is clickable only while both flags are true; otherwise its listener is removed as
     * well as the button being disabled.
     */
    private void updateSubmitButton() {
        if (phoneValid && smsCodeValid) {
            btnSubmit.setOnClickListener(this);
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setOnClickListener(null);
            btnSubmit.setEnabled(false);
        }
    }

    private void sendSmsCode() {
        SystemUtils.hideKeyboard(this);
        // The number is checked again at send time; an invalid one shows a toast and neither
        // starts the countdown nor sends a request.
        final String phone = etPhone.getText().toString().trim();
        if (!RegexUtil.isPhoneNumber(phone)) {
            ToastUtils.showShortToast(this, getString(R.string.getpwview_1));
            return;
        }

        // 发起倒计时
        startCountdown();

        // 发送短信
        userRequest.getSmsCode(phone, String.valueOf(2), RequestImpl.buildSmsCode())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String smsToken) throws Exception {
                        // Stores the result in the field, which the lambda parameter shadows, so
                        // that submitBind can send it.
                        BindPhoneActivity.this.smsToken = smsToken;
                        ToastUtils.showShortToast(BindPhoneActivity.this, "成功发送验证码");
                        LogUtil.log("success->" + smsToken);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        ToastUtils.showShortToast(BindPhoneActivity.this, throwable.getMessage());
                        // 防止按钮卡在倒计时状态
                        if (countdownSubscription != null && !countdownSubscription.isDisposed()) {
                            // Cancels the countdown started before the request, so the send button
                            // goes back to its initial label and is clickable again right away.
                            countdownSubscription.dispose();
                        }
                        btnSend.setText(R.string.edituserinfoactivity_8);
                        btnSend.setEnabled(true);
                        btnSend.setOnClickListener(BindPhoneActivity.this);
                    }
                });
    }

    /**
     * 立即绑定手机
     */
    private void submitBind() {
        SystemUtils.hideKeyboard(BindPhoneActivity.this);
        final String smsCode = etSmsCode.getText().toString().trim();
        final String newPhone = etPhone.getText().toString().trim();

        // Only emptiness is checked here; the watchers' length and pattern rules are not repeated.
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtils.showShortToast(BindPhoneActivity.this, R.string.coldloginview_1);
            return;
        }
        if (TextUtils.isEmpty(newPhone)) {
            ToastUtils.showShortToast(BindPhoneActivity.this, R.string.getpwview_1);
            return;
        }

        // The loading dialog is dismissed in both the success and the error branch of whichever
        // request follows.
        showLoadingDialog();
        // Change mode sends the uid from AppConfig and the old number phone along with the new
        // one; first binding sends only the new number, the token and the code.
        if (phoneBound) { // 修改绑定手机
            String uid = AppConfig.getBuglyUid();
            userRequest.modifyBindPhone(uid, phone, newPhone, smsToken, smsCode, RequestImpl.buildModifyBindPhone())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            LogUtil.log(s);
                            dismissLoadingDialog();
                            // 绑定手机成功
                            AppConfig.screenWidth = 1;
                            // Writes the new number onto the userInfo object read in initViews.
                            userInfo.setPhone(newPhone);

                            Intent intent = new Intent();
                            intent.putExtra("phone", newPhone);
                            // A caller that used startForResult reads the new number from the
                            // "phone" extra.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.error(throwable);
                            // The error message is shown as is, and the dialog closes so the user
                            // can try again.
                            ToastUtils.showShortToast(BindPhoneActivity.this, throwable.getMessage());
                            dismissLoadingDialog();
                        }
                    });
        } else {// 首次绑定手机
            userRequest.bindPhone(newPhone, smsToken, smsCode, RequestImpl.buildBindPhone())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            LogUtil.log(s);
                            dismissLoadingDialog();
                            // 绑定手机成功
                            AppConfig.screenWidth = 1;
                            userInfo.setPhone(newPhone);

                            Intent intent = new Intent();
                            intent.putExtra("phone", newPhone);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.error(throwable);
                            ToastUtils.showShortToast(BindPhoneActivity.this, throwable.getMessage());
                            dismissLoadingDialog();
                        }
                    });
        }
    }

    /**
     * Disposing any running countdown first keeps two timers from decrementing the same counter.
     */
    private void startCountdown() {
        if (countdownSubscription != null && !countdownSubscription.isDisposed()) {
            countdownSubscription.dispose();
        }
        countdownSeconds = 60;
        // interval(0, 1s) ticks immediately, so the label shows 59 at once; the tick at 60 seconds
        // finds 0 and restores the button. Ticks are delivered on the main thread because they
        // touch views.
        countdownSubscription = Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // Disabling on every tick keeps the button off even if the phone watcher has
                // re-enabled it since the last tick.
                if (countdownSeconds > 0) {
                    countdownSeconds--;
                    btnSend.setText(getString(R.string.edituserinfoactivity_6) + countdownSeconds + getString(R.string.edituserinfoactivity_7));
                    btnSend.setEnabled(false);
                } else {
                    // The disposed check makes the reset run once, and the reset reattaches the
                    // click listener that the button may have lost.
                    if (countdownSubscription != null && !countdownSubscription.isDisposed()) {
                        btnSend.setText(R.string.edituserinfoactivity_8);
                        btnSend.setEnabled(true);
                        btnSend.setOnClickListener(BindPhoneActivity.this);
                        countdownSubscription.dispose();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no ticks reach the views of a destroyed activity.
        if (countdownSubscription != null && !countdownSubscription.isDisposed()) {
            countdownSubscription.dispose();
        }
        super.onDestroy();
    }

}
