/*
 * Static drawing helpers for the reader page chrome, reading layout sizes and theme colours from
 * the MeasureTool singleton. drawBackground and drawBackgroundClip paint the theme bitmap or
 * colour, whole or clipped; drawCornerFrame and drawCorners draw an outlined box with a small tab
 * on its right side and a proportional fill; drawTime writes the clock right-aligned; drawNote
 * writes the page header title with a rule beneath it; drawCenteredText centres a string
 * horizontally. The caller's Paint supplies colour and text size to each call.
 */
package com.jb.pageview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.jb.bookmark.Book;
import com.jb.bookmark.model.Node2;
import com.jb.reader.ReaderControl;
import com.jb.reader3.StubPage;
import com.jb.text.layout.PageRenderer;
import com.jb.text.layout.TextLine;
import com.jb.text.layout.TextParagraph;
import com.jb.text.layout.TextSpan;
import com.jb.theme.ThemeStyle;
import com.jb.util.UiConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 绘图工具类
 */
public class DrawUtils {

    /** 用于显示当前系统时间的格式化 */
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * 绘制边框，四周,粗线，右侧带凸起，内部按百分比填充
     * 
     * @param canvas
     *            区域
     * @param x
     *            x
     * @param y
     *            y
     * @param paint
     *            画笔
     */
    public static void drawCornerFrame(Canvas canvas, float x, float y, int lineSize, int width,
            int height, int percent, Paint paint) {
        /** 获取字体度量 */
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The y passed in is the box's bottom edge, so shifting by height makes y the top. The
        // four rects are the left, top, right and bottom borders, each lineSize thick.
        y -= height;
        canvas.drawRect(x, y, x + lineSize, y + height, paint);
        canvas.drawRect(x, y, x + width, y + lineSize, paint);
        canvas.drawRect(x + width - lineSize, y, x + width, y + height, paint);
        canvas.drawRect(x, y + height - lineSize, x + width, y + height, paint);

        // The tab is half the box height tall and two line widths wide, centred vertically with
        // its top a quarter of the height down. With lineSize 2, width 40 and height 20 the box
        // spans x to x+40 and the tab x+40 to x+44, from y+5 to y+15.
        int l = height, h = l / 2, truncateLeft = lineSize * 2;
        float frameX = x, frameY = y;
        x += width;
        y += h / 2;
        canvas.drawRect(x, y, x + truncateLeft, y + lineSize, paint);
        canvas.drawRect(x + truncateLeft - lineSize, y, x + truncateLeft, y + h, paint);
        canvas.drawRect(x, y + h - lineSize, x + truncateLeft, y + h, paint);

        // The fill is inset two line widths on every side, leaving a one-line gap inside the
        // border. Its width uses int arithmetic and truncates: width 40, lineSize 2 and percent 50
        // give (40-8)*50/100 = 16 pixels, 12 tall for height 20; percent 100 fills the whole inner
        // width.
        x = frameX + lineSize + lineSize;
        y = frameY + lineSize + lineSize;
        canvas.drawRect(x, y, x + (width - lineSize - lineSize - lineSize - lineSize) * percent
                / 100, y + (height - lineSize - lineSize - lineSize - lineSize), paint);
    }

    /**
     * 绘制边框，四周
     * 
     * @param canvas
     *            区域
     * @param x
     *            x
     * @param y
     *            y
     * @param paint
     *            画笔
     */
    public static void drawCorners(Canvas canvas, float x, float y, Paint paint) {
        // Fixed 22 by 11.3 dp box, converted to pixels and truncated to int; border width and fill
        // percent come from UiConstants.
        drawCornerFrame(canvas, x, y, UiConstants.borderWidth, (int) MeasureTool.getInstance()
                .dpToPx(22f), (int) MeasureTool.getInstance().dpToPx(11.3f), UiConstants.maxItems,
                paint);
    }

    /**
     * 绘制时间
     * 
     * @param canvas
     *            区域
     * @param x
     *            x
     * @param y
     *            y
     * @param paint
     *            画笔
     */
    public static void drawTime(Canvas canvas, float x, float y, Paint paint) {
        // x is the right edge: the text width, truncated to int, is subtracted so the string ends
        // there. The shared format gives 24-hour time such as 14:05.
        String time = timeFormat.format(new Date());
        float w = paint.measureText(time, 0, time.length());
        x -= (int) w;
        canvas.drawText(time, x, y, paint);
    }

    /**
     * 绘制页眉标题，标题为空时从当前书中取标题
     * 
     * @param canvas
     *            区域
     * @param paint
     *            画笔
     * @param line
     *            行
     */
    public static void drawNote(Canvas canvas, Paint paint, TextLine line) {
        MeasureTool config = MeasureTool.getInstance();

        // The header text comes from the span's paragraph; with no paragraph nothing is drawn.
        TextSpan span = line.owner;
        TextParagraph paragraph = span.getParagraph();
        if (paragraph != null) {
            String shortHeader = null;
            // The paragraph's first span uses the short title when the paragraph is enabled; every
            // other span uses the short chapter name.
            if (span.getParagraphIndex() == 0 && paragraph.isEnabled()) {
                shortHeader = paragraph.getShortTitle();
            } else {
                shortHeader = paragraph.getShortChapterName();
            }

            // When neither gives text, the title is asked from the book the reader history points
            // at, using the paragraph node's end as offset and the line's startIndex added to the
            // node's level. With no book, or a StubPage, shortHeader stays as it was.
            if (shortHeader == null || shortHeader.length() == 0) {
                long t2 = System.currentTimeMillis();
                Node2 id = paragraph.metrics;
                Book book = ReaderControl.getInstance().getHistory().getSource();
                if (book != null && !(book instanceof StubPage)) {
                    final int level = line.startIndex;
                    shortHeader = book.getTitleAt(id.getEnd(), level + id.level);
                }
                long t3 = System.currentTimeMillis();
            }

            // A null header draws nothing, but an empty one still draws the rule.
            if (shortHeader != null) {

                // The baseline is one text size plus header padding below the top, keeping the
                // text inside the header band; the rule then runs across the content width at the
                // header height.
                float y = paint.getTextSize() + config.getHeaderPaddingValue();
                canvas.drawText(shortHeader, config.getPageHorizontalSpacing(), y, paint);

                canvas.drawLine(config.getPageHorizontalSpacing(), config.getHeaderHeight(),
                        config.getPageHorizontalSpacing() + config.getContentWidth(),
                        config.getHeaderHeight(), paint);
            }
        }
    }

    /**
     * y is the text baseline and x is truncated to int: on a 1080-pixel canvas a 200-pixel string
     * starts at 440.
     */
    public static void drawCenteredText(Canvas surface, String text, float y, Paint paint) {
        float w = paint.measureText(text);
        int x = (int) ((surface.getWidth() - w) / 2);
        surface.drawText(text, x, y, paint);
    }

    /**
     * 绘制背景
     * 
     * @param canvas
     *            区域
     * @param paint
     *            画笔
     */
    public static void drawBackground(Canvas canvas, Paint paint) {
        // Negative left selects the whole-canvas path in drawBackgroundClip.
        drawBackgroundClip(canvas, paint, -1, -1, -1, -1);
    }

    /**
     * 绘制指定区域内的背景，left小于0时绘制整个画布
     * 
     * @param canvas
     *            区域
     * @param paint
     *            画笔
     */
    public static void drawBackgroundClip(Canvas canvas, Paint paint, float left, float top,
            float right, float bottom) {

        MeasureTool config = MeasureTool.getInstance();
        ThemeStyle pc = config.getPageConfig();
        // The theme bitmap is requested at the canvas size and drawn at the origin unscaled; when
        // it is null the theme background colour fills instead.
        Bitmap bg = pc.getBitmap(canvas.getWidth(), canvas.getHeight());

        // Only a negative left means no clip, and top, right and bottom are then ignored. The save
        // and restore pair keeps the clip from affecting later drawing on the same canvas.
        if (left >= 0) {
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
        }
        // In debug drawing mode a clipped redraw is painted grey instead of with the theme.
        if (left >= 0 && PageRenderer.debugDraw) {
            canvas.drawColor(Color.GRAY);
        } else if (bg != null) {
            canvas.drawBitmap(bg, 0, 0, null);
        } else {
            canvas.drawColor(pc.backgroundColor);
        }
        if (left >= 0) {
            canvas.restore();
        }
    }

}
