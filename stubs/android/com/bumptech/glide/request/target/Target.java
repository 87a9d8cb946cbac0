// Stand-in for Glide's Target (Glide not served here): receives a loaded resource.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.transition.Transition;

public interface Target<R> {

    void onResourceReady(R resource, @Nullable Transition<? super R> transition);

    void onLoadFailed(@Nullable Drawable errorDrawable);
}
