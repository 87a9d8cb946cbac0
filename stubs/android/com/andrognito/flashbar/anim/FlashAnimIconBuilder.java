// Stand-in for Flashbar's FlashAnimIconBuilder (not served here): the icon animation. Bars here never
// show an icon (showIcon is not called), so there is nothing for it to animate.
package com.andrognito.flashbar.anim;

public final class FlashAnimIconBuilder {

    FlashAnimIconBuilder() {
    }

    public FlashAnimIconBuilder pulse() {
        return this;
    }

    public FlashAnimIconBuilder alpha() {
        return this;
    }

    public FlashAnimIconBuilder duration(long millis) {
        return this;
    }

    public FlashAnimIconBuilder accelerate() {
        return this;
    }
}
