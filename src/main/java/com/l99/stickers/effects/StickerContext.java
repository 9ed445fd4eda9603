/*
 * Holds the application Context in a static field behind a singleton created on first getInstance
 * call; setAppContext must run before BitmapLoader's resource branch or FilterFactory's blend
 * presets read it.
 */
package com.l99.stickers.effects;

import android.content.Context;

public class StickerContext {

    private StickerContext() {
    }

    private static class Holder {
        private final static StickerContext INSTANCE = new StickerContext();
    }

    public static StickerContext getInstance() {
        return Holder.INSTANCE;
    }

    private static Context appContext;

    public static void setAppContext(Context context){
        appContext = context;
    }

    public Context getAppContext(){
        return appContext;
    }


}
