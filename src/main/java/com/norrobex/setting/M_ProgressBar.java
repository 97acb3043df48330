/*
 * Draws a horizontal slider whose progress runs from 0 to 10000 and maps it onto a pixel track
 * inset by a dp padding on each side. init loads the cap, tile, cursor and mark bitmaps and their
 * sizes. onLayout derives the track width, the vertical centering and the cursor origin whenever
 * the width changes. onDraw lazily builds the tiled track bitmap, then paints the filled part, the
 * optional marks and the cursor. Touches move the cursor, recompute progress and report to a
 * ProgressListener; with type 1 the cursor snaps to four levels stored in
 * UiConstants.screenTimeoutLevel and LocalSettings, and applyLightSetting turns a stored level
 * back into progress.
 */
package com.norrobex.setting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norrobex.prefs.LocalSettings;
import com.norrobex.stat.Statistics;
import com.norrobex.util.ScreenUtil;
import com.jb.kdbook.R;
import com.jb.util.UiConstants;

public class M_ProgressBar extends View {

    public static boolean debugMode = false;

    private Context context = null;
    /**
     * Horizontal inset of the track on each side, in dp; onLayout converts it to paddingPx with
     * ScreenUtil.density.
     */
    private int paddingDp = 16;
    private int paddingPx;
    private float cornerRadius = 0;//圆角大小
    /**
     * Left edge of the cursor bitmap at progress 0: the track start minus half the cursor width,
     * so the cursor is centered on its position. onDraw adds cursorPos to it.
     */
    private float cursorX = 0;//游标X位置
    public int type = 0;//0普通的进度条  1切换列表使用
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;
    private Bitmap centerBitmap;
    private Bitmap trackBitmap;
    private Bitmap cursorBitmap;
    private Bitmap markBitmap;
    private Paint paint;
    private int rightWidth, leftWidth, centerTileWidth, cursorWidth;
    private int viewWidth;
    private int viewHeight;
    private int barHeight = 0;
    private int trackWidth = 0;
    private int tileCount;
    private int offsetY = 0;
    /**
     * Cursor offset in pixels from the track start, kept within 0..trackWidth.
     */
    private int cursorPos = 0;
    private float cursorY = 0;
    /**
     * Progress on a 0..10000 scale; 5000 means half the track.
     */
    private int progress = 0;
    protected RectF rect;

    public M_ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paint = new Paint();
        init();
    }

    public interface ProgressListener {
        public void onProgress(int progress);

        public void onTouchUp(int progress);
    }

    public ProgressListener listener;

    void dispatchProgress(int progress) {
        if (listener != null)
            listener.onProgress(progress);
    }

    void dispatchTouchUp(int progress) {
        if (listener != null)
            listener.onTouchUp(progress);
    }

    /**
     * 进度条样式
     *
     * @param type 0普通的进度条  1切换列表使用
     */
    public void setType(int type) {
        this.type = type;

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Geometry is recomputed only when the width changes, so a relayout at the same width
        // keeps the cached track bitmap. It relies on init having set the bitmap sizes, and
        // centerTileWidth must not be zero for the tile count division.
        if (viewWidth != getWidth()) {
            viewWidth = getWidth();
            viewHeight = getHeight();
            paddingPx = (int) (paddingDp * ScreenUtil.density);
            trackWidth = viewWidth - paddingPx * 2;
            tileCount = (trackWidth - rightWidth - leftWidth) / centerTileWidth;
            // Centers the bar vertically; with a 60 px view and a 20 px bar, offsetY is 20.
            offsetY = (viewHeight - barHeight) / 2;
            // Half the bar height as the corner radius gives the filled part round ends; integer
            // division drops the half pixel for odd heights.
            cornerRadius = barHeight / 2;
            cursorX = paddingPx - cursorWidth / 2;
            cursorY = (viewHeight - cursorBitmap.getHeight()) / 2.0f;
            // Recycling the old track makes onDraw build a new one at the new width.
            if (trackBitmap != null) {
                trackBitmap.recycle();
                trackBitmap = null;
            }
            refreshCursor();
        }
    }

    private void refreshCursor() {
        // Maps progress to pixels: with trackWidth 600 and progress 5000, cursorPos is
        // 5000*600/10000 = 300. Multiplying before dividing keeps integer precision.
        cursorPos = (progress * trackWidth / 10000);

        // Equals trackWidth; the clamp covers progress outside 0..10000.
        int viewTrackWith = viewWidth - paddingPx * 2;
        if (cursorPos < 0) {
            cursorPos = 0;
        } else if (cursorPos >= viewTrackWith) {
            cursorPos = viewTrackWith;
        }
        invalidate();
    }

    public void init() {
        Resources r = context.getResources();
        leftBitmap = ((BitmapDrawable) r.getDrawable(R.drawable.mb_pro_bg_left)).getBitmap();
        rightBitmap = ((BitmapDrawable) r.getDrawable(R.drawable.mb_pro_bg_right)).getBitmap();
        centerBitmap = ((BitmapDrawable) r.getDrawable(R.drawable.mb_pro_bg_center)).getBitmap();
        cursorBitmap = ((BitmapDrawable) r.getDrawable(R.drawable.mb_pro_cursor)).getBitmap();
        markBitmap = ((BitmapDrawable) r.getDrawable(R.drawable.mb_pro_mark)).getBitmap();
        // Bar height and all widths come from these bitmaps, so onLayout depends on this having
        // run first, which the constructor ensures.
        barHeight = centerBitmap.getHeight();
        rightWidth = rightBitmap.getWidth();
        leftWidth = leftBitmap.getWidth();
        centerTileWidth = centerBitmap.getWidth();
        cursorWidth = cursorBitmap.getWidth();
        rect = new RectF();
    }

    /**
     * 设置游标图片
     *
     * @param cursorBitmap 游标图片
     */
    public void setCursorImg(Bitmap cursorBitmap) {
        // Only the drawn image changes; cursorWidth, and with it the horizontal centering, still
        // comes from the bitmap loaded in init.
        this.cursorBitmap = cursorBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (trackBitmap == null) {
            trackBitmap = buildTrack();
        }
        canvas.drawBitmap(trackBitmap, paddingPx, offsetY, paint);
        // The filled part runs from the track start to the cursor, inset one pixel inside the
        // track edges.
        rect.left = paddingPx + 1;
        rect.top = offsetY + 1;
        rect.right = paddingPx + cursorPos - 2;
        rect.bottom = offsetY + barHeight - 1;
        paint.setColor(context.getResources().getColor(R.color.system_press_color));
        // setColor also sets the alpha from the resource color; setting it to 255 afterwards makes
        // the fill fully opaque.
        paint.setAlpha(255);
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);      //绘制圆角矩形
        // Type 1 draws marks at one third and two thirds of the track, the inner snap points of
        // onTouchEvent; with trackWidth 600 they sit 200 and 400 px past the padding.
        if (type == 1) {
            for (int i = 1; i < 3; i++) {
                canvas.drawBitmap(markBitmap, paddingPx + trackWidth * i / 3, offsetY + 1, paint);
            }
        }

        canvas.drawBitmap(cursorBitmap, cursorX + cursorPos, cursorY, paint);
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Converts the touch x into a track offset; with paddingPx 16 and trackWidth 600,
                // x = 316 gives cursorPos 300 and progress 5000.
                x = x - paddingPx;
                cursorPos = x;

                int viewTrackWith = viewWidth - paddingPx * 2;
                if (cursorPos < 0) {
                    cursorPos = 0;
                } else if (cursorPos >= viewTrackWith) {
                    cursorPos = viewTrackWith;
                }
                // Progress is taken from the position before any snapping below, so in type 1 the
                // reported progress follows the finger while the cursor jumps to a level.
                progress = cursorPos * 10000 / trackWidth;

                if (progress > 10000) {
                    progress = 10000;
                } else if (progress <= 0) {
                    progress = 0;
                }
                // Type 1 splits the track at 1/6, 1/2 and 5/6 and snaps to 0, 1/3, 2/3 or the full
                // width; with trackWidth 600, a cursorPos of 250 lies between 100 and 300 and
                // snaps to 200, level 1.
                if (type == 1) {
                    //分档模式：吸附到四个档位之一并保存
                    if (cursorPos <= trackWidth / 6) {
                        cursorPos = 0;
                        // Returning while the level is unchanged skips the save, the statistics
                        // count, the listener call and the redraw, so dragging within one band
                        // does nothing further.
                        if (UiConstants.screenTimeoutLevel == 0) {
                            return true;
                        }
                        UiConstants.screenTimeoutLevel = 0;
                    } else if (cursorPos <= trackWidth / 2 && cursorPos >= trackWidth / 6) {
                        cursorPos = trackWidth / 3;
                        if (UiConstants.screenTimeoutLevel == 1) {
                            return true;
                        }
                        UiConstants.screenTimeoutLevel = 1;
                    } else if (cursorPos <= trackWidth * 5 / 6 && cursorPos >= trackWidth / 2) {
                        cursorPos = trackWidth * 2 / 3;
                        if (UiConstants.screenTimeoutLevel == 2) {
                            return true;
                        }
                        UiConstants.screenTimeoutLevel = 2;
                    } else {
                        cursorPos = trackWidth;
                        if (UiConstants.screenTimeoutLevel == 3) {
                            return true;
                        }
                        UiConstants.screenTimeoutLevel = 3;
                    }
                    // A new level is saved through LocalSettings and counted once under its own
                    // behavior key before the listener is told.
                    LocalSettings.getInstance().setLight(UiConstants.screenTimeoutLevel);
                    if (UiConstants.screenTimeoutLevel == 0) {
                        Statistics.incrementBehaviorCount("setting_bg_light_one_min");
                    } else if (1 == UiConstants.screenTimeoutLevel) {
                        Statistics.incrementBehaviorCount("setting_bg_light_three_min");
                    } else if (2 == UiConstants.screenTimeoutLevel) {
                        Statistics.incrementBehaviorCount("setting_bg_light_five_min");
                    } else {
                        Statistics.incrementBehaviorCount("setting_bg_light_forever");
                    }
                }
                dispatchProgress(progress);
                break;
            // Up and cancel report the last progress without moving the cursor.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dispatchTouchUp(progress);
                break;
        }
        invalidate();
        // Returning true for ACTION_DOWN is what lets the later MOVE and UP events of the gesture
        // reach this view.
        return true;//将触摸事件拦截在该view中
    }

    /**
     * 根据当前档位设置进度
     */
    public void applyLightSetting(int columngAfterChange) {
        // Turns the stored level back into thirds of 10000; level 1 gives 3333, which with
        // trackWidth 600 places the cursor at 199, a pixel short of the mark at 200. Any other
        // level leaves progress as it was.
        switch (UiConstants.screenTimeoutLevel) {
            case 0:
                progress = 0;
                break;
            case 1:
                progress = 10000 / 3;
                break;
            case 2:
                progress = 20000 / 3;
                break;
            case 3:
                progress = 10000;
                break;
            default:
                break;
        }
        refreshCursor();
    }

    private Bitmap buildTrack() {
        // Needs trackWidth and barHeight above zero, so onDraw calls it only after layout has set
        // them.
        Bitmap b = Bitmap.createBitmap(trackWidth, barHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(b);
        // Draws tileCount + 1 tiles starting at the right cap width; with track 600, caps 10 and
        // tile 20, tileCount is 29 and the last tile ends at 610, where the bitmap clips it.
        for (int i = 0; i <= tileCount; i++) {
            canvas.drawBitmap(centerBitmap, rightWidth + centerTileWidth * i, 0, paint);
        }
        // The caps are drawn after the tiles so they cover the tile ends.
        canvas.drawBitmap(leftBitmap, 0f, 0f, paint);
        canvas.drawBitmap(rightBitmap, trackWidth - rightWidth, 0, paint);
        return b;
    }

}
