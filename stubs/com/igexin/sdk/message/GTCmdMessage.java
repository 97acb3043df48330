// Stand-in for the Getui (igexin) push SDK's GTCmdMessage (not served by a package registry).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
