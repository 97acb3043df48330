/*
 * Sends the request to the given URL exactly as passed, without appending URL parameters, and
 * parses it with the chosen parser.
 */
package com.norrobex.net;

import com.norrobex.protocol.ProtocolParserType;

@Deprecated
public class HttpRequest extends ProtocolRequest {
	private String rawUrl = null;
	public HttpRequest(String url, ProtocolParserType parserType) {
		super(url);
		this.rawUrl = url;
		setParserType(parserType);
	}
	
	@Override
	public String buildUrl() {		
		return this.rawUrl;
	}
	
}
