/*
 * Carries a single message count as a control of fixed type 4478. The count is set at construction
 * and can be replaced through its setter.
 */
package com.norrobex.protocol.control.otherControl;

import com.norrobex.protocol.control.IControl;

/**
 * 用户消息条数
 */
public class MessageCount implements IControl {
	// 消息条数
	private int msgCount;

	public MessageCount(int count) {
		this.msgCount = count;
	}

	@Override
	public int getType() {
		return 4478;
	}

	public int getMsgCount() {
		return msgCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	

}
