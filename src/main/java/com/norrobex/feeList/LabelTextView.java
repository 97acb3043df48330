/*
 * Draws a self-contained price tile: a rounded background whose colour follows the selected state,
 * a thin border, a triangle filling the top-right corner, a caption rotated across that corner,
 * and three horizontally centred lines for chapter count, original price and discount price.
 * onMeasure fixes the height at two thirds of the width. onDraw paints the background, border and
 * triangle into an offscreen layer so the triangle's SRC_IN mode clips it to the rounded shape,
 * then draws all text outside the layer with one shared TextPaint. Chained setters only store
 * values; setSelected is the one that redraws.
 */
package com.norrobex.feeList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.jb.kdbook.R;

public class LabelTextView extends View {


    /**
     * 背景画笔
     */
    private Paint backgroundPaint;
    /**
     * 背景色
     */
    private int backgroundColor;
    /**
     * 选中时背景色
     */
    private int selectedBackgroundColor;
    /**
     * 边框色
     */
    private int borderColor;

    /**
     * Last size chosen in onMeasure; drawing reads getMeasuredWidth and getMeasuredHeight instead.
     */
    private int width;
    private int height;
    /**
     * 角落画笔
     */
    private Paint cornerPaint;
    /**
     * 角落颜色
     */
    private int cornerColor;
    /**
     * 角落文字
     */
    private String cornerText;
    /**
     * 角落文字大小
     */
    private float cornerTextSize;
    /**
     * 角落文字颜色
     */
    private int cornerTextColor;

    /**
     * 角落三角形长短边比例
     */
    private float cornerRatio;



    /**
     * Placeholder line texts, shown until the matching setter gets a non-empty string.
     */
    private String chapterCountText = "购买2000章";
    private float chapterCountSize;
    private int chapterCountColor;

    private String originalPriceText = "85谷粒";
    private float originalPriceSize;
    private int originalPriceColor;
    /**
     * Strikes through only the second line; onDraw resets the flag before the third.
     */
    private boolean originalPriceStrike;

    private String discountPriceText = "10谷粒";
    private float discountPriceSize;
    private int discountPriceColor;

    /**
     * Picks selectedBackgroundColor over backgroundColor; kept in step by setSelected.
     */
    private boolean selected = false;

    /**
     * view圆角半径
     */
    private float cornerRadiusValue = 12.0f;


    /**
     * 文字画笔
     */
    private TextPaint textPaint;

    /**
     * Vertical gaps in pixels added to each line's baseline. Field initializers run after View's
     * constructor, so getResources is usable here.
     */
    private int firstLineOffsetValue = getResources().getDimensionPixelOffset(R.dimen.dp_10);
    private int secondLineOffsetValue = getResources().getDimensionPixelOffset(R.dimen.dp_15);
    private int thirdLineOffsetValue = getResources().getDimensionPixelOffset(R.dimen.dp_15);


    public LabelTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();

    }

    public LabelTextView(Context context) {
        this(context, null);
    }

    public LabelTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    protected void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeWidth(2.0f);
        backgroundPaint.setStrokeMiter(1.7f);

        cornerPaint = new Paint();
        cornerPaint.setAntiAlias(true);
        cornerPaint.setDither(true);
        cornerPaint.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
    }


    protected void drawBackground(Canvas canvas, Paint paint) {

        RectF rect = new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
        canvas.drawRoundRect(rect, cornerRadiusValue, cornerRadiusValue, paint);

    }

    protected void drawBorder(Canvas canvas, Paint paint) {
        // Inset by half a pixel so the border's hairline stroke, centred on the rect edge, stays
        // inside the view.
        RectF rect = new RectF(0.5f, 0.5f, this.getMeasuredWidth() - 0.5f, this.getMeasuredHeight() - 0.5f);
        canvas.drawRoundRect(rect, cornerRadiusValue, cornerRadiusValue, paint);

    }

    /**
     * Legs are height / cornerRatio each: a 300×200 view with ratio 4 gives (250,0), (300,0),
     * (300,50). cornerRatio needs a nonzero value before drawing.
     */
    protected void drawCornerTriangle(Canvas canvas, Paint paint) {

        Path path = new Path();

        float startX = 0.0f;
        float startY = 0.0f;
        float topMiddleX = startX + this.getMeasuredWidth() - this.getMeasuredHeight() / this.cornerRatio;
        float topMiddleY = startY;
        float topEndX = startX + this.getMeasuredWidth();
        float topEndY = startY;
        float bottomEndX = topEndX;
        float bottomEndY = startY + this.getMeasuredHeight() / this.cornerRatio;

        path.moveTo(topMiddleX, topMiddleY);
        path.lineTo(topEndX, topEndY);
        path.lineTo(bottomEndX, bottomEndY);
        path.close();

        canvas.drawPath(path, paint);
    }

    protected void drawCornerText(Canvas canvas, TextPaint paint) {
        // Skipped while no caption was ever set, since the field starts null and setCornerText
        // ignores empty strings.
        if (TextUtils.isEmpty(cornerText)) {
            return;
        }

        Paint.FontMetrics metrics = paint.getFontMetrics();
        double textHeight = Math.ceil(metrics.descent - metrics.ascent);

        Rect bounds = new Rect();
        paint.getTextBounds(cornerText, 0, cornerText.length(), bounds);
        // The start point is bounds.right / 1.5 left of the right edge, so a 30 px caption starts
        // 20 px in; the canvas then turns 45° so the text slopes down-right across the corner.
        float offset = bounds.right / 1.5f;

        float startX = this.getMeasuredWidth() - offset;
        float startY = 0.0f;

        canvas.save();
        canvas.translate(startX, startY);
        canvas.rotate(45.0f);
        canvas.drawText(cornerText, 0.0f, (float)textHeight, paint);
        canvas.restore();

    }

    private void drawChapterCount(Canvas canvas, Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        double textHeight = Math.ceil(metrics.descent - metrics.ascent);
        Rect bounds = new Rect();

        paint.getTextBounds(this.chapterCountText, 0, this.chapterCountText.length(), bounds);

        // Integer halves centre the text: width 301 and text right edge 61 give 150 - 30 = 120.
        float startX = getMeasuredWidth() / 2 - bounds.right / 2;

        // Each baseline is that line's own text height plus the gaps summed so far, not the
        // previous line's position: with 20 px text and gaps of 10, 15 and 15 px the three
        // baselines are 30, 45 and 60.
        canvas.drawText(this.chapterCountText, startX,  (float) (textHeight + this.firstLineOffsetValue), paint);


    }

    private void drawOriginalPrice(Canvas canvas, Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        double textHeight = Math.ceil(metrics.descent - metrics.ascent);

        Rect bounds = new Rect();
        paint.getTextBounds(this.originalPriceText, 0, this.originalPriceText.length(), bounds);

        float startX = getMeasuredWidth() / 2 - bounds.right / 2;
        // Adds the second gap to this line's own text height.
        canvas.drawText(this.originalPriceText, startX,  (float) (textHeight + this.firstLineOffsetValue + this.secondLineOffsetValue ), paint);
    }

    private void drawDiscountPrice(Canvas canvas, Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        double textHeight = Math.ceil(metrics.descent - metrics.ascent);

        Rect bounds = new Rect();

        paint.getTextBounds(this.discountPriceText, 0, this.discountPriceText.length(), bounds);

        float startX = getMeasuredWidth() / 2 - bounds.right / 2;
        // Adds all three gaps to this line's own text height.
        canvas.drawText(this.discountPriceText, startX,  (float) (textHeight + this.firstLineOffsetValue + this.secondLineOffsetValue + this.thirdLineOffsetValue), paint);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only an EXACTLY width is honoured; AT_MOST and UNSPECIFIED fall back to dp_200, and the
        // height spec is never consulted.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else {
            width = getResources().getDimensionPixelOffset(R.dimen.dp_200);
        }

        // Height is two thirds of the width: 300 gives 200.
        height = (int)(width / 1.5);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The offscreen layer makes the triangle's SRC_IN blend see only the background and border
        // as its destination.
        int layerID = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // 1.绘制背景
        if (!selected) {
            backgroundPaint.setColor(backgroundColor);
        } else {
            backgroundPaint.setColor(selectedBackgroundColor);
        }

        drawBackground(canvas, backgroundPaint);

        // 2. 绘制边框
        cornerPaint.setColor(borderColor);
        cornerPaint.setStyle(Paint.Style.STROKE);
        drawBorder(canvas, cornerPaint);
        // Back to FILL because cornerPaint is reused for the triangle.
        cornerPaint.setStyle(Paint.Style.FILL);

        // 3. 绘制角落
        cornerPaint.setColor(cornerColor);
        // SRC_IN keeps the triangle only where the layer already has pixels, so the rounded corner
        // trims it to the tile's shape.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        drawCornerTriangle(canvas, cornerPaint);
        cornerPaint.setXfermode(null);

        // Text after this point goes straight onto the canvas, unclipped by the tile.
        canvas.restoreToCount(layerID);

        // 4. 绘制角落文字
        textPaint.setTextSize(this.cornerTextSize);
        textPaint.setColor(this.cornerTextColor);
        drawCornerText(canvas, textPaint);

        // 5. 绘制第一行文字
        textPaint.setTextSize(this.chapterCountSize);
        textPaint.setColor(this.chapterCountColor);
        drawChapterCount(canvas, textPaint);


        // 6. 绘制第二行文字
        textPaint.setTextSize(this.originalPriceSize);
        textPaint.setColor(this.originalPriceColor);
        // The shared paint keeps this flag until it is reset before the third line.
        textPaint.setStrikeThruText(this.originalPriceStrike);
        drawOriginalPrice(canvas, textPaint);

        // 7. 绘制第三行文字
        textPaint.setStrikeThruText(false);
        textPaint.setTextSize(this.discountPriceSize);
        textPaint.setColor(this.discountPriceColor);
        drawDiscountPrice(canvas, textPaint);


    }

    public LabelTextView setCornerRadius(float cornerRadius) {
        cornerRadiusValue = cornerRadius;
        return this;
    }

    public LabelTextView setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        return this;
    }

    /**
     * Non-positive sizes are ignored, leaving the previous size.
     */
    public LabelTextView setCornerTextSize(float cornerTextSize) {
        if (cornerTextSize > 0.0f) {
            this.cornerTextSize = cornerTextSize;
        }

        return this;
    }

    public LabelTextView setCornerColor(int cornerColor) {
        this.cornerColor = cornerColor;
        return this;
    }

    /**
     * Empty or null captions are ignored, so a caption once set can't be cleared through this
     * setter.
     */
    public LabelTextView setCornerText(String cornerText) {

        if (!TextUtils.isEmpty(cornerText)) {
            this.cornerText = cornerText;
        }
        return this;
    }

    public LabelTextView setCornerTextColor(int cornerTextColor) {
        this.cornerTextColor = cornerTextColor;
        return this;
    }

    public LabelTextView setCornerRatio(float cornerRatio) {
        this.cornerRatio = cornerRatio;
        return this;
    }

    /**
     * Like the other text setters, empty input keeps the current text.
     */
    public LabelTextView setChapterCountText(String chapterCountText) {
        if (!TextUtils.isEmpty(chapterCountText)) {
            this.chapterCountText = chapterCountText;
        }
        return this;
    }

    public LabelTextView setOriginalPriceText(String originalPriceText) {
        if (!TextUtils.isEmpty(originalPriceText)) {
            this.originalPriceText = originalPriceText;
        }
        return this;
    }

    public LabelTextView setDiscountPriceText(String discountPriceText) {
        if (!TextUtils.isEmpty(discountPriceText)) {
            this.discountPriceText = discountPriceText;
        }
        return this;
    }

    public LabelTextView setChapterCountSize(float chapterCountSize) {
        this.chapterCountSize = chapterCountSize;
        return this;
    }

    public LabelTextView setOriginalPriceSize(float originalPriceSize) {
        this.originalPriceSize = originalPriceSize;
        return this;
    }

    public LabelTextView setDiscountPriceSize(float discountPriceSize) {
        this.discountPriceSize = discountPriceSize;
        return this;
    }

    public LabelTextView setChapterCountColor(int chapterCountColor) {
        this.chapterCountColor = chapterCountColor;
        return this;
    }

    public LabelTextView setOriginalPriceColor(int originalPriceColor) {
        this.originalPriceColor = originalPriceColor;
        return this;
    }

    public LabelTextView setDiscountPriceColor(int discountPriceColor) {
        this.discountPriceColor = discountPriceColor;
        return this;
    }

    public LabelTextView setOriginalPriceStrike(boolean originalPriceStrike) {
        this.originalPriceStrike = originalPriceStrike;
        return this;
    }

    /**
     * Keeps View's own selected state and the drawing flag in step, and is the only setter here
     * that triggers a redraw.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        this.selected = selected;
        invalidate();
    }
}
