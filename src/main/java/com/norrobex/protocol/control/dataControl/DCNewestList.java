/*
 * Parses a JSON body into a function id and a list of NewestInfo entries, one for each element of
 * its menulist array, reporting control type 20019. The constructor reads funid first and then
 * fills the list through setNewestList(JSONObject).
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.NewestInfo;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCNewestList implements IControl {
    private int funID;
    private List<NewestInfo> newestList;
    
    
    public DCNewestList(byte[] body) throws JSONException {
        String json = new String(body);
        // Logs the raw decoded body before parsing.
        LogUtil.log(json);
        try {
            JSONObject jo = new JSONObject(json);
            if (jo != null) {
                this.funID = DCBase.getInt("funid", jo);
                setNewestList(jo);
                // 解析页面list详细信息
            }
        } catch (JSONException ex) {
            // Parse failures, including one from a menulist element that is not an object, are
            // rethrown with a fixed message and without the cause.
            throw new JSONException("!!!!!DCNewestList解释JSON数据异常!!!!!");
        }

    }
    
    
    /**
     * Replaces newestList only when menulist is present and not null; otherwise the earlier value
     * stays, which is null right after construction. The finished list is stored through the List
     * overload, which Java picks by argument type.
     */
    public void setNewestList(JSONObject jo) throws JSONException {
        if (!jo.isNull("menulist")) {
            JSONArray ja = jo.getJSONArray("menulist");
            List<NewestInfo> dirList = new ArrayList<NewestInfo>();
            int len = ja.length();
            JSONObject dirjo = null;
            for (int i = 0; i < len; i++) {
                dirjo = ja.getJSONObject(i);
                NewestInfo info = new NewestInfo(dirjo);
                dirList.add(info);
            }
            setNewestList(dirList);
        }
    }
    
    
    @Override
    public int getType() {
        return 20019;
    }

    /**
     * @return the funID
     */
    public int getFunID() {
        return funID;
    }

    /**
     * @param funID the funID to set
     */
    public void setFunID(int funID) {
        this.funID = funID;
    }

    /**
     * @return the newestList
     */
    public List<NewestInfo> getNewestList() {
        return newestList;
    }

    /**
     * @param newestList the newestList to set
     */
    public void setNewestList(List<NewestInfo> newestList) {
        this.newestList = newestList;
    }

}
