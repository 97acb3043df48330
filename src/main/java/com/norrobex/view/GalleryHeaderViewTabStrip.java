/*
 * Draws a row of dot indicators, one per item, with the current one in the selected-state colour.
 * Two oval drawables are built once in the constructor from the textColor attribute. Each dot is
 * drawn by stacking the inactive and the active drawable with complementary alpha, derived from
 * currentPosition, previousPosition and offset. setSelectedIndex sets offset to 1, so the current
 * dot shows only the active look and every other dot only the inactive look. Nothing is drawn for
 * fewer than two items. The positions and offset survive state saving through SavedState.
 */
package com.norrobex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 用来描述Header轮播的小圆点
 */
public class GalleryHeaderViewTabStrip extends View {
    /**
     * The constructor reads these by index: 0 is the text colour and 1 is the spacing between
     * dots.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.textColor,
            android.R.attr.drawablePadding
    };
    /**
     * This is the dot diameter in pixels. It is 0 until the constructor sets it from the display
     * density, and it must be set before the dots are created.
     */
    private int defaultDrawableSize = 0;
    private int itemCount = 0;
    private int drawablePadding = 0;
    private int previousPosition = 0;
    private int currentPosition = 0;
    /**
     * This blends between the previous and the current dot. At 1 the current dot is fully active
     * and the previous one fully inactive.
     */
    private float offset = 1.0F;
    private ColorStateList colors;
    private Drawable activeDot;
    private Drawable inactiveDot;


    public GalleryHeaderViewTabStrip(Context context){
        this(context, null);
    }

    public GalleryHeaderViewTabStrip(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public GalleryHeaderViewTabStrip(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, ATTRS);
        colors = styledAttributes.getColorStateList(0);
        // When textColor is not set, the fallback is a single black colour. The active and
        // inactive dots then look the same.
        if (colors == null) colors = ColorStateList.valueOf(styledAttributes.getColor(0, Color.BLACK));
        setDrawablePadding(styledAttributes.getDimensionPixelSize(1, 0));
        styledAttributes.recycle();

        // Example: density 2.0 gives 14 px dots. setDefaultDrawableSize only invalidates, so dots
        // already created keep the size they had when they were built.
        if (defaultDrawableSize == 0) setDefaultDrawableSize((int)(7.0F * getResources().getDisplayMetrics().density));
        if (activeDot == null) activeDot = createDotDrawable(true);
        if (inactiveDot == null) inactiveDot = createDotDrawable(false);
    }

    /**
     * Negative counts are clamped to zero. The call neither invalidates nor requests layout; the
     * next measure and draw use the new count.
     */
    public void setItemCount(int count){
        if (count >= 0) {
            this.itemCount = count;
        } else {
            this.itemCount = 0;
        }
    }

    private Drawable createDotDrawable(boolean activated){
        Drawable drawable;
        if (activated) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            // A stateful colour list gives the selected-state colour, falling back to the default
            // colour. A plain colour gives both dots the same colour.
            gradientDrawable.setColor(colors.isStateful() ? colors.getColorForState(SELECTED_STATE_SET, colors.getDefaultColor()) : colors.getDefaultColor());
            gradientDrawable.setSize(defaultDrawableSize, defaultDrawableSize);
            drawable = gradientDrawable;
        } else {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.OVAL);
            gradientDrawable.setColor(colors.getDefaultColor());
            gradientDrawable.setSize(defaultDrawableSize, defaultDrawableSize);
            drawable = gradientDrawable;
        }
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The width is the dots plus the gaps between them plus padding, and the background's
        // intrinsic width is the floor. Example: 5 dots of 14 px with padding 8 gives 8*4 + 14*5 =
        // 102.
        int minWidth = Math.max(((itemCount > 0 ? drawablePadding * (itemCount - 1) : 0) + getMaxWidth() * itemCount + getPaddingLeft() + getPaddingRight()), getMinWidth());
        int minHeight = Math.max(getMaxHeight() + getPaddingTop() + getPaddingBottom(), getMinHeight());
        // Only EXACTLY overrides the content size. AT_MOST and UNSPECIFIED keep the computed size,
        // even when it is larger than the limit.
        switch (widthMode){
            case MeasureSpec.EXACTLY:
                minWidth = widthSize;
                break;
        }
        switch (heightMode){
            case MeasureSpec.EXACTLY:
                minHeight = heightSize;
                break;
        }
        setMeasuredDimension(minWidth, minHeight);
    }


    private int getMaxWidth(){
        return activeDot.getIntrinsicWidth() > inactiveDot.getIntrinsicWidth() ? activeDot.getIntrinsicWidth() : inactiveDot.getIntrinsicWidth();
    }

    private int getMaxHeight(){
        return activeDot.getIntrinsicHeight() > inactiveDot.getIntrinsicHeight() ? activeDot.getIntrinsicHeight() : inactiveDot.getIntrinsicHeight();
    }

    private int getMinWidth(){
        Drawable backgroundDrawable = getBackground();
        return (backgroundDrawable != null) ? backgroundDrawable.getIntrinsicWidth() : 0;
    }

    private int getMinHeight(){
        Drawable backgroundDrawable = getBackground();
        return (backgroundDrawable != null) ? backgroundDrawable.getIntrinsicHeight() : 0;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        int left = getPaddingLeft();
        int top = getPaddingTop();

        canvas.save();
        canvas.translate(left, top);

        // With 0 or 1 items nothing is drawn, although measuring still reserves room for one dot.
        if (itemCount > 1) {
            for (int i = 0; i < itemCount; i++) {
                float alphaOne = 1.0F;
                float alphaTwo = 0.0F;
                // The current position is checked before the previous one. With offset 1, the
                // current dot gets inactive alpha 0 and active alpha 255. The previous dot gets
                // the reverse, the same as every other dot.
                if (i == currentPosition) {
                    alphaOne = 1.0F - offset;
                    alphaTwo = offset;
                } else if (i == previousPosition) {
                    alphaOne = offset;
                    alphaTwo = 1.0F - offset;
                }
                // Math.ceil maps a fraction to 0..255, so any non-zero share stays slightly
                // visible.
                inactiveDot.setAlpha((int)Math.ceil(255.0F * alphaOne));
                activeDot.setAlpha((int)Math.ceil(255.0F * alphaTwo));
                inactiveDot.setBounds(0, 0, inactiveDot.getIntrinsicWidth(), inactiveDot.getIntrinsicHeight());
                activeDot.setBounds(0, 0, activeDot.getIntrinsicWidth(), activeDot.getIntrinsicHeight());
                inactiveDot.draw(canvas);
                activeDot.draw(canvas);
                // Stepping by the widest dot plus the padding keeps the dots evenly spaced,
                // whichever drawable is larger.
                canvas.translate(getMaxWidth() + drawablePadding, 0);
            }
        }
        canvas.restore();
    }

    public void setSelectedIndex(int index){
        // The previous index is always one less than the current one. For index 0 it is -1, which
        // matches no dot.
        previousPosition = index - 1;
        currentPosition = index;
        offset = 1.0F;
        invalidate();
    }

    @Override
    protected Parcelable onSaveInstanceState(){
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        savedState.previousPosition = previousPosition;
        savedState.position = currentPosition;
        savedState.offset = offset;
        return savedState;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state){
        // This cast assumes the state came from onSaveInstanceState above.
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        previousPosition = savedState.previousPosition;
        currentPosition = savedState.position;
        offset = savedState.offset;
        invalidate();
    }

    public final int getDrawablePadding(){
        return drawablePadding;
    }

    public final void setDrawablePadding(int padding){
        // This only invalidates, so the spacing changes on the next draw but the measured width
        // changes only at the next layout.
        drawablePadding = padding;
        invalidate();
    }

    public final int getDefaultDrawableSize(){
        return defaultDrawableSize;
    }

    public final void setDefaultDrawableSize(int size){
        defaultDrawableSize = size;
        invalidate();
    }


    static class SavedState extends BaseSavedState {
        private int previousPosition = 0;
        private int position = 0;
        private float offset = 1.0F;

        /**
         * createFromParcel and newArray delegate to the typed helpers, so the raw Creator still
         * produces SavedState objects.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator() {
            public SavedState readState(Parcel source){
                return new SavedState(source);
            }

            public SavedState[] createArray(int size){
                return new SavedState[size];
            }

            @Override
            public Object createFromParcel(Parcel source){
                return readState(source);
            }

            @Override
            public Object[] newArray(int size){
                return createArray(size);
            }
        };

        private SavedState(Parcel parcel) {
            super(parcel);
            // The read order must match writeToParcel: previousPosition, position, offset.
            previousPosition = parcel.readInt();
            position = parcel.readInt();
            offset = parcel.readFloat();
        }

        SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags){
            super.writeToParcel(dest, flags);
            // These values are written after the superclass state, in the order the Parcel
            // constructor reads them back.
            dest.writeInt(previousPosition);
            dest.writeInt(position);
            dest.writeFloat(offset);
        }
    }

}
