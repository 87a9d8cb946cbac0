// Stand-in for Glide's BitmapTransformation (Glide not served here): base of bitmap transformations.
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

public abstract class BitmapTransformation {

    /**
     * outWidth/outHeight are the target view's size once it is laid out, else the decoded image's
     * own size. May return toTransform itself when nothing changes.
     */
    protected abstract Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                                        int outWidth, int outHeight);

    public abstract void updateDiskCacheKey(@NonNull MessageDigest messageDigest);

    public final Bitmap apply(@NonNull BitmapPool pool, @NonNull Bitmap toTransform,
                              int outWidth, int outHeight) {
        return transform(pool, toTransform, outWidth, outHeight);
    }
}
