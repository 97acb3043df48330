/*
 * Listener receiving a success flag with the parsed control, and able to store raw bytes.
 */
package com.norrobex.net;

import com.norrobex.protocol.control.IControl;

public interface DataCallback extends RequestListener {

	void onResult(ProtocolRequest req, boolean success, IControl ctrl);

	boolean saveBytes(String path, String fileName, byte[] data);
}
