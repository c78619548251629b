/*
 * Memory cache of soft bitmap references, bounded by the pixel bytes of bitmaps still reachable
 * and evicting from the oldest entry.
 */
package com.redmadrobot.geometria.utils;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class BitmapCache extends LinkedHashMap<String, SoftReference<Bitmap>> {

    private static final String TAG = "BitmapDownloader";

    /**
     * 4 * 1024 * 1024 = 4194304 bytes.
     */
    private final int MAX_SIZE = 4 * 1024 * 1024;

    /**
     * Trims first. The insertion itself then lets removeEldestEntry evict at most one oldest
     * entry.
     */
    @Override
    public SoftReference<Bitmap> put(String key, SoftReference<Bitmap> value) {
        trim();
        return super.put(key, value);
    }

    /**
     * Row bytes times height, e.g. a 100x100 ARGB_8888 bitmap is 400 * 100 = 40000 bytes. A
     * cleared reference counts 0.
     */
    protected long sizeOf(Bitmap b) {
        return b == null ? 0 : b.getRowBytes() * b.getHeight();
    }

    /**
     * Walks every entry on each call.
     */
    protected long sizeOf() {
        long size = 0;
        Iterator<Map.Entry<String, SoftReference<Bitmap>>> it = entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, SoftReference<Bitmap>> entry = it.next();
            SoftReference<Bitmap> bmp = entry.getValue();
            // trimEldest() briefly inserts an entry with a null reference
            if (bmp != null) {
                size += sizeOf(bmp.get());
            }
        }
        return size;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<String, SoftReference<Bitmap>> eldest) {
        return sizeOf() > MAX_SIZE;
    }

    /**
     * Inserting a null key makes LinkedHashMap consult removeEldestEntry, which drops the oldest
     * entry while over the limit. The placeholder is then removed.
     */
    private void trimEldest() {
        super.put(null, null);
        super.remove(null);
    }

    private void trim() {
        while (sizeOf() > MAX_SIZE) {
            trimEldest();
        }
    }

}
