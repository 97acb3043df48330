/*
 * Lays out a row of equal-weight tabs, one per RecInfo in the bound DCRecList, each with a
 * Glide-loaded icon and a name. Tapping a tab stores its position in selectedIndex and plays one
 * shared shake animation on it. The RecInfo at selectedIndex is opened through RecomViewFactory
 * only when that animation ends. list is a private copy of the rec list, taken when a new
 * DCRecList arrives, and the tabs are rebuilt from it on every setData call.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrobex.protocol.control.dataControl.DCRecList;
import com.norrobex.protocol.data.RecInfo;
import com.norrobex.recom.RecomItemView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;

/**
 * 分类标签栏目
 */
public class CategoryTabView extends FrameLayout implements View.OnClickListener, Animation.AnimationListener, RecomItemView {

    private Context context;

    private Animation shakeAnimation;

    private LinearLayout contentLayout;

    private DCRecList data;

    private List<RecInfo> list;

    private RecomViewFactory clickHandler;

    LayoutInflater inflater;

    /**
     * Position of the last tapped tab, written in onClick and read in onAnimationEnd. A second tap
     * before the first animation ends replaces it.
     */
    private int selectedIndex;

    public CategoryTabView(Context context, AttributeSet attr) {
        super(context, attr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        clickHandler = RecomViewFactory.getInstance();
        inflater = LayoutInflater.from(context);

        inflate(context, R.layout.mvp_layout_style_tabs, this);
        contentLayout = (LinearLayout) findViewById(R.id.ll_content_tabs);

        shakeAnimation = AnimationUtils.loadAnimation(context, R.anim.animation_shake);
        shakeAnimation.setAnimationListener(this);
    }

    @Override
    public void setData(DCRecList dcRecInfo) {
        if (dcRecInfo != null) {
            // The copy is refreshed only for a different object. The same object reuses the
            // existing list, but the views below are still rebuilt.
            if (dcRecInfo != data) {
                data = dcRecInfo;
                list = new ArrayList<RecInfo>();
                list.addAll(data.getRecList());
            }
            if (contentLayout.getChildCount() > 0)
                contentLayout.removeAllViews();
            for (int i = 0; i < list.size(); i++) {
                RecInfo tempInfo = list.get(i);
                View view = inflater.inflate(R.layout.layout_category_tab_item, null);
                ImageView iconView = (ImageView) view.findViewById(R.id.category_tab_icon_iv);
                TextView titleView = (TextView) view.findViewById(R.id.category_tab_title_tv);
                loadIcon(iconView, tempInfo.getImgsrc());
                bindText(titleView, tempInfo.getName());
                // A wrap_content width with weight 1 shares the row's leftover width equally among
                // the tabs.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                view.setLayoutParams(params);

                contentLayout.addView(view);
                // The tag holds the tab's position in list, and onClick acts only on Integer tags.
                view.setTag(i);
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * An empty URL hides the icon instead of loading it.
     */
    private void loadIcon(ImageView iconView, String url) {
        if (!TextUtils.isEmpty(url) && iconView != null)
            Glide.with(context).load(url).into(iconView);
        else
            iconView.setVisibility(View.GONE);
    }

    private void bindText(TextView textView, String data) {
        if (data == null || data.equals("") || textView == null)
            textView.setVisibility(View.GONE);
        else
            textView.setText(data);
    }

    public DCRecList getData() {
        return data;
    }

    @Override
    public int getItemType() {
        return data == null ? 0 : data.getStyle();
    }

    @Override
    public void refresh() {
    }

    public List<RecInfo> getList() {
        return list;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs after any tab's shake finishes, because the animation is shared, so the index saved
        // by the latest tap decides what opens.
        clickHandler.openRecInfo(context, list.get(selectedIndex));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null && (v.getTag() instanceof Integer)) {
            selectedIndex = (Integer) v.getTag();
            v.startAnimation(shakeAnimation);
        }
    }

}
