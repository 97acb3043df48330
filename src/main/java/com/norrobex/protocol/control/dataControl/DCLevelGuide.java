/*
 * Parses a JSON body into an href, a guide string and a list of UserLevelIntro entries, one for
 * each element of the uli array. The control type is 20035.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.data.UserLevelIntro;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCLevelGuide implements IControl {

    private String href;
    private String guide;
    private List<UserLevelIntro> uli;

    public DCLevelGuide(byte[] body) throws JSONException {
        String json = new String(body);
        try {
            JSONObject jo = new JSONObject(json);
            if (jo != null) {
                this.href = DCBase.getString("href", jo);
                this.guide = DCBase.getString("guide", jo);
                // uli stays null when the key is missing or null, so callers of getUserLevelIntros
                // must handle null. An empty array gives an empty list.
                if (!jo.isNull("uli")) {
                    JSONArray ja = jo.getJSONArray("uli");
                    uli = new ArrayList<UserLevelIntro>();
                    int len = ja.length();
                    JSONObject joson = null;
                    for (int i = 0; i < len; ++i) {
                        joson = ja.getJSONObject(i);
                        UserLevelIntro u = new UserLevelIntro(joson);
                        uli.add(u);
                    }
                }
            }
        } catch (JSONException ex) {
            // Any JSONException, including one from an element of uli that is not an object, is
            // rethrown with a fixed message and without its cause.
            throw new JSONException("!!!!!DCLevelGuide解释JSON数据异常!!!!!");
        }
    }

    @Override
    public int getType() {
        return 20035;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getGuide() {
        return guide;
    }

    public List<UserLevelIntro> getUserLevelIntros() {
        return uli;
    }

}
