/*
 * Parses one page of search keywords from a JSON byte array into page counts, a start and end time
 * string, and a list of SearchKeyword objects built from the keylist array.
 */
package com.norrobex.search;

import com.norrobex.protocol.control.dataControl.DCBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchKeywordPage {
	/** 总页数 */
	private int totalPage;
	/** 当前页 */
	private int currentPage;
	
	/** 数据开始时间 */
	private String startTime;
	/** 数据结束时间 */
	private String endTime;
	
	/** 热搜词集合 */
	private List<SearchKeyword> keywords;
	
	public int getTotalPage() {
		return totalPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public List<SearchKeyword> getKeywords() {
		return keywords;
	}

	public int getKeywordCount() {
		return keywords == null ? 0 : keywords.size();
	}
	
	
	public SearchKeywordPage(byte[] data) throws JSONException {
		
		// Bytes are decoded with the platform default charset.
		String oJSONString_r = new String(data);
		
		try {
			
			try {		
				JSONObject oJSONObject = new JSONObject(oJSONString_r);
				
				if(oJSONObject!=null){					
										
					// 解析总页数					
					totalPage = DCBase.getInt("totalpage", oJSONObject);
					// 解析当前页
					currentPage = DCBase.getInt("currentpage", oJSONObject);
					// 数据开始时间
					startTime = DCBase.getString("startime", oJSONObject);
					// 数据结束时间
					endTime = DCBase.getString("endtime", oJSONObject);
					// 解析关键词
					parseKeywords(oJSONObject);
				}
								
			} catch (JSONException e) {				
				// Any JSON error is rethrown with a fixed message, so the original cause is not
				// passed on.
				throw new JSONException("!!!!!DCFeeList解释JSON数据异常!!!!!");
				
			}
			
		} catch (Throwable e1) {			
			throw e1;
			
		}	
		
	}
	
	private void parseKeywords(JSONObject pJSONObject){
		 
		 try {
			// A missing or null keylist leaves keywords null, which getKeywordCount reports as 0;
			// an error partway keeps the keywords parsed before it.
			if(!pJSONObject.isNull("keylist")) {
				 JSONArray oJSONArray = pJSONObject.getJSONArray("keylist");			 
				 keywords = new ArrayList<SearchKeyword>();
				 
				 for(int i=0, l = oJSONArray.length(); i<l; i++) {
					 JSONObject keywordObj = oJSONArray.getJSONObject(i);
					 SearchKeyword keyword = new SearchKeyword(keywordObj);
					 keywords.add(keyword);
				 }				 
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	 
	}
	
}
