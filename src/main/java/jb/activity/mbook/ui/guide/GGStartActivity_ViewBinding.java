/*
 * Butterknife binding that, on construction, looks up each view GGStartActivity needs in the
 * source view, writes them into the activity's fields and routes clicks on six views to
 * onViewClick; unbind reverses all of it.
 */
package jb.activity.mbook.ui.guide;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.widget.indicator.Indicator;

public class GGStartActivity_ViewBinding implements Unbinder {
  private GGStartActivity target;

  /**
   * Views kept only so unbind can remove their click listeners.
   */
  private View tvStartReadView;
  private View startBgView;
  private View wechatLoginView;
  private View qqLoginView;
  private View accountLoginView;
  private View autoLoginView;

  @UiThread
  public GGStartActivity_ViewBinding(GGStartActivity target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field description when the layout lacks that id, so every
    // bound id must exist in the layout.
    target.ivShouFa = Utils.findRequiredViewAsType(source, R.id.shoufa, "field 'ivShouFa'", ImageView.class);
    target.viewLoading = Utils.findRequiredView(source, R.id.loading, "field 'viewLoading'");
    target.btnSkip = Utils.findRequiredViewAsType(source, R.id.btn_skip, "field 'btnSkip'", Button.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.view_guide = Utils.findRequiredView(source, R.id.view_guide, "field 'view_guide'");
    target.norrobex_logo = Utils.findRequiredView(source, R.id.norrobex_logo, "field 'norrobex_logo'");
    target.iv_ad = Utils.findRequiredView(source, R.id.iv_ad, "field 'iv_ad'");
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", Indicator.class);
    View view;
    // tv_start_read is both a field and a click source, so it is cast to TextView and also gets a
    // listener.
    view = Utils.findRequiredView(source, R.id.tv_start_read, "field 'tv_start_read' and method 'onViewClick'");
    target.tv_start_read = Utils.castView(view, R.id.tv_start_read, "field 'tv_start_read'", TextView.class);
    tvStartReadView = view;
    // DebouncingOnClickListener drops further clicks until a posted reset runs on the main thread,
    // so a quick double tap reaches onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    target.ll_login_panel = Utils.findRequiredView(source, R.id.ll_login_panel, "field 'll_login_panel'");
    // start_bg is bound only for its click, with no field.
    view = Utils.findRequiredView(source, R.id.start_bg, "method 'onViewClick'");
    startBgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_wechat_login, "method 'onViewClick'");
    wechatLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_qq_login, "method 'onViewClick'");
    qqLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_account_login, "method 'onViewClick'");
    accountLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_auto_login, "method 'onViewClick'");
    autoLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick(p0);
      }
    });
  }

  /**
   * Clears target first, so a second unbind throws instead of touching cleared fields; then nulls
   * every field and detaches each listener so no view keeps the activity reachable.
   */
  @Override
  @CallSuper
  public void unbind() {
    GGStartActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivShouFa = null;
    target.viewLoading = null;
    target.btnSkip = null;
    target.viewPager = null;
    target.view_guide = null;
    target.norrobex_logo = null;
    target.iv_ad = null;
    target.indicator = null;
    target.tv_start_read = null;
    target.ll_login_panel = null;

    tvStartReadView.setOnClickListener(null);
    tvStartReadView = null;
    startBgView.setOnClickListener(null);
    startBgView = null;
    wechatLoginView.setOnClickListener(null);
    wechatLoginView = null;
    qqLoginView.setOnClickListener(null);
    qqLoginView = null;
    accountLoginView.setOnClickListener(null);
    accountLoginView = null;
    autoLoginView.setOnClickListener(null);
    autoLoginView = null;
  }
}
