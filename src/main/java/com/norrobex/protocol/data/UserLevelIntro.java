package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of the user level table of the level guide (20035): the level and its four columns.
 */
public class UserLevelIntro implements DataInfo {
	private String level;
	private String r1;
	private String r2;
	private String r3;
	private String r4;

	public UserLevelIntro(JSONObject jo) {
		if (jo == null) return;
		try {
			level = DCBase.getString(DCBase.LEVELINTRO_NAME, jo);
			r1 = DCBase.getString(DCBase.LEVELINTRO_R1, jo);
			r2 = DCBase.getString(DCBase.LEVELINTRO_R2, jo);
			r3 = DCBase.getString(DCBase.LEVELINTRO_R3, jo);
			r4 = DCBase.getString(DCBase.LEVELINTRO_R4, jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getLevel() {
		return level;
	}

	public String getR1() {
		return r1;
	}

	public String getR2() {
		return r2;
	}

	public String getR3() {
		return r3;
	}

	public String getR4() {
		return r4;
	}
}
