/*
 * Holds one timed start-screen entry parsed from JSON and decides whether to show it at a given
 * moment. The constructor copies the fields and parses the two time strings.
 * getStartDisplayItemByTime then checks the date range and the daily time window, and asks
 * checkShowtime about a per-entry display counter kept in LocalSettings, which it raises on each
 * match.
 */
package com.norrobex.protocol.data;

import com.norrobex.AppConfig;
import com.norrobex.prefs.LocalSettings;
import com.norrobex.util.SystemUtils;
import com.norrobex.protocol.control.dataControl.DCBase;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class StartDisplayItem{
	
	public static final String TIMEFORMAT = "yyyy-MM-dd HH:mm:ss";
	/**
	 * The version name is part of the key, so counters restart at zero under a new app version;
	 * the entry id is appended to form each full key.
	 */
	public static final String SP_NAME_TAG = "startDisplayTime_"+AppConfig.versionName+"_";

	//id
	private int id;
	//开始时间
	private String startStr;
	private Calendar startDate;
	//结束时间
	private String endStr;
	private Calendar endDate;
	
	//图片内容
	private String imgsrc;
	//点击详情地址
	private String href;
	//展示次数
	private int showcount;
	
	public StartDisplayItem(JSONObject object){
		
		try{
			if(object != null){
				id = DCBase.getInt("id", object);
				
				startStr = DCBase.getString("starttime", object);
				endStr = DCBase.getString("endtime", object);
				
				imgsrc = DCBase.getString("imgsrc", object);
				
				href = DCBase.getString("url", object);
				
				showcount = DCBase.getInt("showcount", object);
				
				// Runs last so both strings are already set; if either is missing or empty, the
				// dates stay null and the entry never matches.
				parseDates();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parseDates(){
		if(startStr != null && endStr != null && startStr.length() > 0 && endStr.length() > 0){
			startDate = SystemUtils.parseDate(startStr, TIMEFORMAT);
			endDate = SystemUtils.parseDate(endStr,TIMEFORMAT);
		}
	}
	
	public StartDisplayItem getStartDisplayItemByTime(Calendar current){
		if(current != null && startDate != null && endDate != null){
			// Both comparisons are strict, so a current time exactly equal to the start or end
			// instant fails here.
			if(current.after(startDate) && current.before(endDate)){
				//验证是否在时间段内
				int ct_hour = current.get(Calendar.HOUR_OF_DAY);
				int ct_minute = current.get(Calendar.MINUTE);
				int ct_seconds = current.get(Calendar.SECOND);
				
				int st_hour = startDate.get(Calendar.HOUR_OF_DAY);
				int st_minute = startDate.get(Calendar.MINUTE);
				int st_seconds = startDate.get(Calendar.SECOND);

				int et_hour = endDate.get(Calendar.HOUR_OF_DAY);
				int et_minute = endDate.get(Calendar.MINUTE);
				int et_seconds = endDate.get(Calendar.SECOND);
				
				// Each time of day becomes a zero-padded HHmmss string so it can be compared as a
				// number: 08:30:00 gives 083000, parsed as 83000, and 12:05:09 gives 120509, which
				// lies between a start of 83000 and an end of 220000.
				String ctTime = (ct_hour<10?("0"+ct_hour):ct_hour)+""+(ct_minute<10?("0"+ct_minute):ct_minute)+""+(ct_seconds<10?("0"+ct_seconds):ct_seconds); 
				String stTime = (st_hour<10?("0"+st_hour):st_hour)+""+(st_minute<10?("0"+st_minute):st_minute)+""+(st_seconds<10?("0"+st_seconds):st_seconds);
				String etTime = (et_hour<10?("0"+et_hour):et_hour)+""+(et_minute<10?("0"+et_minute):et_minute)+""+(et_seconds<10?("0"+et_seconds):et_seconds); 
				
				long t_c = Long.parseLong(ctTime);
				long t_s = Long.parseLong(stTime);
				long t_e = Long.parseLong(etTime);
				
				if(t_c >= t_s && t_c <= t_e && checkShowtime()){
					// The counter rises only after every check passed, so checkShowtime saw the
					// count from before this showing.
					int num = LocalSettings.getInstance().getInt(SP_NAME_TAG+id, 0);
					LocalSettings.getInstance().putInt(SP_NAME_TAG+id, num + 1);
					return this;
				}
			}
		}
			
		return null;
	}
	
	/**
	 * 验证是否在有效的显示时间内
	 **/
	public boolean checkShowtime(){
		boolean result = false;
		
		// Only entries with a non-empty link and a positive showcount are capped: with showcount
		// 3, stored counts 0, 1 and 2 pass and a count of 3 fails; all other entries pass every
		// time.
		if((href != null && href.length() > 0) && showcount > 0){
			//当前展示在时间范围内展示的次数
			int num = LocalSettings.getInstance().getInt(SP_NAME_TAG+id, 0);
			
			if(num < showcount){
				result = true;
			}
		}else{
			result = true;
		}
		
		return result;
	}

	public int getShowcount() {
		return showcount;
	}

	public String getImgsrc() {
		return imgsrc;
	}

	public String getHref() {
		return href;
	}
	
}
