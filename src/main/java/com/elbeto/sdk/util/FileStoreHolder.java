package com.elbeto.sdk.util;

import com.elbeto.sdk.core.app.AppPaths;
import com.elbeto.sdk.core.common.DiskCache;

import java.io.File;

public class FileStoreHolder {
    private static FileStoreHolder instance;
    private static DiskCache store;

    public static synchronized FileStoreHolder getInstance() {
        if (instance == null) {
            String dir = AppPaths.cacheDir;
            // A failure to open the cache is swallowed. store then stays null, and every method
            // acts empty: containsKey gives false, put does nothing and get gives null.
            try {
                store = DiskCache.get(new File(dir));
            } catch (Exception e) {
            }

            // The instance is created even after a failure, so opening is never retried.
            instance = new FileStoreHolder();
        }
        return instance;
    }

    public boolean containsKey(String key) {
        return store != null && store.contains(key);
    }

    public void put(String key, String val) {
        if (store != null) {
            store.put(key, val);
        }
    }

    public String get(String key) {
        if (store != null) {
            return store.getString(key);
        }
        return null;
    }
}
