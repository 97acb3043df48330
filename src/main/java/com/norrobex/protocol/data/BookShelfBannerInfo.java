/*
 * Holds one banner shown at the top of the bookshelf, read from a JSON object through DCBase: a
 * display value, an image id and source, a link and an animation number. Getters and setters give
 * open access, and bmCache lets a caller keep the decoded image alongside the record.
 */
package com.norrobex.protocol.data;

import android.graphics.Bitmap;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架顶部banner实体
 */

public class BookShelfBannerInfo {

    /**
     * Text fields start empty and anime starts at 1. These defaults survive only when no JSON is
     * given or a read fails before reaching them.
     */
    private String value = "";
    private String imgid = "";
    private String imgsrc = "";
    private String href = "";
    private int anime = 1;
    /**
     * 本地记录，缓存图片
     */
    public Bitmap bmCache = null;

    public BookShelfBannerInfo() {
    }

    /**
     * On a JSONException the trace is printed. Fields read before the failure keep their new
     * values, and the rest keep their defaults.
     */
    public BookShelfBannerInfo(JSONObject bjo) {
        if (bjo == null)
            return;

        try {
            value = DCBase.getString("value", bjo);
            imgid = DCBase.getString("imgid", bjo);
            imgsrc = DCBase.getString("imgsrc", bjo);
            href = DCBase.getString("href", bjo);
            anime = DCBase.getInt("anime", bjo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取img图片src路径
     *
     * @return imgsrc
     */
    public String getImgsrc() {
        return imgsrc;
    }

    /**
     * 设置img图片src路径
     *
     * @param imgsrc
     */
    public void setImgsrc(String imgsrc) {
        this.imgsrc = imgsrc;
    }

    /**
     * 获取显示值
     *
     * @return value
     */
    public String getValue() {
        return value;
    }

    /**
     * 设置显示值
     *
     * @param value
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 获取图片ID
     *
     * @return imgid
     */
    public String getImgid() {
        return imgid;
    }

    /**
     * 设置图片ID
     *
     * @param imgid
     */
    public void setImgid(String imgid) {
        this.imgid = imgid;
    }

    /**
     * 获取点击图片后跳转链接地址
     *
     * @return href
     */
    public String getHref() {
        return href;
    }

    /**
     * 设置点击图片后跳转链接地址
     *
     * @param href
     */
    public void setHref(String href) {
        this.href = href;
    }

    /**
     * 获取动画
     *
     * @return anime
     */
    public int getAnime() {
        return anime;
    }

    /**
     * 设置动画
     *
     * @param anime
     */
    public void setAnime(int anime) {
        this.anime = anime;
    }
}
