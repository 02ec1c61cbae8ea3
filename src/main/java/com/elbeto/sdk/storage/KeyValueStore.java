/*
 * Provides a key-value string store backed by a DiskCache. The cache is opened at
 * SdkPaths.storeDir on the first getInstance call. If opening fails, store stays null and every
 * operation becomes a no-op: contains returns false and get returns null.
 */
package com.elbeto.sdk.storage;

import com.elbeto.sdk.core.config.SdkPaths;
import com.elbeto.sdk.core.common.DiskCache;

import java.io.File;

/**
 * key-value local store
 */
public class KeyValueStore {

    /**
     * Static and set only inside getInstance; every method checks it for null.
     */
    private static DiskCache store;
    private static KeyValueStore instance;

    /**
     * Synchronized so concurrent first calls open the cache only once. The directory path is read
     * once, so later changes to storeDir do not reopen the cache.
     */
    public synchronized static KeyValueStore getInstance() {
        if (instance == null) {
            String dirPath = SdkPaths.storeDir;
            try {
                store = DiskCache.get(new File(dirPath));
            } catch (Exception e) {
                store = null;
            }
            instance = new KeyValueStore();
        }
        return instance;
    }

    public boolean contains(String key) {
        if (null != store) {
            return store.contains(key);
        }
        return false;
    }

    public void put(String key, String value) {
        if (null != store) {
            store.put(key, value);
        }
    }

    public String get(String key) {
        if (null != store) {
            return store.getString(key);
        }
        return null;
    }
}
