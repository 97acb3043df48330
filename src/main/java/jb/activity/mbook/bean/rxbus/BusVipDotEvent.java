/*
 * Carries a single public boolean that tells whether to show the dot.
 */
package jb.activity.mbook.bean.rxbus;

/**
 * Desc: vip红点通知
 */
public class BusVipDotEvent {
    public boolean show;
    public BusVipDotEvent(boolean show){
        this.show = show;
    }
}
