/*
 * Lists disk cache kinds, each with a name and a byte limit, and runs static upkeep over the app's
 * cache directory. clearAll deletes every file found there and empties the in-memory ImageCache2.
 * trimToSize deletes older files once the newest ones fill the limit. The directory is resolved
 * from the first Context passed in and reused after that. listFiles walks it recursively and
 * returns plain files only.
 */
package com.l99.image2;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public enum CacheType {

    /**
     * The limit is 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    IMAGE("image", 50 * 1024 * 1024);

    private String path;
    private long maxSize;

    /**
     * Shared by all constants and set once by getCacheDir.
     */
    private static File dir;
    private StringBuilder localPathSb;

    CacheType(String path, long maxSize) {
        this.path = path;
        this.maxSize = maxSize;
    }

    public static void clearAll(Context context) {
        // Only files are deleted; the directories that held them are left in place.
        for (File file : listFiles(getCacheDir(context))) {
            file.delete();
        }
        ImageCache2.getInstance().clear();

    }

    /**
     * Sorts files newest first and keeps them until the running total exceeds maxSize, then
     * deletes every older file. The limit is checked before adding, so one file can push the total
     * past it. Example: 30, 25, 10 MB with a 50 MB limit keeps 55 MB and deletes the 10 MB file.
     */
    public static long trimToSize(Context context) {
        long totalSize = 0;

        for (CacheType t : CacheType.values()) {
            List<File> list = listFiles(getCacheDir(context));

            // Orders by lastModified, descending, so the newest files come first; equal times,
            // nulls or the same File object compare as equal.
            Collections.sort(list, new Comparator() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    File file1 = (File) lhs;
                    File file2 = (File) rhs;
                    return compareFiles(file1, file2);
                }

                public int compareFiles(File file1, File file2) {
                    if (file1 == null || file2 == null || file1 == file2) {
                        return 0;
                    }
                    if (file1.lastModified() < file2.lastModified()) {
                        return 1;
                    }
                    if (file1.lastModified() == file2.lastModified()) {
                        return 0;
                    }
                    return -1;
                }
            });
            for (File file : list) {
                if (totalSize > t.maxSize) {
                    file.delete();
                } else {
                    totalSize += file.length();
                }
            }
        }
        return totalSize;
    }

    /**
     * Later calls return the cached directory whatever Context they pass.
     */
    private static File getCacheDir(Context context) {
        if (dir == null) {
            dir = context.getCacheDir();
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Gives an empty list when the path is null or not both readable and writable; a plain file
     * gives a list of itself; a directory's subfolders are descended into.
     */
    private static List<File> listFiles(File file) {
        List<File> list = new ArrayList<File>();
        if (file == null || !file.canWrite() || !file.canRead()) {
            return list;
        }
        if (file.isFile()) {
            list.add(file);
            return list;
        }

        for (String subFileName : file.list()) {
            File subFile = new File(file, subFileName);
            if (subFile.isFile()) {
                list.add(subFile);
            } else {
                list.addAll(listFiles(subFile));
            }
        }

        return list;
    }

}
