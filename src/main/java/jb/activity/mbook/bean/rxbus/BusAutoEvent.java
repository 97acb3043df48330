package jb.activity.mbook.bean.rxbus;

public class BusAutoEvent {
    public boolean show;

    public BusAutoEvent(boolean s){
        this.show = s;
    }
}
