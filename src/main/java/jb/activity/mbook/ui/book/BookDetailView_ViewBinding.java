/*
 * Wires BookDetailView's annotated fields and click method to its inflated layout. The constructor
 * looks up each id in source and assigns the result to the matching target field. The six click
 * views (author, VIP tip, download, add shelf, read, one-cent buy) get debounced listeners that
 * forward to onViewClick, and each is also kept here. unbind nulls every target field, then
 * detaches the listeners through these saved references. A second unbind throws
 * IllegalStateException.
 */
package jb.activity.mbook.ui.book;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.norrobex.introduction.RewardHonorView;
import com.norrobex.view.LabelWrapLayout;
import com.norrobex.view.MarqueeText;
import com.norrobex.view.NetFailShowView;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.widget.ExandableTextView;

public class BookDetailView_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. Null here means the bindings were already
   * released.
   */
  private BookDetailView target;

  /**
   * This and the five fields below keep the clickable views so unbind can remove their listeners
   * after the target's own fields are nulled.
   */
  private View authorView;

  private View readView;

  private View addShelfView;

  private View downloadView;

  private View oneCentBuyView;

  private View vipTipView;

  @UiThread
  public BookDetailView_ViewBinding(BookDetailView target, View source) {
    this.target = target;

    View view;
    target.ivBookCover = Utils.findRequiredViewAsType(source, R.id.iv_book_cover, "field 'ivBookCover'", ImageView.class);
    target.ivBookTypeTagLeft = Utils.findRequiredViewAsType(source, R.id.iv_book_type_tag_left, "field 'ivBookTypeTagLeft'", ImageView.class);
    target.ivBookTypeTagRight = Utils.findRequiredViewAsType(source, R.id.iv_book_type_tag_right, "field 'ivBookTypeTagRight'", ImageView.class);
    target.tvBookName = Utils.findRequiredViewAsType(source, R.id.tv_book_name, "field 'tvBookName'", MarqueeText.class);
    // The view is looked up once and then cast, so the same View becomes both the target field and
    // the listener holder saved in authorView.
    view = Utils.findRequiredView(source, R.id.tv_book_author, "field 'tvBookAuthor' and method 'onViewClick'");
    target.tvBookAuthor = Utils.castView(view, R.id.tv_book_author, "field 'tvBookAuthor'", TextView.class);
    authorView = view;
    // DebouncingOnClickListener drops clicks that arrive before its posted re-enable runs, so a
    // quick double tap calls onViewClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.tvBookPrice = Utils.findRequiredViewAsType(source, R.id.tv_book_price, "field 'tvBookPrice'", TextView.class);
    target.tvPriceSpecialBefore = Utils.findRequiredViewAsType(source, R.id.tv_price_special_before, "field 'tvPriceSpecialBefore'", TextView.class);
    target.tvPriceSpecialAfter = Utils.findRequiredViewAsType(source, R.id.tv_price_special_after, "field 'tvPriceSpecialAfter'", TextView.class);
    target.tvBookStatus = Utils.findRequiredViewAsType(source, R.id.tv_book_status, "field 'tvBookStatus'", TextView.class);
    target.tvBookWordCount = Utils.findRequiredViewAsType(source, R.id.tv_book_word_count, "field 'tvBookWordCount'", TextView.class);
    target.tvPV = Utils.findRequiredViewAsType(source, R.id.tv_pv, "field 'tvPV'", TextView.class);
    // Same pattern as the author view: one lookup serves the tvVipTip field, the saved vipTipView
    // and the click forwarding.
    view = Utils.findRequiredView(source, R.id.tv_vip_discount_msg, "field 'tvVipTip' and method 'onViewClick'");
    target.tvVipTip = Utils.castView(view, R.id.tv_vip_discount_msg, "field 'tvVipTip'", TextView.class);
    vipTipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    // The download, add-shelf and read buttons each get their own debounced listener, and each one
    // forwards to the single onViewClick switch.
    view = Utils.findRequiredView(source, R.id.btn_download, "field 'btnDownload' and method 'onViewClick'");
    target.btnDownload = Utils.castView(view, R.id.btn_download, "field 'btnDownload'", Button.class);
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_shelf, "field 'btnAddShelf' and method 'onViewClick'");
    target.btnAddShelf = Utils.castView(view, R.id.btn_add_shelf, "field 'btnAddShelf'", Button.class);
    addShelfView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_read, "field 'btnRead' and method 'onViewClick'");
    target.btnRead = Utils.castView(view, R.id.btn_read, "field 'btnRead'", Button.class);
    readView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.rewardHonorView = Utils.findRequiredViewAsType(source, R.id.rewardHonorView, "field 'rewardHonorView'", RewardHonorView.class);
    target.etvBookDetail = Utils.findRequiredViewAsType(source, R.id.etv_book_detail, "field 'etvBookDetail'", ExandableTextView.class);
    target.groupLabels = Utils.findRequiredViewAsType(source, R.id.group_labels, "field 'groupLabels'", LabelWrapLayout.class);
    target.llRecommendBooks = Utils.findRequiredViewAsType(source, R.id.ll_recommend_books, "field 'llRecommendBooks'", LinearLayout.class);
    target.llRecommendList = Utils.findRequiredViewAsType(source, R.id.ll_recommend_list, "field 'llRecommendList'", LinearLayout.class);
    target.netFailShowView = Utils.findRequiredViewAsType(source, R.id.netFailView, "field 'netFailShowView'", NetFailShowView.class);
    // The one-cent image is clickable even while hidden by bindBookInfo. A hidden view receives no
    // taps, though.
    view = Utils.findRequiredView(source, R.id.iv_one_cent_buy, "field 'ivOneCentBuy' and method 'onViewClick'");
    target.ivOneCentBuy = Utils.castView(view, R.id.iv_one_cent_buy, "field 'ivOneCentBuy'", ImageView.class);
    oneCentBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClick(clickedView);
      }
    });
    target.llLabel = Utils.findRequiredViewAsType(source, R.id.ll_label, "field 'llLabel'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookDetailView target = this.target;
    // Rejects a second unbind, because the saved views below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a later call fail at the guard above, even if an exception stops
    // the rest of this method.
    this.target = null;

    // Nulling each field drops the target's references to the layout's views.
    target.ivBookCover = null;
    target.ivBookTypeTagLeft = null;
    target.ivBookTypeTagRight = null;
    target.tvBookName = null;
    target.tvBookAuthor = null;
    target.tvBookPrice = null;
    target.tvPriceSpecialBefore = null;
    target.tvPriceSpecialAfter = null;
    target.tvBookStatus = null;
    target.tvBookWordCount = null;
    target.tvPV = null;
    target.tvVipTip = null;
    target.btnDownload = null;
    target.btnAddShelf = null;
    target.btnRead = null;
    target.rewardHonorView = null;
    target.etvBookDetail = null;
    target.groupLabels = null;
    target.llRecommendBooks = null;
    target.llRecommendList = null;
    target.netFailShowView = null;
    target.ivOneCentBuy = null;
    target.llLabel = null;

    // The listeners are removed through the saved views, since the target's matching fields were
    // nulled above. The saved views are then dropped as well.
    authorView.setOnClickListener(null);
    authorView = null;
    vipTipView.setOnClickListener(null);
    vipTipView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
    addShelfView.setOnClickListener(null);
    addShelfView = null;
    readView.setOnClickListener(null);
    readView = null;
    oneCentBuyView.setOnClickListener(null);
    oneCentBuyView = null;
  }
}
