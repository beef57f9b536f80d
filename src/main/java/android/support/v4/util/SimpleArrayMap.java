/*
 * Maps keys to values using two parallel arrays: a sorted int array of key hash codes, and an
 * Object array that holds each key at slot 2i and its value at 2i+1. Lookups binary-search the
 * hash array and then scan neighbouring slots that share the same hash. Inserts and removals shift
 * both arrays so the hashes stay sorted. Arrays of capacity 4 and 8 are recycled through two
 * static free lists that all instances share under one class lock. Old arrays are freed only after
 * their contents are copied, because freeing clears them.
 */
package android.support.v4.util;

import java.util.Map;

public class SimpleArrayMap<K, V> {

    // sorted hash codes of the keys
    int[] mHashes;
    // keys and values, interleaved
    Object[] mArray;

    // number of entries
    int mSize;

    // recycled arrays for capacity 4 and their count
    static Object[] mBaseCache;
    /**
     * Kept at 10 arrays or fewer per list by freeArrays, and both counts change only inside the
     * shared lock.
     */
    static int mBaseCacheSize;
    // recycled arrays for capacity 8 and their count
    static Object[] mTwiceBaseCache;
    static int mTwiceBaseCacheSize;

    /**
     * Returns the entry index of key, or a negative value whose complement is where put should
     * insert it. The run of equal hashes is scanned forward and then backward from the search hit,
     * and on a miss ~end places the new key after that run. Example: with hashes [3,5,5,9] and a
     * missing key with hash 5, the scan stops at end 3 and returns ~3 = -4, so put inserts at slot
     * 3.
     */
    int indexOf(Object key, int hash) {
        final int N = mSize;
        if (N == 0) {
            return -1;
        }
        int index = ContainerHelpers.binarySearch(mHashes, N, hash);

        // A negative search result already encodes the insertion point and is passed through
        // unchanged.
        if (index < 0 || key.equals(mArray[index << 1])) {
            return index;
        }

        int end = index + 1;
        while (end < N && mHashes[end] == hash) {
            if (key.equals(mArray[end << 1])) {
                return end;
            }
            end ++;
        }
        int i = index - 1;
        while (i >= 0 && mHashes[i] == hash) {
            if (key.equals(mArray[i << 1])) {
                return i;
            }
            i--;
        }
        return ~end;
    }

    /**
     * Same search as indexOf, but for the null key, which put stores with hash 0. Non-null keys
     * whose hashCode is 0 share that run and are skipped by the identity test.
     */
    int indexOfNull() {
        final int N = mSize;
        if (N == 0) {
            return -1;
        }
        int index = ContainerHelpers.binarySearch(mHashes, N, 0);

        if (index < 0 || mArray[index << 1] == null) {
            return index;
        }

        int end = index + 1;
        while (end < N && mHashes[end] == 0) {
            if (mArray[end << 1] == null) {
                return end;
            }
            end ++;
        }
        int i = index - 1;
        while (i >= 0 && mHashes[i] == 0) {
            if (mArray[i << 1] == null) {
                return i;
            }
            i--;
        }
        return ~end;
    }

    /**
     * A capacity of 4 or 8 first takes the head of the matching free list. Slot 0 of a cached
     * Object array links to the next cached array and slot 1 holds its hash array, so both slots
     * are read and then cleared before use. Any other size, or an empty list, allocates fresh
     * arrays of size and twice size.
     */
    private void allocArrays(final int size) {
        if (size == 8) {
            synchronized (ArrayMap.class) {
                if (mTwiceBaseCache != null) {
                    final Object[] array = mTwiceBaseCache;
                    mArray = array;
                    mTwiceBaseCache = (Object[]) array[0];
                    mHashes = (int[]) array[1];
                    array[0] = array[1] = null;
                    mTwiceBaseCacheSize--;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (ArrayMap.class) {
                if (mBaseCache != null) {
                    final Object[] array = mBaseCache;
                    mArray = array;
                    mBaseCache = (Object[]) array[0];
                    mHashes = (int[]) array[1];
                    array[0] = array[1] = null;
                    mBaseCacheSize--;
                    return;
                }
            }
        }

        mHashes = new int[size];
        mArray = new Object[size << 1];
    }

    /**
     * Pushes arrays of capacity 8 or 4 onto their free list while it holds fewer than 10. Slots 0
     * and 1 are reused as the link and the hash array, and the used slots from 2 up to size*2-1
     * are nulled. Arrays of other capacities are not cached.
     */
    private static void freeArrays(final int[] hashes, final Object[] array, final int size) {
        if (hashes.length == 8) {
            synchronized (ArrayMap.class) {
                if (mTwiceBaseCacheSize < 10) {
                    array[0] = mTwiceBaseCache;
                    array[1] = hashes;
                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    mTwiceBaseCache = array;
                    mTwiceBaseCacheSize++;
                }
            }
        } else if (hashes.length == 4) {
            synchronized (ArrayMap.class) {
                if (mBaseCacheSize < 10) {
                    array[0] = mBaseCache;
                    array[1] = hashes;
                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    mBaseCache = array;
                    mBaseCacheSize++;
                }
            }
        }
    }

    public SimpleArrayMap() {
        mHashes = ContainerHelpers.EMPTY_INTS;
        mArray = ContainerHelpers.EMPTY_OBJECTS;
        mSize = 0;
    }

    public SimpleArrayMap(int capacity) {
        if (capacity == 0) {
            mHashes = ContainerHelpers.EMPTY_INTS;
            mArray = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            allocArrays(capacity);
        }
        mSize = 0;
    }
    
    /**
     * Hands the arrays to the free list before switching to the shared empty arrays, while a map
     * that is already empty keeps its arrays.
     */
    public void clear() {
        if (mSize != 0) {
            freeArrays(mHashes, mArray, mSize);
            mHashes = ContainerHelpers.EMPTY_INTS;
            mArray = ContainerHelpers.EMPTY_OBJECTS;
            mSize = 0;
        }
    }

    /**
     * Only grows the map: it copies the live entries and then frees the old arrays. A
     * minimumCapacity other than 4 or 8 always allocates fresh arrays.
     */
    public void ensureCapacity(int minimumCapacity) {
        if (mHashes.length < minimumCapacity) {
            final int[] ohashes = mHashes;
            final Object[] oarray = mArray;
            allocArrays(minimumCapacity);
            if (mSize > 0) {
                System.arraycopy(ohashes, 0, mHashes, 0, mSize);
                System.arraycopy(oarray, 0, mArray, 0, mSize << 1);
            }
            freeArrays(ohashes, oarray, mSize);
        }
    }
    
    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public int indexOfKey(Object key) {
        return key == null ? indexOfNull() : indexOf(key, key.hashCode());
    }

    /**
     * Scans the odd value slots in order and returns the entry of the first match, since slot i
     * belongs to entry i >> 1; returns -1 when nothing matches.
     */
    int indexOfValue(Object value) {
        final int N = mSize * 2;
        final Object[] array = this.mArray;
        if (value == null) {
            for (int i = 1; i < N; i += 2) {
                if (array[i] == null) {
                    return i >> 1;
                }
            }
        } else {
            for (int i = 1; i < N; i += 2) {
                if (value.equals(array[i])) {
                    return i >> 1;
                }
            }
        }
        return -1;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    public V get(Object key) {
        final int index = indexOfKey(key);
        // A null result means either that the key is absent or that it holds a null value;
        // containsKey tells the two apart.
        return index >= 0 ? (V) mArray[(index << 1) + 1] : null;
    }

    /**
     * Entry i is read from slot 2i (key) or 2i+1 (value) with no check against size(), so callers
     * keep the index below size().
     */
    public K keyAt(int index) {
        return (K) mArray[index << 1];
    }

    public V valueAt(int index) {
        return (V) mArray[(index << 1) + 1];
    }

    public V setValueAt(int index, V value) {
        index = (index << 1) + 1;
        V old = (V) mArray[index];
        mArray[index] = value;
        return old;
    }
    
    public boolean isEmpty() {
        return mSize <= 0;
    }
    
    /**
     * A key that is already present has only its value overwritten, and the old value is returned.
     * Otherwise the entry is inserted at the complement of the search result and null is returned.
     */
    public V put(K key, V value) {
        final int hash;
        int index;
        if (key == null) {
            hash = 0;
            index = indexOfNull();
        } else {
            hash = key.hashCode();
            index = indexOf(key, hash);
        }
        if (index >= 0) {
            index = (index << 1) + 1;
            final V old = (V) mArray[index];
            mArray[index] = value;
            return old;
        }

        index = ~index;
        if (mSize >= mHashes.length) {
            // Growth: a map below 4 entries goes to capacity 4, 4 to 7 entries go to 8, and larger
            // maps grow by half, e.g. 8 to 12 and 12 to 18.
            final int n = mSize >= 8
                    ? (mSize + (mSize >> 1))
                    : (mSize >= 4 ? 8 : 4);

            final int[] ohashes = mHashes;
            final Object[] oarray = mArray;
            allocArrays(n);

            if (mHashes.length > 0) {
                System.arraycopy(ohashes, 0, mHashes, 0, ohashes.length);
                System.arraycopy(oarray, 0, mArray, 0, oarray.length);
            }

            // Runs after the copy, because freeArrays clears the slots of the old arrays.
            freeArrays(ohashes, oarray, mSize);
        }

        if (index < mSize) {
            // Moves the entries at and after index up by one in both arrays, opening the slot
            // while the hashes stay sorted.
            System.arraycopy(mHashes, index, mHashes, index + 1, mSize - index);
            System.arraycopy(mArray, index << 1, mArray, (index + 1) << 1, (mSize - index) << 1);
        }

        mHashes[index] = hash;
        mArray[index << 1] = key;
        mArray[(index << 1) + 1] = value;
        mSize++;
        return null;
    }
    
    public V remove(Object key) {
        final int index = indexOfKey(key);
        return index >= 0 ? removeAt(index) : null;
    }
    
    /**
     * Handles three cases: removing the only entry returns the arrays to the free list, a sparse
     * map shrinks, and otherwise later entries shift down in place.
     */
    public V removeAt(int index) {
        final V old = (V) mArray[(index << 1) + 1];
        if (mSize <= 1) {
            // Now empty.
            freeArrays(mHashes, mArray, mSize);
            mHashes = ContainerHelpers.EMPTY_INTS;
            mArray = ContainerHelpers.EMPTY_OBJECTS;
            mSize = 0;
        } else if (mHashes.length > 8 && mSize < mHashes.length / 3) {
            // shrink the arrays
            final int n = mSize > 8
                    ? (mSize + (mSize >> 1))
                    : 8;
            // Shrinking happens when capacity exceeds 8 and fewer than a third of it is in use.
            // The new capacity is based on the count before removal: capacity 30 with 9 entries
            // gives 9 + 4 = 13.
            final int[] ohashes = mHashes;
            final Object[] oarray = mArray;
            allocArrays(n);

            mSize--;
            // Copies the entries before and after index into the new arrays, leaving out the
            // removed one.
            if (index > 0) {
                System.arraycopy(ohashes, 0, mHashes, 0, index);
                System.arraycopy(oarray, 0, mArray, 0, index << 1);
            }
            if (index < mSize) {
                System.arraycopy(ohashes, index + 1, mHashes, index, mSize - index);
                System.arraycopy(oarray, (index + 1) << 1, mArray, index << 1,
                        (mSize - index) << 1);
            }
        } else {
            mSize--;
            if (index < mSize) {
                System.arraycopy(mHashes, index + 1, mHashes, index, mSize - index);
                System.arraycopy(mArray, (index + 1) << 1, mArray, index << 1, (mSize - index) << 1);
            }
            // Nulls the vacated last pair so the array keeps no reference to a removed or shifted
            // entry.
            mArray[mSize << 1] = null;
            mArray[(mSize << 1) + 1] = null;
        }
        return old;
    }
    
    public int size() {
        return mSize;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Compares against any Map, first by size and then by looking up each of this map's keys.
        // A stored null value must match a key that the other map contains with a null value. A
        // NullPointerException or ClassCastException from the other map's lookups counts as not
        // equal.
        if (object instanceof Map) {
            Map<K,V> map = (Map<K,V>) object;
            if (size() != map.size()) {
                return false;
            }
            try {
                for (int i = 0; i < mSize; i++) {
                    K key = keyAt(i);
                    V mine = valueAt(i);
                    Object theirs = map.get(key);
                    if (mine == null) {
                        if (theirs != null || !map.containsKey(key)) {
                            return false;
                        }
                    } else if (!mine.equals(theirs)) {
                        return false;
                    }
                }
            } catch (NullPointerException ignored) {
                return false;
            } catch (ClassCastException ignored) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 0;
        final int[] hashes = this.mHashes;
        final Object[] array = this.mArray;

        // Sums key hash XOR value hash over the entries, using the stored hash (0 for a null key),
        // following the java.util.Map formula so the result does not depend on entry order.
        for(int i = 0, v = 1, s = mSize; i < s; v += 2, i ++) {
            Object value = array[v];
            result += hashes[i] ^ (value == null ? 0 : value.hashCode());
        }
        return result;
    }
    
    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }

        StringBuilder sb = new StringBuilder(28 * mSize);
        sb.append('{');
        for (int i=0; i<mSize; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            K key = keyAt(i);
            // A self-reference prints as (this Map) instead of recursing into toString.
            if (key != this) {
                sb.append(key);
            } else {
                sb.append("(this Map)");
            }
            sb.append('=');
            V value = valueAt(i);
            if (value != this) {
                sb.append(value);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }

}
