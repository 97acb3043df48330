/*
 * Draws the current image as a filled circle. Each image setter turns the drawable into a Bitmap,
 * wraps it in a clamped BitmapShader and recomputes a centre-crop matrix. onDraw then paints a
 * circle whose radius is half the smaller view dimension, using that shader. onSizeChanged reruns
 * the same setup because the radius and the matrix depend on the view size. With no drawable,
 * plain ImageView drawing is used.
 */
package com.norrobex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片View
 */
public class CircularImage extends ImageView{
	/**
	 * 32-bit ARGB keeps the transparency of drawables that are rendered into a bitmap.
	 */
	private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private int bitmapWidth;
	private int bitmapHeight;
	private float radius;
	private BitmapShader shader;
	private Bitmap bitmap;
	private Matrix shaderMatrix = new Matrix();
	private Paint paint = new Paint();
	private RectF rect = new RectF();
	
	public CircularImage(Context context) {
		super(context);
	}
	
	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * With no bitmap this returns early, leaving the previous shader, paint and radius in place.
	 */
	private void updateShader() {
		if ( null == bitmap ) {
			return;
		}
		
		shader = new BitmapShader( bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP );
		
		if ( null == paint ) {
			paint = new Paint();
		}
		paint.setAntiAlias( true );
		paint.setShader( shader );
		
		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();
		
		if ( null == rect ) {
			rect = new RectF();
		}
		// Before the first layout the width and height are zero, which gives radius 0.
		// onSizeChanged repeats this step once the real size is known.
		rect.set( 0, 0, getWidth(), getHeight() );
		// For example, a 200 by 120 view gives radius 60.
		radius = Math.min( (rect.height() / 2), (rect.width() / 2) );
		
		updateMatrix();
		invalidate();
	}
	
	/**
	 * 调整图片显示中心
	 */
	private void updateMatrix() {
		float scale;
		float dx = 0;
		float dy = 0;
		
		if ( null == shaderMatrix ) {
			shaderMatrix = new Matrix();
		}
		shaderMatrix.set( null );
		
		// This is a centre-crop that compares aspect ratios by cross-multiplying, so no division
		// is needed. Example: a 400x200 bitmap in a 100x100 rect gives 40000 > 20000, so scale =
		// 100/200 = 0.5. The scaled width is 200 and dx = (100 - 200) * 0.5 = -50, which shows the
		// middle half horizontally.
		if ( ( bitmapWidth * rect.height() ) > ( rect.width() * bitmapHeight ) ) {
			scale = rect.height() / (float) bitmapHeight;
			dx = (rect.width() - bitmapWidth * scale) * 0.5f;
		} else {
			scale = rect.width() / (float) bitmapWidth;
			dy = (rect.height() - bitmapHeight * scale) * 0.5f;
		}
		
		shaderMatrix.setScale( scale, scale );
		// Only one of dx and dy is non-zero. Adding 0.5 before the int cast moves the image by
		// whole pixels.
		shaderMatrix.postTranslate( (int) (dx + 0.5f) , (int) (dy + 0.5f) );
		
		shader.setLocalMatrix( shaderMatrix );
	}
	
	private Bitmap toBitmap(Drawable drawable) {
		if ( null == drawable ) {
			return null;
		} else if ( drawable instanceof BitmapDrawable ) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		
		try {
			// Drawables that are not bitmaps are drawn into a new bitmap at their intrinsic size.
			// Math.max with 1 covers drawables that report -1 or 0, such as colours, which
			// createBitmap would reject.
			Bitmap bitmap = Bitmap.createBitmap( Math.max( 1, drawable.getIntrinsicWidth() ), Math.max( 1, drawable.getIntrinsicHeight() ), bitmapConfig);
			Canvas canvas = new Canvas( bitmap );
			drawable.setBounds( 0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw( canvas );
			
			return bitmap;
		} catch ( OutOfMemoryError e ) {
			return null;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// In edit mode the bitmap and shader are rebuilt from the current drawable on every draw.
		if ( isInEditMode() ) {
			if ( null != getDrawable() ) {
				bitmap = toBitmap( getDrawable() );
				updateShader();
			}
		}
		
		if ( null == getDrawable() ) {
			super.onDraw( canvas );
		} else {
			// The circle is centred in the view. Integer division shifts the centre by half a
			// pixel when a dimension is odd.
			canvas.drawCircle( getWidth() / 2, getHeight() / 2, radius, paint );
		}
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap( bitmap );
		this.bitmap = bitmap;
		updateShader();
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable( drawable );
		bitmap = toBitmap( drawable );
		updateShader();
	}
	
	@Override
	public void setImageResource(int resId) {
		super.setImageResource( resId );
		bitmap = toBitmap( getDrawable() );
		updateShader();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged( w, h, oldw, oldh );
		updateShader();
	}
	
}
