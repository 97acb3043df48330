/*
 * Connects FeedSearchActivity's four annotated view fields to views in the inflated layout after
 * the base class binding has run, and clears them again on unbind.
 */
package jb.activity.mbook.ui.feed;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.internal.Utils;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.widget.xrecyclerview.XRecyclerView;

public class FeedSearchActivity_ViewBinding extends BaseFeedActivity_ViewBinding {
  private FeedSearchActivity target;

  @UiThread
  public FeedSearchActivity_ViewBinding(FeedSearchActivity target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing or the view is of another type, so a layout change
    // surfaces as soon as the screen binds.
    target.rv_search_content = Utils.findRequiredViewAsType(source, R.id.rv_search_content, "field 'rv_search_content'", XRecyclerView.class);
    target.ll_search_content = Utils.findRequiredViewAsType(source, R.id.ll_search_content, "field 'll_search_content'", LinearLayout.class);
    target.fl_key_word_panel = Utils.findRequiredViewAsType(source, R.id.fl_key_word_panel, "field 'fl_key_word_panel'", FrameLayout.class);
    target.lv_key_word_panel = Utils.findRequiredViewAsType(source, R.id.lv_key_word_panel, "field 'lv_key_word_panel'", ListView.class);
  }

  @Override
  public void unbind() {
    FeedSearchActivity target = this.target;
    // Unbinding twice is an error; these fields are cleared before the base class clears its own.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv_search_content = null;
    target.ll_search_content = null;
    target.fl_key_word_panel = null;
    target.lv_key_word_panel = null;

    super.unbind();
  }
}
