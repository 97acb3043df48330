/*
 * Holds one theme's colors and background for a page view, loading the background lazily and
 * caching what it builds. applyBackground turns backgroundRes into a bitmap drawable once, and
 * getBackground then returns that bitmap or a cached solid color drawable made from
 * backgroundColor. getBitmap draws the bitmap background into one cached bitmap per orientation,
 * and recycle releases both. getColor resolves numeric color ids through two string-keyed maps and
 * falls back to fixed colors.
 */
package com.jb.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

import java.util.HashMap;

public class ThemeStyle
{
    public String title= null;
    public boolean checked= false;
    public String subtitle= "";
    public String description= "";
    public int type;
    public String thumbnail= null;
    public int backgroundRes= 0;
    private BitmapDrawable bitmapBackground= null;
    private ColorDrawable colorBackground= null;
    public int tileMode= 0;
    public int textColor= 0xFF4E4644;
    public int backgroundColor= 0xFFC9D7DA;
    public int pageTitleColor= 0xFF4E4644;
    /**
     * Copies textColor's value when the object is built, so later changes to textColor do not
     * reach this field or the fields below that copy it, the dam* colors included.
     */
    public int headerColor= textColor;
    public int lineColor= textColor;
    public int batteryColor=  textColor;
    public int timeColor= textColor;
    public int lessPageTextColor= textColor;
    public int cuspColor= 0xC8D1DDE0;
    public int pageShadowColor= 0x96242427;
    public int transparentColor= 0;
    public int damTitleColor= pageTitleColor;
    public int damLineColor= lineColor;
    public int damTextColor= textColor;
    public int damTextUncachedColor= textColor;
    public int damSelectColor= pageTitleColor;
    public int damSlider= 0;
    public int damNoData= 0;
    public int damBack= 0;
    public int damItemSelector= 0;
    public int damMarkSel= 0;
    public int damMarkUnsel= 0;
    public int noteDateColor= 0xFFBCC7C6;
    public int noteContentColor= 0xFF002029;
    public int noteTextSelColor= 0xFF416077;
    public int noteIcon= 0;
    public int noteEditIcon= 0;
    public int width;
    public HashMap<String,Integer> largeColorMap= new HashMap<String,Integer>();
    public HashMap<String,Integer> baseColorMap= new HashMap<String,Integer>();
    private Bitmap bitmapNormal= null;
    private Bitmap bitmapSelected= null;
    private Canvas canvasNormal= null;
    private Canvas canvasSelected= null;
    private Paint paint= null;

    public ThemeStyle (int width)
    {
        this.width= width;
    }

    public void applyBackground (Context context)
    {
        Resources rs= context.getResources();
        // Loads only once: when a drawable is already cached, or backgroundRes is 0, nothing
        // happens. The resource must be a bitmap, since the result is cast to BitmapDrawable.
        if (bitmapBackground == null && colorBackground == null && backgroundRes != 0)
        {
            bitmapBackground= (BitmapDrawable) rs.getDrawable (backgroundRes);
            // Mode 1 stretches the bitmap over its bounds; 0 and any other value tile it in both
            // directions.
            if (tileMode == 0)
                bitmapBackground.setTileModeXY (Shader.TileMode.REPEAT,
                                                Shader.TileMode.REPEAT);
            else
                if (tileMode == 1)
                    bitmapBackground.setGravity (Gravity.FILL);
                else
                    bitmapBackground.setTileModeXY (Shader.TileMode.REPEAT,
                                                    Shader.TileMode.REPEAT);
        }
    }

    public void setLargeColorMap (HashMap<String,Integer> lcm)
    {
        // Keeps the given map itself, not a copy; null is accepted because getColor checks for it.
        this.largeColorMap= lcm;
    }

    public void setBaseColorMap (HashMap<String,Integer> bcm)
    {
        this.baseColorMap= bcm;
    }

    public Drawable getBackground()
    {
        Drawable drawable= null;
        if (bitmapBackground != null)
        {
            drawable= bitmapBackground;
        }
        else
            if (colorBackground != null)
            {
                drawable= colorBackground;
            }
            else
            {
                // With no bitmap loaded, a solid drawable is built from backgroundColor and
                // cached, so later changes to backgroundColor are not seen here.
                colorBackground= new ColorDrawable (backgroundColor);
                colorBackground= new ColorDrawable (backgroundColor);
                drawable= colorBackground;
            }
        return drawable;
    }

    private void drawTo (Drawable drawable, Canvas canvas)
    {
        if (canvas == null || drawable == null)
            return;
        drawable.setBounds (0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw (canvas);
    }

    public int getColor (int CID)
    {
        int color= textColor;
        // Ids 1 to 100 look in baseColorMap and ids above 100 in largeColorMap, both under "c_"
        // plus the id; -1 gives pageTitleColor, and any other id or a missing key gives textColor.
        // For example, id 5 with no "c_5" entry returns textColor without trying largeColorMap.
        if (CID > 0 && CID < 101 && baseColorMap != null && !baseColorMap.isEmpty()
                && baseColorMap.containsKey ("c_" + CID))
            color= baseColorMap.get ("c_" + CID);
        else
            if (CID > 100 && largeColorMap != null && !largeColorMap.isEmpty()
                    && largeColorMap.containsKey ("c_" + CID))
                color= largeColorMap.get ("c_" + CID);
            else
                if (CID == -1)
                    color= pageTitleColor;
        return color;
    }

    // Cached background bitmaps: bitmapSelected for portrait sizes, bitmapNormal otherwise
    public Bitmap getBitmap (int width, int height)
    {
        // Sizes under 100 pixels, or a theme with no bitmap background, get null. A zero pixel at
        // (100,100) is taken to mean the cached bitmap has not been drawn yet.
        if (height < 100 || width < 100 || bitmapBackground == null)
        {
            return null;
        }
        else
            if (width >= height || bitmapSelected == null || bitmapSelected.getPixel (100, 100) == 0x0)
            {
                // For 1080 by 1920, the first call finds bitmapSelected null, draws into a new
                // 1080x1920 bitmap and returns it; later portrait calls return that bitmap without
                // redrawing, whatever size they ask for, until recycle() clears it.
                if (height > width || bitmapNormal == null || bitmapNormal.getPixel (100, 100) == 0x0)
                {
                    drawScaled (bitmapBackground, width, height);
                    return width < height && bitmapSelected != null && bitmapSelected.getPixel (100,
                                                                                                100) != 0x0 ? bitmapSelected : height <= width
                                                                                                                               && bitmapNormal != null
                                                                                                                               && bitmapNormal.getPixel (100,
                                                                                                                                                         100) != 0x0 ? bitmapNormal : null;
                }
                else
                    return bitmapNormal;
            }
            else
                return bitmapSelected;
    }

    private void drawScaled (BitmapDrawable drawable, int width, int height)
    {
        // The canvas must be prepared first so the target exists; drawTo skips a null canvas left
        // by a failed allocation.
        prepareCanvas (width, height);
        if (width >= height)
            drawTo (drawable, canvasNormal);
        else
            drawTo (drawable, canvasSelected);
    }

    private void prepareCanvas (int width, int height)
    {
        if (paint == null)
        {
            paint= new Paint();
            paint.setAntiAlias (true);
        }

        if (width < height && bitmapSelected == null)
        {
            bitmapSelected= createBitmap (width, height);
            if (bitmapSelected != null)
                canvasSelected= new Canvas (bitmapSelected);
        }
        else
            if (bitmapNormal == null)
            {
                bitmapNormal= createBitmap (width, height);
                if (bitmapNormal != null)
                    canvasNormal= new Canvas (bitmapNormal);
            }
    }

    private Bitmap createBitmap (int width, int height)
    {
        Bitmap ret= null;
        try
        {
            // RGB_565 uses two bytes per pixel and keeps no alpha channel.
            ret= Bitmap.createBitmap (width, height, Bitmap.Config.RGB_565);
        }
        catch (Throwable e)
        {
            // Any Throwable, such as running out of memory, prompts a garbage collection and one
            // retry; if that also fails, null is returned.
            System.gc();
            try
            {
                ret= Bitmap.createBitmap (width, height, Bitmap.Config.RGB_565);
            }
            catch (Throwable t)
            {
                System.gc();
            }
        }
        return ret;
    }

    public void recycle()
    {
        if (bitmapSelected != null)
            bitmapSelected.recycle();
        if (bitmapNormal != null)
            bitmapNormal.recycle();
        // Dropping the references lets the next getBitmap call allocate and draw fresh bitmaps;
        // bitmapBackground stays loaded.
        canvasNormal= null;
        canvasSelected= null;
        bitmapSelected= null;
        bitmapNormal= null;
    }
}
