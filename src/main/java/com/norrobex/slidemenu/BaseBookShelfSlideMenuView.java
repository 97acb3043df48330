/*
 * Abstract FrameLayout base for bookshelf slide-menu views. It declares the hooks a subclass must
 * supply: statistics binding, view setup, new-version tip, menu refresh and a change broadcast.
 * All constructors chain to the three-argument FrameLayout constructor, and the drawable setters
 * are empty defaults.
 */
package com.norrobex.slidemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import jb.activity.mbook.bean.GGExperienceBean;

/**
 * 侧滑菜单view的基类
 * 
 */
public abstract class BaseBookShelfSlideMenuView extends FrameLayout {
	public BaseBookShelfSlideMenuView(Context context) {
		this(context, null);
	}

	public BaseBookShelfSlideMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BaseBookShelfSlideMenuView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public abstract void setStatisticsInfo(GGExperienceBean ggBean);

	/**
	 * setDrawableDot and setDotDrawable both do nothing here; a subclass overrides whichever one
	 * it uses.
	 */
	public void setDrawableDot(Drawable dotDrawable){}

	public void setDotDrawable(Drawable dotDrawable){}
	
	public abstract void initView();

	public void setDividerDrawable(Drawable dividerDrawable) {}
	
	/**
	 * 设置一个新版本提示
	 * 
	 * @param b
	 *            true:显示
	 */
	public abstract void setNewVersionTip(boolean b);

	/**
	 * 刷新菜单列表
	 */
	public abstract void refreshMenu();

	/**
	 * 发送滑动菜单是否有新消息的广播
	 */
	public abstract void sendMenuChangeBroadcast();

}
