package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.DirInfo;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title: DCDirList.java</p>
 * <p>Description: 目录DC层</p>
 */
public class DCDirList implements IControl {
    private String href;
    private int bookid;
    private String bookName;
    private String title;
    private int total;
    private int totalpage;
    private int currentpage;
    private String updatetime;
    private List<DirInfo> dirlist;

    public DCDirList(byte[] body) throws JSONException {
        String json = new String(body);
        LogUtil.log("DirInfo : "+ json);
        try {
            JSONObject jo = new JSONObject(json);
            if (jo != null) {
                this.href = DCBase.getString("href", jo);
                this.bookid = DCBase.getInt("bookid", jo);
                this.bookName = DCBase.getString("bookname", jo);
                this.title = DCBase.getString("title", jo);
                this.total = DCBase.getInt("total", jo);
                this.totalpage = DCBase.getInt("totalpage", jo);
                this.currentpage = DCBase.getInt("currentpage", jo);
                this.updatetime = DCBase.getString("updatetime", jo);
                setDirList(jo);
                // 解析页面list详细信息
            }
        } catch (Exception ex) {
            throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!");
        }

    }

    public DCDirList() {
    }



    public void setDirList(JSONObject jo) throws JSONException {
        if (!jo.isNull("dirlist")) {
            JSONArray ja = jo.getJSONArray("dirlist");
            List<DirInfo> dirList = new ArrayList<DirInfo>();
            int len = ja.length();
            JSONObject dirjo = null;
            for (int i = 0; i < len; i++) {
                dirjo = ja.getJSONObject(i);
                DirInfo info = new DirInfo(dirjo);
                dirList.add(info);
            }
            setDirList(dirList);
        }
    }

    @Override
    public int getType() {
        return 20004;
    }

    /**
     * @return the href
     */
    public String getHref() {
        return href;
    }

    /**
     * @param href the href to set
     */
    public void setHref(String href) {
        this.href = href;
    }

    /**
     * @return the bookid
     */
    public int getBookId() {
        return bookid;
    }

    /**
     * @param bookid the bookid to set
     */
    public void setBookId(int bookid) {
        this.bookid = bookid;
    }

    /**
     * @return the bookName
     */
    public String getBookName() {
        return bookName;
    }

    /**
     * @param bookName the bookName to set
     */
    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the total
     */
    public int getTotal() {
        return total;
    }

    /**
     * @param total the total to set
     */
    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * @return the totalpage
     */
    public int getTotalPage() {
        return totalpage;
    }

    /**
     * @param totalpage the totalpage to set
     */
    public void setTotalPage(int totalpage) {
        this.totalpage = totalpage;
    }

    /**
     * @return the currentpage
     */
    public int getCurrentpage() {
        return currentpage;
    }

    /**
     * @param currentpage the currentpage to set
     */
    public void setCurrentpage(int currentpage) {
        this.currentpage = currentpage;
    }

    /**
     * @param updatetime the updatetime to set
     */
    public void setDirTime(String updatetime) {
        this.updatetime = updatetime;
    }

    /**
     * @return the dirlist
     */
    public List<DirInfo> getDirList() {
        return dirlist;
    }

    /**
     * @return the updatetime
     */
    public String getDirTime() {
        return updatetime;
    }

    /**
     * @param dirlist the dirlist to set
     */
    public void setDirList(List<DirInfo> dirlist) {
        this.dirlist = dirlist;
    }

}
