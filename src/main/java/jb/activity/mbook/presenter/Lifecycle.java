/*
 * Teardown callback that presenters implement to release listeners and subscriptions.
 */
package jb.activity.mbook.presenter;

/**
 * 生命周期通知
 */

public interface Lifecycle {

    void onDestroy();
}
