/*
 * Stores distinct non-null objects in one array indexed by hash & mask, using linear probing. add
 * and remove start at a key's home slot and step forward until they find the key or an empty slot.
 * add grows the table through rehash, and remove closes gaps with shiftKeys so later probes are
 * not cut short.
 */
package io.reactivex.internal.util;

/**
 * A minimal open-addressing set implementation for Objects.
 */
public final class ObjectHashSet<T> {

    T[] keys;
    final float loadFactor;
    int mask;
    int size;
    int threshold;

    public ObjectHashSet() {
        this(16, 0.75f);
    }

    public ObjectHashSet(int n, float loadFactor) {
        this.loadFactor = loadFactor;
        int c = Pow2.roundToPowerOfTwo(n);
        this.mask = c - 1;
        // The threshold is the size that triggers growth. With 16 slots and a load factor of 0.75
        // it is 12, so the twelfth add doubles the table to 32 slots.
        this.threshold = (int)(c * loadFactor);
        @SuppressWarnings("unchecked")
        T[] k = (T[])new Object[c];
        this.keys = k;
    }

    public boolean add(T key) {
        final T[] k = keys;
        final int m = mask;
        // A null key throws NullPointerException here. Keys are compared with equals, so adding an
        // equal key returns false and leaves the set unchanged.
        int pos = hash(key.hashCode()) & m;

        T q = k[pos];
        if (q != null) {
            if (q.equals(key)) {
                return false;
            }
            for (;;) {
                pos = (pos + 1) & m;
                q = k[pos];
                if (q == null) {
                    break;
                }
                if (q.equals(key)) {
                    return false;
                }
            }
        }
        k[pos] = key;
        if (++size >= threshold) {
            rehash();
        }
        return true;
    }

    void rehash() {
        final T[] keys = this.keys;

        int n = keys.length;
        int newNidx = n << 1;
        int mask = newNidx - 1;
        @SuppressWarnings("unchecked")
        final T[] newKeys = (T[])new Object[newNidx];

        // Walks the old array backwards from its end, skipping empty slots. It stops after exactly
        // size keys have been moved into the doubled table.
        for (int i = n, j = size; j-- != 0; ) {
            while (keys[--i] == null) { }
            int p = hash(keys[i].hashCode()) & mask;
            if (newKeys[p] != null) {
                do {
                    p = (p + 1) & mask;
                }
                while (newKeys[p] != null);
            }
            newKeys[p] = keys[i];
        }

        this.mask = mask;
        this.threshold = (int)(newNidx * loadFactor);
        this.keys = newKeys;
    }

    public boolean remove(T key) {
        T[] k = keys;
        int m = mask;
        int pos = hash(key.hashCode()) & m;
        T q = k[pos];
        if (q == null) {
            return false;
        }
        if (q.equals(key)) {
            return shiftKeys(pos, k, m);
        }
        for (;;) {
            pos = (pos + 1) & m;
            q = k[pos];
            if (q == null) {
                return false;
            }
            if (q.equals(key)) {
                return shiftKeys(pos, k, m);
            }
        }
    }

    /**
     * Deletes the entry at pos by pulling later entries of the same probe run back into the gap.
     * It then nulls the last slot it vacated and always returns true.
     */
    boolean shiftKeys(int pos, T[] kk, int mask) {
        int last;
        T q;
        size--;
        // Move following entries back into the freed slot until an empty slot is reached.
        for (;;) {
            last = pos;
            pos = (last + 1) & mask;
            for (;;) {
                q = kk[pos];
                if (q == null) {
                    kk[last] = null;
                    return true;
                }
                int slot = hash(q.hashCode()) & mask;
                // This is true when q's home slot lies outside the cyclic range (last, pos], so q
                // can move to last and still be found. For example, with mask 7, last 2 and pos 3,
                // a home slot of 2 moves but a home slot of 3 stays.
                if (last <= pos ? (last >= slot || slot > pos) : (last >= slot && slot > pos)) {
                    break;
                }
                pos = (pos + 1) & mask;
            }
            kk[last] = q;
        }
    }

    static int hash(int h) {
        int h2 = h * 0x9e3779b9;
        return h2 ^ (h2 >>> 16);
    }

    public Object[] getKeys() {
        return keys;
    }
}
