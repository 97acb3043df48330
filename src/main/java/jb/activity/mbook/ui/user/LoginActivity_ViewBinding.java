/*
 * Wires LoginActivity to its layout. It finds the top bar and the animated login view and binds
 * the forget-password and register texts and the QQ and WeChat buttons to fields. Clicks on those
 * four views and on the login button all go to onViewClick. A missing or wrongly typed required
 * view makes the constructor throw with a message naming the field or method. unbind clears the
 * fields and listeners, works once, and throws if called again.
 */
package jb.activity.mbook.ui.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jb.activity.mbook.R;
import jb.activity.mbook.business.login.AnimLoginView;
import jb.activity.mbook.ui.widget.GGTopView;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  /**
   * Each view that gets a listener is kept in its own field so unbind can detach it independently
   * of the activity's fields.
   */
  private View viewLoginForget;

  private View viewLoginRegister;

  private View viewLoginQq;

  private View viewLoginWechat;

  private View viewLogin;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.topView = Utils.findRequiredViewAsType(source, R.id.topview, "field 'topView'", GGTopView.class);
    // Bound without a click handler; LoginActivity later reads the account and password inputs
    // from this view in initViews.
    target.animLoginView = Utils.findRequiredViewAsType(source, R.id.anim_login_view, "field 'animLoginView'", AnimLoginView.class);
    view = Utils.findRequiredView(source, R.id.tv_login_forget, "field 'tvFindPwd' and method 'onViewClick'");
    target.tvFindPwd = Utils.castView(view, R.id.tv_login_forget, "field 'tvFindPwd'", TextView.class);
    viewLoginForget = view;
    // Debounced so a quick double tap opens the forget-password screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_login_register, "field 'tvRegister' and method 'onViewClick'");
    target.tvRegister = Utils.castView(view, R.id.tv_login_register, "field 'tvRegister'", TextView.class);
    viewLoginRegister = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login_qq, "field 'btnLoginQQ' and method 'onViewClick'");
    target.btnLoginQQ = Utils.castView(view, R.id.btn_login_qq, "field 'btnLoginQQ'", Button.class);
    viewLoginQq = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_login_wechat, "field 'btnLoginWX' and method 'onViewClick'");
    target.btnLoginWX = Utils.castView(view, R.id.btn_login_wechat, "field 'btnLoginWX'", Button.class);
    viewLoginWechat = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    // The login button has no field in the activity; only its click is bound, so this reference
    // exists solely to detach the listener in unbind.
    view = Utils.findRequiredView(source, R.id.mvp_btn_login, "method 'onViewClick'");
    viewLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws rather than clearing already-null fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.topView = null;
    target.animLoginView = null;
    target.tvFindPwd = null;
    target.tvRegister = null;
    target.btnLoginQQ = null;
    target.btnLoginWX = null;

    // Listeners are removed through the privately kept views, since the activity's fields were
    // nulled just above and the login button never had one.
    viewLoginForget.setOnClickListener(null);
    viewLoginForget = null;
    viewLoginRegister.setOnClickListener(null);
    viewLoginRegister = null;
    viewLoginQq.setOnClickListener(null);
    viewLoginQq = null;
    viewLoginWechat.setOnClickListener(null);
    viewLoginWechat = null;
    viewLogin.setOnClickListener(null);
    viewLogin = null;
  }
}
