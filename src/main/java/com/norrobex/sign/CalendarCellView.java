/*
 * Draws one day cell of the sign-in calendar by hand: grey border lines, the day text
 * right-aligned, and a status icon chosen from the sign type in the attached MonthCellDescriptor.
 * Without a descriptor it draws only the top and left lines, plus the text in the inactive colour.
 */
package com.norrobex.sign;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norrobex.protocol.control.dataControl.DCSignData;
import com.jb.kdbook.R;

public class CalendarCellView extends TextView {
    private MonthCellDescriptor monthCellDescriptor;
    private Paint paint = new Paint();

    public CalendarCellView(Context context) {
        super(context);
    }

    public CalendarCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarCellView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMonthCellDescriptor(MonthCellDescriptor descriptor){
        this.monthCellDescriptor = descriptor;
    }

    /**
     * Falls back to SIGNTYPE_DEFAULT when no descriptor has been set.
     */
    public int getSignType(){
        return null == monthCellDescriptor ? DCSignData.SIGNTYPE_DEFAULT : monthCellDescriptor.getSignType();
    }

    public MonthCellDescriptor getMonthCellDescriptor(){
        return monthCellDescriptor;
    }

    /**
     * Does not call super.onDraw, so the drawText call below replaces the TextView's own text
     * rendering. For a 100 by 160 cell: left 10, icon width 80, icon height 60 and icon top 90,
     * giving icon bounds 10,90 to 90,150.
     */
    @Override protected void onDraw(Canvas canvas) {
        int left = getWidth()/10;
        int width = getWidth()*8/10;
        int height = getHeight()*6/16;
        int top = getHeight()*9/16;
        paint.setAntiAlias(true);
        /*左上右下道框*/
        paint.setColor(0xffd8d8d8);
        // Every cell draws its top and left line, while right and bottom lines come only from
        // cells flagged isRightEdge or isBottomEdge. A grid of cells thus gets one line between
        // neighbours plus a closed outer frame.
        paint.setStrokeWidth(2);
        /*绘制上边框*/
        canvas.drawLine(0, 1, getWidth(), 1, paint);
        /*绘制左边框*/
        canvas.drawLine(2, 0, 2, getHeight(), paint);
        /*绘制右边框*/
        if(monthCellDescriptor!=null && monthCellDescriptor.isRightEdge)
            canvas.drawLine(getWidth()-1, 0, getWidth()-1, getHeight(), paint);
        /*绘制底边框*/
        if(monthCellDescriptor!=null && monthCellDescriptor.isBottomEdge)
            canvas.drawLine(0, getHeight()-1, getWidth(), getHeight()-1, paint);
        if (monthCellDescriptor != null && monthCellDescriptor!=null && monthCellDescriptor.isToday()) {
            paint.setColor(getResources().getColor(R.color.calendar_text_active));
        }else{
            paint.setColor(getResources().getColor(R.color.calendar_text_unactive));
        }
        paint.setTextSize(getTextSize());
        // x is the width minus the text width minus left, which leaves a right margin of one
        // tenth. The baseline is (top + textSize) / 2, for example (90 + 30) / 2 = 60 in a
        // 160-high cell.
        canvas.drawText( getText().toString(), getWidth() - measureTextWidth(getText().toString(), paint)-left, (int)((top+getTextSize())/2), paint);
        BitmapDrawable drawable = null;
        // The drawables are cast to BitmapDrawable, so these resources must be bitmaps. A sign
        // type not listed here leaves drawable null, and no icon is drawn.
        if(monthCellDescriptor!=null && monthCellDescriptor.getSignType()==DCSignData.SIGNTYPE_RESIGNABLE){
            drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.mb_signable);
        }else if(monthCellDescriptor!=null && monthCellDescriptor.getSignType()==DCSignData.SIGNTYPE_SIGNED){
            drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.mb_signed);
        }else if(monthCellDescriptor!=null && monthCellDescriptor.getSignType()==DCSignData.SIGNTYPE_SIGNING){
            drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.mb_signing);
        }else if(monthCellDescriptor!=null && monthCellDescriptor.getSignType()==DCSignData.SIGNTYPE_DEFAULT){
            drawable = null;
        }
        if(drawable!=null) {
            drawable.setBounds(left, top, width + left, height + top);
            drawable.draw(canvas);
        }
    }

    /**
     * 获取文本的宽度
     */
    private float measureTextWidth(String text, Paint paint) {
        // Sums the per-character advances from getTextWidths; an empty string gives 0.
        int count = text.length();
        float[] widths = new float[count];
        paint.getTextWidths(text, widths);

        float textWidth = 0;
        for (float w : widths) {
            textWidth += w;
        }
        return textWidth;
    }
}
