/*
 * Exercises LruMemoryCache with a capacity of 10, where each value's size is its length. It checks
 * eviction of the least recently used entry and that an entry whose expiry time has passed reads
 * as absent.
 */
package x.bitmap.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LruMemoryCacheTest {

	@Test
	public void evictsTheLeastRecentlyUsedBySizeAndExpiredEntries() throws Exception {
		LruMemoryCache<String, String> cache = new LruMemoryCache<String, String>(10) {
			@Override
			protected int sizeOf(String key, String value) {
				return value.length();
			}
		};
		long later = System.currentTimeMillis() + 60000;
		// Two 4-character values fill 8 of 10; a third would reach 12, so one must go.
		cache.put("a", "aaaa", later);
		cache.put("b", "bbbb", later);
		// Reading "a" makes "b" the least recently used, so "b" is the one evicted when "c" goes
		// in.
		cache.get("a");
		cache.put("c", "cccc", later);
		assertNull(cache.get("b"));
		assertEquals("aaaa", cache.get("a"));
		assertEquals("cccc", cache.get("c"));

		// An expiry time already in the past makes get return null, even though the size still
		// fits.
		cache.put("d", "d", System.currentTimeMillis() - 1);
		assertNull(cache.get("d"));
	}
}
