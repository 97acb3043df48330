/*
 * Listener that receives the response as a raw data stream.
 */
package com.norrobex.net;

/**
 * 直接通过流的方式返回数据
 */
public interface StreamCallback extends RequestListener {
	
	void onStream(final ProtocolRequest req, final StreamResponse resp);
}
