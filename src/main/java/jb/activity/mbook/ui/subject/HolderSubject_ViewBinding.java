/*
 * Looks up the four views of a subject row by id, assigns them to the holder's fields, and sets
 * them back to null on unbind. Each lookup uses findRequiredViewAsType, so a view that is missing
 * from the row layout or has another type fails when the binding is made, not later during bind.
 */
package jb.activity.mbook.ui.subject;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jb.activity.mbook.R;

public class HolderSubject_ViewBinding implements Unbinder {
  private HolderSubject target;

  @UiThread
  public HolderSubject_ViewBinding(HolderSubject target, View source) {
    this.target = target;

    target.tv_subject_book_name = Utils.findRequiredViewAsType(source, R.id.tv_subject_book_name, "field 'tv_subject_book_name'", TextView.class);
    target.tv_subject_book_content = Utils.findRequiredViewAsType(source, R.id.tv_subject_book_content, "field 'tv_subject_book_content'", TextView.class);
    target.tv_sub_content = Utils.findRequiredViewAsType(source, R.id.tv_sub_content, "field 'tv_sub_content'", TextView.class);
    target.iv_cover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'iv_cover'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HolderSubject target = this.target;
    // A second unbind throws, because the first one already cleared the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_subject_book_name = null;
    target.tv_subject_book_content = null;
    target.tv_sub_content = null;
    target.iv_cover = null;
  }
}
