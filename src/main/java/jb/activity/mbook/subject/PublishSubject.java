/*
 * Multicasts each accepted value to the observers subscribed at that moment. Observers are held in
 * a copy-on-write array behind an AtomicReference. add and remove build a new array and retry
 * compareAndSet until no other thread changed it meanwhile, so accept can loop over a snapshot
 * without locking. Each observer is wrapped in a PublishDisposable, whose flag stops delivery and
 * removes the wrapper from the array on dispose.
 */
package jb.activity.mbook.subject;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class PublishSubject<T> extends Subject<T> {
    private final AtomicReference<PublishDisposable<T>[]> subscribers;

    /**
     * Shared empty array: remove compares against it by identity, and removing the last observer
     * restores it.
     */
    @SuppressWarnings("rawtypes")
    private static final PublishDisposable[] EMPTY_ARRAY = new PublishDisposable[0];

    public static <T> PublishSubject<T> create() {
        return new PublishSubject<T>();
    }

    @SuppressWarnings("unchecked")
    private PublishSubject() {
        subscribers =  new AtomicReference<PublishDisposable<T>[]>(EMPTY_ARRAY);
    }

    @Override
    public void subscribeActual(Observer<? super T> s) {
        PublishDisposable<T> ps = new PublishDisposable<T>(s, this);
        // onSubscribe runs before add so the observer may dispose at once. A remove at that point
        // would find nothing, so the check after add removes the observer again.
        s.onSubscribe(ps);
        add(ps);
        if (ps.isDisposed()) {
            remove(ps);
        }
    }

    /**
     * Atomically adds the given PublishDisposable to the subscribers
     * array.
     * @param ps
     *            the PublishDisposable to add
     */
    @SuppressWarnings("unchecked")
    private void add(PublishDisposable<T> ps) {
        for (;;) {
            PublishDisposable<T>[] a = subscribers.get();
            int len = a.length;
            // Example: with two observers, a three-slot array is built, the two are copied over
            // and ps lands at index 2.
            PublishDisposable<T>[] b = new PublishDisposable[len + 1];
            System.arraycopy(a, 0, b, 0, len);
            b[len] = ps;
            if (subscribers.compareAndSet(a, b)) {
                return;
            }
        }
    }

    void remove(PublishDisposable<T> ps) {
        for (;;) {
            PublishDisposable<T>[] a = subscribers.get();
            if (a == EMPTY_ARRAY) {
                return;
            }
            int len = a.length;
            int j = -1;
            for (int i = 0; i < len; i++) {
                if (a[i] == ps) {
                    j = i;
                    break;
                }
            }
            if (j < 0) {
                return;
            }
            PublishDisposable<T>[] b;
            if (len == 1) {
                b = EMPTY_ARRAY;
            } else {
                // Example: removing B from [A, B, C] finds j = 1, copies A, then copies C into
                // index 1, giving [A, C].
                b = new PublishDisposable[len - 1];
                System.arraycopy(a, 0, b, 0, j);
                System.arraycopy(a, j + 1, b, j, len - j - 1);
            }
            if (subscribers.compareAndSet(a, b)) {
                return;
            }
        }
    }

    @Override
    public void accept(T t) {
        if (t == null) {
            throw new NullPointerException("value == null");
        }
        // The array is read once. Observers added during the loop miss this value, and ones
        // disposed during it are skipped by their own flag.
        for (PublishDisposable<T> ps : subscribers.get()) {
            ps.onNext(t);
        }
    }



    @Override
    public boolean hasSubscribers() {
        return subscribers.get().length != 0;
    }

    static final class PublishDisposable<T>
            extends AtomicBoolean implements Disposable {
        final Observer<? super T> downstream;
        final PublishSubject<T> parent;

        PublishDisposable(Observer<? super T> downstream, PublishSubject<T> parent) {
            this.downstream = downstream;
            this.parent = parent;
        }

        void onNext(T o) {
            if (!get()) {
                downstream.onNext(o);
            }
        }

        @Override
        public void dispose() {
            // compareAndSet lets only the first dispose call remove the observer.
            if (compareAndSet(false, true)) {
                parent.remove(this);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }
    }
}
