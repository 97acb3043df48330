/*
 * Callback that receives the current user info from UserInfoHolder, on the main thread.
 */
package com.norrobex.account;

public interface UserInfoListener {
    public void onUserInfoChanged(Object userInfo);
}
