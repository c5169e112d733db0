/*
 * Keeps values in an access-ordered LinkedHashMap, each wrapped with the size and expiry given at
 * put. get drops expired entries lazily, put and setMaxSize evict least recently used entries
 * until the total fits, and every public method is synchronized on the cache.
 */
package x.bitmap.cache;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LRU cache bounded by the total size of its entries, each entry expiring at its own time. An
 * entry's size is taken when it is put.
 */
public class LruMemoryCache<K, V> {

    /**
     * Access order puts the least recently used entry first, which is where trimToSize starts
     * removing; a get moves its entry to the end.
     */
    private final LinkedHashMap<K, Entry<V>> map = new LinkedHashMap<K, Entry<V>>(0, 0.75f, true);
    private int maxSize;
    private int size;

    public LruMemoryCache(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * With the default of 1 per entry, maxSize is an entry count; subclasses override this to
     * weigh values.
     */
    protected int sizeOf(K key, V value) {
        return 1;
    }

    public synchronized void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        trimToSize();
    }

    public synchronized V get(K key) {
        Entry<V> entry = map.get(key);
        if (entry == null) {
            return null;
        }
        // An expiry equal to the current time still counts as live.
        if (entry.expiry < System.currentTimeMillis()) {
            remove(key);
            return null;
        }
        return entry.value;
    }

    public synchronized V put(K key, V value, long expiryTimestamp) {
        Entry<V> entry = new Entry<V>(value, sizeOf(key, value), expiryTimestamp);
        Entry<V> old = map.put(key, entry);
        size += entry.size;
        if (old != null) {
            size -= old.size;
        }
        // With maxSize 10 holding sizes 4 and 4, putting another 4 reaches 12 and evicts the
        // oldest, leaving 8. An entry larger than maxSize is itself removed after the others.
        trimToSize();
        return old == null ? null : old.value;
    }

    public synchronized V remove(K key) {
        Entry<V> old = map.remove(key);
        if (old == null) {
            return null;
        }
        size -= old.size;
        return old.value;
    }

    public synchronized void evictAll() {
        map.clear();
        size = 0;
    }

    private void trimToSize() {
        Iterator<Map.Entry<K, Entry<V>>> it = map.entrySet().iterator();
        while (size > maxSize && it.hasNext()) {
            size -= it.next().getValue().size;
            it.remove();
        }
    }

    private static class Entry<V> {
        final V value;
        final int size;
        final long expiry;

        Entry(V value, int size, long expiry) {
            this.value = value;
            this.size = size;
            this.expiry = expiry;
        }
    }
}
