package jb.activity.mbook.business.feature;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专题：编号、标题、简介、图片、期数；url 不为空时专题是一个网页
 */
public class FeatureListModel {

    private int id;
    private String title;
    private String summary;
    private String imgsrc;
    private int issue;
    private String url;

    public FeatureListModel(JSONObject jo) throws JSONException {
        if (jo != null) {
            id = DCBase.getInt("id", jo);
            title = DCBase.getString("title", jo);
            summary = DCBase.getString("summary", jo);
            imgsrc = DCBase.getString("imgsrc", jo);
            issue = DCBase.getInt("issue", jo);
            url = DCBase.getString("url", jo);
        }
    }

    public int getFeatureId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary == null ? "" : summary;
    }

    public String getImageUrl() {
        return imgsrc;
    }

    public int getIssueNumber() {
        return issue;
    }

    public String getUrl() {
        return url;
    }
}
