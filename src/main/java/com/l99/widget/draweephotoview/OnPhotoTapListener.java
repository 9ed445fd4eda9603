package com.l99.widget.draweephotoview;

import android.view.View;

/** A tap on the photo; x and y are the tap's place in the photo as fractions (0 to 1). */
public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
