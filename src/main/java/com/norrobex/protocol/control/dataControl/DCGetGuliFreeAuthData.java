/*
 * Parses a response body as JSON and keeps only its udata string, reporting control type 20013.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;

import org.json.JSONException;
import org.json.JSONObject;

public class DCGetGuliFreeAuthData implements IControl {
    private String udata;

    public DCGetGuliFreeAuthData(byte[] body) throws JSONException {
        String json = new String(body);
        try {
            JSONObject jo = new JSONObject(json);
            if (jo != null) {
                this.udata = DCBase.getString("udata", jo);
            }
        } catch (JSONException ex) {
            // A parse failure is rethrown with a fixed message, and the original cause is dropped.
            throw new JSONException("!!!!!OrderIdInfo解释JSON数据异常!!!!!");
        }
    }

    public String getUdata() {
        return udata;
    }

    public void setUdata(String udata) {
        this.udata = udata;
    }

    @Override
    public int getType() {
        return 20013;
    }
}
