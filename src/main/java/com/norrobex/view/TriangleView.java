/*
 * Paints a filled triangle with its apex at top center and its base along the bottom edge, in a
 * color set through setForegroundColor.
 */
package com.norrobex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangleView extends View {
	private Path path;
	private Paint paint;

	public TriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TriangleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setForegroundColor(int color) {
		// No redraw is requested here; the new color appears at the next draw.
		paint.setColor(color);
	}

	private void init() {
		path = new Path();
		paint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The path is rebuilt on every draw so it follows size changes. For example, a 40x20 view
		// gives the points (20,0), (0,20) and (40,20).
		path.reset();
		path.moveTo(getWidth() / 2, 0);
		path.lineTo(0, getHeight());
		path.lineTo(getWidth(), getHeight());

		canvas.drawPath(path, paint);
	}

}
