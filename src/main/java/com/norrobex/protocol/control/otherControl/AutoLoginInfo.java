/*
 * Holds the values of an automatic login result, which the caller passes in directly rather than
 * having them parsed here. Two integer flags are turned into booleans.
 */
package com.norrobex.protocol.control.otherControl;

import com.norrobex.protocol.control.IControl;

public class AutoLoginInfo  implements IControl{

	private String ggNum;// 古古号码

	private String pwd;

	private boolean bNewUser;// 是否新用户

	private boolean bBundling;// 是否绑定成功

	private String token;

	/**
	 * Only the value 1 counts as true for isNewUser and isBundling; 0, 2 or -1 all give false.
	 */
	public AutoLoginInfo(String ggNum, String pwd, int isNewUser,
			int isBundling, String token) {
		this.ggNum = ggNum;
		this.pwd = pwd;
		bNewUser = (isNewUser == 1);
		bBundling = (isBundling == 1);
		this.token = token;
	}

	@Override
	public int getType() {
		return 4476;
	}

	public String getGgNum() {
		return ggNum;
	}

	public void setGgNum(String ggNum) {
		this.ggNum = ggNum;
	}

	public boolean isNewUser() {
		return bNewUser;
	}

	public void setNewUser(boolean newUser) {
		bNewUser = newUser;
	}

	public boolean isBundling() {
		return bBundling;
	}

	public void setBundling(boolean bundling) {
		bBundling = bundling;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	/**
	 * token has no setter, so it can only be set through the constructor.
	 */
	public String getToken() {
		return token;
	}

}
