/*
 * A static wrapper over one private SharedPreferences file named config that shares a single
 * Editor across all writes. init must run before any other call, since every getter and putter
 * uses sp and editor directly. Reads return saved values only, and puts wait in the editor until
 * commit writes them.
 */
package com.l99.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 注意：1、使用时请在Application的onCreate中调用init()进行初始化
 *      2、在不用的时候，请调取其中的commit()方法将修改的数据进行提交
 */

@SuppressLint("CommitPrefEdits")
public class SpHelper {
    private static SharedPreferences sp;

    private static Editor editor;

    /**
     * 初始化
     * @param context
     */
    public static void init(Context context) {
        // Later calls are ignored, so the file from the first Context stays in use.
        if (sp == null) {
            sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            editor = sp.edit();
        }
    }

    /**
     * All methods lock on the class, so reads and edits from different threads run one at a time.
     */
    public static synchronized boolean contains(String key) {
        return sp.contains(key);
    }

    public static synchronized boolean getBoolean(String key, boolean defVal) {
        return sp.getBoolean(key, defVal);
    }

    public static synchronized int getInt(String key, int defVal) {
        return sp.getInt(key, defVal);
    }

    public static synchronized long getLong(String key, long defVal) {
        return sp.getLong(key, defVal);
    }

    public static synchronized String getString(String key, String defVal) {
        return sp.getString(key, defVal);
    }

    public static synchronized void putBoolean(String key, boolean val) {
        editor.putBoolean(key, val);
    }

    public static synchronized void putInt(String key, int val) {
        editor.putInt(key, val);
    }

    public static synchronized void putLong(String key, long val) {
        editor.putLong(key, val);
    }

    public static synchronized void putString(String key, String val) {
        editor.putString(key, val);
    }

    /**
     * 将修改提交
     */
    public static synchronized void commit(){
        // commit writes to disk on the calling thread and returns a success flag, which is dropped
        // here.
        editor.commit();
    }

    /**
     * remove the given key
     * @param key
     */
    public static synchronized void remove(String key){
        // Like the puts, the removal takes effect only at the next commit.
        editor.remove(key);
    }
}
