/*
 * Parses a raw JSON response body into an optional error code and message and a DCRecItemList
 * built from the data object. Parse errors are caught and printed, leaving later fields null.
 * Because the error object is read first, its code and message survive even when the data part
 * fails. An empty or null body leaves every field null.
 */
package jb.activity.mbook.business.topic;

import android.text.TextUtils;

import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.dataControl.DCBase;
import com.norrobex.protocol.control.dataControl.DCRecItemList;

import org.json.JSONObject;

public class TopicCommentResponse implements IControl {
    private String json;
    private String errorMessage;
    private String errorCode;
    private DCRecItemList dataList;

    public TopicCommentResponse(String json) {
        if (!TextUtils.isEmpty(json)) {
            this.json = json;
            try {
                JSONObject jobj = new JSONObject(json);
                if (jobj != null) {
                    JSONObject errorObj = jobj.optJSONObject("error");
                    if (errorObj != null) {
                        errorCode = DCBase.getString("errorCode", errorObj);
                        errorMessage = DCBase.getString("errorMsg", errorObj);
                    }
                    // getJSONObject throws when data is absent or not an object, and the catch
                    // below then leaves dataList null.
                    JSONObject dataObj = jobj.getJSONObject("data");
                    if (dataObj != null) {
                        dataList = new DCRecItemList(dataObj.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getType() {
        return 0;
    }

    public DCRecItemList getDataList() {
        return dataList;
    }
}
