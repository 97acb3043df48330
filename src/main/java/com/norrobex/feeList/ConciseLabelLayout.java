/*
 * Lays out children like a RelativeLayout while painting its own card behind them: a rounded,
 * stroked background, a triangle filling the top-right corner, and a caption rotated 45° across
 * that corner. onDraw composes the background and triangle in an offscreen layer so the triangle
 * is clipped to the card's shape, then draws the caption outside the layer; the children are drawn
 * on top afterwards by the normal ViewGroup pass. Its look is set through chained setters, and
 * only setSelectedState triggers a redraw, which swaps the stroke colour.
 */
package com.norrobex.feeList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norrobex.util.DebugLog;

public class ConciseLabelLayout extends RelativeLayout {

    /**
     * 填充画笔
     */
    private Paint fillPaint;

    /**
     * Colour of the corner triangle.
     */
    private int fillColor;
    /**
     * 角落文字画笔
     */
    private TextPaint textPaint;
    private String text;
    private float textSize;
    private int textColor;
    /**
     * Chooses selectedStrokeColor over strokeColor for the outline.
     */
    private boolean selected = false;


    /**
     * 轮廓图层
     */
    private GradientDrawable backgroundDrawable;

    /**
     * 角落三角形顶角到边的比例
     */
    private float cornerRatio;

    /**
     * 背景圆角半径
     */
    private float cornerRadius;
    /**
     * 描边线宽
     */
    private float strokeWidth;
    /**
     * 背景色
     */
    private int backgroundColor;
    /**
     * 描边色
     */
    private int strokeColor;
    /**
     * 选中时描边色
     */
    private int selectedStrokeColor;


    public ConciseLabelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // ViewGroups skip onDraw by default; clearing this flag lets the card painting run.
        setWillNotDraw(false);
        initPaints();
    }

    public ConciseLabelLayout(Context context) {
        this(context, null);
    }

    public ConciseLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void initPaints() {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setStrokeMiter(1.7f);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
    }


    /**
     * Both legs of the right triangle are height / cornerRatio long and meet at the top-right
     * corner: a 300×200 view with ratio 4 gives points (250,0), (300,0), (300,50). cornerRatio
     * needs a nonzero value before the first draw, since its default 0 makes the legs infinite.
     */
    protected void drawCornerTriangle(Canvas canvas, Paint paint) {

        DebugLog.logError("ConciseLayout", "drawConciseLabel");

        Path path = new Path();

        float startX = 0.0f;
        float startY = 0.0f;
        float topMiddleX = startX + getMeasuredWidth() - getMeasuredHeight() / this.cornerRatio;
        float topMiddleY = startY;
        float topEndX = startX + getMeasuredWidth();
        float topEndY = startY;
        float bottomEndX = topEndX;
        float bottomEndY = startY + getMeasuredHeight() / this.cornerRatio;

        path.moveTo(topMiddleX, topMiddleY);
        path.lineTo(topEndX, topEndY);
        path.lineTo(bottomEndX, bottomEndY);
        path.close();

        canvas.drawPath(path, paint);

    }

    /**
     * Starts the caption bounds.right / 1.5 pixels left of the right edge and rotates the canvas
     * 45° about that point, so the text runs down-right across the corner; a 30 px caption starts
     * 20 px in. text must be non-null by the first draw, as its length is read here.
     */
    protected void drawCornerText(Canvas canvas, TextPaint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        double textHeight = Math.ceil(metrics.descent - metrics.ascent);

        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        float offset = bounds.right / 1.5f;

        float startX = getMeasuredWidth() - offset;
        float startY = 0.0f;

        canvas.save();
        canvas.translate(startX, startY);
        canvas.rotate(45.0f);
        canvas.drawText(text, 0.0f, (float) textHeight, paint);
        canvas.restore();

    }

    protected void drawBackground(Canvas canvas) {
        DebugLog.logError("ConciseLayout", "drawConciseBgDrawable");
        // Created on the first draw and reused, with stroke, radius, colour and bounds reapplied
        // each time so setter changes show on the next redraw.
        if (backgroundDrawable == null) {
            backgroundDrawable = new GradientDrawable();
        }

        DebugLog.logError("ConciseLayout", "concise_selected = " + selected);
        if (selected) {
            // GradientDrawable takes an int stroke width, so fractional widths are truncated.
            backgroundDrawable.setStroke((int) strokeWidth, selectedStrokeColor);
        } else {
            backgroundDrawable.setStroke((int) strokeWidth, strokeColor);
        }
        backgroundDrawable.setCornerRadius(cornerRadius);
        backgroundDrawable.setColor(backgroundColor);

        backgroundDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
        backgroundDrawable.draw(canvas);
    }

    /**
     * Ignores backgrounds passed this way, so the card drawn in onDraw is the only background.
     */
    @Override
    public void setBackgroundDrawable(Drawable background) {
    }

    @Override
    protected void onDraw(Canvas canvas) {

        DebugLog.logError("ConciseLayout", "child count : " + getChildCount());
        // The offscreen layer gives the triangle's SRC_ATOP mode a destination holding only the
        // card, so the triangle appears only where the card has pixels, rounded corner included.
        int layerID = canvas.saveLayer(0, 0, getMeasuredWidth(), getMeasuredHeight(), null, Canvas.ALL_SAVE_FLAG);

        DebugLog.logError("ConciseLayout", "onDraw");

        drawBackground(canvas);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

        drawCornerTriangle(canvas, fillPaint);
        // Cleared so later uses of fillPaint draw normally.
        fillPaint.setXfermode(null);

        // The caption is drawn after the layer is merged, so it is not clipped to the card.
        canvas.restoreToCount(layerID);


        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        drawCornerText(canvas, textPaint);

        super.onDraw(canvas);
    }

    /**
     * The only setter that invalidates; after any other setter, call invalidate or wait for the
     * next redraw.
     */
    public ConciseLabelLayout setSelectedState(boolean selected) {
        this.selected = selected;
        this.invalidate();
        return this;
    }


    public ConciseLabelLayout setText(String text) {
        this.text = text;
        return this;
    }

    public ConciseLabelLayout setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public ConciseLabelLayout setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }


    public ConciseLabelLayout setCornerRatio(float cornerRatio) {
        this.cornerRatio = cornerRatio;
        return this;
    }


    public ConciseLabelLayout setFillColor(int fillColor) {
        this.fillColor = fillColor;
        return this;
    }


    public ConciseLabelLayout setCornerRadius(float radius) {
        this.cornerRadius = radius;
        return this;
    }

    public ConciseLabelLayout setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public ConciseLabelLayout setFillBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public ConciseLabelLayout setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public ConciseLabelLayout setSelectedStrokeColor(int selectedStrokeColor) {
        this.selectedStrokeColor = selectedStrokeColor;
        return this;
    }

}
