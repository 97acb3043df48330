/*
 * Custom title bar inflated from a layout, holding left, back and center titles, a back icon, a
 * search input, and buttons for search, filter, settings, sign description, share and two custom
 * icons. Callers set text, visibility, theme and icons through setters, and reach child views
 * through getters. Clicks are acted on only after setBaseActivity supplies an activity that is not
 * finishing. That same call decides whether the right-hand area shows. Sharing uses the values
 * stored earlier by setShareParams.
 */
package com.norrobex.view;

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

import com.norrobex.BaseActivity;
import com.norrobex.help.HelpActivity;
import com.norrobex.search.SearchRecomActivity;
import com.norrobex.sign.SignDescriptionActivity;
import com.norrobex.stat.Statistics;
import com.norrobex.util.SystemUtils;
import com.jb.kdbook.R;
import com.jb.theme.ThemeStyle;
import com.analytics.agent.Analytics;

/**
 * 标题栏
 * 
 */
public class TopView extends FrameLayout implements View.OnClickListener {
	private TextView leftTitleView, backTitleView;
	private TextView centerTitleView = null;
	private ImageView backIcon, settingIcon, signDescIcon, selectionIcon,
			batchSelectIcon, leftCustomIcon;
	private ImageView shareIcon = null;
	private View searchView, selectionView, leftLayout, rightLayout,
			settingView, signDescView, batchSelectView, searchInputLayout,
			leftCustomView, dotView;
	private View shareView = null;
	private EditText inputView;
	private BaseActivity baseActivity;
	/**
	 * Stored by setShareParams and passed unchanged to the activity's share call. If
	 * setShareParams is never called, it stays 0 and the arguments stay null.
	 */
	private int shareType;
	private String[] shareArgs;

	private View custom1View, custom2View;
	private ImageView custom1Icon, custom2Icon;

	public TopView(Context context) {
		super(context);
		initViews();
	}

	public TopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	/**
	 * Runs from both constructors, and every lookup below depends on the inflated layout
	 * containing these ids. Only six views get this class as their click listener. The custom,
	 * left-custom and batch-select views get no listener here.
	 */
	protected void initViews() {
		inflate(getContext(), R.layout.mb_topview, this);
		leftTitleView = (TextView) findViewById(R.id.left_title);
		backTitleView = (TextView) findViewById(R.id.back_title);
		backIcon = (ImageView) findViewById(R.id.back_icon);
		leftLayout = findViewById(R.id.lyleft);
		centerTitleView = (TextView) findViewById(R.id.center_title);
		selectionIcon = (ImageView) findViewById(R.id.selection_icon);
		rightLayout = findViewById(R.id.lyright);
		batchSelectView = findViewById(R.id.batch_selectall);
		batchSelectIcon = (ImageView) findViewById(R.id.batch_selectall_view);
		inputView = (EditText) findViewById(R.id.input);
		searchInputLayout = findViewById(R.id.search_layout_in);

		selectionView = findViewById(R.id.selection);
		searchView = findViewById(R.id.search);
		settingView = findViewById(R.id.setting);
		settingIcon = (ImageView) findViewById(R.id.setting_view);
		signDescView = findViewById(R.id.sign_desc);
		signDescIcon = (ImageView) findViewById(R.id.sign_desc_view);

		shareView = findViewById(R.id.flyt_share);
		shareIcon = (ImageView) findViewById(R.id.imv_share);

		custom1Icon = (ImageView) findViewById(R.id.iv_custom_1);
		custom2Icon = (ImageView) findViewById(R.id.iv_custom_2);
		custom1View = findViewById(R.id.fl_custom_1);
		custom2View = findViewById(R.id.fl_custom_2);
		leftCustomView = findViewById(R.id.fl_left_custom);
		leftCustomIcon = (ImageView) findViewById(R.id.ico_left_custom);

		dotView = findViewById(R.id.iv_dot);

		leftLayout.setOnClickListener(this);
		searchView.setOnClickListener(this);
		selectionView.setOnClickListener(this);
		settingView.setOnClickListener(this);
		signDescView.setOnClickListener(this);
		shareView.setOnClickListener(this);
	}

	public void setBackgroundDrawables(Drawable background, Drawable searchBackground) {
		this.setBackgroundDrawable(background);
		searchView.setBackgroundDrawable(searchBackground);
	}

	/**
	 * 设置左侧标题内容
	 * 
	 * @param text
	 */
	public void setLeftTitle(String text) {
		// A null string is ignored and the previous text stays. The resource-id overload below has
		// no such check.
		if (leftTitleView != null && text != null)
			leftTitleView.setText(text);
	}

	/**
	 * 设置左侧标题内容
	 * 
	 * @param text
	 */
	public void setLeftTitle(int text) {
		if (leftTitleView != null)
			leftTitleView.setText(text);
	}

	/**
	 * 设置中心标题内容
	 * 
	 * @param text
	 */
	public void setCenterTitle(String text) {
		if (centerTitleView != null && text != null)
			centerTitleView.setText(text);
	}

	/**
	 * 设置中心标题内容
	 * 
	 * @param text
	 */
	public void setCenterTitle(int text) {
		if (centerTitleView != null)
			centerTitleView.setText(text);
	}

	/**
	 * 设置返回键标题内容
	 * 
	 * @param text
	 */
	public void setBacktTitle(String text) {
		if (backTitleView != null && text != null) {
			// Text longer than eight characters is cut to its first seven plus an ellipsis. For
			// example, the nine characters ABCDEFGHI show as ABCDEFG..., while exactly eight
			// characters are kept whole.
			if (text.length() > 8) {
				text = text.substring(0, 7) + "...";
			}
			backTitleView.setText(text);
		}

	}

	/**
	 * 设置返回键标题内容
	 * 
	 * @param text
	 */
	public void setBacktTitle(int text) {
		if (backTitleView != null)
			backTitleView.setText(text);
	}

	public void setBaseActivity(BaseActivity ba) {
		baseActivity = ba;
		// Besides storing the activity, this shows the right-hand area for a non-null activity and
		// hides it for null. While the activity is null, onClick ignores every tap.
		if (baseActivity != null) {
			rightLayout.setVisibility(VISIBLE);
		} else {
			rightLayout.setVisibility(GONE);
		}
	}

	/**
	 * Not a plain getter: it shows the left custom view and hides the back title, back icon and
	 * left title. The visibility setters can later undo this.
	 */
	public View getViewLeftCustom() {
		leftCustomView.setVisibility(VISIBLE);
		backTitleView.setVisibility(GONE);
		backIcon.setVisibility(GONE);
		leftTitleView.setVisibility(GONE);
		return leftCustomView;
	}

	/**
	 * 获取搜索按钮View
	 * 
	 * @return
	 */
	public View getSearchView() {
		return searchView;
	}

	/**
	 * 获取筛选View
	 * 
	 * @return
	 */
	public View getSelectView() {
		return selectionView;
	}

	/**
	 * 获取返回键View
	 * 
	 * @return
	 */
	public View getBackView() {
		return leftLayout;
	}

	public int getBackViewID() {
		return leftLayout.getId();
	}

	/**
	 * 获取返回键标题TextView
	 * 
	 * @return
	 */
	public TextView getBackTextView() {
		// Returns the left title, the same view that getLeftTitle and getLeftTextView return, not
		// the back-title view.
		return leftTitleView;
	}

	/**
	 * 获取中心标题TextView
	 * 
	 * @return
	 */
	public TextView getCenterTitle() {
		return centerTitleView;
	}

	/**
	 * 获取删除键View
	 * 
	 * @return
	 */
	public View getClearImg() {
		// Looked up by id on each call rather than stored in initViews.
		return (ImageView) findViewById(R.id.clearicon);
	}

	/**
	 * 获取搜索框EditText
	 * 
	 * @return
	 */
	public EditText getInputView() {
		return inputView;
	}

	public View getBatchSelect() {
		return batchSelectView;
	}

	public ImageView getBatchSelectView() {
		return batchSelectIcon;
	}

	public View getLeftTitle() {
		return leftTitleView;
	}

	// ///////////////以下为设置返回键标题和图标是否显示///////////////////////////
	public void setBackTitleVisibility(int visibility) {
		backTitleView.setVisibility(visibility);
	}

	public void setBackIconVisibility(int visibility) {
		backIcon.setVisibility(visibility);
	}

	// ///////////////以下为设置标题是否显示///////////////////////////
	public void setLeftTitleVisibility(int visibility) {
		leftTitleView.setVisibility(visibility);
	}

	public void setCenterTitleVisibility(int visibility) {
		centerTitleView.setVisibility(visibility);
	}

	// ///////////////以下为设置搜索按钮是否显示///////////////////////////
	public void setSearchVisibility(int visibility) {
		searchView.setVisibility(visibility);
	}

	// ///////////////以下为设置筛选按钮是否显示///////////////////////////
	public void setSelcetorVisibility(int visibility) {
		selectionView.setVisibility(visibility);
	}

	// ///////////////以下为设置搜索框是否显示///////////////////////////
	public void setInputViewVisibility(int visibility) {
		searchInputLayout.setVisibility(visibility);
	}

	/**
	 * 设置右侧按钮区域是否显示
	 * 
	 * @param visibility
	 */
	public void setRightButtomsVisibility(int visibility) {
		rightLayout.setVisibility(visibility);
	}

	public void setBatchselectVisibility(int visibility) {
		batchSelectView.setVisibility(visibility);
	}

	/**
	 * 设置设置按钮是否显示
	 * 
	 * @param visibility
	 */
	public void setSettingVisbility(int visibility) {
		settingView.setVisibility(visibility);
	}

	/**
	 * 设置签到说明按钮是否显示
	 * 
	 * @param visibility
	 */
	public void setSignDescVisibility(int visibility) {
		signDescView.setVisibility(visibility);
	}

	/**
	 * 设置分享按钮是否显示
	 * 
	 * @param visibility
	 */
	public void setShareButtonVisibility(int visibility) {
		shareView.setVisibility(visibility);
	}

	/**
	 * 设置主题
	 * 
	 * @param style
	 */
	public void setTheme(ThemeStyle style) {
		// Applies the style's header color to all three titles and swaps the back icon image.
		// Other icons keep their images.
		leftTitleView.setTextColor(style.headerColor);
		backTitleView.setTextColor(style.headerColor);
		centerTitleView.setTextColor(style.headerColor);

		// 设置icon
		backIcon.setImageResource(style.damBack);
	}

	public View getViewCustom1() {
		return custom1View;
	}

	public View getViewCustom2() {
		return custom2View;
	}

	/**
	 * Also makes the first custom slot visible, which setCustom1Dot requires.
	 */
	public void setCustom1Resource(@DrawableRes int iconId) {
		custom1View.setVisibility(VISIBLE);
		custom1Icon.setBackgroundResource(iconId);
	}

	public void setCustom1Dot(boolean show) {
		// The dot changes only while the first custom slot is visible. Otherwise this call does
		// nothing, so setCustom1Resource must come first.
		if (custom1View.getVisibility() == VISIBLE && dotView != null) {
			dotView.setVisibility(show ? VISIBLE : GONE);
		}
	}

	public void setCustom2Resource(@DrawableRes int iconId) {
		custom2View.setVisibility(VISIBLE);
		custom2Icon.setBackgroundResource(iconId);
	}

	/**
	 * Values are only held until the share button is tapped, and the varargs array is kept as
	 * passed.
	 */
	public void setShareParams(int shareType, String... shareArgs) {
		this.shareType = shareType;
		this.shareArgs = shareArgs;
	}

	@Override
	public void onClick(View v) {
		// Every branch needs a set, unfinished activity. The back branch hides the keyboard first
		// by casting the context to Activity, so this view must be built with an activity context;
		// it then finishes the activity.
		if (baseActivity != null && v == leftLayout && !baseActivity.isFinishing()) {
			SystemUtils.hideKeyboard(((Activity) getContext()));
			baseActivity.finish();
		} else if (baseActivity != null && v == searchView && !baseActivity.isFinishing()) {
			// Opens the search page and logs an analytics event for it.
			Intent intent = new Intent(baseActivity, SearchRecomActivity.class);
			baseActivity.startActivity(intent);
			Analytics.onEvent(baseActivity, "user_enter_search_page");
		} else if (baseActivity != null && v == selectionView && !baseActivity.isFinishing()) {
			// The activity shows the filter dialog itself, and the tap is counted as a behavior
			// statistic.
			baseActivity.showSelectionDialog();
			Statistics.incrementBehaviorCount("book_city_filter_click_count");
		} else if (baseActivity != null && v == settingView && !baseActivity.isFinishing()) {
			// Opens the help page and counts the tap as a behavior statistic.
			Intent intent = new Intent(baseActivity, HelpActivity.class);
			baseActivity.startActivity(intent);
			Statistics.incrementBehaviorCount("bc_setting");
		} else if (baseActivity != null && v == signDescView && !baseActivity.isFinishing()) {
			Intent intent = new Intent(baseActivity, SignDescriptionActivity.class);
			baseActivity.startActivity(intent);
		} else if (baseActivity != null && v == shareView && !baseActivity.isFinishing()) {
			// Passes on whatever setShareParams last stored.
			baseActivity.share(shareType, shareArgs);
		}
	}

	public TextView getLeftTextView() {
		return leftTitleView;
	}
}
