/*
 * A ViewGroup that draws a scrollable text bubble with an arrow and hosts itself in a PopupWindow
 * next to an anchor point. The constructor picks whether the bubble ends at the anchor's bottom or
 * starts at its top, onMeasure fits it within screen width and a third of screen height, onLayout
 * places the arrow under the anchor, and onSizeChanged moves the window once its size is known. In
 * mode 1 a tap on the text opens the note stored under the key from setOutx and closes the bubble.
 */
package com.norrobex.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norrobex.bookrecord.BookDatabase;
import com.norrobex.notes.NoteEditDialog;
import com.norrobex.util.ScreenUtil;
import com.jb.kdbook.R;

import java.util.ArrayList;

/**
 * 提示弹窗
 */

public class TipPopup extends ViewGroup implements View.OnClickListener {

	public static int positionBottom = 1;
	public static int positionTop = 2;
	/**
	 * Only 1 has meaning here: it makes the text open a note when tapped.
	 */
	private int mode = 0;

	private int maxWidth = 0;
	private int maxHeight = 0;
	private int contentWidth = 0;
	private int contentHeight = 0;
	private int position = positionTop;
	private ImageView arrowView;
	private ScrollView scrollView;
	private TextView textView;

	private PopupWindow popupWindow;
	private Context context;
	private LayoutParams layoutParams;
	private int screenWidth, screenHeight;
	private int anchorX;
	private int anchorY;
	private int padding;
	private String noteKey;

	public TipPopup(Context cxt, float anchorCenterX, float anchorBottomY,
			float anchorTopY, String text, int type) {
		super(cxt);
		mode = type;
		context = cxt;

		textView = new TextView(context);
		scrollView = new ScrollView(context);

		arrowView = new ImageView(context);
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		maxWidth = screenWidth;
		maxHeight = screenHeight / 3;

		// Example: screen height 1920, anchorBottomY 1200 and anchorTopY 1100 give 1200 > 820, so
		// positionBottom: the window ends at 1200 with the arrow at its bottom.
		if ((int) (anchorBottomY) > screenHeight - (int) (anchorTopY)) {
			position = positionBottom;
			anchorY = (int) (anchorBottomY);
			arrowView.setImageResource(R.drawable.mb_tip_popup_bottom);
		} else {
			position = positionTop;
			anchorY = (int) (anchorTopY);
			arrowView.setImageResource(R.drawable.mb_tip_popup_top);
		}

		anchorX = (int) (anchorCenterX);
		padding = ScreenUtil.dpToPx(context, 8.0F);

		arrowView.setLayoutParams(layoutParams);

		scrollView.setBackgroundResource(R.drawable.mb_tip_popup_bg);
		scrollView.setPadding(padding, padding, padding, padding);
		scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
		scrollView.setFadingEdgeLength(0);

		textView.setText(text);
		textView.setTextColor(textView.getResources().getColor(
				R.color.popuptip_textcolor));
		textView.setTextSize(16);
		if (mode == 1) {
			textView.setOnClickListener(this);
		}

		scrollView.addView(textView);
		addView(scrollView);
		addView(arrowView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measures unbounded first; a bubble wider than the screen gets its text width fixed to
		// screen width minus both paddings, e.g. 1080 - 2*24 = 1032, and is measured again. Height
		// over a third of the screen is cut off and left to the scroll view.
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		arrowView.measure(spec, spec);
		int arrowHeight = arrowView.getMeasuredHeight();

		scrollView.measure(spec, spec);
		contentWidth = scrollView.getMeasuredWidth();
		contentHeight = scrollView.getMeasuredHeight() + arrowHeight;

		if (contentWidth > maxWidth) {
			textView.setWidth(maxWidth - 2 * padding);
			scrollView.measure(maxWidth, spec);
			contentWidth = maxWidth;
			contentHeight = scrollView.getMeasuredHeight() + arrowHeight;
		}

		if (contentHeight > maxHeight)
			contentHeight = maxHeight;
		setMeasuredDimension(contentWidth, contentHeight);
	}

	@Override
	protected void onLayout(boolean changeText, int left, int top, int right,
			int bottom) {
		int arrowHeight = arrowView.getMeasuredHeight();
		int arrowWidth = arrowView.getMeasuredWidth();
		int centerX = contentWidth / 2;

		int arrowLeft;
		int padding5 = ScreenUtil.dpToPx(context, 5.0F);
		// Mirrors the window x clamping in onSizeChanged so the arrow still points at anchorX:
		// screen 1080, width 600, anchorX 1000 gives len 80, window x 480 and arrow centre 600 -
		// 80 = 520, i.e. 1000 on screen.
		if (anchorX > (screenWidth / 2)) {
			int len = screenWidth - anchorX;
			if (len < (contentWidth / 2))
				arrowLeft = contentWidth - len - arrowWidth / 2;
			else
				arrowLeft = contentWidth / 2 - arrowWidth / 2;
		} else {
			if (anchorX < (contentWidth / 2))
				arrowLeft = anchorX - arrowWidth / 2;
			else
				arrowLeft = contentWidth / 2 - arrowWidth / 2;
		}

		// Arrow and body overlap by 5 dp so the arrow joins the bubble's background.
		if (position == positionTop) {
			arrowView.layout(left + arrowLeft, top, arrowLeft + arrowWidth,
					arrowHeight);
			scrollView.layout(left, arrowHeight - padding5, contentWidth,
					contentHeight - padding5);
		} else {
			scrollView.layout(left, top + padding5, contentWidth,
					contentHeight - arrowHeight + padding5);
			arrowView.layout(left + arrowLeft, contentHeight - arrowHeight,
					arrowLeft + arrowWidth, contentHeight);
		}
	}

	public void setText(String s) {
		if (textView != null)
			textView.setText(s);
	}

	public void setTextViewClickListener(OnClickListener listener) {
		if (textView != null)
			textView.setOnClickListener(listener);
	}

	/**
	 * The window's final position and size are applied later in onSizeChanged through update, once
	 * the bubble has been measured.
	 */
	public void show() {
		popupWindow = new PopupWindow(this, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popupWindowAnimation);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(
				((Activity) context).findViewById(android.R.id.content),
				anchorX, anchorY);
	}

	/**
	 * Centres the window on anchorX but clamps it to the screen: flush right when near the right
	 * edge, x = 0 when near the left. For positionBottom the window ends at anchorY, otherwise it
	 * starts there.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		int centerX = w / 2;
		int popupX;
		if (anchorX > (screenWidth / 2)) {
			int len = screenWidth - anchorX;
			if (len < centerX)
				popupX = anchorX + len - w;
			else
				popupX = anchorX - centerX;
		} else {
			if (anchorX < centerX)
				popupX = 0;
			else
				popupX = anchorX - centerX;
		}

		int popupY;
		if (position == positionBottom)
			popupY = anchorY - h;
		else
			popupY = anchorY;

		if (popupWindow != null)
			popupWindow.update(popupX, popupY, w, h);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setOutx(String key) {
		this.noteKey = key;
	}

	/**
	 * With an empty or unset key no dialog opens, but the bubble still closes.
	 */
	@Override
	public void onClick(View v) {
		if(mode == 1) {
			if (this.noteKey != null && this.noteKey.length() > 0) {
				NoteEditDialog noteDialog = new NoteEditDialog(context);
				noteDialog.notes = new ArrayList<>();
				noteDialog.notes.add(BookDatabase.getInstance().queryNote(
						this.noteKey));
				noteDialog.mode = 1;
				noteDialog.show();
			}
			if (this.popupWindow != null)
				this.popupWindow.dismiss();
		}
	}
}
