/*
 * Lifecycle callbacks every request listener implements: finished, failed, or no network
 * connection.
 */
package com.norrobex.net;

import com.norrobex.util.Recyclable;

/**
 * 网络请求接口
 */
public interface RequestListener extends Recyclable {
	
	void finish(ProtocolRequest req);

	void error(ProtocolRequest req);

	void notNetConnection(ProtocolRequest req);
}
