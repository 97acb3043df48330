/*
 * Carries a single public boolean flag, set in the constructor.
 */
package jb.activity.mbook.bean.rxbus;

public class BusAutoEvent {
    public boolean show;

    public BusAutoEvent(boolean show){
        this.show = show;
    }
}
