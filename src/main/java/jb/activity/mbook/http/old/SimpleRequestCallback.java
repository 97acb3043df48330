/*
 * Implements ControlCallback with empty handlers for data, finish, error and no-connection events
 * and an isRecycle that answers false, so it works as a do-nothing callback or as a base where
 * subclasses override only some events.
 */
package jb.activity.mbook.http.old;

import com.norrobex.net.ControlCallback;
import com.norrobex.net.ProtocolRequest;
import com.norrobex.protocol.control.IControl;

/**
 * Callback that ignores every result; subclasses override only what they need.
 */
public class SimpleRequestCallback implements ControlCallback {

    @Override
    public void handleData(ProtocolRequest request, IControl response) {

    }

    @Override
    public boolean isRecycle() {
        return false;
    }

    @Override
    public void finish(ProtocolRequest request) {

    }

    @Override
    public void error(ProtocolRequest request) {

    }

    @Override
    public void notNetConnection(ProtocolRequest request) {

    }
}
