/*
 * Extends the button with bold and colour read from JSON. It computes remain, the milliseconds
 * from the server time to the countdown target, with both times parsed as yyyy-MM-dd HH:mm:ss.
 */
package com.norrobex.protocol.control.baseControl;

import com.norrobex.protocol.control.dataControl.DCBase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BCCountdown extends BCButton{
	// 文字，按钮
	public long remain = 0 ;
	private String serverTime; 
	private String countDownTime;
	
	
	public BCCountdown(JSONObject jo) throws JSONException {
		super(jo);
		if (jo != null) {
			try {
				isbold = DCBase.getInt("isbold", jo);
				color = DCBase.getInt("color", jo);
				serverTime = DCBase.getString("servertime", jo);
				countDownTime = DCBase.getString("countdowntime", jo);
				
				// Both strings must be non-empty and parse; otherwise remain is 0 and value shows
				// all zeros. Example: a target one hour after the server time gives remain
				// 3600000, and a target earlier than the server time gives a negative value.
				if(serverTime!=null && serverTime.length()>0 && countDownTime!=null && countDownTime.length()>0){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date serverDate ;
					Date countDownDate ;
					try {
						serverDate = sdf.parse(serverTime);
						countDownDate = sdf.parse(countDownTime);
						remain = countDownDate.getTime()-serverDate.getTime();
						value = "99天99时99分99秒";
					} catch (ParseException e) {
						e.printStackTrace();
						remain =0;
						value = "00天00时00分00秒";
					}
				}else{
					value = "00天00时00分00秒";
				}
			} catch (JSONException e) {
				throw new JSONException("!!!!!BCButton解释异常!!!!!");
			}
		}
	}

	@Override
	public int getType() {
		return BC_COUNT_DOWN;
	}

	public String getServerTime() {
		return serverTime;
	}

	public String getCountDownTime() {
		return countDownTime;
	}


}
