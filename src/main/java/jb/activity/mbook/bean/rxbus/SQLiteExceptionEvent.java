/*
 * Wraps an exception in a package-private field that only same-package code can read.
 */
package jb.activity.mbook.bean.rxbus;

public class SQLiteExceptionEvent {

    Exception e;


    public SQLiteExceptionEvent(Exception e){
        this.e = e;
    }

}
