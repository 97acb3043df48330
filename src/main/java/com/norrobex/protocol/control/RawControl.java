/*
 * Wraps an unparsed data string as a control; its type code 0 lies outside every IControl band.
 */
package com.norrobex.protocol.control;

/**
 * 原始数据
 */
public class RawControl implements IControl{
	private String mDatas = null;
	public RawControl(String datas){
		mDatas = datas;
	}
	@Override
	public int getType() {
		return 0;
	}

	public String getDatas() {
		return mDatas;
	}

	public void setDatas(String datas) {
		this.mDatas = datas;
	}

}
