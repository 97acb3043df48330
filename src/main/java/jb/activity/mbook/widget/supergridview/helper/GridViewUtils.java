package jb.activity.mbook.widget.supergridview.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.view.Window;

public class GridViewUtils {

	/**
	 * Get the distance between the top of the visible window frame and the
	 * top of the content view; 0 on failure.
	 */
	public static int getStatusBarHeight(Context context) {

		int statusBarHeight = 0;

		try {

			Rect frame = new Rect();

			Window window = ((Activity) context).getWindow();

			window.getDecorView().getWindowVisibleDisplayFrame(frame);

			// top of the visible frame
			int notifyTopHeight = frame.top;

			// top of the content view
			int contentTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();

			statusBarHeight = contentTop - notifyTopHeight;
		} catch (Exception e) {
		}

		return statusBarHeight;
	}


	/**
	 * Create x shape icon
	 */
	public static Drawable createCrossIcon(int width, int maxHeight) {

		ShapeDrawable circle = new ShapeDrawable();

		circle.setShape(new Shape() {

			@Override
			public void draw(Canvas canvas, Paint paint) {

				// move to center
				canvas.save();
				canvas.translate(canvas.getWidth() * 0.5f, canvas.getHeight() * 0.5f);

				// draw circle
				paint.setColor(0xFFFF4444);
				canvas.drawCircle(0, 0, 50, paint);

				// draw cross X shape
				paint.setColor(0xFFFFFFFF);
				canvas.rotate(45);
				canvas.drawRect(-40, -5, 40, 5, paint);
				canvas.rotate(-90);
				canvas.drawRect(-40, -5, 40, 5, paint);

				// move back to original pos
				canvas.restore();
			}

		});

		circle.setIntrinsicHeight(maxHeight);
		circle.setIntrinsicWidth(maxHeight);

		return circle;
	}
}
