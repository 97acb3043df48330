// Stand-in for the Getui (igexin) push SDK's GTNotificationMessage (not served by a package registry).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
