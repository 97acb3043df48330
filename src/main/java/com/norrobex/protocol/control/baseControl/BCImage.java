/*
 * Describes one image, either parsed from JSON with fallback keys for its id and URLs or built
 * directly from an id and source. Layout code sets x, y, w and boxHeight, which drive the hit
 * test, and may attach a loaded Drawable in img. getOptimaSrc hands both the large and the normal
 * URL to ImagePathResolver to pick one.
 */
package com.norrobex.protocol.control.baseControl;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.norrobex.protocol.control.IControlWithPic;
import com.norrobex.protocol.control.dataControl.DCBase;
import com.norrobex.util.ImagePathResolver;

import org.json.JSONException;
import org.json.JSONObject;

public class BCImage implements IControlWithPic, IBCInterface {
    private String id;
    private String width;
    private String height;
    private String src;
    private String src_HD;
    private int align;
    private String href;
    /**
     * This is the height isSelected uses; the width and height strings from JSON play no part
     * there.
     */
    public int boxHeight;// 最终显示的高度
    private int length; // 0-彩图 1-黑白图 2-电子书封面图
    private int isDown; // 0-文件已下载 1-文件未下载

    public Drawable img = null;
    public int x, y, w;
    public int right;
    public int bottom;

    /**
     * The direct constructors store src as given, so unlike the JSON path it can be null; fields
     * not passed stay 0 or null.
     */
    public BCImage(String id, String src, int isDown) {
        setId(id);
        setSrc(src);
        setIsDown(isDown);
    }

    public BCImage(String id, String src, int length, int isdown) {
        setId(id);
        setSrc(src);
        setLength(length);
        setIsDown(isdown);
    }

    /**
     * Any JSONException from a field is replaced by one generic message naming the class, so the
     * failing key is not reported.
     */
    public BCImage(JSONObject jo) throws JSONException {
        try {
            setId(jo);
            width = DCBase.getString("width", jo);
            height = DCBase.getString("height", jo);
            setSrc(jo);
            setSrcHD(jo);
            align = DCBase.getInt("align", jo);
            href = DCBase.getString("href", jo);
            length = DCBase.getInt("length", jo);
            isDown = DCBase.getInt("isdown", jo);
        } catch (JSONException e) {
            throw new JSONException("!!!!!BCImage解释异常!!!!!");
        }
    }

    @Override
    public int getType() {
        return BC_IMAGE;
    }

    /**
     * "imgid" wins over "id"; if both are null or absent, id is left as it was, which is null for
     * a fresh object.
     */
    public void setId(JSONObject jo) throws JSONException {
        if (!jo.isNull("imgid")) {
            id = jo.getString("imgid");
        } else if (!jo.isNull("id")) {
            id = jo.getString("id");
        }
    }

    /**
     * "src" wins over "imgsrc", and a missing or null result becomes "", so getSrc does not return
     * null after JSON parsing.
     */
    public void setSrc(JSONObject jo) throws JSONException {
        if (!jo.isNull("src")) {
            src = DCBase.getString("src", jo);
        } else if (!jo.isNull("imgsrc")) {
            src = DCBase.getString("imgsrc", jo);
        }
        if (src == null) {
            src = "";
        }
    }

    /**
     * 如果没有大尺寸资源的url就设为空字符串
     */
    public void setSrcHD(JSONObject jo) throws JSONException {
        // With no "imagemid" this falls back to "imgsrc", so an object holding only imgsrc gets
        // the same URL in src and src_HD.
        if (!jo.isNull("imagemid")) {
            src_HD = DCBase.getString("imagemid", jo);
        } else if (!jo.isNull("imgsrc")) {
            src_HD = DCBase.getString("imgsrc", jo);
        }
        if (src_HD == null) {
            src_HD = "";
        }
    }

    public String getSrc_HD() {
        return src_HD;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    /*
     * 0-彩图 1-黑白图
     */
    public int getLength() {
        return length;
    }

    /*
     * 0-彩图 1-黑白图
     */
    public void setLength(int length) {
        this.length = length;
    }

    /*
     * 0-文件已下载 1-文件未下载
     */

    public int getIsDown() {
        return isDown;
    }

    /*
     * 0-文件已下载 1-文件未下载
     */
    public void setIsDown(int isdown) {
        this.isDown = isdown;
    }

    @Override
    public int getImageCount() {
        return 1;
    }

    @Override
    public BCImage getImage(int index) {

        // Returns itself for any index, matching the image count of 1.
        return this;
    }

    @Override
    public boolean isSelected(int x1, int y1) {
        if (href == null || href.length() == 0) {
            return false;
        }
        // Bounds are strict: with y=0 and boxHeight=50, a tap hits only for y1 from 1 to 49, and
        // only when href is non-empty.
        return x < x1 && x1 < x + w && y < y1 && y1 < y + boxHeight;
    }

    @Override
    public void setX(int x) {
        this.x = x;
    }

    @Override
    public void setY(int y) {
        this.y = y;
    }

    @Override
    public int getX() {
        return x;
    }

    /**
     * @desc 挑选最合适的图片src
     */
    public String getOptimaSrc(Context context) {
        // Passes the large URL before the normal one; ImagePathResolver decides which one is
        // returned.
        return ImagePathResolver.pickPath(context, src_HD, src);
    }

}
