/*
 * Draws a circular progress indicator over a translucent backdrop clipped to a shape with rounded
 * top corners. Setters store colours, sizes and radius, and only some of them call invalidate;
 * onDraw reads these values to paint the backdrop, an outline ring, and then either a pie slice or
 * two bars. The slice sweeps from twelve o'clock in proportion to progress over max. The bars
 * appear while the loading flag is set: startLoading sets it, and the next accepted setProgress
 * clears it.
 */
package jb.activity.mbook.business.setting.skin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

public class CircleProgressView extends View {
	private Paint paint;
	private int progressColor;
	private int secondaryColor;
	private float progress;
	private int max;
	/**
	 * Side of the ring's box in pixels; onDraw derives center and radius from it, not from the
	 * view's measured size.
	 */
	private float size =20;
	private int min;
	private RectF progressRect;

	private int roundColor;
	private int roundBackColor;
	private float roundWidth;
	private float lineSize;
	private boolean reversed;
	private float filletRadius;

	private boolean loading=false;

	private RectF clipRect=null;

	public CircleProgressView(Context context) {
		super(context);
		initialize();
	}

	private void initialize(){
		paint = new Paint();
		
		progressRect = new RectF();
		clipRect = new RectF();
		cornerRect = new RectF();

		roundColor = Color.RED;
		progressColor = Color.GREEN;
		secondaryColor = Color.BLUE;
		roundBackColor = 0x50000000;
		roundWidth = 10;
		lineSize=5;
		filletRadius = 80;
		max = 100;

	}

	public void setColors(int progressColor, int secondaryColor){
		this.progressColor = progressColor;
		this.secondaryColor = secondaryColor;
		invalidate();
	}

	public void setRoundColor(int roundColor) {
		this.roundColor = roundColor;
		invalidate();
	}

	/**
	 * Unlike setRoundColor, this setter and the next ones do not invalidate, so the change shows
	 * only on the next redraw.
	 */
	public void setRoundBackColor(int roundBackColor) {
		this.roundBackColor = roundBackColor;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public void setLineSize(float lineSize) {
		this.lineSize = lineSize;
	}


	private synchronized int getMax() {
		return max;
	}

	public void setFilletRadius(int filletRadius) {
		this.filletRadius = filletRadius;
	}

	private synchronized void setMax(int max) {
		if(max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized void setSize(int size) {
		this.size = size;
	}

	public synchronized void setProgress(float progress) {
		// Values below min, above max or equal to the current one are ignored, so with min 0 and
		// max 100 setProgress(150) changes nothing and does not clear loading.
		if(progress < min || progress > max || this.progress==progress) {
			return;
		}
		this.progress = progress;
		if(progress==0&&reversed){
			// swap the two colours without a temporary
			progressColor=progressColor+secondaryColor;
			secondaryColor=progressColor-secondaryColor;
			progressColor=progressColor-secondaryColor;
		}
		if(loading)
			loading=false;
		invalidate();
	}

	public void startLoading(){
		loading=true;
		invalidate();
	}

	Path clipPath=new Path();
	private RectF cornerRect;
	
	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// The canvas is saved here and restored at the end, so the clip and translate do not carry
		// over to later drawing on this canvas.
		canvas.save();
		try {
			// clip to a shape with rounded top corners and fill it with the backdrop
			clipPath.reset();

			clipRect.set(getPaddingLeft(), getPaddingTop(), filletRadius*2, filletRadius*2);

			// Starts at the top of the left corner oval and sweeps 90 degrees counterclockwise to
			// its left edge; the path then runs down the left side, along the bottom inset by the
			// bottom padding, up the right side and round the right corner before closing.
			clipPath.arcTo(clipRect, -90, -90);

			clipPath.lineTo(getPaddingLeft(), getHeight()-getPaddingBottom());

			clipPath.lineTo(getWidth()-getPaddingRight(), getHeight()-getPaddingBottom());

			clipPath.lineTo(getWidth()-getPaddingRight(), getPaddingTop()+filletRadius);

			cornerRect.set(getWidth()-getPaddingRight()-filletRadius*2, getPaddingTop(), getWidth()-getPaddingRight(), getPaddingTop()+filletRadius*2);

			clipPath.arcTo(cornerRect, 0, -90);

			clipPath.close();

			canvas.clipPath(clipPath);
			canvas.drawColor(roundBackColor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		float center =  size / 2;
		// Half the ring width is kept inside the box: with size 50 and roundWidth 10, center is 25
		// and radius 20.
		float radius = center - roundWidth / 2;
		// Moves the origin to half the padded content size minus radius; for example, a content
		// width of 100 with radius 20 gives an x offset of 30.
		canvas.translate((getWidth()-getPaddingLeft()-getPaddingRight())/2-radius,
						 (getHeight()-getPaddingTop()-getPaddingBottom())/2-radius);

		paint.setColor(roundColor);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(lineSize);
		paint.setAntiAlias(true);
		canvas.drawCircle(center, center, radius, paint);
		
		if(reversed){
			paint.setColor(progressColor);
			paint.setStyle(Style.FILL_AND_STROKE);
			canvas.drawCircle(center, center, radius-lineSize, paint);
		}

		
		paint.setStyle(Style.FILL_AND_STROKE);
		paint.setColor(secondaryColor);

		if(!loading){

			progressRect.set(center - radius + 0+lineSize, center - radius + 0+lineSize,
					center + radius -lineSize, center + radius -lineSize); 
			if(progress!=0){
				// The sweep is 360*progress/max degrees, so progress 25 of max 100 draws a
				// 90-degree slice starting at the top.
				canvas.drawArc(progressRect, -90, 360*progress/max, true, paint); 
			}
		}else{
			// two vertical bars while loading
			float inSpace=(radius-lineSize)/5;
			float inHeight=(radius-lineSize)/4;
			canvas.drawRect(center-inSpace*3, center-inHeight*2,  center-inSpace, center+inHeight*2,paint);
			canvas.drawRect(center+inSpace, center-inHeight*2,  center+inSpace*3, center+inHeight*2,paint);
		}
		canvas.restore();
	}

}
