/*
 * Collects values in a chain of fixed-size arrays that grows without copying, then replays them in
 * insertion order into a subject. Each node holds capacity values plus one last slot linking to
 * the next node.
 */
package jb.activity.mbook.subject;

class ReplayBuffer<T> {
    private int count;
    private final int capacity;
    private final Object[] head;
    private Object[] tail;

    ReplayBuffer(int capacity) {
        this.capacity = capacity;
        this.head = new Object[capacity + 1];
        this.tail = head;
    }

    void add(T value) {
        int c = this.capacity;
        int count = this.count;
        // With capacity 4, the fifth add finds count 4, links a new node from tail[4] and stores
        // the value at its index 0.
        if (count == c) {
            // the last slot of a full node links to the next node
            Object[] next = new Object[c + 1];
            tail[c] = next;
            tail = next;
            count = 0;
        }
        tail[count] = value;
        this.count = count + 1;
    }

    boolean replay(Subject<? super T> s) {
        final Object[] h = this.head;
        final int c = this.capacity;

        Object[] node = h;

        while (node != null) {
            for (int i = 0; i < c; i++) {
                Object v = node[i];

                // A null marks the unused end of the last node, whose link slot is also null,
                // ending the outer loop.
                if (v == null) {
                    break;
                }

                s.accept((T)v);
            }

            node = (Object[])node[c];
        }

        return false;
    }
}
