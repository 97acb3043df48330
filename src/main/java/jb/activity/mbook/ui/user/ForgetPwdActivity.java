/*
 * Lets a user who forgot their password request an SMS code for a phone number and, on success,
 * moves on to the reset screen. It also offers a direct call to customer service. onCreate
 * subscribes to the app-wide RxBus and finishes this screen when a ResetPwdEvent arrives, so the
 * later reset flow can close it from elsewhere, and onDestroy clears that subscription. initViews
 * creates the UserRequest API that requestSmsCode uses, so it must run before any button click.
 * Clicks reach onViewClick through the view binding class.
 */
package jb.activity.mbook.ui.user;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.Flowable;

import butterknife.BindView;
import butterknife.OnClick;

import com.norrobex.util.SystemUtils;
import com.norrobex.util.ToastUtils;

import jb.activity.mbook.R;
import jb.activity.mbook.bean.rxbus.ResetPwdEvent;
import jb.activity.mbook.http.Http;
import jb.activity.mbook.http.request.RequestImpl;
import jb.activity.mbook.http.request.UserRequest;
import jb.activity.mbook.subject.RxBus;
import jb.activity.mbook.ui.GGBaseActivity;
import jb.activity.mbook.ui.widget.GGTopView;
import jb.activity.mbook.utils.LogUtil;
import jb.activity.mbook.utils.PhoneNumberValidator;

public class ForgetPwdActivity extends GGBaseActivity {
    @BindView(R.id.topView)
    GGTopView tv;
    @BindView(R.id.btn_get_code)
    Button    btn_get_code;
    @BindView(R.id.btn_cell_call)
    Button    btn_cell_call;
    @BindView(R.id.et_phone)
    EditText  et_phone;

    /**
     * API proxy created in initViews; requestSmsCode dereferences it, so it stays null until the
     * views are initialised.
     */
    private UserRequest userRequest;

    /**
     * Holds the RxBus subscription; it is created in onCreate and cleared in onDestroy, so
     * onDestroy relies on onCreate having run.
     */
    private CompositeDisposable disposables;

    @Override
    public int getLayoutId() {
        return R.layout.mvp_activity_forget_pwd;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 收到重置密码事件后关闭当前界面
        disposables = new CompositeDisposable();
        Flowable<Object> events = RxBus.getInstance().getFlowable();
        // Bus events are delivered on the main thread because finish() must run there; every event
        // is logged, but only a ResetPwdEvent closes the screen and any other type is ignored.
        disposables.add(events
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object event) throws Exception {
                        LogUtil.log("i am on the way ++++++++++++");
                        if (event instanceof ResetPwdEvent){
                            finish();
                        }

                    }
                }));

    }

    @Override
    protected void onDestroy() {
        // Disposing here stops bus delivery, so a destroyed activity is never asked to finish
        // again.
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void initViews() {
        userRequest = Http.http.createApi(UserRequest.class);

        tv.setBacktTitle(R.string.personitem7);
        tv.setSignDescVisibility(View.GONE);
        tv.setSearchVisibility(View.GONE);
        tv.setSelcetorVisibility(View.GONE);
        tv.setRightButtomsVisibility(View.GONE);
        tv.setBaseActivity(this);
    }

    @OnClick({R.id.btn_get_code, R.id.btn_cell_call})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btn_get_code:
                requestSmsCode();
                break;
            case R.id.btn_cell_call:
                callCustomerService();
                break;
            default:
                break;
        }
    }

    public void requestSmsCode() {
        // The keyboard is hidden first, even when validation then fails and only a toast is shown.
        SystemUtils.hideKeyboard(this);
        // Trimming drops spaces typed or pasted around the number, both for validation and for the
        // value sent and passed on.
        String phone = et_phone.getText().toString().trim();
        // An invalid number shows a toast and returns early, so no request is sent and no loading
        // dialog appears.
        if (!PhoneNumberValidator.isValidPhone(phone)) {
            ToastUtils.showShortToast(this, this.getString(R.string.getpwview_1));
            return;
        }
        // The dialog is shown only after validation passes; both the success and the error
        // callbacks dismiss it, so it never stays up after a reply.
        showLoadingDialog();
        // The second argument is sent as the string "1", and RequestImpl.buildSmsCode supplies the
        // last request parameter; results are observed on the main thread because both callbacks
        // touch the dialog or start an activity.
        userRequest.getSmsCode(phone, String.valueOf(1),
                RequestImpl.buildSmsCode())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // 成功的结果
                        LogUtil.log("success->" + s);
                        dismissLoadingDialog();
                        // 进入修改密码界面
                        ResetPwdActivity.start(ForgetPwdActivity.this, phone);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // 失败的结果
                        ToastUtils.showShortToast(ForgetPwdActivity.this, throwable.getMessage());
                        dismissLoadingDialog();
                    }
                });

    }



    public void callCustomerService() {
        // The call is placed only when CALL_PHONE is already granted; otherwise the click does
        // nothing and no permission prompt is shown here. ACTION_CALL dials at once, using the
        // number from a string resource behind the tel: scheme.
        if (SystemUtils.hasPermission(Manifest.permission.CALL_PHONE, this)) {
            Intent intent = new Intent(
                    Intent.ACTION_CALL, Uri.parse("tel:"
                    + getString(R.string.norrobex_phone)));
            startActivity(intent);
        }
    }
}
