/*
 * Turns one page of a recharge history response into RechargeRecord objects, copying each JSON
 * field into a record and formatting the two timestamps as date-time text.
 */
package com.sytadex.go.account.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * <br>类描述:充值记录
 */
public class RechargeRecordPage {
	/** 页内充值记录 */
	private List<RechargeRecord> records;
	/** 总页数 */
	private int pageCount;
	

	public void parse(JSONObject json) {
		// One formatter and one Date object serve every row; setTime runs before each format call,
		// so no value carries over from one row to the next. Formatting uses the default time
		// zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		pageCount = json.optInt("allpage");
		// With allpage 0 or missing, nothing is read and records stays null; it also stays null
		// when every row is null, but it becomes an empty list when all rows have status 4.
		if (pageCount > 0) {
			JSONArray array = json.optJSONArray("record");
			for (int i=0; i<array.length(); i++) {
				JSONObject obj = (JSONObject)array.opt(i);
				if (obj != null) {
					if (records == null) {
						records = new ArrayList<RechargeRecord>();
					}
					RechargeRecord record = new RechargeRecord();
					record.setAppKey(obj.optString("appkey"));
					record.setPid(obj.optString("pid"));
					record.setPname(obj.optString("pname"));
					record.setFee(obj.optDouble("fee"));
					record.setCoin(obj.optInt("coin"));
					date.setTime(obj.optLong("time"));
					record.setDisplayTime(dateFormat.format(date));
					record.setType(obj.optString("type"));
					record.setStatus(obj.optInt("status"));
					record.setRecordType(obj.optInt("recordtype"));
					record.setOverCoin(obj.optInt("overcoin"));
					record.setOrderType(obj.optInt("ordertype"));
					// An outdate of 0 or a missing one is stored as "0" instead of being
					// formatted, which would otherwise print the epoch.
					long outDateTime = obj.optLong("outdate");
					if(outDateTime == 0){
						record.setOutDate("0");
					}else{
						date.setTime(outDateTime);
						record.setOutDate(dateFormat.format(date));
					}
					
					/** 状态为4的记录不显示 */
					if (record.getStatus() != 4) {
						records.add(record);
					}
				}
			}
		}
	}
}
