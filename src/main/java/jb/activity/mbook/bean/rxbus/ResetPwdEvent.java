/*
 * Has no fields; only the event's type carries meaning for subscribers.
 */
package jb.activity.mbook.bean.rxbus;

/**
 * Desc: 重置密码之后的事件
 */
public class ResetPwdEvent {

    public ResetPwdEvent(){

    }
}
