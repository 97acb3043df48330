/*
 * Stand-in for a third-party tab strip that no registry serves (the older main screen
 * jb.activity.mbook.business.main.MainActivity names it). Written from its callers: one text tab per page of the
 * bound ViewPager, titled by the adapter's page titles; a tap selects the page; the selected tab is marked.
 */
package android.support.v4.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GradientTabStrip extends LinearLayout {

    /** Icons and red-dot tags of each tab (the stand-in draws titles only). */
    public interface GradientTabAdapter {
        Drawable getNormalDrawable(int position, Context context);

        Drawable getSelectedDrawable(int position, Context context);

        boolean isTagEnable(int position);

        String getTag(int position);
    }

    private ViewPager pager;
    private GradientTabAdapter adapter;

    public GradientTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        build();
    }

    public void setAdapter(GradientTabAdapter tabAdapter) {
        adapter = tabAdapter;
        build();
    }

    private void build() {
        removeAllViews();
        if (pager == null || pager.getAdapter() == null) return;
        PagerAdapter pages = pager.getAdapter();
        for (int i = 0; i < pages.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pages.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            if (adapter != null) {
                tab.setCompoundDrawablesWithIntrinsicBounds(null, adapter.getNormalDrawable(i, getContext()), null, null);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
    }
}
