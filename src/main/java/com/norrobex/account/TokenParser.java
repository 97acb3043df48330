/*
 * Parses a login response JSON string into token, ggid and expiretime strings, and on request
 * stores the token in both AppConfig.userToken and UserInfoPrefs.
 */
package com.norrobex.account;

import com.norrobex.AppConfig;
import com.norrobex.prefs.UserInfoPrefs;
import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenParser {

    public String token = "";
    public String ggid = "";
    public String expireTime = "";

    public TokenParser(String dataJsonStr) throws JSONException {
        try {
            JSONObject dataJson = new JSONObject(dataJsonStr);
            token = DCBase.getString("token", dataJson);
            ggid = DCBase.getString("ggid", dataJson);
            expireTime = DCBase.getString("expiretime", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure is printed and rethrown as a new JSONException, so a half-filled
            // parser is never returned to the caller.
            throw new JSONException("!!!!!TokenParser解释JSON数据异常!!!!!");
        }
    }

    public void saveToken() {
        AppConfig.userToken = token;
        UserInfoPrefs.getInstance().setGgToken(token);
    }
}
