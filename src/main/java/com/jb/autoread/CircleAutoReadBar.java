/*
 * Draws the auto-read indicator as a ring with a pie-slice progress fill, or a two-bar pause icon,
 * inside a size-by-size box. The box is placed at one of nine gravity positions within the view.
 * Each setter stores a value, and the color and gravity setters also invalidate. onDraw rebuilds
 * the whole picture from these fields on every pass. A new progress value always replaces the
 * pause icon.
 */
package com.jb.autoread;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class CircleAutoReadBar extends AutoReadBar {

	private Paint paint;
	private int strokeColor; // 描边颜色
	private int fillColor; // 底色
	private int progressColor; // 进度条颜色
	private int roundWidth;
	private int strokeWidth; // 描边宽度
	private int min;
	private int max; // 进度条最大值
	private int progress;
	private RectF arcRect;
	private boolean filled;

	private Gravity gravity = Gravity.bottom_center;
	private int size = 20;
	private int padding = 10;

	private boolean showPause = false;

	public CircleAutoReadBar(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		arcRect = new RectF();
		strokeColor = 0xFFFF0000; // 红色
		fillColor = 0xFF00FF00; // green
		progressColor = 0xFF0000FF; // blue
		roundWidth = 20;
		strokeWidth = 5;
		max = 100;
	}

	public void setColor(int color) {
		strokeColor = color;
		invalidate();
	}

	public void setProgressColors(int fillColor, int progressColor) {
		this.fillColor = fillColor;
		this.progressColor = progressColor;
		invalidate();
	}

	public void setRoundWidth(int roundWidth) {
		this.roundWidth = roundWidth;
	}

	public void setLineSize(int lineSize) {
		this.strokeWidth = lineSize;
	}

	public void setPadding(int p) {
		padding = p;
	}

	synchronized private int getMax() {
		return max;
	}

	synchronized private void setMax(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = value;
	}

	public synchronized void setSize(int size) {
		this.size = size;
	}

	public synchronized void setGravity(Gravity gravity) {
		this.gravity = gravity;
		invalidate();
	}

	/**
	 * Values outside min..max (0..100 by default) and repeats of the current value are ignored, so
	 * neither causes a redraw.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < min || progress > max) {
			return;
		}

		if (this.progress != progress) {
			this.progress = progress;
		} else {
			return;
		}

		if (progress == 0) {
			if (filled) {
				// Swaps the two colors without a temporary. With fill 1 and progress 2: fill
				// becomes 3, progress becomes 1, then fill becomes 2. Int wrap-around keeps this
				// exact for any colors.
				fillColor += progressColor;
				progressColor = fillColor - progressColor;
				fillColor = fillColor - progressColor;
			}
		}
		if (showPause) {
			showPause = false;
		}
		invalidate();
	}
	public void showPauseIcon() {
		showPause = true;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		canvas.save();
		// size is divided as an int before the float conversion. For example, size 60 gives centre
		// 30, and with roundWidth 20 the radius is 20.
		float centre = size / 2; // 获取圆心的x坐标
		float radius = centre - roundWidth / 2; // 圆环的半径

		// Moves the origin so the box sits at the chosen position, inset by padding. For example,
		// with width 1080 and size 60, a centered x offset is 540 - 30 = 510. The vertically
		// centered rows use no padding. save and restore keep this translate from leaking past
		// onDraw.
		if (gravity == Gravity.bottom_center) {
			canvas.translate(getWidth() / 2 - centre, getHeight() - size - padding);
		} else if (gravity == Gravity.bottom_left) {
			canvas.translate(padding, getHeight() - size - padding);
		} else if (gravity == Gravity.bottom_right) {
			canvas.translate(getWidth() - size - padding, getHeight() - size - padding);
		} else if (gravity == Gravity.top_left) {
			canvas.translate(padding, padding);
		} else if (gravity == Gravity.top_center) {
			canvas.translate(getWidth() / 2 - centre, padding);
		} else if (gravity == Gravity.top_right) {
			canvas.translate(getWidth() - size - padding, padding);
		} else if (gravity == Gravity.center_left) {
			canvas.translate(padding, getHeight() / 2 - centre);
		} else if (gravity == Gravity.center_center) {
			canvas.translate(getWidth() / 2 - centre, getHeight() / 2 - centre);
		} else if (gravity == Gravity.center_right) {
			canvas.translate(getWidth() - size - padding, getHeight() / 2 - centre);
		}

		// 绘制圆环
		paint.setColor(strokeColor); // 设置描边颜色
		paint.setStyle(Paint.Style.STROKE); // 设置描边样式
		paint.setStrokeWidth(strokeWidth); // 描边宽度
		paint.setAntiAlias(true); // 防止边缘锯齿
		canvas.drawCircle(centre, centre, radius, paint);

		if (filled) {
			paint.setColor(fillColor); // 设置底色
			paint.setStyle(Paint.Style.FILL_AND_STROKE); // 设置填充样式
			canvas.drawCircle(centre, centre, radius - strokeWidth, paint);
		}

		paint.setColor(progressColor); // 绘制进度颜色
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		if (!showPause) {
			// The fill arc sits inside the ring, inset by strokeWidth on every side.
			arcRect.set(centre - radius + strokeWidth, centre - radius + strokeWidth, centre + radius - strokeWidth, centre + radius - strokeWidth);
			if (progress != 0) {
				// The arc starts at 12 o'clock (-90 degrees) and uses integer math. Progress 25 of
				// max 100 sweeps 90 degrees. useCenter true makes it a pie slice.
				canvas.drawArc(arcRect, -90, (360 * progress) / max, true, paint); // 根据进度画圆弧
			}
		} else {
			// Two bars 2w wide and 4h tall, with a 2w gap, centered in the inner circle. An inner
			// radius of 15 gives w 3 and h 3.75, so the bars span centre-9..centre-3 and
			// centre+3..centre+9.
			float w = (radius - strokeWidth) / 5;
			float h = (radius - strokeWidth) / 4;
			canvas.drawRect(centre - 3 * w, centre - 2 * h, centre - w, centre + 2 * h, paint);
			canvas.drawRect(centre + w, centre - 2 * h, centre + 3 * w, centre + 2 * h, paint);
		}
		canvas.restore();
	}
}
