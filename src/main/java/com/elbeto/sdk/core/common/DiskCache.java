/*
 * Stores string values as files in one directory, one file per key, named by the key's hashCode.
 * Writes enforce a count and byte budget by deleting the least recently touched file. A value may
 * start with a header of a 13-digit millisecond timestamp, a dash and a lifetime in seconds, then
 * a space. getString deletes such a value once it has expired, and strips the header from a live
 * one. SizeLimitedFileCache keeps the running totals in atomics and the touch times in a
 * synchronized map. A background scan at construction seeds them, so writes made right after get
 * may see zero totals.
 */
package com.elbeto.sdk.core.common;

import com.elbeto.sdk.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 文件缓存：每个key一个文件，数量与总大小超限时删除最旧的文件；
 * "时间戳-有效秒数 内容"形式的值过期后读取为null
 */
public class DiskCache {
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes of total file size.
     */
    private static final long MAX_SIZE = 50 * 1024 * 1024;
    /**
     * With Integer.MAX_VALUE, the count limit in addFile practically never triggers.
     */
    private static final int MAX_COUNT = Integer.MAX_VALUE;

    private final SizeLimitedFileCache mCache;

    private DiskCache(File cacheDir, long maxSize, int maxCount) {
        mCache = new SizeLimitedFileCache(cacheDir, maxSize, maxCount);
    }

    /**
     * 打开目录对应的缓存，目录不存在时创建
     */
    public static DiskCache get(File cacheDir) {
        return get(cacheDir, MAX_SIZE, MAX_COUNT);
    }

    static DiskCache get(File cacheDir, long maxSize, int maxCount) {
        // Creates the directory when missing; throws RuntimeException when it cannot be made.
        if (!FileUtils.ensureDir(cacheDir.getPath())) {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }
        return new DiskCache(cacheDir, maxSize, maxCount);
    }

    /**
     * Writes the value as UTF-8 and then records the file, so addFile measures the new length. I/O
     * errors are printed and swallowed, so put never reports failure. Expiry applies only when the
     * caller already put the timestamp header in value.
     */
    public void put(String key, String value) {
        File file = mCache.fileForKey(key);
        try {
            FileUtils.writeStreamToFile(file.getPath(), new ByteArrayInputStream(value.getBytes("UTF-8")));
            mCache.addFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 保存的内容，不存在或已过期时为null
     */
    public String getString(String key) {
        File file = mCache.fileForKey(key);
        if (!file.exists()) {
            return null;
        }
        String value;
        try {
            value = FileUtils.readStreamToString(new FileInputStream(file));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // An expired value is deleted from disk and reported as missing.
        if (TokenExpiryChecker.isTokenExpired(value)) {
            mCache.removeKey(key);
            return null;
        }
        // A read refreshes the file's time, so a frequently read key is evicted later.
        mCache.touchKey(key);
        // Values without a valid header come back unchanged; e.g. "0000000001000-60 hi" returns
        // "hi".
        return TokenExpiryChecker.stripPrefix(value);
    }

    /**
     * Checks only that the file exists, so an expired but unread value still counts as present.
     */
    public boolean contains(String key) {
        return mCache.fileForKey(key).exists();
    }

    /**
     * 简单的文件缓存：限制目录内文件的总大小与数量，超出时按最后修改时间删除最旧的文件
     */
    public class SizeLimitedFileCache {

        // 缓存目录
        protected File cacheDir;
        // 缓存总大小上限
        private final long maxSize;
        private final int maxCount;
        /**
         * Maps each file to its last touch in milliseconds; evictOldest deletes the entry with the
         * smallest time.
         */
        private final Map<File, Long> fileTimes = Collections.synchronizedMap(new HashMap<File, Long>());
        private final AtomicLong totalSize;
        private final AtomicInteger fileCount;

        /**
         * @param cacheDir 缓存文件所在目录
         * @param maxSize Cache的总大小上限（字节）
         * @param maxFileCount Cache的条目数量
         */
        private SizeLimitedFileCache(File cacheDir, long maxSize, int maxFileCount) {
            this.cacheDir = cacheDir;
            this.maxSize = maxSize;
            this.maxCount = maxFileCount;
            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();

            scanExistingFiles();
        }

        /**
         * Refreshes the entry's time first, then returns the result of File.delete.
         */
        private boolean removeKey(String key) {
            File file = touchKey(key);
            return file.delete();
        }



        /**
         * Sums the file lengths and counts the files on a background thread, and records each
         * file's lastModified as its touch time.
         */
        private void scanExistingFiles() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] files = cacheDir.listFiles();
                    if (files != null) {
                        int totalFileSize = 0;
                        int fileCount = 0;

                        for (File file : files) {
                            totalFileSize += sizeOf(file);
                            fileCount += 1;

                            fileTimes.put(file, file.lastModified());
                        }

                        totalSize.set(totalFileSize);
                        SizeLimitedFileCache.this.fileCount.set(fileCount);
                    }
                }
            }).start();
        }

        /**
         * First evicts while one more file would exceed maxCount, then while total plus the new
         * size would exceed maxSize. Example: with maxSize 100, total 90 and a new 20-byte file,
         * the loop evicts a 30-byte oldest file, 60 + 20 = 80 fits, and the total becomes 80. The
         * new file enters fileTimes only after eviction.
         */
        private void addFile(File file) {
            long newFileSize = 0;

            int i = fileCount.get();
            while (i + 1 > maxCount) {
                long evictedFileSize = evictOldest();
                totalSize.addAndGet(-evictedFileSize);
                i = fileCount.addAndGet(-1);
            }

            fileCount.addAndGet(1);

            // 检查总文件大小是否超出限定值
            newFileSize = sizeOf(file);
            long l = totalSize.get();
            while (l + newFileSize > maxSize) {
                long evictedFileSize = evictOldest();
                l = totalSize.addAndGet(-evictedFileSize);
            }

            totalSize.addAndGet(newFileSize);

            // The same timestamp goes on the file and in the map, so disk state and the eviction
            // order agree.
            Long now = System.currentTimeMillis();
            file.setLastModified(now);
            fileTimes.put(file, now);
        }


        private File touchKey(String key) {
            File file = fileForKey(key);

            Long now = System.currentTimeMillis();
            file.setLastModified(now);
            fileTimes.put(file, now);
            return file;
        }


        /**
         * 由Key获取到对应文件
         */
        private File fileForKey(String key) {
            StringBuilder sb = new StringBuilder();
            sb.append(key.hashCode());
            return new File(cacheDir, sb.toString());
        }


        /**
         * 获取文件大小
         * @param f 需要操作的文件
         * @return size
         */
        private long sizeOf(File f) {
            return f.length();
        }


        /**
         * 查找最后修改时间最早的文件并删除，用于删除老旧文件
         * @return 被删除文件的大小
         */
        private long evictOldest() {
            // An empty map means nothing can be evicted; 0 is returned and the caller's total is
            // unchanged.
            if (fileTimes.isEmpty())
                return 0;

            Set<Map.Entry<File, Long>> entries = fileTimes.entrySet();
            File oldestFile = null;
            long oldestFileTime = 0;

            synchronized (fileTimes) {
                for (Map.Entry<File, Long> kv : entries) {
                    if (oldestFile == null) {
                        oldestFile = kv.getKey();
                        oldestFileTime = kv.getValue();
                    } else {
                        long t = kv.getValue();
                        if (t < oldestFileTime) {
                            oldestFile = kv.getKey();
                            oldestFileTime = t;
                        }
                    }
                }
            }

            // The length is read before deleting, because a deleted file reports 0. The map entry
            // is dropped only if the delete succeeded.
            long s = sizeOf(oldestFile);
            if (oldestFile.delete()) {
                fileTimes.remove(oldestFile);
            }
            return s;
        }

    }


    /**
     * 解析形如"时间戳-有效秒数 内容"的数据，并判断是否已过期
     */
    private static class TokenExpiryChecker {


        /**
         * 前13位为毫秒时间戳，第14位为'-'，其后到第一个空格前为有效秒数；
         * 当前时刻大于时间戳加上有效期时即为过期
         * @param payload 待检查的数据
         * @return 是否过期
         */
        private static boolean isExpired(byte[] payload) {
            // Values without a valid header are never expired. Example: "0000000001000-60 hi"
            // gives timestamp 1000 and 60 seconds. It is expired once now exceeds 1000 + 60 * 1000
            // = 61000 ms.
            String[] stringdatetime = parseToken(payload);
            if (stringdatetime != null && stringdatetime.length == 2) {
                // 先获取到时间戳
                String timestring = stringdatetime[0];
                // Drops leading zeros from the 13-digit field before parsing, e.g. "0000000001000"
                // becomes "1000".
                while (timestring.startsWith("0")) {
                    timestring = timestring.substring(1, timestring.length());
                }
                long timestamp = Long.valueOf(timestring);
                // 再获取有效期（秒）
                long expireTimeInSeconds = Long.valueOf(stringdatetime[1]);
                // 获取当前值
                long currentTimeInMilliSeconds = System.currentTimeMillis();
                // 当前时间超出有效期即为过期
                if (currentTimeInMilliSeconds > timestamp + expireTimeInSeconds * 1000) {
                    return true;
                }
            }
            return false;
        }

        private static boolean isTokenExpired(String token) {
            // Offsets below are byte offsets in the platform default charset, which match
            // character positions for an ASCII header.
            return isExpired(token.getBytes());
        }

        private static String[] parseToken(byte[] bytes) {
            if (isValidToken(bytes)) {
                // Uses the first space anywhere in the value; the timestamp is bytes 0 to 12, the
                // dash is byte 13, and the seconds run from byte 14 to the space.
                int spaceIndex = indexOfChar(bytes, ' ');
                String timestamp = new String(copyRange(bytes, 0, 13));
                String expiredinms = new String(copyRange(bytes, 14, spaceIndex));
                return new String[] { timestamp, expiredinms };
            }
            return null;
        }

        private static boolean isValidToken(byte[] bytes) {
            // At least 16 bytes are needed: 13 timestamp digits, the dash, one seconds digit and
            // the space.
            if (bytes == null || bytes.length <= 15)
                return false;
            // 45 is ASCII '-', the separator required at byte 13.
            if (bytes[13] != 45)
                return false;
            int spaceIndex = indexOfChar(bytes, ' ');
            // A missing space (-1) or a space at index 14 or earlier leaves no seconds field, so
            // the value has no header.
            if (spaceIndex <= 14) {
                return false;
            }
            return true;
        }

        /**
         * Compares each byte with the char, which matches only for ASCII characters; returns the
         * first match or -1.
         */
        private static int indexOfChar(byte[] bytes, char ch) {
            int index = -1;
            for (int i = 0; i < bytes.length; i++) {
                if (bytes[i] == ch) {
                    index = i;
                    break;
                }
            }
            return index;
        }

        /**
         * Like Arrays.copyOfRange: throws when from > to and zero-fills when to runs past the end.
         */
        private static byte[] copyRange(byte[] bytes, int from, int to) {
            int newLength = to - from;
            if (newLength < 0)
                throw new IllegalArgumentException(from + " > " + to);
            byte[] copy = new byte[newLength];
            System.arraycopy(bytes, from, copy, 0, Math.min(bytes.length - from, newLength));
            return copy;
        }

        /**
         * Returns the text after the first space for a valid header, and any other value
         * (including null) unchanged.
         */
        private static String stripPrefix(String token) {
            if (token != null) {
                if (isValidToken(token.getBytes())) {
                    int spaceIndex = token.indexOf(' ');
                    return token.substring(spaceIndex + 1, token.length());
                }
            }
            return token;
        }

    }
}
