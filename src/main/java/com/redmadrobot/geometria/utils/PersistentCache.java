/*
 * Disk cache of bitmaps in the app cache directory. Each URL maps to a numbered file written as
 * JPEG at quality 100, and a running byte count wipes everything once it passes the limit. The URL
 * map lives only in memory, so files left by earlier processes are not found by get.
 */
package com.redmadrobot.geometria.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

class PersistentCache {

    private static final String TAG = "PersistentCache";

    private static final int MAX_SIZE = 50 * 1024 * 1024;   // 50 MB

    private static PersistentCache instance;
    private final Map<String, Integer> urlMap;
    private final File cacheDir;
    /**
     * Sum of file lengths written by put, reset only by clear.
     */
    private int size;

    public static synchronized PersistentCache getInstance(Context context) {
        if (instance == null) {
            instance = new PersistentCache(context);
        }
        return instance;
    }

    private PersistentCache(Context context) {
        cacheDir = context.getCacheDir();
        urlMap = new HashMap<String, Integer>();
    }

    public synchronized void put(String url, Bitmap bmp) {
        try {
            // Checked before writing, so the file that crosses the limit is still kept.
            if (size > MAX_SIZE) {
                clear();
            }
            Integer fileName = urlMap.get(url);
            if (fileName == null) {
                // New URLs take the current map size as name, e.g. the third distinct URL gets
                // file 2. An existing URL overwrites its file and its length is added again.
                fileName = urlMap.size();
            }
            urlMap.put(url, fileName);
            File f = new File(cacheDir, String.format("%d", fileName));
            FileOutputStream out = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            size += f.length();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized Bitmap get(String url) {
        Integer fileName = urlMap.get(url);
        if (fileName == null)
            return null;
        File f = new File(cacheDir, String.format("%d", fileName));
        // Null when the file cannot be decoded.
        Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath());
        return bitmap;
    }

    @Override
    public void finalize() {
        clear();
    }

    /**
     * Deletes every file in the cache directory, not only those written here.
     */
    protected void clear() {
        urlMap.clear();
        size = 0;
        File[] files = cacheDir.listFiles();
        for (int i = 0; i < files.length; i++) {
            files[i].delete();
        }
    }

    protected long sizeOf(Bitmap b) {
        return b == null ? 0 : b.getRowBytes() * b.getHeight();
    }
}
