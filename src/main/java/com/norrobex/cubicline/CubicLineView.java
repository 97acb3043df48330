/*
 * Draws a smoothed line chart of interleaved x,y values above a strip of hour labels. onDraw waits
 * until setPoints has supplied at least 50 entries. On the first draw, buildCurvePath rewrites
 * that same array in place into pixel coordinates and caches the Path. onDraw then places grid
 * lines and labels from the rewritten x values, and fills and strokes the cached path.
 */
package com.norrobex.cubicline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.jb.kdbook.R;

/**
 * 带时间轴的平滑曲线图 view
 */
public class CubicLineView extends View {
    /**
     * Even indices hold x and odd indices hold y; both are overwritten with pixel positions when
     * the path is built.
     */
    private float[] points = null;
    private Paint paint = new Paint();
    private Path path = null;
    private float bottomHeight = 0f;// 底部时间轴的高度，同时坐标系原点在此处
    private float averageTextSize = 12f;// 平均值文字的字体大小
    private String averageText;
    private float curveTension = 0.3f; // 平滑系数
    private float oneMinusCurveTension = 1 - curveTension;

    /** 线条的颜色 */
    private int lineColor;

    /** 填充的颜色 */
    private int fillColor;

    /** 竖线颜色 */
    private int verticalLineColor;

    /** 坐标上显示的字体的颜色 */
    private int textColor;

    public void setPoints(float[] pointLocations) {
        this.points = pointLocations;
    }

    public void setLineColor(int color) {
        this.lineColor = color;
    }

    public void setFilledColor(int color) {
        this.fillColor = color;
    }

    public CubicLineView(Context context) {
        super(context);
        this.paint.setAntiAlias(true);

        this.lineColor = 0xFF3C6BFC;
        // The alpha byte is zero, so the filled area stays fully transparent until setFilledColor
        // supplies an opaque colour.
        this.fillColor = 0x00888888;
        this.verticalLineColor = 0xFF3C6BFC;
        this.textColor = 0xFF666666;
        this.bottomHeight = 62f;
        averageText = context.getString(R.string.cubiclineview_1);
    }

    public void setBottomHeight(float bottomHeight) {
        this.bottomHeight = bottomHeight;
    }

    public void setVerticalLineColor(int verticalLineColor) {
        this.verticalLineColor = verticalLineColor;
    }

    public void setmAverageTextSize(float mAverageTextSize) {
        this.averageTextSize = mAverageTextSize;
    }

    public void setAverageText(String averageText) {
        this.averageText = averageText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fewer than 50 entries (25 pairs) draws nothing at all, not even the time axis.
        if (points == null || points.length < 50) {
            return;
        }
        // draw line
        if (path == null) {
            // Built only once, from the view size at that moment; later draws reuse it.
            path = buildCurvePath(false);
        }

        int height = getHeight();
        int width = getWidth();

        int paddingRight = getPaddingRight();
        int paddingLeft = getPaddingLeft();
        paint.setStrokeWidth(0);

        float y = height - bottomHeight;
        // With the default bottom height of 62, labels are 31 tall and their baseline sits 37.2
        // below the chart's bottom edge.
        float timeLineY = y + bottomHeight * 3 / 5;
        paint.setTextSize(bottomHeight / 2);
        paint.setColor(textColor);
        canvas.drawText("0:00", paddingLeft - paddingLeft, timeLineY, paint);// 横坐标起点是时间，如"0:00"

        paint.getTextSize();
        // i steps over array indices, so it reads the x of pair i/2: i = 12 draws pair 6 labelled
        // 6:00. The last pair is left to the right-aligned label below.
        for (int i = 12; i < points.length - 2; i = i + 12) {// 横坐标中间是时间，如"7:00"
            float x = points[i];
            paint.setColor(verticalLineColor);
            canvas.drawLine(x, 0, x, y, paint);
            paint.setColor(textColor);
            String time = (i >> 1) + ":00";
            canvas.drawText(time, x - measureTextWidth(time) / 2f, timeLineY, paint);
        }

        paint.setColor(textColor);
        // 50 entries give last pair 24 and the text 24:00, drawn so it ends at the right edge.
        String time = ((points.length - 2) >> 1) + ":00";
        canvas.drawText(time, width - measureTextWidth(time), timeLineY, paint);

        // start clipping
        int saveCount = canvas.save();
        canvas.clipRect(paddingLeft, 0, width - paddingRight, height);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setColor(this.lineColor);
        canvas.drawPath(path, paint);

        // restore to non-clipped
        canvas.restoreToCount(saveCount);
    }

    /**
     * 测量文本的宽度
     */
    private float measureTextWidth(String text) {
        return paint.measureText(text);
    }

    /**
     * build the curve path using the recorded point path and control points any
     * last extra points to close the path
     * @param isclosed whether the path is closed
     */
    private Path buildCurvePath(boolean isclosed) {
        float paddingLeft = (float)getPaddingLeft();
        float paddingRight = (float)getPaddingRight();

        float xWidth = (float)getWidth() - paddingLeft - paddingRight;
        float yHeight = (float)getHeight() - bottomHeight;

        // 计算每个点横坐标之间的距离
        float delta = xWidth / ((points.length >> 1) - 1);
        for (int i = 0; i < points.length; i = i + 2) {
            points[i] = (i >> 1) * delta + paddingLeft;
        }

        float maxY = points[1];
        float minY = points[1];
        // get min and max y value
        for (int i = 1; i < points.length; i = i + 2) {
            if (maxY < points[i]) {
                maxY = points[i];
            }
            if (minY > points[i]) {
                minY = points[i];
            }
        }

        // equal values have no range: draw them flat along the bottom
        float radio = maxY > minY ? (float)yHeight / (maxY - minY) : 0f;
        // map the value to the size of canvas
        for (int i = 1; i < points.length; i = i + 2) {
            // The smallest value maps to the bottom (yHeight) and the largest to the top (0),
            // since screen y grows downward.
            points[i] = yHeight - (points[i] - minY) * radio;
        }

        Path drawPath = new Path();
        // Starting bottom-left and ending bottom-right lets the fill close along the bottom edge.
        drawPath.moveTo(paddingLeft, yHeight);
        drawPath.lineTo(points[0], points[1]);

        int max = isclosed ? points.length - 4 : points.length;
        // Each segment starts at the pen's current spot. Its first control lies 70% of the way
        // from point i to the next point, its second control sits on that next point, and it ends
        // 30% past that point. For (0,0), (10,10), (20,0) this gives (7,7) and (10,10), ending at
        // (13,7), so the curve rounds corners instead of passing through them.
        for (int i = 0; i < max; i += 2) {
            int x3;
            // Near the end, the neighbour indices fall back to the current pair, so the final
            // segment collapses onto the last point.
            if (i + 2 < max) {
                x3 = i + 2;
            } else {
                x3 = i;
            }
            int x4;
            if (i + 4 < max) {
                x4 = i + 4;
            } else {
                x4 = x3;
            }

            float x1 = lerp(points[i], points[x3], this.oneMinusCurveTension);
            float y1 = lerp(points[i + 1], points[x3 + 1], this.oneMinusCurveTension);
            float x2 = points[x3];
            float y2 = points[x3 + 1];
            float px = lerp(points[x3], points[x4], curveTension);
            float py = lerp(points[x3 + 1], points[x4 + 1], curveTension);

            drawPath.cubicTo(x1, y1, x2, y2, px, py);
        }

        if (isclosed) {
            // Closed mode keeps the last two pairs out of the curve and joins them with straight
            // lines before returning to the first point.
            for (int i = max; i < max + 4; i = i + 2) {
                drawPath.lineTo(points[i], points[i + 1]);
            }

            drawPath.lineTo(points[0], points[1]);

        } else {// 连接到最后结束点

            drawPath.lineTo(getWidth() - paddingRight, yHeight);
        }

        return drawPath;

    }

    /**
     * 两点之间的线性插值
     * @param p1 starting point
     * @param p2 ending point
     * @param t fraction between the two
     * @return float
     */
    private float lerp(float p1, float p2, float t) {
        return p1 + (p2 - p1) * t;
    }

}
