/*
 * Holds the outcome of a server action parsed from JSON: a flag code compared against the FLAG
 * constants, a message, an id and a token. It can be built from raw bytes or from an already
 * parsed JSONObject. Both paths read the same six keys through DCBase and turn any JSON error into
 * a JSONException with a fixed message.
 */
package com.norrobex.protocol.control.dataControl;

import com.norrobex.protocol.control.IControl;

import org.json.JSONException;
import org.json.JSONObject;

public class DCActionResult implements IControl {
	
	private int type;
	private int funid;
	private int flag;
	private String msg;
	private String id;
	private String token;
	
	//操作成功返回
	public static int FLAG_SUCCECC = 1;
	//操作失败返回
	public static int FLAG_FAILURE = 0;
	//余额不足返回
	public static int FLAG_NOT_ENOUGH_MONEY = -1;
	//未购买返回
	public static int FLAG_NOT_BUY = -2;

    //操作成功，需要刷新数据
    public static int FLAG_SUCCECC_FRESH = 2;

	
	public DCActionResult(byte[] bytes) throws JSONException {
		// Bytes are decoded with the platform default charset, so non-ASCII text in msg depends on
		// that charset matching the sender's encoding.
		String jsonStr = new String(bytes);
		try {
			JSONObject obj = new JSONObject(jsonStr);
			if(obj != null){
				type = DCBase.getInt("type", obj);
				funid = DCBase.getInt("funid", obj);
				flag = DCBase.getInt("flag", obj);
				msg = DCBase.getString("msg", obj);
				id = DCBase.getString("id", obj);
				token = DCBase.getString("token",obj);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCActionResult解释JSON数据异常!!!!!");
		} catch (Throwable e) {
			throw e;
		}
	}
	
	public DCActionResult(JSONObject obj) throws JSONException {
		try {
			// A null object skips all reads, leaving the numbers at 0 and the strings null; a flag
			// of 0 then reads the same as FLAG_FAILURE.
			if(obj != null){
				type = DCBase.getInt("type", obj);
				funid = DCBase.getInt("funid", obj);
				flag = DCBase.getInt("flag", obj);
				msg = DCBase.getString("msg", obj);
				id = DCBase.getString("id", obj);
				token = DCBase.getString("token",obj);
			}
		} catch (JSONException e) {
			throw new JSONException("!!!!!DCActionResult解释JSON数据异常!!!!!");
		} catch (Throwable e) {
			throw e;
		}
	}

	@Override
	public int getType() {
		// Protocol code for this control type, fixed at 20025.
		return 20025;
	}

	public int getFunid() {
		return funid;
	}

	public void setFunid(int funid) {
		this.funid = funid;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "DCActionResult{" +
				"type=" + type +
				", funid=" + funid +
				", flag=" + flag +
				", msg='" + msg + '\'' +
				", id='" + id + '\'' +
				", token='" + token + '\'' +
				'}';
	}
}
