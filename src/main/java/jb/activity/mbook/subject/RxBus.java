/*
 * Event bus that posts any object through one serialized PublishSubject and hands the events out
 * as a Flowable. getInstance lazily creates a single shared instance under a class lock.
 */
package jb.activity.mbook.subject;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

public class RxBus {
    private static RxBus instance;
    private final Subject<Object> subject;

    public RxBus() {
        subject = PublishSubject.create().toSerialized();
    }

    public static RxBus getInstance() {
        RxBus rxBus;
        synchronized (RxBus.class) {
            if (instance == null) {
                instance = new RxBus();
            }
            rxBus = instance;
        }
        return rxBus;
    }

    public void post(Object o) {
        subject.accept(o);
    }

    public Flowable<Object> getFlowable() {
        // LATEST keeps only the newest undelivered event when a subscriber falls behind.
        return subject.toFlowable(BackpressureStrategy.LATEST);
    }

    public boolean hasSubscribers() {
        return subject.hasSubscribers();
    }
}
