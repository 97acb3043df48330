/*
 * Holds the data behind a main screen: two lists of RecJumper grid entries plus coin, score,
 * phone, binding and recharge URL values. Every value is set by callers and returned unchanged.
 * The lists are created lazily: the add methods allocate an ArrayList on first use, while the
 * setters replace the list outright. A list getter returns null until one of those methods has
 * run.
 */
package com.sytadex.go.account.data;

import java.util.ArrayList;

public class MainEntranceData {
	// 主界面九宫格数据集合
	private ArrayList<RecJumper> gridItems;

	private ArrayList<RecJumper> programGridItems;
	private String cnRechargeUrl;
	private int coin;
	private int openIdType;
	private String petName;
	private String phoneNum;
	private int bindPhone;
	private int score;
	private int isBindScore;
	private int hasOutdateCoin;

	/**
	 * Keeps the caller's list object itself, so later addMainGridData calls append into that same
	 * list and the caller sees the change.
	 */
	public void setGridData(ArrayList<RecJumper> data) {
		gridItems = data;
	}

	public ArrayList<RecJumper> getGridItems() {
		return gridItems;
	}

	public void addMainGridData(RecJumper gridInfo) {
		// Lazy creation lets callers add items without first calling setGridData; if no add or set
		// has run, getGridItems returns null, not an empty list.
		if (gridItems == null) {
			gridItems = new ArrayList<RecJumper>();
		}
		gridItems.add(gridInfo);
	}

	public ArrayList<RecJumper> getmProgramGridItems() {
		return programGridItems;
	}

	public void setmProgramGridItems(ArrayList<RecJumper> programGridItems) {
		this.programGridItems = programGridItems;
	}

	public void addProgramGridData(RecJumper gridItem) {
		// Same lazy pattern as addMainGridData, applied to the second list; items are appended in
		// call order and null items are accepted.
		if (programGridItems == null) {
			programGridItems = new ArrayList<RecJumper>();
		}
		programGridItems.add(gridItem);
	}

	public void setCNRechargeUrl(String data) {
		cnRechargeUrl = data;
	}

	public String getCNRechargeUrl() {
		return cnRechargeUrl;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

	public int getCoin() {
		return coin;
	}

	public int getOpenIdType() {
		return openIdType;
	}

	public void setOpenIdType(int openIdType) {
		this.openIdType = openIdType;
	}

	public String getPetName() {
		return petName;
	}

	public void setPetName(String petName) {
		this.petName = petName;
	}

	public String getmPhoneNum() {
		return phoneNum;
	}

	public void setmPhoneNum(String mPhoneNum) {
		this.phoneNum = mPhoneNum;
	}

	public int getmBindPhone() {
		return bindPhone;
	}

	public void setmBindPhone(int mBindPhone) {
		this.bindPhone = mBindPhone;
	}

	public int getmScore() {
		return score;
	}

	public void setmScore(int mScore) {
		this.score = mScore;
	}

	public int getmIsBindScore() {
		return isBindScore;
	}

	public void setmIsBindScore(int mIsBindScore) {
		this.isBindScore = mIsBindScore;
	}

	public int getMhasoutdatecoin() {
		return hasOutdateCoin;
	}

	public void setMhasoutdatecoin(int mhasoutdatecoin) {
		this.hasOutdateCoin = mhasoutdatecoin;
	}
}
