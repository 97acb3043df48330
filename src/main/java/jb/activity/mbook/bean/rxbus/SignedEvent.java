/*
 * Has no fields; only the event's type signals that signing in finished.
 */
package jb.activity.mbook.bean.rxbus;

/**
 * Desc: 签到之后的事件
 */
public class SignedEvent {

    public SignedEvent(){

    }
}
