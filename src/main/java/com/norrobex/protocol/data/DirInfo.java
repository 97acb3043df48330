package com.norrobex.protocol.data;

import com.norrobex.protocol.control.dataControl.DCBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目录
 */

public class DirInfo implements DataInfo {
    final public static int FEE_TYPE_BUY = 0x03;
    final public static int FEE_TYPE_UNBUY = 0x02;
    final public static int FEE_TYPE_VIP = 0x04;
	
	private int pid;
	private String pname;
	
	private int feetype;

	public DirInfo(JSONObject pjo) {
		if (pjo == null)
			return;
		try {
			pid = DCBase.getInt("pid", pjo);
			pname = DCBase.getString("pname", pjo);
			feetype = DCBase.getInt("feetype", pjo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取目录id
	 * 
	 * @return integer
	 */
	public int getPid() {
		return pid;
	}

	/**
	 * 设置目录Id
	 * 
	 * @param pid
	 */
	public void setPid(int pid) {
		this.pid = pid;
	}

	/**
	 * 获取目录名称
	 * 
	 * @return String pname
	 */
	public String getpName() {
		return pname;
	}

	/**
	 * 设置目录名称
	 * 
	 * @param pname
	 */
	public void setpName(String pname) {
		this.pname = pname;
	}

	/**
	 * @return the feetype
	 */
	public int getFeeType() {
		return feetype;
	}

	/**
	 * @param feetype the feetype to set
	 */
	public void setFeeType(int feetype) {
		this.feetype = feetype;
	}

}
