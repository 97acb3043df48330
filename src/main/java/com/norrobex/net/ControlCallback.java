/*
 * Listener whose result arrives already converted into an IControl object.
 */
package com.norrobex.net;

import com.norrobex.protocol.control.IControl;

/**
 *  转化成控制类，抽象为回调接口
 */
public interface ControlCallback extends RequestListener {

	void handleData(final ProtocolRequest req, final IControl ctrl);
}
