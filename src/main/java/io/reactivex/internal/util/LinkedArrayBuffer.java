package io.reactivex.internal.util;

import ka.n_2;

import oa.j_2;

/**
 * A chain of arrays with capacity data slots each. The extra last slot of every node links to the
 * next node.
 */
public class LinkedArrayBuffer<T> {
    final int capacity;
    final Object[] head;

    Object[] tail;
    int count;

    public LinkedArrayBuffer(int capacity) {
        this.capacity = capacity;
        // Slot capacity holds the link. Example: with capacity 2, adding a, b, c gives [a, b,
        // link] then [c, null, null], and count is 1.
        Object[] h = new Object[capacity + 1];
        this.head = h;
        this.tail = h;
    }

    /**
     * Traverses 'this' buffer and its linked subsequent buffer nodes and passes
     * the elements to {@link NotificationLite#acceptFull}; the traversal stops at
     * the first empty slot of a node, or altogether once acceptFull returns true.
     * @param <U> the input type
     * @param consumer the consumer
     * @return true if a terminal event was delivered, false once all nodes have been traversed
     */
    public <U> boolean drainTo(n_2<? super U> consumer) {
        Object[] a = head;
        int c = capacity;
        for (; ; ) {
            if (a == null) {
                break;
            }

            for (int i = 0; i < c; i++) {
                Object o = a[i];
                if (o == null) {
                    break;
                }
                if (NotificationLite.<U>acceptFull(o, consumer)) {
                    return true;
                }
            }
            @SuppressWarnings("unchecked")
            Object[] next = (Object[])a[c];
            a = next;
        }
        // Reached only when the consumer never reported a terminal event.
        return false;
    }

    public void add(T value) {
        int c = capacity;
        int i = count;
        // The tail node is full, so a new node is linked in and count restarts at 0 for that node.
        if (i == c) {
            Object[] next = new Object[c + 1];
            tail[c] = next;
            tail = next;
            i = 0;
        }
        tail[i] = value;
        count = i + 1;
    }

    public void forEachWhile(BufferPredicate<? super T> consumer) {
        Object[] a = head;
        int c = capacity;
        while (a != null) {
            for (int i = 0; i < c; i++) {
                Object o = a[i];
                if (o == null) {
                    break;
                }
                if (consumer.test((T)o)) {
                    return;
                }
            }
            @SuppressWarnings("unchecked")
            Object[] next = (Object[])a[c];
            a = next;
        }
    }

    /**
     * Overwrites head slot 0 and leaves count unchanged.
     */
    public void setFirst(T value) {
        head[0] = value;
    }

    public interface BufferPredicate<T> extends j_2<T> {
        @Override
        boolean test(T t);
    }

}
