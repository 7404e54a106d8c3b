/*
 * Static helpers for cleanup and bitmaps: deleting the app cache tree, deleting the Temp folder on
 * external storage, scaling a bitmap while keeping its aspect ratio, and requesting finalization
 * and garbage collection.
 */
package com.jalverix.dslrblur.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

public class FileUtils {

    /**
     * The cache directory itself is removed as well; any exception is printed and swallowed.
     */
    public static void clearCache(final Context context) {
        try {
            File dir = context.getCacheDir();
            deleteRecursively(dir);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Children are deleted first because File.delete fails on a non-empty directory. The first
     * failure stops the walk and leaves the rest in place, and a path that is neither a file nor a
     * directory returns false.
     */
    private static boolean deleteRecursively(final File f) {
        if (f == null)
            return false;

        if (f.isDirectory()) {
            for (final String child : f.list())
                if (!deleteRecursively(new File(f, child)))
                    return false;
            return f.delete();
        }

        return f.isFile() && f.delete();
    }

    public static void deleteTempFolder() {
        String storagePath = String.valueOf(Environment.getExternalStorageDirectory());
        File myDir = new File(storagePath + "/Temp");

        if (myDir.isDirectory()) {
            String[] children = myDir.list();
            for (int i = 0; i < children.length; i++) {
                new File(myDir, children[i]).delete();
            }
        }

        myDir.delete();

    }

    public static Bitmap scaleToFit(Bitmap bitmap, int targetWidth, int targetHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float xScale = ((float) targetWidth) / width;
        float yScale = ((float) targetHeight) / height;
        // The smaller factor makes both sides fit. For example, 400x200 into 100x100 gives factors
        // 0.25 and 0.5, so scale 0.25 and a 100x50 result; the int casts truncate.
        float scale = xScale <= yScale ? xScale : yScale;
        targetHeight = (int) (scale * height);
        targetWidth = (int) (scale * width);
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }

    public static void forceGc() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }
}
