/*
 * Footer row for a list that shows one of four states chosen through setState: hidden, a
 * tap-for-more prompt, a retry prompt, or a running loading animation. It listens to its own
 * clicks and, only in the two prompt states, starts the animation and asks the registered
 * RequestClickListener to load. The state int links setState, getState and onClick.
 */
package com.norrobex.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrobex.list.RequestClickListener;
import com.norrobex.list.StatusListener;
import com.jb.kdbook.R;

/**
 * 
 * 带状态显示功能
 * 
 * LinearLayout
 * 
 */
public class ListViewBottom extends LinearLayout implements OnClickListener,
		StatusListener {
	private int state = 0; // 0:隐藏，1：more(继续点击刷新)，2：重新刷新，3：加载中

	protected ImageView icon = null;
	protected TextView textView = null;
	protected ImageView loadingIcon = null;
	protected AnimationDrawable loadingAnimation;

	/**
	 * When null, clicks do nothing, even in a prompt state.
	 */
	RequestClickListener requestListener; // 请求响应事件

	// 构造方法
	public ListViewBottom(Context context) {
		super(context);
		initView();
	}

	public ListViewBottom(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	// 初始化
	protected void initView() {
		// The inflated layout must contain iv, tv and loading, and loading's drawable must be an
		// AnimationDrawable, or the cast below fails.
		inflate(getContext(), R.layout.mb_listview_bottom, this);
		icon = (ImageView) findViewById(R.id.iv);
		textView = (TextView) findViewById(R.id.tv);
		loadingIcon = (ImageView) findViewById(R.id.loading);
		loadingAnimation = (AnimationDrawable) loadingIcon.getDrawable();
		// The whole footer is the click target.
		setOnClickListener(this);
	}

	public int getState() {
		return state;
	}

	@Override
	public void setState(int _state) {

		// Stored before the branches, so a value other than 0 to 3 is kept but changes nothing on
		// screen.
		this.state = _state;
		if (_state == 0) {
			setVisibility(View.GONE);
			loadingAnimation.stop(); // 隐藏进度条
		} else if (_state == 1) {
			// The visible states reset the height to wrap content, replacing any fixed height set
			// on the layout params.
			if (getLayoutParams() != null) {
				getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			setVisibility(View.VISIBLE);
			textView.setText(R.string.moretext);
			icon.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			loadingIcon.setVisibility(View.GONE);
			loadingAnimation.stop(); // 隐藏进度条

		} else if (_state == 2) {
			if (getLayoutParams() != null) {
				getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			setVisibility(View.VISIBLE);
			textView.setText(R.string.netfail_refresh);
			icon.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);
			loadingIcon.setVisibility(View.GONE);
			loadingAnimation.stop(); // 隐藏进度条
		} else if (_state == 3) {
			if (getLayoutParams() != null) {
				getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			icon.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
			loadingIcon.setVisibility(View.VISIBLE);
			setVisibility(View.VISIBLE);
			loadingAnimation.start(); // 显示进度条
		}
	}

	public void setOnClickReuqest(RequestClickListener _requestListener) {
		requestListener = _requestListener;
	}

	@Override
	public void onClick(View view) {
		if (this.state == 2 || this.state == 1) {
			if (requestListener != null) {
				// Only the animation starts here; the icon, text and loading image keep their
				// visibility until setState is called with 3.
				loadingAnimation.start(); // 显示进度条

				requestListener.onRequestClick(this);
			}
		}
	}
}
