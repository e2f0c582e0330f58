/*
 * Keeps bitmaps in memory under string keys within a total byte budget, and drops the least
 * recently used ones when a put goes over it. The map is built in access order, so each get or put
 * moves its key to the end, and the iterator's first entry is the stalest. size is the running sum
 * of sizeOf over the stored bitmaps. put, remove and clear update it under the instance lock, and
 * the eviction loop in put takes that lock again on each pass.
 */
package cache;

import android.graphics.Bitmap;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;

public class BitmapLruCache implements MemoryCache {
    /**
     * Running byte total, kept equal to the sum of sizeOf over the values in map.
     */
    public int size;
    public final int maxSize;
    public final LinkedHashMap<String, Bitmap> map;

    public BitmapLruCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        // The third argument, true, selects access order instead of insertion order, and that is
        // what makes the eldest entry the least recently used one.
        this.map = new LinkedHashMap<>(0, 0.75f, true);
    }

    @Override
    public final Bitmap get(String key) {
        if (key != null) {
            synchronized (this) {
                // A get on an access-ordered LinkedHashMap moves the key to the most recent end,
                // so even a read changes the map and needs the lock.
                return map.get(key);
            }
        }
        throw new NullPointerException("key == null");
    }

    @Override
    public final Bitmap remove(String key) {
        if (key != null) {
            synchronized (this) {
                Bitmap removed = this.map.remove(key);
                if (removed != null) {
                    // Subtracts only when the key was present; a missing key returns null and
                    // leaves size unchanged.
                    this.size -= sizeOf(removed);
                }
                return removed;
            }
        }
        throw new NullPointerException("key == null");
    }

    @Override
    public final boolean put(String key, Bitmap bitmap) {
        if (key == null || bitmap == null) {
            throw new NullPointerException("key == null || value == null");
        }
        synchronized (this) {
            // Adds the new bitmap first and then subtracts any value it replaced. For example,
            // with 400 bytes stored under a key, putting a 300-byte bitmap there gives 400 + 300 -
            // 400 = 300.
            this.size = this.size + sizeOf(bitmap);
            Bitmap previous = this.map.put(key, bitmap);
            if (previous != null) {
                this.size = this.size - sizeOf(previous);
            }
        }
        // Eviction runs outside the first synchronized block, so other threads can act between
        // passes, and each pass checks the state again.
        int limit = this.maxSize;
        // Evict least recently used entries until the cache fits its limit.
        while (true) {
            synchronized (this) {
                // A negative size, or a nonzero size with an empty map, means sizeOf gave
                // different results for the same bitmap. The loop takes the lock again on each
                // pass.
                if (this.size >= 0) {
                    if (!this.map.isEmpty() || this.size == 0) {
                        // Example: with maxSize 1000 and size 1300 after a put, evicting a
                        // 400-byte eldest entry leaves 900, and the next pass breaks.
                        if (this.size <= limit || this.map.isEmpty()) {
                            break;
                        }
                        Map.Entry eldest = this.map.entrySet().iterator().next();
                        if (eldest == null) {
                            break;
                        }
                        String eldestKey = (String) eldest.getKey();
                        Bitmap eldestValue = (Bitmap) eldest.getValue();
                        this.map.remove(eldestKey);
                        this.size -= sizeOf(eldestValue);
                    } else {
                        throw new IllegalStateException(BitmapLruCache.class.getName() + ".sizeOf() is reporting inconsistent results!");
                    }
                } else {
                    throw new IllegalStateException(BitmapLruCache.class.getName() + ".sizeOf() is reporting inconsistent results!");
                }
            }
        }
        // Always returns true, even when a single bitmap larger than maxSize ends up as the eldest
        // entry and is evicted by the loop above.
        return true;
    }

    @Override
    public Collection<String> keys() {
        HashSet result;
        synchronized (this) {
            // Copies the keys into a new set under the lock, so the caller can iterate it without
            // holding the lock.
            result = new HashSet(this.map.keySet());
        }
        return result;
    }

    @Override
    public final synchronized void clear() {
        map.clear();
        size = 0;
    }

    public final int sizeOf(Bitmap bitmap) {
        // Row bytes times height. For example, an ARGB_8888 bitmap 100 wide and 50 high has 400
        // row bytes, which gives 20000.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public final synchronized String toString() {
        return String.format("LruCache[maxSize=%d]", this.maxSize);
    }
}
