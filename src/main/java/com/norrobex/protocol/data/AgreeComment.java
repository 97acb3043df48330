/*
 * Parses the JSON reply to a comment like into a result code, a message and a comment key, which
 * plain getters and setters then expose.
 */
package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * 评论点赞
 */

public class AgreeComment {

    private int code;

    private String msg;

    private long commendkey;

    /**
     * Malformed text and any failing field read both land in the catch. It throws a new
     * JSONException with a fixed message, so the original exception and its detail are not passed
     * on.
     */
    public AgreeComment(String json) throws JSONException {
        JSONObject job = null;
        try {
            job = new JSONObject(json);
            code = DCBase.getInt("code", job);
            msg = DCBase.getString("msg", job);
            commendkey = DCBase.getLong("commendkey", job);
        } catch (JSONException e) {
            throw new JSONException("!!!!!DCSendComment解释JSON数据异常!!!!!");
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getCommendkey() {
        return commendkey;
    }

    public void setCommendkey(long commendkey) {
        this.commendkey = commendkey;
    }
}
