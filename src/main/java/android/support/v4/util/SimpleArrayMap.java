package android.support.v4.util;

import java.util.Map;

public class SimpleArrayMap<K, V> {

    // sorted hash codes of the keys
    int[] f;
    // keys and values, interleaved
    Object[] g_2;

    // number of entries
    int h;

    // recycled arrays for capacity 4 and their count
    static Object[] b_3;
    static int c;
    // recycled arrays for capacity 8 and their count
    static Object[] d;
    static int e;

    int a(Object key, int hash) {
        final int N = h;
        if (N == 0) {
            return -1;
        }
        int index = ContainerHelpers.binarySearch(f, N, hash);

        if (index < 0 || key.equals(g_2[index << 1])) {
            return index;
        }

        int end = index + 1;
        while (end < N && f[end] == hash) {
            if (key.equals(g_2[end << 1])) {
                return end;
            }
            end ++;
        }
        int i = index - 1;
        while (i >= 0 && f[i] == hash) {
            if (key.equals(g_2[i << 1])) {
                return i;
            }
            i--;
        }
        return ~end;
    }

    int a() {
        final int N = h;
        if (N == 0) {
            return -1;
        }
        int index = ContainerHelpers.binarySearch(f, N, 0);

        if (index < 0 || g_2[index << 1] == null) {
            return index;
        }

        int end = index + 1;
        while (end < N && f[end] == 0) {
            if (g_2[end << 1] == null) {
                return end;
            }
            end ++;
        }
        int i = index - 1;
        while (i >= 0 && f[i] == 0) {
            if (g_2[i << 1] == null) {
                return i;
            }
            i--;
        }
        return ~end;
    }

    private void e(final int size) {
        if (size == 8) {
            synchronized (ArrayMap.class) {
                if (d != null) {
                    final Object[] array = d;
                    g_2 = array;
                    d = (Object[]) array[0];
                    f = (int[]) array[1];
                    array[0] = array[1] = null;
                    e--;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (ArrayMap.class) {
                if (b_3 != null) {
                    final Object[] array = b_3;
                    g_2 = array;
                    b_3 = (Object[]) array[0];
                    f = (int[]) array[1];
                    array[0] = array[1] = null;
                    c--;
                    return;
                }
            }
        }

        f = new int[size];
        g_2 = new Object[size << 1];
    }

    private static void a(final int[] hashes, final Object[] array, final int size) {
        if (hashes.length == 8) {
            synchronized (ArrayMap.class) {
                if (e < 10) {
                    array[0] = d;
                    array[1] = hashes;
                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    d = array;
                    e++;
                }
            }
        } else if (hashes.length == 4) {
            synchronized (ArrayMap.class) {
                if (c < 10) {
                    array[0] = b_3;
                    array[1] = hashes;
                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    b_3 = array;
                    c++;
                }
            }
        }
    }

    public SimpleArrayMap() {
        f = ContainerHelpers.EMPTY_INTS;
        g_2 = ContainerHelpers.EMPTY_OBJECTS;
        h = 0;
    }

    public SimpleArrayMap(int capacity) {
        if (capacity == 0) {
            f = ContainerHelpers.EMPTY_INTS;
            g_2 = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            e(capacity);
        }
        h = 0;
    }
    
    public void clear() {
        if (h != 0) {
            a(f, g_2, h);
            f = ContainerHelpers.EMPTY_INTS;
            g_2 = ContainerHelpers.EMPTY_OBJECTS;
            h = 0;
        }
    }

    public void a(int minimumCapacity) {
        if (f.length < minimumCapacity) {
            final int[] ohashes = f;
            final Object[] oarray = g_2;
            e(minimumCapacity);
            if (h > 0) {
                System.arraycopy(ohashes, 0, f, 0, h);
                System.arraycopy(oarray, 0, g_2, 0, h << 1);
            }
            a(ohashes, oarray, h);
        }
    }
    
    public boolean containsKey(Object key) {
        return a(key) >= 0;
    }

    public int a(Object key) {
        return key == null ? a() : a(key, key.hashCode());
    }

    int b(Object value) {
        final int N = h * 2;
        final Object[] array = this.g_2;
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
        return b(value) >= 0;
    }

    public V get(Object key) {
        final int index = a(key);
        return index >= 0 ? (V) g_2[(index << 1) + 1] : null;
    }

    public K b(int index) {
        return (K) g_2[index << 1];
    }

    public V c(int index) {
        return (V) g_2[(index << 1) + 1];
    }

    public V a(int index, V value) {
        index = (index << 1) + 1;
        V old = (V) g_2[index];
        g_2[index] = value;
        return old;
    }
    
    public boolean isEmpty() {
        return h <= 0;
    }
    
    public V put(K key, V value) {
        final int hash;
        int index;
        if (key == null) {
            hash = 0;
            index = a();
        } else {
            hash = key.hashCode();
            index = a(key, hash);
        }
        if (index >= 0) {
            index = (index << 1) + 1;
            final V old = (V) g_2[index];
            g_2[index] = value;
            return old;
        }

        index = ~index;
        if (h >= f.length) {
            final int n = h >= 8
                    ? (h + (h >> 1))
                    : (h >= 4 ? 8 : 4);

            final int[] ohashes = f;
            final Object[] oarray = g_2;
            e(n);

            if (f.length > 0) {
                System.arraycopy(ohashes, 0, f, 0, ohashes.length);
                System.arraycopy(oarray, 0, g_2, 0, oarray.length);
            }

            a(ohashes, oarray, h);
        }

        if (index < h) {
            System.arraycopy(f, index, f, index + 1, h - index);
            System.arraycopy(g_2, index << 1, g_2, (index + 1) << 1, (h - index) << 1);
        }

        f[index] = hash;
        g_2[index << 1] = key;
        g_2[(index << 1) + 1] = value;
        h++;
        return null;
    }
    
    public V remove(Object key) {
        final int index = a(key);
        return index >= 0 ? d(index) : null;
    }
    
    public V d(int index) {
        final V old = (V) g_2[(index << 1) + 1];
        if (h <= 1) {
            // Now empty.
            a(f, g_2, h);
            f = ContainerHelpers.EMPTY_INTS;
            g_2 = ContainerHelpers.EMPTY_OBJECTS;
            h = 0;
        } else if (f.length > 8 && h < f.length / 3) {
            // shrink the arrays
            final int n = h > 8
                    ? (h + (h >> 1))
                    : 8;
            final int[] ohashes = f;
            final Object[] oarray = g_2;
            e(n);

            h--;
            if (index > 0) {
                System.arraycopy(ohashes, 0, f, 0, index);
                System.arraycopy(oarray, 0, g_2, 0, index << 1);
            }
            if (index < h) {
                System.arraycopy(ohashes, index + 1, f, index, h - index);
                System.arraycopy(oarray, (index + 1) << 1, g_2, index << 1,
                        (h - index) << 1);
            }
        } else {
            h--;
            if (index < h) {
                System.arraycopy(f, index + 1, f, index, h - index);
                System.arraycopy(g_2, (index + 1) << 1, g_2, index << 1, (h - index) << 1);
            }
            g_2[h << 1] = null;
            g_2[(h << 1) + 1] = null;
        }
        return old;
    }
    
    public int size() {
        return h;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof Map) {
            Map<K,V> map = (Map<K,V>) object;
            if (size() != map.size()) {
                return false;
            }
            try {
                for (int i = 0; i < h; i++) {
                    K key = b(i);
                    V mine = c(i);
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
        final int[] hashes = this.f;
        final Object[] array = this.g_2;

        for(int i = 0, v = 1, s = h; i < s; v += 2, i ++) {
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

        StringBuilder sb = new StringBuilder(28 * h);
        sb.append('{');
        for (int i=0; i<h; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            K key = b(i);
            if (key != this) {
                sb.append(key);
            } else {
                sb.append("(this Map)");
            }
            sb.append('=');
            V value = c(i);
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
