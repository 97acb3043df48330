/*
 * Feeds an expandable list where each coupon is one group row and its only child row lists the
 * books the coupon covers. Group rows show a value badge, the coupon name, its validity dates and
 * an arrow that matches the expanded state. Child rows rebuild a wrapping label layout of book
 * titles. Both row kinds reuse recycled views through one holder class. Which holder fields are
 * filled depends on the layout that created the view, so a group holder has no label layout and a
 * child holder has no group text views.
 */
package jb.activity.mbook.business.bookcoupons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrobex.protocol.data.BookInfo;
import com.norrobex.view.LabelWrapLayout;

import java.util.List;

import jb.activity.mbook.R;

public class CouponListAdapter extends BaseExpandableListAdapter {

    /**
     * Coupons are read by position on every call. A null list reports zero groups, so the list
     * never asks for a group row or a child.
     */
    private List<Coupon> coupons;
    private Context context;

    public CouponListAdapter(Context context, List<Coupon> coupons) {
        this.coupons = coupons;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Every coupon has exactly one child, which is its whole book list, not one child per
        // book.
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return coupons.get(i);
    }

    @Override
    public Object getChild(int i, int i2) {
        // The child object is the coupon's entire book list, matching the single child row.
        return coupons.get(i).getBooks();
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i2) {
        return i2;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int position, boolean isExpanded, View view, ViewGroup
        viewGroup) {
        CouponViewHolder viewHolder;
        if (view == null) {
            viewHolder = new CouponViewHolder();
            // The row is inflated without a parent, so the inflater does not apply the layout
            // parameters of the root element.
            view = LayoutInflater.from(context).inflate(R.layout.item_book_coupons, null);
            viewHolder.couponView = (TextView) view.findViewById(R.id.coupons);
            viewHolder.bookNameView = (TextView) view.findViewById(R.id.bookName);
            viewHolder.dateView = (TextView) view.findViewById(R.id.date);
            viewHolder.arrowView = (ImageView) view.findViewById(R.id.arrow);
            // The holder is stored as the tag so a recycled view skips the findViewById lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (CouponViewHolder) view.getTag();
        }

        Coupon coupon = coupons.get(position);
        viewHolder.couponView.setText(coupon.getName());
        viewHolder.bookNameView.setText("" + coupon.getName());
        viewHolder.dateView.setText(coupon.getEfficientTime() + "\n" + coupon.getExpireTime());
        // A "PAR" coupon shows a face-value badge. Any other type is treated as a discount coupon
        // and shows the discount divided by ten, followed by the discount suffix.
        if (coupon.getType().equals("PAR")) {
            viewHolder.couponView.setBackgroundResource(R.drawable.mb_book_coupons_par);
            // This replaces the name text set above, so the badge shows the coupon label and its
            // value on two lines.
            viewHolder.couponView.setText(context.getResources().getString(R.string.coupons) + "\n" + coupon.getParValue());
        } else {
            viewHolder.couponView.setBackgroundResource(R.drawable.mb_book_coupons_discount);
            viewHolder.couponView.setText(context.getResources().getString(R.string.coupons) + "\n" + coupon.getDiscount() / 10 + context.getResources().getString(R.string.discount));
        }
        // The arrow follows the expanded flag passed in on each bind, so it flips when the group
        // opens or closes.
        if (isExpanded) {
            viewHolder.arrowView.setImageResource(R.drawable.mb_arrow_up);
        } else {
            viewHolder.arrowView.setImageResource(R.drawable.mb_arrow_down);
        }
        return view;
    }

    @Override
    public View getChildView(int position, int i2, boolean b, View view, ViewGroup viewGroup) {

        CouponViewHolder viewHolder;
        if (view == null) {
            viewHolder = new CouponViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_book_coupons_child, null);
            viewHolder.labelLayout = (LabelWrapLayout) view.findViewById(R.id.mLayout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (CouponViewHolder) view.getTag();
        }

        // The child index is ignored because each group has a single child.
        Coupon coupon = coupons.get(position);
        fillBookNames(viewHolder, coupon.getBooks());
        return view;
    }

    // Shows at most five book names; further books are skipped.
    private void fillBookNames(CouponViewHolder viewHolder, List<BookInfo> books) {
        // Old labels are removed first because a recycled child view may still hold another
        // coupon's titles.
        viewHolder.labelLayout.removeAllViews();
        if (books != null && books.size() != 0) {
            TextView textView;
            for (int i = 0; i < books.size(); i++) {
                textView = null;
                switch (i) {
                case 0:
                    // Each slot keeps its own TextView in the holder. The view is created once and
                    // reused on later binds, so rebinding a recycled view adds the same instances
                    // back. Index five and above match no case and leave textView null.
                    viewHolder.bookName1View = ensureTextView(viewHolder.bookName1View);
                    textView = viewHolder.bookName1View;
                    break;
                case 1:
                    viewHolder.bookName2View = ensureTextView(viewHolder.bookName2View);
                    textView = viewHolder.bookName2View;
                    break;
                case 2:
                    viewHolder.bookName3View = ensureTextView(viewHolder.bookName3View);
                    textView = viewHolder.bookName3View;
                    break;
                case 3:
                    viewHolder.bookName4View = ensureTextView(viewHolder.bookName4View);
                    textView = viewHolder.bookName4View;
                    break;
                case 4:
                    viewHolder.bookName5View = ensureTextView(viewHolder.bookName5View);
                    textView = viewHolder.bookName5View;
                    break;
                }
                if (textView != null) {
                    // Titles are wrapped in Chinese book-title brackets, so a book named X shows
                    // as 《X》 in small grey text.
                    textView.setText("《" + books.get(i).getBookName() + "》");
                    textView.setTextColor(context.getResources().getColor(R.color._ff666666));
                    textView.setTextSize(11);
                    viewHolder.labelLayout.addView(textView);
                }
            }
        }
    }

    /**
     * Returns the given view, and creates a new TextView in the adapter's context only when it is
     * null.
     */
    private TextView ensureTextView(TextView bookName1View) {
        if (bookName1View == null) {
            bookName1View = new TextView(context);
        }
        return bookName1View;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        return true;
    }

    /**
     * A single holder type serves both group and child rows. Only the fields of the inflated
     * layout are set.
     */
    class CouponViewHolder {
        TextView couponView;
        TextView bookNameView;
        TextView dateView;
        TextView bookName1View;
        TextView bookName2View;
        TextView bookName3View;
        TextView bookName4View;
        TextView bookName5View;
        ImageView arrowView;
        LabelWrapLayout labelLayout;
    }
}
