package com.norrobex.protocol.data;

import java.util.List;

/**
 * The start screen pictures of the start data (funid -1), with the time span they show in.
 */
public class StartLogoInfo implements DataInfo {
	private long startTime;
	private long endTime;
	private int imgVersion;
	private List<StartLogoUnit> logoList;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getImgVersion() {
		return imgVersion;
	}

	public void setImgVersion(int imgVersion) {
		this.imgVersion = imgVersion;
	}

	public List<StartLogoUnit> getLogoList() {
		return logoList;
	}

	public void setLogoList(List<StartLogoUnit> logoList) {
		this.logoList = logoList;
	}
}
