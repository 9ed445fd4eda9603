/*
 * Stores bitmaps on external storage in three folders under Bed: editor copies, render copies and
 * completed renders. A file is named from a key, which is the last path segment of a URL with its
 * leading slash, plus ".rename", so one URL always maps to the same editor and render paths.
 * Writes run on the RxJava IO scheduler and the methods return at once. moveRendersToComplete
 * later renames render files to uniquely named complete files. Helpers also join sticker ids per
 * key and merge level counters.
 */
package com.l99.stickers.effects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.l99.stickers.expression.StickerPositionInfo;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class StickerCache {
    private static String editorDir = "Bed/editor";
    private static String renderDir = "Bed/renderings";
    private static String completeDir = "Bed/renderComplete";

    /**
     * Every path is built by joining strings onto this prefix; directory names carry no trailing
     * slash, so keys must start with one.
     */
    private static String rootDir = Environment.getExternalStorageDirectory() + "/";

    /**
     * Seeded with the start time; its numbers only serve to make complete file names distinct.
     */
    private static Random random = new Random(System.currentTimeMillis());

    /**
     * listFiles gives null when the folder is missing, and then nothing happens. Only direct
     * entries are deleted, and a non-empty subfolder stays because File.delete fails on it.
     */
    public static void clearEditorFiles() {
        File[] files = new File(rootDir + editorDir).listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static void clearRenderFiles(){
        File[] files = new File(rootDir + renderDir).listFiles();
        if (files != null && files.length > 0) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public static String newCompleteFilePath(String url) {
        String name = "complete_" + random.nextInt(Integer.MAX_VALUE) + "_" + keyOf(url).replace("/", "");
        return rootDir + completeDir + "/" + name;
    }

    public static boolean hasEditorRename(String key) {
        key = keyOf(key);
        String filePath = editorRenamePath(key);
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Creates parent folders and an empty file when absent; a failed create is only printed, and
     * the File is still returned.
     */
    public static File getOrCreateRenderFile(String key) {
        key = keyOf(key);
        String filePath = renderRenamePath(key);
        File file = new File(filePath);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    public static boolean hasEditorRenameFile(String key) {
        key = keyOf(key);
        String filePath = editorRenamePath(key);
        File file = new File(filePath);
        return file.exists();
    }

    public static boolean hasRenderFile(String key) {
        key = keyOf(key);
        String filePath = renderRenamePath(key);
        File file = new File(filePath);
        return file.exists();
    }

    public static String editorRenamePath(String key) {
        // Expects a key from keyOf: "/img.png" gives "<root>Bed/editor/img.png.rename", while a
        // key without the slash would be joined straight onto "editor".
        return rootDir + editorDir + key + ".rename";
    }

    public static void saveBitmapCache(final String key, final Bitmap bitmap) {
        // Null or recycled bitmaps are ignored, since compress can't work on them.
        if (bitmap == null) return;
        if (bitmap.isRecycled()) return;

        // observeOn moves onNext to an IO thread, so the method returns before anything is
        // written.
        Observable.<Object>just(Boolean.TRUE).observeOn(Schedulers.io()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Object o) {
                try {
                    String k = keyOf(key);
                    File editorFile = new File(editorRenamePath(k));
                    // The editor copy is always written; the render copy is created only if
                    // missing and is then overwritten.
                    editorFile.getParentFile().mkdirs();
                    writeJpeg(bitmap, editorFile);
                    File file = new File(renderRenamePath(k));
                    if (!file.exists()) {
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // The bitmap is shared with the caller, who may recycle it while this runs, so
                    // the second write checks again.
                    if (!bitmap.isRecycled()) {
                        writeJpeg(bitmap, file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Disposed after the single item; onError and onComplete do nothing, so failures
                // show only as printed traces.
                disposable.dispose();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {

            }

            private Disposable disposable;
        });
    }

    /** Writes the bitmap to the file as JPEG at quality 100 and closes the stream. */
    private static void writeJpeg(Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }

    public static String editorDirectory() {
        return rootDir + editorDir;
    }

    public static String renderRenamePath(String key) {
        return rootDir + renderDir + key + ".rename";
    }

    public static String renderRenameOfKey(String key) {
        // Accepts a full URL because keyOf reduces it to a key first.
        return renderRenamePath(keyOf(key));
    }



    /**
     * Levels read by updateCounter: LEVEL_FIVE acts as a reset signal and LEVEL_THREE caps merged
     * sums.
     */
    public static int LEVEL_ONE = 1;
    public static int LEVEL_TWO = 2;
    public static int LEVEL_THREE = 3;
    public static int LEVEL_FOUR = 4;
    public static int LEVEL_FIVE = 5;

    /**
     * Returns null for a null or empty map, and entries with null or empty lists are left out.
     * Each id is followed by a comma, so ids 3 and 7 become "3,7,".
     */
    public static HashMap<String, String> joinIdsByKey(HashMap<String, ArrayList<StickerPositionInfo>> stickers) {
        HashMap<String, String> result = null;
        if (stickers == null) return null;
        if (stickers.size() == 0) return null;
        result = new HashMap<>();
        Iterator<Map.Entry<String, ArrayList<StickerPositionInfo>>> iterator = stickers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<StickerPositionInfo>> next = iterator.next();
            String k = next.getKey();
            ArrayList<StickerPositionInfo> positions = next.getValue();
            if (positions == null) continue;
            if (positions.size() <= 0) continue;
            StringBuilder builder = new StringBuilder(positions.size());
            for (StickerPositionInfo position : positions) {
                builder.append(position.id + ",");
            }
            result.put(k, builder.toString());
        }
        return result;
    }

    public static Bitmap decodeScaled(Context context, final String filepath, final String savePath, boolean saveBitmapCache) {
        Bitmap result = null;
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            opts.inJustDecodeBounds = true;
            // This pass reads only the dimensions. If the file can't be decoded, outWidth is -1,
            // the ratio goes negative, size stays 1, and the full decode then returns null.
            BitmapFactory.decodeFile(filepath, opts);

            int destWidth = opts.outWidth;
            int destHeight = opts.outHeight;
            // Example: a 4000x3000 file on a 1080x1920 screen gives ratios 3.70 and 1.56; the
            // larger one rounds to a sample size of 4. An image smaller than the screen keeps size
            // 1.
            float rate = Math.max(destWidth / (float) screenWidth, destHeight / (float) screenHeight);
            int size = rate >= 1 ? Math.round(rate) : 1;

            opts.inSampleSize = size;
            // RGB_565 stores two bytes per pixel and drops alpha.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inJustDecodeBounds = false;
            result = BitmapFactory.decodeFile(filepath, opts);
            // A copy is written to savePath only when saveBitmapCache is false and decoding
            // succeeded; the bitmap is returned at once while the write runs on an IO thread.
            if (!saveBitmapCache && result != null) {
                final Bitmap decoded = result;
                Observable.<Object>just(Boolean.TRUE).observeOn(Schedulers.io()).subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onNext(Object o) {
                        File file = new File(savePath);
                        if (!file.exists()) {
                            file.getParentFile().mkdirs();
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // The saved file holds the downsampled RGB_565 bitmap re-encoded as
                            // JPEG, not the original file's bytes.
                            writeJpeg(decoded, file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        disposable.dispose();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    private Disposable disposable;
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null context, yields null.
            result = null;
        }
        return result;
    }

    public static String keyOf(String diskCacheUrl) {
        if (TextUtils.isEmpty(diskCacheUrl)) return "";
        return diskCacheUrl.substring(diskCacheUrl.lastIndexOf("/"));
    }

    public static void clearAllFiles() {
        // Both folders are emptied on an IO thread, and the call returns before deletion ends.
        Observable.<Object>just(Boolean.TRUE).observeOn(Schedulers.io()).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Object o) {
                clearEditorFiles();
                clearRenderFiles();
                disposable.dispose();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            private Disposable disposable;
        });
    }

    /**
     * Returns a 1-based position because index is incremented before the comparison: keys [a, b]
     * with "b" give 2. No match or null keys give -1, and TextUtils.equals counts two nulls as
     * equal.
     */
    public static int indexOfEntry(String destKey, ArrayList<String> keys) {
        if (keys == null) return -1;
        int index = 0;
        for (String key : keys) {
            index++;
            if (TextUtils.equals(key, destKey)) return index;
        }
        return -1;
    }

    /**
     * A count of LEVEL_FIVE resets an existing entry to 1 and leaves a missing one absent. A new
     * key stores count uncapped. An equal count changes nothing. Otherwise the sum is capped at 3:
     * entry 1 with count 2 gives 3, and entry 2 with count 4 gives 6, stored as 3.
     */
    public static void updateCounter(String key, int count, HashMap<String, Integer> counterMap) {
        Integer entry = counterMap.get(key);
        Integer finalLevel;
        if (StickerCache.LEVEL_FIVE == count) {
            if (entry == null) {
                counterMap.remove(key);
                return;
            }
            finalLevel = StickerCache.LEVEL_ONE;//最终把级别重置为Level1
        } else {
            if (entry == null) finalLevel = count;
            else if (entry == count) return;
            else {
                int sum = entry + count;
                if(sum >= StickerCache.LEVEL_THREE){
                    sum = StickerCache.LEVEL_THREE; // capped at level three
                }
                finalLevel = sum;
            }
        }
        counterMap.put(key, finalLevel);
    }

    /**
     * Returns null for a null or empty map; otherwise it maps each key to its new complete path,
     * ignoring the Integer values. An empty file is created at the target first, and the render
     * file is then renamed onto it.
     */
    public static HashMap<String, String> moveRendersToComplete(HashMap<String, Integer> newRenderKeys) {
        HashMap<String, String> rename = null;
        if (newRenderKeys == null) return null;
        if (newRenderKeys.size() == 0) return null;
        rename = new HashMap<>(newRenderKeys.size());
        Set<String> ks = newRenderKeys.keySet();
        for (String key : ks) {
            String renderRename = renderRenameOfKey(key);//渲染文件
            String completeRename = newCompleteFilePath(key);
            File render = new File(renderRename);
            File complete = new File(completeRename);
            if (!complete.exists()) {
                complete.getParentFile().mkdirs();
                try {
                    complete.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            render.renameTo(new File(completeRename));
            rename.put(key, completeRename);
        }
        return rename;
    }
}
