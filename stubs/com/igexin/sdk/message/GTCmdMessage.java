// Stand-in for the Getui (igexin) push SDK's GTCmdMessage (not served by a package registry).
package com.igexin.sdk.message;

public class GTCmdMessage {

    private int action;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
