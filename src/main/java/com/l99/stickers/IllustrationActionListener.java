package com.l99.stickers;

import android.view.View;

/**
 * What a sticker on the editor's card reports: it was touched (focus it) or its delete handle
 * was hit.
 */
public interface IllustrationActionListener {
    void onFocused(View view);

    void onDeleted(View view);
}
