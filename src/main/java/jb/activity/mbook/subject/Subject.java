package jb.activity.mbook.subject;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

/**
 * 观察基类，扩展Observable，增加了accept，hasSubscribers，toSerialized方法
 */
public abstract class Subject<T> extends Observable<T> implements Consumer<T> {


    /**
     * Returns a {@link SerializedSubject} wrapped around {@code this} {@code Subject},
     * or {@code this} if it already is one.
     *
     * @return {@link Subject} wrapped and synchronized around {@code this} {@link Subject}
     */
    public final Subject<T> toSerialized() {
        // An already serialized subject is returned as is rather than wrapped twice.
        if (this instanceof SerializedSubject) {
            return this;
        }
        return new SerializedSubject<T>(this);
    }

    /**
     * Each value arrives here; PublishSubject rejects null with a NullPointerException.
     */
    @Override
    public abstract void accept(T value);

    /**
     * Check if the Subject has any Subscribers to it.
     *
     * @return true if there are one or more Subscribers attached to this Subject
     */
    abstract public boolean hasSubscribers();

}
