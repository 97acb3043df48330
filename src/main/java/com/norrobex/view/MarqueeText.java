/*
 * Draws one line of text that scrolls right to left, but only when the measured text is wider than
 * the width the caller passes in. setMarqueeText stores the text and width, then starts a
 * background thread. After one longer first pause, that thread shifts the inner scroller left by a
 * fixed step every scrollInterval ms and requests a redraw. onDraw paints the text at the
 * scroller's current x. Detaching from the window stops the thread, and attaching starts it again.
 */
package com.norrobex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrobex.util.ScreenUtil;
import com.jb.kdbook.R;

public class MarqueeText extends TextView implements Runnable{

	private Context context;
	private TextScroller scroller = null;
	private int textSize = 0;
	private float width = 0;
	/**
	 * Both values are scaled by screen density: gap pushes the baseline below the text size, and
	 * step is the number of pixels moved per tick.
	 */
	private int gap = (int)(3.0f*ScreenUtil.density);
	private int step = (int)(2.0f*ScreenUtil.density);
	private boolean initialPause = false;
	private float textWidth = 0;
	private long pauseDuration = 120;
	private long scrollInterval = 80; 
	private volatile Thread scrollThread = null;
	private volatile boolean running = false;

	public MarqueeText(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		textSize = getContext().getResources().getDimensionPixelSize(R.dimen.intro_textSize);
		// The baseline y is textSize + gap so the glyphs sit inside the view; x starts at 0 and
		// each tick subtracts step.
		this.scroller = new TextScroller("", 0, textSize+gap, step);
	}

	public void setMarqueeText(String text, float width){
		// !(width > 0) rejects zero, negative values and NaN alike, so width is only stored when
		// it is usable.
		if(scroller == null || !(width > 0)){
			return ;
		}
		scroller.setText(text);
    	this.width = width;
		invalidate();
		startScroll();
	}
	
	public CharSequence getMarqueeText(){
		return scroller != null? scroller.text:null;
	}
	public void startScroll(){
		// only scroll when the text does not fit into the width
		if (width > textWidth) {
			return ;
		}
		// Only one thread runs at a time, so a second call while it runs does nothing;
		// initialPause makes its first tick wait pauseDuration instead of scrollInterval.
		if (scrollThread == null) {
			initialPause = true;
			running = true;
			scrollThread = new Thread(this);
			scrollThread.start();
		}
	}

	public void stopScroll(){
		// Clearing scrollThread ends the loop in run, which checks thread identity; the thread
		// leaves after its current sleep.
		running = false;
		scrollThread = null;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// width stays 0 until setMarqueeText succeeds, so a view that was never given text does
		// not start a thread.
		if (width > 0) {
			startScroll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stopScroll();
		super.onDetachedFromWindow();
	}

	/**
	 * Non-positive values are ignored and the previous delay is kept (defaults: 120 ms pause, 80
	 * ms interval).
	 */
	public void setDelays(long pause, long interval){
		if(pause > 0)
			pauseDuration = pause;
		if(interval > 0)
			scrollInterval = interval;
	}

	@Override
	public void run() {
		try {
			// The identity check lets a newer thread take over: an older thread whose reference
			// was replaced or cleared leaves the loop.
			while (running && scrollThread == Thread.currentThread()) {
				postInvalidate();
				if (initialPause) {
					Thread.sleep(pauseDuration);
					initialPause = false;					
				} else {
					Thread.sleep(scrollInterval);
				}
				scroller.advance();
			}			
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.TRANSPARENT);
		scroller.draw(canvas);
	}

	class TextScroller {

		private float y = 0f;
		private float x = 0f;
		private float speed = 0f;
		private float textLength = 0;
		private Paint paint = new Paint();
		private String text = "";
		
		public TextScroller(String text, float x, float y, float speed){			
			this.text = text;
			this.x = x;
			this.y = y;
			this.speed = speed;
			paint.setColor(context.getResources().getColor(R.color.book_intro_bookname));
			paint.setTextSize(textSize);
			paint.setAntiAlias(true);
			this.textLength = paint.measureText(text);
		}
		
		public void advance(){
			
			// Example: textLength 300, speed 4: x goes 0, -4, -8 and so on until it drops below
			// -300 (fully past the left edge), then jumps to width so the text enters again from
			// the right.
			x -= speed;
			if( x < -textLength ){
				x = width;
			}
		}
		
		public void draw(Canvas canvas){
			canvas.drawText(text, x, y, paint);
		}
		
		public void setText(String text){
			this.text = text;
			this.textLength = paint.measureText(text);
			// Copied to the outer view so startScroll can compare the text width with the
			// available width.
			textWidth = this.textLength;
		}
	}
}
