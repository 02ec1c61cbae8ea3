/*
 * Exercises DiskCache on JUnit temporary folders. It covers persistence through a second get on
 * the same folder, eviction past a count or size limit, and values that carry their own save time
 * and lifetime.
 */
package com.elbeto.sdk.core.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Opens the cache and lets its scan of the folder finish before the test writes.
     */
    private DiskCache open(File dir, long maxSize, int maxCount) throws InterruptedException {
        DiskCache cache = DiskCache.get(dir, maxSize, maxCount);
        Thread.sleep(200);
        return cache;
    }

    /**
     * Takes the arguments in key, value pairs. The 20 ms pause gives each entry a later time than
     * the one before it, so the put order becomes the age order that the eviction checks rely on.
     */
    private static void putInOrder(DiskCache cache, String... keysAndValues) throws InterruptedException {
        for (int i = 0; i < keysAndValues.length; i += 2) {
            cache.put(keysAndValues[i], keysAndValues[i + 1]);
            Thread.sleep(20);
        }
    }

    @Test
    public void valuesSurviveANewInstanceOnTheSameFolder() throws Exception {
        // The folder does not exist yet, so the cache has to create both levels on its own.
        File dir = new File(folder.getRoot(), "new/cache");
        DiskCache.get(dir).put("token", "abc");
        DiskCache again = DiskCache.get(dir);
        assertTrue(again.contains("token"));
        assertEquals("abc", again.getString("token"));
        assertFalse(again.contains("other"));
        assertNull(again.getString("other"));
    }

    @Test
    public void oldestFilesGoFirstPastTheCountOrSizeLimit() throws Exception {
        DiskCache byCount = open(folder.newFolder("count"), 1000, 2);
        // With a limit of 2 entries, the third put evicts "a", the oldest.
        putInOrder(byCount, "a", "1", "b", "2", "c", "3");
        assertFalse(byCount.contains("a"));
        assertTrue(byCount.contains("b") && byCount.contains("c"));

        // Each of "12345" and "67890" is 5 characters, which fills the limit of 10 exactly. Adding
        // "xyz" goes past it by 3.
        DiskCache bySize = open(folder.newFolder("size"), 10, 100);
        putInOrder(bySize, "a", "12345", "b", "67890");
        // Reading "a" makes it newer than "b", so "b" is the entry that gets evicted.
        bySize.getString("a");
        putInOrder(bySize, "c", "xyz");
        assertFalse(bySize.contains("b"));
        assertTrue(bySize.contains("a") && bySize.contains("c"));
    }

    @Test
    public void datedValueReadsAsItsTextUntilItExpires() throws Exception {
        DiskCache cache = DiskCache.get(folder.getRoot());
        // The value is a save time, a dash, a lifetime of 60, a space, then the text. A read
        // returns only the text after the space.
        cache.put("fresh", System.currentTimeMillis() + "-60 hello world");
        assertEquals("hello world", cache.getString("fresh"));

        // The save time is long past, so the read returns null and also removes the entry, as the
        // contains check that follows shows.
        cache.put("old", "1000000000000-60 body");
        assertNull(cache.getString("old"));
        assertFalse(cache.contains("old"));
    }
}
