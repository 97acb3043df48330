/*
 * Wires FragmentTabAdapter to its tab bar. For each of the four tabs it finds the clickable
 * layout, icon and label by id, assigns them to the adapter's fields, and attaches a
 * DebouncingOnClickListener that forwards the click to onViewClick. The layouts are also kept in
 * private fields, so unbind can detach their listeners after setting all twelve adapter fields to
 * null. unbind may run only once, and a second call throws IllegalStateException.
 */
package jb.activity.mbook.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jb.activity.mbook.R;

public class FragmentTabAdapter_ViewBinding implements Unbinder {
  private FragmentTabAdapter target;

  /**
   * Kept here because unbind sets the adapter's own field to null but still has to remove this
   * layout's click listener.
   */
  private View shelfTabView;

  private View recommendTabView;

  private View classifyTabView;

  private View accountTabView;

  @UiThread
  public FragmentTabAdapter_ViewBinding(final FragmentTabAdapter target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the listener. The description names both, so a missing
    // view produces an error that mentions the field and the method.
    view = Utils.findRequiredView(source, R.id.bookstore_llyt_shelf, "field 'mShelfLy' and method 'onViewClick'");
    target.mShelfLy = Utils.castView(view, R.id.bookstore_llyt_shelf, "field 'mShelfLy'", LinearLayout.class);
    shelfTabView = view;
    // The debouncing listener ignores clicks that arrive in quick succession, so a fast double tap
    // reaches switchTab once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        // clickedView is the tab layout itself, and onViewClick maps its id to a tab index.
        target.onViewClick(clickedView);
      }
    });
    target.mShelfIv = Utils.findRequiredViewAsType(source, R.id.bookstore_iv_shelf, "field 'mShelfIv'", ImageView.class);
    target.mShelfView = Utils.findRequiredViewAsType(source, R.id.bookstore_tv_shelf, "field 'mShelfView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bookstore_llyt_recommend, "field 'mRecommendLy' and method 'onViewClick'");
    target.mRecommendLy = Utils.castView(view, R.id.bookstore_llyt_recommend, "field 'mRecommendLy'", LinearLayout.class);
    recommendTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.mRecommendIv = Utils.findRequiredViewAsType(source, R.id.bookstore_iv_recommend, "field 'mRecommendIv'", ImageView.class);
    target.mRecommendView = Utils.findRequiredViewAsType(source, R.id.bookstore_tv_recommend, "field 'mRecommendView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bookstore_llyt_classify, "field 'mClassifyLy' and method 'onViewClick'");
    target.mClassifyLy = Utils.castView(view, R.id.bookstore_llyt_classify, "field 'mClassifyLy'", LinearLayout.class);
    classifyTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.mClassifyIv = Utils.findRequiredViewAsType(source, R.id.bookstore_iv_classify, "field 'mClassifyIv'", ImageView.class);
    target.mClassifyView = Utils.findRequiredViewAsType(source, R.id.bookstore_tv_classify, "field 'mClassifyView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.bookstore_llyt_account, "field 'mAccountLy' and method 'onViewClick'");
    target.mAccountLy = Utils.castView(view, R.id.bookstore_llyt_account, "field 'mAccountLy'", LinearLayout.class);
    accountTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.mAccountIv = Utils.findRequiredViewAsType(source, R.id.bookstore_iv_account, "field 'mAccountIv'", ImageView.class);
    target.mAccountView = Utils.findRequiredViewAsType(source, R.id.bookstore_tv_account, "field 'mAccountView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentTabAdapter target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that a repeat call fails at the check above.
    this.target = null;

    target.mShelfLy = null;
    target.mShelfIv = null;
    target.mShelfView = null;
    target.mRecommendLy = null;
    target.mRecommendIv = null;
    target.mRecommendView = null;
    target.mClassifyLy = null;
    target.mClassifyIv = null;
    target.mClassifyView = null;
    target.mAccountLy = null;
    target.mAccountIv = null;
    target.mAccountView = null;

    // Removing each listener drops the anonymous object that refers to the adapter; the saved
    // layout reference is cleared right after.
    shelfTabView.setOnClickListener(null);
    shelfTabView = null;
    recommendTabView.setOnClickListener(null);
    recommendTabView = null;
    classifyTabView.setOnClickListener(null);
    classifyTabView = null;
    accountTabView.setOnClickListener(null);
    accountTabView = null;
  }
}
