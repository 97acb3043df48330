/*
 * Draws a touch ripple over an ImageView: a translucent white circle grows from the touch point,
 * clipped to the view. It is redrawn every 10 ms and widened by rippleSpeed each frame until it
 * reaches maxRadius, then cleared. onTouchEvent starts the ripple on down and decides on up or
 * cancel how it ends; on up it also calls the DoSomethingListener. rippleSpeed and
 * longPressTimeout are static, so every instance shares them.
 */
package jb.activity.mbook.ViewFactory;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 模仿Android 5.0 的波纹效果，修改了水波纹的扩散速度
 */
public class ImitateAndroidLImageView extends ImageView {

    private Paint ripplePaint;
    
    private Paint backgroundPaint;

    /**
     * Pixels added to the radius per frame. It is 30 only until the first reset, after which
     * presses start at 10; a short release raises it to 60.
     */
    private static int rippleSpeed = 30;

    private boolean pressed;

    private int left,top,viewWidth,viewHeight;

    private int radius,maxRadius;    //radius 波纹现在的半径   maxRadius 波纹最大能到达的半径

    private int downX,downY;
    
    /**
     * Time of the first down since the last reset; 0 means none is pending, which is why a down
     * only sets it when it is 0.
     */
    private long pressTime = 0;
    
    private static int longPressTimeout;

    public ImitateAndroidLImageView(Context context) {
        this(context, null);
        initPaints();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    public ImitateAndroidLImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    public ImitateAndroidLImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
    }

    private void initPaints() {
        ripplePaint = new Paint();
        backgroundPaint = new Paint();
        ripplePaint.setColor(Color.parseColor("#4dffffff"));
        backgroundPaint.setColor(Color.parseColor("#00000000"));
    }
    

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            	if (pressTime == 0)
            		pressTime = SystemClock.elapsedRealtime();
                downX = (int) event.getX();
                downY = (int) event.getY();
                computeMaxRadius();
                pressed = true;
                postInvalidateDelayed(10);
                break;
            case MotionEvent.ACTION_CANCEL:
                onRelease();
                break;
            case MotionEvent.ACTION_UP:
                onRelease();
                if (listener != null)
                	listener.onAction(this);
                break;
        }
        // Returning true for every event keeps the gesture on this view, so the up event arrives
        // here.
        return true;
    }

    /**
     * The radius comes from the longer side only. For a 200 by 100 view, a touch at x 50 gives 400
     * and a touch at x 150 gives 150 + 100 = 250. For a 100 by 300 view, a touch at y 200 gives
     * 150 + 200 = 350.
     */
    private void computeMaxRadius() {
        if (viewWidth > viewHeight)
            if (downX < viewWidth / 2)
                maxRadius = viewWidth * 2;
            else
                maxRadius = downX + viewWidth / 2;
        else if (downY < viewHeight / 2)
            maxRadius = viewHeight * 2;
        else
            maxRadius = viewHeight / 2 + downY;
    }

    private void onRelease() {
        // If released before the long-press timeout, the ripple speeds up and finishes on its own.
        // If held longer, it is cleared right away.
        if ((SystemClock.elapsedRealtime() - pressTime) < longPressTimeout) {
            rippleSpeed = 60;
            postInvalidate();
        } else {
            resetRipple();
        }
    }

    private void resetRipple() {
        pressTime = 0;
        rippleSpeed = 10;
        pressed = false;
        radius = 0;
        postInvalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pressed) {
        	// left and top stay 0, so the rectangle and the clip cover the view's own bounds.
        	canvas.drawRect(left, top, left + viewWidth, top + viewHeight, backgroundPaint);
            canvas.save();
            canvas.clipRect(left, top, left + viewWidth, top + viewHeight);
            canvas.drawCircle(downX, downY, radius, ripplePaint);
            canvas.restore();
            // Growth stops on the frame after radius passes maxRadius. With speed 60 and maxRadius
            // 400, the circle is drawn at 0, 60, and so on up to 360 and 420, then reset.
            if (radius < maxRadius) {
                postInvalidateDelayed(10, left, top, left + viewWidth, top + viewHeight);
                radius += rippleSpeed;
            } else {
                resetRipple();
            }
        }
    }
    
    private DoSomethingListener listener;
    
    public void setDoSomethingListener(DoSomethingListener listener){
    	this.listener = listener;
    }
    
    interface DoSomethingListener{
    	public void onAction(View v);
    }
}
