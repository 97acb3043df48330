/*
 * Wraps a raw result string and derives from it a success flag and a display message.
 */
package com.norrobex.protocol.control.otherControl;

import com.norrobex.protocol.control.IControl;
import com.norrobex.util.TextUtil;

/**
 * SMS短信
 */
public class SmsInfo implements IControl {
	/**是否发送成功**/
	public Boolean isSucceed;
	private String resultString;

	/**
	 * s must not be null, because indexOf is called on it. Success means the text 200 occurs
	 * anywhere, so strings containing 200 or 1200 both give true.
	 */
	public SmsInfo(String s) {
		resultString = s;
		isSucceed = (-1 != resultString.indexOf("200")) ? true : false;
	}

	@Override
	public int getType() {
		return 80002;
	}

	public String getResultString() {
		return resultString;
	}

	public void setResultString(String resultString) {
		this.resultString = resultString;
	}

	/**
	 * Takes the text after the last colon, drops the final character and turns double quotes into
	 * spaces; for {"msg":"ok"} this yields " ok ". With no colon the message is empty. A colon as
	 * the last character makes substring throw, since the start index would exceed the end index.
	 */
	public String getMsg(){
		int id=resultString.lastIndexOf(':');
		String str="";
		if(-1!=id){
			str=resultString.substring((id+1), resultString.length()-1);
			str=str.replace('"', ' ');
		}
		return TextUtil.toText(str.toCharArray(),0,str.length());
		
	}
}
