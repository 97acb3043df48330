/*
 * Pairs a response's DataInputStream with a success flag for StreamCallback; the no-argument
 * constructor leaves the stream null and success false.
 */
package com.norrobex.net;

import java.io.DataInputStream;

public class StreamResponse {

	private String name;
	private boolean success = false;
	private DataInputStream stream;

	public StreamResponse() {
	}

	public StreamResponse(DataInputStream in, boolean suc) {
		stream = in;
		success = suc;
	}

	public String getName() {
		return name;
	}

	public boolean isSuccess() {
		return success;
	}

	public DataInputStream getStream() {
		return stream;
	}
}
