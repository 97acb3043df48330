/*
 * Has no fields; only the event's type carries meaning when it is posted.
 */
package jb.activity.mbook.bean.rxbus;

public class SQLiteFullEvent {
    public SQLiteFullEvent(){
    }
}
