// Stand-in for Glide's SimpleTarget (Glide not served here): a target the caller only needs onResourceReady for.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public abstract class SimpleTarget<R> implements Target<R> {

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        // Like Glide's BaseTarget: a failure is ignored unless a subclass overrides this.
    }
}
