/*
 * Builds a title bar by inflating a fixed layout into this frame and caching its child views. The
 * bar has left, back and center titles, a row of right-side buttons, and two custom icon slots
 * plus a left custom slot. Public setters and getters change text, visibility and colors. Clicks
 * on the back, search, setting and sign-description areas all go to one handler that acts through
 * the host activity set by setBaseActivity. Until a host is set, those clicks do nothing and the
 * right-side buttons keep the visibility the layout gives them.
 */
package jb.activity.mbook.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.analytics.agent.Analytics;
import com.norrobex.help.HelpActivity;
import com.norrobex.search.SearchRecomActivity;
import com.norrobex.sign.SignDescriptionActivity;
import com.norrobex.util.SystemUtils;
import com.jb.theme.ThemeStyle;

import jb.activity.mbook.R;
import jb.activity.mbook.ui.GGBaseActivity;

public class GGTopView extends FrameLayout implements View.OnClickListener {
    private TextView leftTitleView;

    private TextView backTitleView;

    private ImageView backIcon;

    private TextView centerTitleView = null;

    private ImageView selectionIcon;

    private ImageView batchSelectAllIcon;

    private ImageView settingIcon;

    private ImageView signDescIcon;

    private ImageView shareIcon = null;

    private View shareButtonLayout = null;

    private View settingButton;

    private View signDescButton;

    private ImageView customIcon1;

    private ImageView customIcon2;

    private View searchView;

    private View selectView;

    private View backView;

    private View rightButtonsLayout;

    private View inputLayout;

    private View batchSelectAllLayout;

    private View custom1Layout;

    private View custom2Layout;

    private View leftCustomLayout;

    private ImageView leftCustomIcon;

    /**
     * Only setCustom1Dot changes this, and only while custom slot 1 is visible.
     */
    private View dotView;

    /**
     * The host that handles clicks. When it is null every branch in onClick is skipped, and
     * setBaseActivity hides the right-side buttons.
     */
    private GGBaseActivity baseActivity;

    private EditText inputView;

    public GGTopView(Context context) {
        super(context);
        initViews();
    }

    public GGTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The click listeners below dereference their views without null checks, so the layout must
     * contain those ids or construction throws a NullPointerException.
     */
    protected void initViews() {
        inflate(getContext(), R.layout.mvp_layout_topview, this);
        leftTitleView = (TextView) findViewById(R.id.left_title);
        backTitleView = (TextView) findViewById(R.id.back_title);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        backView = findViewById(R.id.lyleft);
        centerTitleView = (TextView) findViewById(R.id.center_title);
        selectionIcon = (ImageView) findViewById(R.id.selection_icon);
        searchView = findViewById(R.id.search);
        rightButtonsLayout = findViewById(R.id.lyright);
        batchSelectAllLayout = findViewById(R.id.batch_selectall);
        batchSelectAllIcon = (ImageView) findViewById(R.id.batch_selectall_view);
        inputView = (EditText) findViewById(R.id.input);
        inputLayout = findViewById(R.id.search_layout_in);
        selectView = findViewById(R.id.selection);
        searchView = findViewById(R.id.search);
        settingButton = findViewById(R.id.setting);
        settingIcon = (ImageView) findViewById(R.id.setting_view);
        signDescButton = findViewById(R.id.sign_desc);
        signDescIcon = (ImageView) findViewById(R.id.sign_desc_view);
        shareButtonLayout = findViewById(R.id.flyt_share);
        shareIcon = (ImageView) findViewById(R.id.imv_share);
        customIcon1 = (ImageView) findViewById(R.id.iv_custom_1);
        customIcon2 = (ImageView) findViewById(R.id.iv_custom_2);
        custom1Layout = findViewById(R.id.fl_custom_1);
        custom2Layout = findViewById(R.id.fl_custom_2);
        leftCustomLayout = findViewById(R.id.fl_left_custom);
        leftCustomIcon = (ImageView) findViewById(R.id.ico_left_custom);
        dotView = findViewById(R.id.iv_dot);
        // The six click areas share this one listener, and onClick tells them apart by reference
        // equality.
        backView.setOnClickListener(this);
        searchView.setOnClickListener(this);
        selectView.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        signDescButton.setOnClickListener(this);
        shareButtonLayout.setOnClickListener(this);
    }


    /**
     * A null string is ignored and the old text stays. The resource-id overload has no such check.
     */
    public void setLeftTitle(String leftTitle) {
        if (leftTitleView != null && leftTitle != null) {
            leftTitleView.setText(leftTitle);
        }
    }
    public void setLeftTitle(int strId) {
        if (leftTitleView != null) {
            leftTitleView.setText(strId);
        }
    }
    public void setCenterTitle(String title) {
        if (centerTitleView != null && title != null) {
            centerTitleView.setText(title);
        }
    }
    public void setCenterTitle(int strID) {
        if (centerTitleView != null) {
            centerTitleView.setText(strID);
        }
    }
    public void setBacktTitle(String title) {
        if (backTitleView != null && title != null) {
            String tempTitle = title;
            // Titles longer than 8 characters are cut to their first 7 plus "...". A 10-character
            // title becomes 7 characters plus "...", while an 8-character title is shown
            // unchanged.
            if (title.length() > 8) {
                tempTitle = title.substring(0, 7) + "...";
            }
            backTitleView.setText(tempTitle);
        }
    }
    public void setBacktTitle(int resid) {
        if (backTitleView != null) {
            backTitleView.setText(resid);
        }
    }

    /**
     * Right-button visibility follows whether a host exists. Passing null hides the buttons as
     * well as disabling click handling.
     */
    public void setBaseActivity(GGBaseActivity activity) {
        this.baseActivity = activity;
        if (this.baseActivity != null) {
            rightButtonsLayout.setVisibility(View.VISIBLE);
        } else {
            rightButtonsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置左侧自定义布局
     */
    public View getViewLeftCustom() {
        // Calling this getter changes the UI. It hides the back title, back icon and left title,
        // and nothing in this class shows them again.
        leftCustomLayout.setVisibility(View.VISIBLE);
        backTitleView.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);
        leftTitleView.setVisibility(View.GONE);
        return leftCustomLayout;
    }

    public View getSearchView() {
        return searchView;
    }

    public View getSelectView() {
        return selectView;
    }

    public View getBackView() {
        return backView;
    }
    public int getBackViewID(){
    	return backView.getId();
    }
    /**
     * This returns the left title view, the same view as getLeftTitle and getLeftTextView, not the
     * back title view.
     */
    public TextView getBackTextView() {
        return leftTitleView;
    }

    public TextView getCenterTitle() {
        return centerTitleView;
    }

    /**
     * This looks the clear icon up on every call instead of caching it like the other views.
     */
    public View getClearImg() {
        return (ImageView) findViewById(R.id.clearicon);
    }

    public EditText getInputView() {
        return inputView;
    }

    public View getBatchSelect() {
        return batchSelectAllLayout;
    }

    public ImageView getBatchSelectView() {
        return batchSelectAllIcon;
    }

    public View getLeftTitle() {
        return leftTitleView;
    }

    /**
     * These visibility setters pass the value straight to the view, so callers should use
     * View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setBackTitleVisibility(int visibility) {
        backTitleView.setVisibility(visibility);
    }

    public void setBackIconVisibility(int visibility) {
        backIcon.setVisibility(visibility);
    }
    public void setLeftTitleVisibility(int visibility) {
        leftTitleView.setVisibility(visibility);
    }

    public void setCenterTitleVisibility(int visibility) {
        centerTitleView.setVisibility(visibility);
    }

    public void setSearchVisibility(int visibility) {
        searchView.setVisibility(visibility);
    }

    public void setSelcetorVisibility(int visibility) {
        selectView.setVisibility(visibility);
    }

    public void setInputViewVisibility(int visibility) {
        inputLayout.setVisibility(visibility);
    }

    public void setRightButtomsVisibility(int visibility) {
        rightButtonsLayout.setVisibility(visibility);
    }

    public void setBatchselectVisibility(int visibility) {
        batchSelectAllLayout.setVisibility(visibility);
    }

    public void setSettingVisbility(int visibility) {
        settingButton.setVisibility(visibility);
    }
    
    public void setSignDescVisibility(int visibility) {
        signDescButton.setVisibility(visibility);
    }

    public void setShareButtonVisibility(int visibility) {
        shareButtonLayout.setVisibility(visibility);
    }

    /**
     * This colors all three titles and also swaps the back icon drawable, which applySkin does not
     * do.
     */
    public void setTheme(ThemeStyle theme) {
        leftTitleView.setTextColor(theme.damTitleColor);
        backTitleView.setTextColor(theme.damTitleColor);
        centerTitleView.setTextColor(theme.damTitleColor);
        backIcon.setImageResource(theme.damBack);
    }

    /**
     * 按皮肤设置标题栏背景和标题文字颜色
     */
    public void applySkin(Drawable background, int textColor) {
        // A null background keeps the current one, but the text colors are still applied.
        if (background != null) {
            setBackgroundDrawable(background);
        }
        leftTitleView.setTextColor(textColor);
        backTitleView.setTextColor(textColor);
        centerTitleView.setTextColor(textColor);
    }

    /**
     * 获取自定义布局
     */
    public View getViewCustom1() {
        return custom1Layout;
    }

    public View getViewCustom2() {
        return custom2Layout;
    }

    /**
     * 设置自定义布局
     */
    public void setCustom1Resource(@DrawableRes int drawableId) {
        // Assigning an icon also makes the slot visible. Hiding it again has to go through the
        // view returned by getViewCustom1.
        custom1Layout.setVisibility(View.VISIBLE);
        customIcon1.setBackgroundResource(drawableId);
    }

    public void setCustom1Dot(boolean show){
        // The dot request is dropped while slot 1 is hidden, so setCustom1Resource must be called
        // first for the dot to show.
        if(custom1Layout.getVisibility() == View.VISIBLE && dotView != null){
            dotView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setCustom2Resource(@DrawableRes int drawableId) {
        custom2Layout.setVisibility(View.VISIBLE);
        customIcon2.setBackgroundResource(drawableId);
    }

    @Override
    public void onClick(View v) {
        // Every branch requires a host that is not finishing, so nothing is launched from a
        // closing screen. The keyboard is hidden before finish, which casts the view's context to
        // Activity, so this view must be created with an Activity context.
        if (baseActivity != null && v == backView && !baseActivity.isFinishing()) {
        	  SystemUtils.hideKeyboard((Activity) getContext());
        	  baseActivity.finish();            	
        } else if (baseActivity != null && v == searchView && !baseActivity.isFinishing()) {
            Intent intent = new Intent(baseActivity, SearchRecomActivity.class);
            baseActivity.startActivity(intent);
            // An analytics event is logged after the search screen is started.
            Analytics.onEvent(baseActivity, "user_enter_search_page");
        } else if (baseActivity != null && v == selectView && !baseActivity.isFinishing()) {

        } else if (baseActivity != null && v == settingButton && !baseActivity.isFinishing()) {
        	Intent intent = new Intent(baseActivity,HelpActivity.class);
        	baseActivity.startActivity(intent);
        }else if(baseActivity != null && v == signDescButton && !baseActivity.isFinishing()){
            Intent intent = new Intent(baseActivity, SignDescriptionActivity.class);
            baseActivity.startActivity(intent);
        } else if (baseActivity != null && v == shareButtonLayout && !baseActivity.isFinishing()) {

        }
    }

    public TextView getLeftTextView() {
        return leftTitleView;
    }

}
