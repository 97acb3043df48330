/*
 * Parses a server reply string into a code and msg pair, reading both through DCBase from a
 * JSONObject built from that string.
 */
package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

public class SendComment {
    private int code;
    private String msg;
    public SendComment(String ss) throws JSONException {
        try {
            JSONObject json = new JSONObject(ss);
            if (json != null) {
                code = DCBase.getInt("code", json);
                msg = DCBase.getString("msg", json);
            }
        } catch (JSONException e) {
            // Any JSONException, including one from malformed input text, is replaced by a new one
            // with a fixed message. The original cause is dropped.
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

}
