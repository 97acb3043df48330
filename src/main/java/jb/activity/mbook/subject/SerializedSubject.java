/*
 * Lets several threads call accept on a wrapped subject, which still receives values one at a
 * time. The first caller becomes the emitter, and callers arriving while it emits only append to a
 * shared buffer. The emitter keeps swapping that buffer out and replaying it until none is left,
 * then clears the emitting flag.
 */
package jb.activity.mbook.subject;

import io.reactivex.Observer;

final class SerializedSubject<T> extends Subject<T> {

    private final Subject<T> downstream;


    private boolean emitting;

    private ReplayBuffer<T> queue;

    SerializedSubject(Subject<T> downstream) {
        this.downstream = downstream;
    }

    @Override
    protected void subscribeActual(Observer<? super T> s) {
        downstream.subscribe(s);
    }

    @Override
    public void accept(T t) {
        ReplayBuffer<T> q;
        synchronized (this) {
            if (emitting) {
                // another thread is emitting: queue the value for it to deliver
                q = queue;

                if (q == null) {

                    q = new ReplayBuffer<T>(4);
                    queue = q;

                }
                q.add(t);
                return;
            }

            emitting = true;
        }

        downstream.accept(t);

        drainQueue();
    }


    private void drainQueue() {

        for (; ; ) {
            ReplayBuffer<T> q;

            synchronized (this) {
                q = queue;
                if (q == null) {

                    emitting = false;
                    return;

                }

                // The buffer is detached under the lock and replayed outside it. New values then
                // go to a fresh buffer, which the emitter picks up on its next pass.
                queue = null;
            }

            q.replay(downstream);
        }
    }


    @Override
    public boolean hasSubscribers() {
        return downstream.hasSubscribers();
    }
}
