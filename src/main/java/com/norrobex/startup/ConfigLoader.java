/*
 * Sends one protocol request, with function id 4563, parsed as JSON. When the request returns a
 * RawControl, its raw string is parsed by TokenParser and the token is saved. Every other callback
 * does nothing.
 */
package com.norrobex.startup;

import com.norrobex.account.TokenParser;
import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.ProtocolParserType;
import com.norrobex.protocol.control.IControl;
import com.norrobex.protocol.control.RawControl;

import java.util.ArrayList;

import org.json.JSONException;

public class ConfigLoader {
    public static int statusCode = -1;
    private static ArrayList<Object> tasks = new ArrayList<>();

    public static void requestConfig() {
        ProtocolRequest r = new ProtocolRequest(4563);
        r.setParserType(ProtocolParserType.PROTOCOL_JSON_PARSRE);
        r.setListener(new ControlCallback() {
            @Override
            public boolean isRecycle() {
                return false;
            }

            @Override
            public void notNetConnection(ProtocolRequest request) {

            }

            @Override
            public void handleData(ProtocolRequest request, IControl control) {
                // Only a RawControl carries the raw string; a null or any other control type is
                // ignored.
                if (control != null && (control instanceof RawControl)) {
                    String str = ((RawControl) control).getDatas();
                    try {
                        TokenParser parser = new TokenParser(str);
                        parser.saveToken();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void finish(ProtocolRequest request) {

            }

            @Override
            public void error(ProtocolRequest request) {

            }
        });
        // Passes false to SetSaveRes, then submits; results come back only through the listener
        // above.
        r.SetSaveRes(false);
        r.submit();
    }
}
