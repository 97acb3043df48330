/*
 * Binds the widget's text and expand-row fields to the views with matching ids under the given
 * source view; findRequiredViewAsType fails if either view is missing or of the wrong type. unbind
 * nulls both fields and the stored target, so a second call throws IllegalStateException.
 */
package jb.activity.mbook.ui.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;

public class ExandableTextView_ViewBinding implements Unbinder {
  private ExandableTextView target;

  @UiThread
  public ExandableTextView_ViewBinding(ExandableTextView target, View source) {
    this.target = target;

    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.llExpandView = Utils.findRequiredViewAsType(source, R.id.ll_expand_more, "field 'llExpandView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExandableTextView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvContent = null;
    target.llExpandView = null;
  }
}
