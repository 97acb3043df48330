package com.norrobex.protocol.control.otherControl;

import com.norrobex.protocol.control.IControl;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A short message from the server (30001): UTF msg, then int showTime (a Toast duration).
 */
public class OCToast implements IControl {
	private String msg;
	private int showTime;

	public OCToast(DataInputStream in) throws IOException {
		try {
			msg = in.readUTF();
			showTime = in.readInt();
		} catch (IOException e) {
			throw new IOException("!!!!!OCToast解释异常!!!!!");
		}
	}

	@Override
	public int getType() {
		return 30001;
	}

	public String getMsg() {
		return msg;
	}

	public int getShowTime() {
		return showTime;
	}
}
