/*
 * Carries one public boolean flag that the constructor sets and any holder can later change.
 */
package jb.activity.mbook.bean;

public class ShareResult {
    public boolean result;

    public ShareResult(boolean result) {
        this.result = result;
    }
}
