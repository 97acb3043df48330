/*
 * Parses a JSON page of recommended applications: header fields such as title, totals and paging,
 * plus a softlist array turned into ApplicationRecommendInfo objects. It also keeps the raw JSON
 * text and exposes each entry's cover image through IControlWithPic. Image loaders can step
 * through getImageCount and getImage together.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControlWithPic;
import com.norrobex.protocol.control.baseControl.BCImage;
import com.norrobex.protocol.data.ApplicationRecommendInfo;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DCApplicationRecommend implements IControlWithPic {

	private String jsonStr;
	private String title;
	private int total;
	private String intro;
	private int totalPage;
	private int currentPage;
	private String updateTime;
	private List<ApplicationRecommendInfo> applicationRecommendInfos;
	
	public DCApplicationRecommend(byte[] bytes) throws JSONException {
		String jsonStr = new String(bytes);
		// The raw payload goes to LogUtil.log before parsing, so even unparsable input is passed
		// to the log.
		LogUtil.log(jsonStr);
		try {
			JSONObject obj = new JSONObject(jsonStr);
			this.jsonStr = jsonStr;
			
			if(obj != null){
				title = DCBase.getString("title", obj);
				total = DCBase.getInt("total", obj);
				intro = DCBase.getString("intro", obj);
				// Paging keys are all lowercase in the JSON: totalpage, currentpage and
				// updatetime.
				totalPage = DCBase.getInt("totalpage",obj);
				currentPage = DCBase.getInt("currentpage",obj);
				updateTime = DCBase.getString("updatetime", obj);
				setApplicationRecommendInfoList(obj);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCBookList解释JSON数据异常!!!!!");
		} catch (Throwable e) {
			throw e;
		}
	}

	private void setApplicationRecommendInfoList(JSONObject json) throws JSONException {
		// A missing or null softlist leaves the list null, and getImageCount treats that as 0
		// images.
		if(json.isNull("softlist")){
			return;
		}
		JSONArray jArr = json.getJSONArray("softlist");
		applicationRecommendInfos = new ArrayList<ApplicationRecommendInfo>();
		int len = jArr.length();
		for(int i=0;i<len;i++){
			JSONObject jObj = jArr.getJSONObject(i);
			ApplicationRecommendInfo applicationRecommendInfo = new ApplicationRecommendInfo(jObj);
			applicationRecommendInfos.add(applicationRecommendInfo);
		}
	}


	public String getJsonStr() {
		return jsonStr;
	}

	public String getIntro() {
		return intro;
	}

	public String getTitle() {
		return title;
	}

	public int getTotal() {
		return total;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public List<ApplicationRecommendInfo> getApplicationRecommendInfos() {
		return applicationRecommendInfos;
	}

	@Override
	public int getType() {
		return 20015;
	}

	@Override
	public int getImageCount() {
		if (applicationRecommendInfos != null){
			return applicationRecommendInfos.size();
		} else {
			return 0;
		}
	}

	@Override
	public BCImage getImage(int index) {
		// Precondition: index is within 0 to getImageCount() minus 1; with a null list or an index
		// past the end this throws instead of returning null. For three entries, the valid indexes
		// are 0, 1 and 2.
		return applicationRecommendInfos.get(index).getCover();
	}

}
