/*
 * Has no fields; only the event's type signals the shelf mode switch.
 */
package jb.activity.mbook.bean.rxbus;

/**
 * Desc: 书架模式切换
 */
public class ShelfSwitchEvent {

    public ShelfSwitchEvent(){

    }
}
