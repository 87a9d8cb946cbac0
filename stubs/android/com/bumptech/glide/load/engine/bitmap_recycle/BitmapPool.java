// Stand-in for Glide's BitmapPool (Glide not served here): hands transformations a bitmap to draw into.
package com.bumptech.glide.load.engine.bitmap_recycle;

import android.graphics.Bitmap;

public interface BitmapPool {

    /** Returns a bitmap of exactly this size and config, cleared to transparent. */
    Bitmap get(int width, int height, Bitmap.Config config);
}
