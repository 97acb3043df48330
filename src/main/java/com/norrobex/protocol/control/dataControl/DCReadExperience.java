/*
 * Parses a reading-statistics JSON response into counters, a read time with its unit, a category
 * map and an hour chart. The byte-array constructor does all the work. It reads the scalar fields,
 * splits "readtime" into number and unit through analyTime, then fills categoryMap and hourArray.
 * The getters only return what it stored. Category entries stay as raw "text#number" strings and
 * are split again on every getCategoryValue or getCategoryText call.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.util.UrlParams;

import java.util.HashMap;
import java.util.Map;

import jb.activity.mbook.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DCReadExperience extends DCBase implements IControl{
	
	private int win = 0;//读书胜利次数
	private int readbook = 0;//已读书总数
	private int finishbook = 0;//读完书总数
	private int review = 0;//评论总数
	private int readtime = 0;//累计读书时间
	private final String TIMEUNIT_MINUTE = "分钟";
	private final String TIMEUNIT_HOURS = "小时";
	private final String TIMEUNIT_DAY = "天";
	/**
	 * Starts as minutes, so a "readtime" value with no recognized unit leaves the unit at minutes
	 * and readtime at 0.
	 */
	private String readTimeUnit = TIMEUNIT_MINUTE;
	private int readday = 0;//读书天数
	private String lovetime = "";//最喜爱的读书时间段
	private String averagetime= "";//平均每天的读书时间
	private String updateTime = "";//成就的最后统计时间
	private Map<String, String> categoryMap = new HashMap<String, String>();//喜爱的读书方式
	/**
	 * Slot 24 repeats hour 0's count so the series closes the day. Every slot stays 0 when
	 * "hourMap" is missing.
	 */
	private float[] hourArray = new float[25*2];//X坐标为时 Y坐标为频率 所以长度为25*2
	private int todayReadtime;//今日读书时长
	
	public DCReadExperience() {
	}

	public DCReadExperience(byte[] jsbyte) throws JSONException{
		// Decoded with the platform default charset.
		String jstring=new String(jsbyte);
		LogUtil.log(jstring);
		try {
			JSONObject json = new JSONObject(jstring);
			this.win = DCBase.getInt("win", json);
			this.readbook = DCBase.getInt("readbook", json);
			this.finishbook = DCBase.getInt("finishbook", json);
			this.review = DCBase.getInt("review", json);
			// Must run before any getter, since readtime and readTimeUnit are set only here.
			analyTime(DCBase.getString("readtime", json));
			this.readday = DCBase.getInt("readday", json);
			this.lovetime = DCBase.getString("lovetime", json);
			this.averagetime = DCBase.getString("averagetime", json);
			this.updateTime=DCBase.getString("updatetime",json);
			this.todayReadtime = DCBase.getInt("todayReadtime", json);
			parseCategoryMap(json);
			parseHourArray(json);
		} catch (Exception e) {
			// Any failure during parsing ends up here as a JSONException carrying the cause's
			// message. This includes a ClassCastException from a non-object "categoryMap" or
			// "hourMap", which the helper methods do not catch.
			throw new JSONException("!!!!!DCDirList解释JSON数据异常!!!!!"+e.getMessage());
		}
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public float[] getHourArray() {
		return hourArray;
	}

	/**
	 * Takes the text before the first unit marker. For "90" followed by the minute marker,
	 * readTimeUnit becomes minutes and readtime 90. Minutes are tested before hours and days, so a
	 * value containing the minute marker always takes that branch. Null, empty or unit-less values
	 * change nothing.
	 */
	private void analyTime(String value){
		if(value!=null&&!value.equals("")){
			if(value.contains(TIMEUNIT_MINUTE)){
				readTimeUnit = TIMEUNIT_MINUTE;
				readtime = UrlParams.parseInt(value.substring(0, value.indexOf(TIMEUNIT_MINUTE)), 0);
			}else if(value.contains(TIMEUNIT_HOURS)){
				readTimeUnit = TIMEUNIT_HOURS;
				readtime = UrlParams.parseInt(value.substring(0, value.indexOf(TIMEUNIT_HOURS)), 0);
			}else if(value.contains(TIMEUNIT_DAY)){
				readTimeUnit = TIMEUNIT_DAY;
				readtime = UrlParams.parseInt(value.substring(0, value.indexOf(TIMEUNIT_DAY)), 0);
			}
		}
	}
	
	private void parseCategoryMap(JSONObject json){
		JSONObject json_category;
		try {
			// A missing "categoryMap" makes get throw a JSONException, which is caught below and
			// leaves the map empty.
			json_category = (JSONObject)json.get("categoryMap");
			if(json_category!=null){
				// Only keys c1 to c5 are read. Absent, JSON-null or empty values are not stored,
				// so the map can hold fewer than five entries.
				addToMap(this.categoryMap, "c1", optCategory(json_category, "c1"));
				addToMap(this.categoryMap, "c2", optCategory(json_category, "c2"));
				addToMap(this.categoryMap, "c3", optCategory(json_category, "c3"));
				addToMap(this.categoryMap, "c4", optCategory(json_category, "c4"));
				addToMap(this.categoryMap, "c5", optCategory(json_category, "c5"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getReadTimeUnit() {
		return readTimeUnit;
	}

	private void parseHourArray(JSONObject json){
		JSONObject json_hourMap;
		try {
			// A missing "hourMap" throws a JSONException here, which is caught below and leaves
			// every slot at 0.
			json_hourMap = (JSONObject)json.get("hourMap");
			//hour_yposition default lenth is 25, x position is hour, y position is count
			if(this.hourArray!=null) {
				// The loop runs through 24 so that the wrap-around branch in addToArry runs last,
				// after hour 0 has been stored.
				for(int i=0;i<25;i++){
					addToArry(this.hourArray, json_hourMap, i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void addToMap(Map<String, String> map, String key, String value){
		// Skips null and empty values so the map holds only usable "text#number" strings.
		if(key!=null&&value!=null&&!key.equals("")&&!value.equals("")){
			map.put(key, value);
		}
	}
	
	/**
	 * isNull is true both for an absent key and for JSON null, so both cases return null and
	 * addToMap then skips them.
	 */
	private String optCategory(JSONObject json, String key){
		return json.isNull(key) ? null : json.optString(key);
	}
	
	private void addToArry(float[] array, JSONObject json, int hour){
		try {
			// The 24th point copies hour 0's count (array[1]) so the chart ends where it starts.
			// This depends on hour 0 having been filled first.
			if(hour==24){
				array[48] = 24f;
				array[49] = array[1];
			}else{
				// A JSONException while reading one hour is caught below. Only that pair stays 0,
				// and the later hours are still read.
				int r = DCBase.getInt("h"+hour, json);
				array[hour*2] = hour; 
				array[hour*2+1] = r;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * For a stored "novel#35" this returns 35, and getCategoryText returns "novel". A value with
	 * no '#', more than one '#', or an empty side returns 0 here and "" there. For example,
	 * "novel#" splits into a single part because split drops trailing empty strings.
	 */
	public int getCategoryValue(String category){
		String value = null;
		if(this.categoryMap.get(category)!=null){
			value = this.categoryMap.get(category);
			if(value!=null&&!value.equals("")&&value.contains("#")){
				String[] temp = value.split("#");
				if(temp.length==2&&temp[0]!=null&&!temp[0].equals("")&&temp[1]!=null&&!temp[1].equals("")){
                    return UrlParams.parseInt(temp[1], 0);
				}
			}
		}
		return 0; 
	}
	
	public String getCategoryText(String category){
		String value;
		if(this.categoryMap.get(category)!=null){
			value = this.categoryMap.get(category);
			if(value!=null&&!value.equals("")&&value.contains("#")){
				String[] temp = value.split("#");
				if(temp.length==2&&temp[0]!=null&&!temp[0].equals("")&&temp[1]!=null&&!temp[1].equals("")){
					return temp[0];
				}
			}
		}
		return ""; 
	}

	public int getTodayReadtime() {
		return todayReadtime;
	}

	public void setTodayReadtime(int todayReadtime) {
		this.todayReadtime = todayReadtime;
	}

	public int getWin() {
		return win;
	}

	public int getReadbook() {
		return readbook;
	}

	public int getFinishbook() {
		return finishbook;
	}

	public int getReview() {
		return review;
	}

	public int getReadtime() {
		return readtime;
	}

	public int getReadday() {
		return readday;
	}

	public String getLovetime() {
		return lovetime;
	}

	public String getAveragetime() {
		return averagetime;
	}

	public Map<String, String> getCategoryMap() {
		return categoryMap;
	}

	@Override
	public int getType() {
		return 0;
	}
	
}
