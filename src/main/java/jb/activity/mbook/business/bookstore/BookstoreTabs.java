/*
 * Runs a five-tab bottom bar inside a given root view, with the tabs ordered shelf, recommend,
 * found, classify and account as indices 0 to 4. The constructor looks up each tab's layout, icon
 * and text, registers this object as the click handler of every layout, loads the skin values and
 * then highlights tab 0. A tap runs selectTab, which recolours every text and swaps every icon,
 * and then reports the index to the optional listener. applySkin only refreshes the cached colours
 * and icon lists and the root background, so after a reskin selectTab has to run again to redraw
 * the tabs.
 */
package jb.activity.mbook.business.bookstore;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.business.setting.skin.SkinResources;

public class BookstoreTabs implements View.OnClickListener{
    /** 底部菜单最大索引，以0为起始 */
    private int maxIndex = 4;

    /**
     * Same object as this, passed as the click listener of all five tab layouts.
     */
    private BookstoreTabs selfRef = this;
    /** 底部主布局 */
    private View root;
    /** 书架 */
    private LinearLayout shelfLayout;
    /** 书架-图标 */
    private ImageView shelfIcon;
    /** 书架-文字 */
    private TextView shelfText;

    /** 推荐 */
    private LinearLayout recommendLayout;
    /** 推荐-图标 */
    private ImageView recommendIcon;
    /** 推荐-文字 */
    private TextView recommendText;

    /** 发现 */
    private LinearLayout foundLayout;
    /** 发现-图标 */
    private ImageView foundIcon;
    /** 发现-文字 */
    private TextView foundText;

    /** 分类 */
    private LinearLayout classifyLayout;
    /** 分类-图标 */
    private ImageView classifyIcon;
    /** 分类-文字 */
    private TextView classifyText;

    /** 我的账户 */
    private LinearLayout accountLayout;
    /** 我的账户-图标 */
    private ImageView accountIcon;
    /** 我的账户-文字 */
    private TextView accountText;
    /** 当前选中项 */
    private int selectedIndex = 0;
    /** 菜单-文字-正常-颜色 */
    private int normalColor;
    /** 菜单-文字-选中-颜色 */
    private int selectedColor;
    /** 菜单-图标-正常 */
    private List<Drawable> normalIcons = new ArrayList<>();
    /** 菜单-图标-选中 */
    private List<Drawable> selectedIcons = new ArrayList<>();
    /** 菜单-切换项监听器 */
    private OnTabSelectedListener listener;


    /**
     * The root must contain all fifteen view ids used below, because findViewById returns null for
     * a missing id and the setOnClickListener calls would then fail.
     */
    public BookstoreTabs(View root) {

        this.root=root;

        shelfLayout=(LinearLayout) root.findViewById(R.id.bookstore_llyt_shelf);

        shelfIcon=(ImageView) root.findViewById(R.id.bookstore_iv_shelf);
        shelfText=(TextView) root.findViewById(R.id.bookstore_tv_shelf);
        shelfLayout.setOnClickListener(selfRef);

        recommendLayout=(LinearLayout) root.findViewById(R.id.bookstore_llyt_recommend);
        recommendIcon=(ImageView) root.findViewById(R.id.bookstore_iv_recommend);
        recommendText=(TextView) root.findViewById(R.id.bookstore_tv_recommend);

        recommendLayout.setOnClickListener(selfRef);

        foundLayout=(LinearLayout) root.findViewById(R.id.bookstore_llyt_found);
        foundIcon=(ImageView) root.findViewById(R.id.bookstore_iv_found);
        foundText=(TextView) root.findViewById(R.id.bookstore_tv_found);

        foundLayout.setOnClickListener(selfRef);

        classifyLayout=(LinearLayout) root.findViewById(R.id.bookstore_llyt_classify);
        classifyIcon=(ImageView) root.findViewById(R.id.bookstore_iv_classify);
        classifyText=(TextView) root.findViewById(R.id.bookstore_tv_classify);

        classifyLayout.setOnClickListener(selfRef);

        accountLayout=(LinearLayout) root.findViewById(R.id.bookstore_llyt_account);
        accountIcon=(ImageView) root.findViewById(R.id.bookstore_iv_account);
        accountText=(TextView) root.findViewById(R.id.bookstore_tv_account);

        accountLayout.setOnClickListener(selfRef);

        // Must run before selectTab, which reads the colours and both icon lists filled here.
        applySkin();

        // selectedIndex is still 0 here, so the shelf tab starts highlighted.
        selectTab(selectedIndex);
    }



    /**
     * 应用皮肤资源
     */
    public void applySkin() {
        // The bar background is a fixed colour rather than a skin value, and it is reset on every
        // applySkin call.
        root.setBackgroundColor(Color.parseColor("#f7ffffff"));
        normalColor = SkinResources.getTabBarNormalColor(root.getContext());
        selectedColor = SkinResources.getTabBarSelectedColor(root.getContext());
        // Clearing before addAll makes a repeated applySkin replace the icons instead of appending
        // them; otherwise indices 0 to 4 would keep pointing at the first skin's drawables.
        normalIcons.clear();
        normalIcons.addAll(SkinResources.getMainTabIcons(root.getContext()));

        selectedIcons.clear();
        selectedIcons.addAll(SkinResources.getMainTabSelectedIcons(root.getContext()));
    }



    /**
     * 执行显示一个选项
     *
     * @param index 索引从0开始
     */
    public void selectTab(int index) {
        // An out-of-range index leaves both the state and the views untouched, so selectTab(5) or
        // selectTab(-1) does nothing.
        if (index > this.maxIndex || index < 0)
            return;
        this.selectedIndex = index;
        // Each case sets the chosen tab to the selected colour and icon and the other four to
        // normal, so the result does not depend on the previous selection. Both icon lists need at
        // least five entries, with entry i belonging to tab i.
        switch (this.selectedIndex) {
            case 0:
                shelfText.setTextColor(selectedColor);
                recommendText.setTextColor(normalColor);
                foundText.setTextColor(normalColor);
                classifyText.setTextColor(normalColor);
                accountText.setTextColor(normalColor);
                shelfIcon.setImageDrawable(selectedIcons.get(0));
                recommendIcon.setImageDrawable(normalIcons.get(1));
                foundIcon.setImageDrawable(normalIcons.get(2));
                classifyIcon.setImageDrawable(normalIcons.get(3));
                accountIcon.setImageDrawable(normalIcons.get(4));
                break;
            case 1:
                shelfText.setTextColor(normalColor);
                recommendText.setTextColor(selectedColor);
                foundText.setTextColor(normalColor);
                classifyText.setTextColor(normalColor);
                accountText.setTextColor(normalColor);
                shelfIcon.setImageDrawable(normalIcons.get(0));
                recommendIcon.setImageDrawable(selectedIcons.get(1));
                foundIcon.setImageDrawable(normalIcons.get(2));
                classifyIcon.setImageDrawable(normalIcons.get(3));
                accountIcon.setImageDrawable(normalIcons.get(4));
                break;
            case 2:

                shelfText.setTextColor(normalColor);
                recommendText.setTextColor(normalColor);
                foundText.setTextColor(selectedColor);
                classifyText.setTextColor(normalColor);
                accountText.setTextColor(normalColor);
                shelfIcon.setImageDrawable(normalIcons.get(0));
                recommendIcon.setImageDrawable(normalIcons.get(1));
                foundIcon.setImageDrawable(selectedIcons.get(2));
                classifyIcon.setImageDrawable(normalIcons.get(3));
                accountIcon.setImageDrawable(normalIcons.get(4));
                break;
            case 3:
                shelfText.setTextColor(normalColor);
                recommendText.setTextColor(normalColor);
                foundText.setTextColor(normalColor);
                classifyText.setTextColor(selectedColor);
                accountText.setTextColor(normalColor);
                shelfIcon.setImageDrawable(normalIcons.get(0));
                recommendIcon.setImageDrawable(normalIcons.get(1));
                foundIcon.setImageDrawable(normalIcons.get(2));
                classifyIcon.setImageDrawable(selectedIcons.get(3));
                accountIcon.setImageDrawable(normalIcons.get(4));
                break;
            case 4:
                shelfText.setTextColor(normalColor);
                recommendText.setTextColor(normalColor);
                foundText.setTextColor(normalColor);
                classifyText.setTextColor(normalColor);
                accountText.setTextColor(selectedColor);
                shelfIcon.setImageDrawable(normalIcons.get(0));
                recommendIcon.setImageDrawable(normalIcons.get(1));
                foundIcon.setImageDrawable(normalIcons.get(2));
                classifyIcon.setImageDrawable(normalIcons.get(3));
                accountIcon.setImageDrawable(selectedIcons.get(4));
                break;
        }

    }

    /**
     * 监听首页菜单项的切换
     */
    @Override
    public void onClick(View v) {
        // Maps the tapped layout to its index. The bar is redrawn before the listener is told, so
        // the listener already sees the new selection; with no listener set, the tap only changes
        // the bar.
        switch (v.getId()) {

            case R.id.bookstore_llyt_shelf:
                selectTab(0);
                if (listener != null)
                    listener.onTabSelected(0);
                break;

            case R.id.bookstore_llyt_recommend:
                selectTab(1);
                if (listener != null)
                    listener.onTabSelected(1);
                break;

            case R.id.bookstore_llyt_found:
                selectTab(2);
                if (listener != null)
                    listener.onTabSelected(2);
                break;

            case R.id.bookstore_llyt_classify:
                selectTab(3);
                if (listener != null)
                    listener.onTabSelected(3);
                break;

            case R.id.bookstore_llyt_account:
                selectTab(4);
                if (listener != null)
                    listener.onTabSelected(4);
                break;

        }
    }

    /**
     * 设置菜单-切换项监听器
     *
     * @param listener 监听器
     */
    public void setTabListener(OnTabSelectedListener listener) {
        // Passing null stops notifications, because onClick checks for null before each call.
        this.listener = listener;
    }

    /**
     * 设置菜单可见或不可见
     */
    public void setVisible(int visibility) {
        // Expects one of the View visibility constants, which is passed straight to the root view.
        if (root != null)
            root.setVisibility(visibility);
    }

    /**
     * 获取当前所选项
     */
    public int getSelectedIndex() {
        // Reflects the last valid selectTab call, whether it came from a tap or from code.
        return selectedIndex;
    }

    /**
     * 菜单-切换项监听器接口
     */
    public interface OnTabSelectedListener {
        /**
         * Called with 0 to 4 after the bar has already been redrawn.
         */
        void onTabSelected(int index);
    }


}
