/*
 * Floating popup placed above or below a text selection, with an arrow pointing at it. The
 * constructor orders the two selection points by y, sizes the window to the screen width minus a
 * margin on each side and inflates the frame layout. showNotes then adds a NotePopupView for the
 * given notes and measures it. It picks above or below by the free space, aligns the content and
 * arrow to the anchor x, and shows the window. setActionListener must be called before showNotes,
 * because the listener is handed to the view there.
 */
package com.norrobex.notes;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.norrobex.util.ScreenUtil;
import com.norrobex.protocol.data.NoteInfo;
import com.jb.kdbook.R;

import java.util.List;

public class NotePopupWindow extends PopupWindow
{
	public interface ActionListener
	{
		public void onAction(int type);
	}
	
	private Context context;
	private View rootView;
	private View popupView;
	private int screenWidth;
	private int screenHeight;
	private int[] anchorPos = new int[]{0, 0};
	private ActionListener listener;
	private ImageView arrowBottom;//popupWindow底部箭头
	private LinearLayout contentLayout;

	/**
	 * Replaced in the constructor by one fiftieth of the screen width, e.g. 21 px on a 1080 px
	 * screen.
	 */
	private int margin = 10;//外边距
	private int selectedIndex;
	private PointF bottomPoint;
	private PointF topPoint;

	public int getSelectedIndex()
	{
		return selectedIndex;
	}
	private final int anchorAboveMode = 1; //锚定在选中内容上面
	private final int anchorBelowMode = 2; //锚定在选中内容下面
	/**
	 * preferredMode holds the caller's wish; displayMode is what showNotes actually uses after
	 * checking the space.
	 */
	private int displayMode = anchorBelowMode; //显示模式,默认为下面
	private int preferredMode = anchorBelowMode;

	/**
	 * 创建NotePopupWindow的实例
	 * @param context 上下文
	 */
	public NotePopupWindow(Context context, PointF point1, PointF point2, boolean isAbove)
	{
		super(context);
		if (isAbove) preferredMode = anchorAboveMode;
		
		// A missing first point defaults to the top-left corner and a missing second to the
		// bottom-right, making the whole screen the selection.
		if (point1 == null)
			point1 = new PointF(0, 0);
		if (point2 == null)
			point2 = new PointF(ScreenUtil.screenWidth, ScreenUtil.screenHeight);
		
		// bottomPoint gets the smaller y, the point nearer the top of the screen, and topPoint the
		// larger; showNotes reads bottomPoint.y as the space above and derives the space below
		// from topPoint.y.
		if (point1.y > point2.y)
		{
			this.bottomPoint = point2;
			this.topPoint = point1;
		}
		else
		{
			this.bottomPoint = point1;
			this.topPoint = point2;
		}
		this.context = context;
		// The context must be an Activity, since the display size and the content root both come
		// from it.
		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();	//此屏幕高度不包含虚拟按键的高度!
		
		margin = screenWidth / 50;
		rootView = ((Activity) context).findViewById(android.R.id.content);
		
		popupView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.mb_notes_popup, null);
		setContentView(popupView);
		
		setWidth(screenWidth - (2 * margin));	//设置PopupWindow的宽度
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());	//设置PopupWindow的背景
		setAnimationStyle(R.style.popupWindowAnimation);	//设置PopupWindow的动画
	}
	
	/**
	 * 显示PopupWindow
	 */
	public void showNotes(List<NoteInfo> lineNotes, int index_num)
	{
		// index_num is passed to NotePopupView as its mode and kept for getSelectedIndex.
		this.selectedIndex = index_num;

		NotePopupView notePopupView = new NotePopupView(context, this, listener, lineNotes, index_num);
		notePopupView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		arrowBottom = (ImageView)popupView.findViewById(R.id.popuptip_arrows_bottom);
		arrowBottom.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLayout = (LinearLayout)popupView.findViewById(R.id.popuptip_content);
		RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
		contentLayout.addView(notePopupView);
		
		// Left offset that would centre the content; a 1080 px screen with 600 px content gives
		// 240.
		int marginLeft = (screenWidth - notePopupView.getMeasuredWidth()) / 2;
		int popupHeight = notePopupView.getMeasuredHeight() + arrowBottom.getMeasuredHeight();
		// Adds 8 dp of slack to the content plus arrow height before comparing it with the free
		// space.
		int preferredHeight = ScreenUtil.dpToPx(context, 8) + popupHeight;	//加上整个popupWindow至少需要的高度
		// Space above is the upper point's y; space below is the screen height minus the lower
		// point's y.
		int spaceTop = (int) bottomPoint.y;
		int spaceBottom = (int) topPoint.y;
		int spaceBelow = screenHeight - spaceBottom;
		
		// The preferred side wins when it fits; otherwise above is chosen only if it is roomier
		// and fits, else below. E.g. preferred above, 300 px needed, 200 above and 900 below gives
		// below.
		if (preferredMode == anchorAboveMode && preferredHeight <= spaceTop)
		{
			this.displayMode = anchorAboveMode;
		}
		else if (preferredMode == anchorBelowMode && preferredHeight <= spaceBelow)
		{
			this.displayMode = anchorBelowMode;
		}
		else if (spaceTop > spaceBelow && preferredHeight <= spaceTop)	//顶部比底部大
		{
			this.displayMode = anchorAboveMode;
		}
		else
		{
			this.displayMode = anchorBelowMode;
		}
		
		switch (displayMode)	//根据显示模式来变更popupWindow的箭头、箭头位置、popupWindow的位置
		{
			// Above uses the upper point as anchor and keeps the bottom arrow; below uses the
			// lower point, switches to the top arrow and pushes the content down 9.5 dp to clear
			// it.
			case anchorAboveMode:	//如果锚定在选中内容上面
				this.anchorPos[0] = (int)bottomPoint.x;
				this.anchorPos[1] = (int)bottomPoint.y;
				popupView.findViewById(R.id.popuptip_arrows_top).setVisibility(View.GONE);
				this.arrowBottom = (ImageView)popupView.findViewById(R.id.popuptip_arrows_bottom);
				break;
			case anchorBelowMode:
				this.anchorPos[0] = (int)topPoint.x;
				this.anchorPos[1] = (int)topPoint.y;
				popupView.findViewById(R.id.popuptip_arrows_bottom).setVisibility(View.GONE);
				this.arrowBottom = (ImageView)popupView.findViewById(R.id.popuptip_arrows_top);
				contentParams.topMargin = ScreenUtil.dpToPx(context, 9.5f);
				break;
		}
		
		// When neither side fits, the window is shown in below mode from the centre of the screen.
		if (preferredHeight > spaceTop && preferredHeight > spaceBelow)	//当顶部和底部的空间都放不下popupWindow时
		{
			displayMode = anchorBelowMode;
			this.anchorPos[0] = screenWidth / 2;
			this.anchorPos[1] = screenHeight / 2;
		}
		
		// With marginLeft 240 on a 1080 px screen, anchors at x 840 or more pin the content right,
		// 241..839 centre it, and 240 or less keep the layout's default alignment.
		if (anchorPos[0] >= screenWidth - marginLeft)
		{
			contentParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		else if (anchorPos[0] > marginLeft && anchorPos[0] < (screenWidth - marginLeft))
		{
			contentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		
		contentLayout.setLayoutParams(contentParams);
		
		RelativeLayout.LayoutParams arrowBottomParams = (RelativeLayout.LayoutParams)arrowBottom.getLayoutParams();	//设置popupWindow中箭头的位置
		// Anchor x minus the window's left margin minus half of 14 dp, so the arrow's middle lines
		// up with the anchor.
		arrowBottomParams.leftMargin = anchorPos[0] - margin - (ScreenUtil.dpToPx(context, 14) / 2);
		arrowBottom.setLayoutParams(arrowBottomParams);
		
		// Above mode positions from the bottom-left so the window's bottom sits at the anchor's y;
		// below mode puts its top at the anchor's y.
		if (displayMode == anchorAboveMode)	//在设置完所有属性后再设置popupWindow显示的位置
		{
			showAtLocation(rootView, Gravity.LEFT | Gravity.BOTTOM, margin, screenHeight - anchorPos[1]);
		}
		else if (displayMode == anchorBelowMode)
		{
			showAtLocation(rootView, Gravity.NO_GRAVITY, margin, anchorPos[1]);
		}
	}

	public void setActionListener(ActionListener al)
	{
		this.listener = al;
	}

	@Override
	public void dismiss()
	{
		super.dismiss();
	}
}
