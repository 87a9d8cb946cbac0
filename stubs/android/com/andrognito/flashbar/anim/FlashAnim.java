// Stand-in for Flashbar's FlashAnim (not served here): starts building a bar or icon animation.
package com.andrognito.flashbar.anim;

import android.content.Context;

public final class FlashAnim {

    private FlashAnim() {
    }

    /** The context is not needed: the animations are built in code. */
    public static FlashAnim with(Context context) {
        return new FlashAnim();
    }

    public FlashAnimBarBuilder animateBar() {
        return new FlashAnimBarBuilder();
    }

    public FlashAnimIconBuilder animateIcon() {
        return new FlashAnimIconBuilder();
    }
}
