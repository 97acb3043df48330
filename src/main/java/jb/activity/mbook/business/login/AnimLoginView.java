/*
 * Login form view that inflates its layout into itself and ties the owl figure's hand views to
 * focus on the two inputs. initView finds the parts and hands the hand and over views to a
 * MarginPanelAnimator. onFocusChange then opens the animator when the password field's focus
 * changes and closes it when the account field's focus changes.
 */
package jb.activity.mbook.business.login;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;

import jb.activity.mbook.R;

public class AnimLoginView extends FrameLayout implements View.OnFocusChangeListener {

	/** 猫头鹰的头 */
	private View owlHead;
	/** 猫头鹰双手 */
	private View owlLeftHand, owlRightHand;
	private View owlLeftOver, owlRightOver;
	/** 账号，密码输入框 */
	private EditText accountInput, passwordInput;
	/** View动画器 */
	private MarginPanelAnimator animator;

	/**
	 * The shorter constructors chain to this one, so initView runs exactly once whichever
	 * constructor is used.
	 */
	public AnimLoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public AnimLoginView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AnimLoginView(Context context) {
		this(context, null);
	}

	private void initView(Context context) {
		inflate(context, R.layout.layout_login_dynamic_view, this);
		owlHead = findViewById(R.id.owl_head);
		owlLeftHand = findViewById(R.id.owl_left_hand);
		owlRightHand = findViewById(R.id.owl_right_hand);
		owlLeftOver = findViewById(R.id.owl_left_over);
		owlRightOver = findViewById(R.id.owl_right_over);
		accountInput = (EditText) findViewById(R.id.et_login_account);
		passwordInput = (EditText) findViewById(R.id.et_login_password);
		accountInput.setOnFocusChangeListener(this);
		passwordInput.setOnFocusChangeListener(this);
		double duration = 9000.0;
		animator = new MarginPanelAnimator(owlLeftHand, owlRightHand, owlLeftOver, owlRightOver, duration, new LinearInterpolator());
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// hasFocus is ignored, so gaining or losing focus both count; the isOpen checks keep open
		// or close from being called twice in a row.
		if ((v == accountInput) && animator.isOpen()) {
			animator.close();
		} else if ((v == passwordInput) && !animator.isOpen()) {
			animator.open();
		}
	}

	public View getAccountInputView() {
		return accountInput;
	}

	public View getPasswordInputView() {
		return passwordInput;
	}
}
