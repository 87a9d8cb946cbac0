/*
 * Blurs a bitmap for Glide by copying its pixels into an array and running a separable box blur: a
 * horizontal pass into a buffer, then a vertical pass back, repeated three times. The radius is
 * the only parameter and feeds the disk cache key, equals and hashCode, so Glide reuses a cached
 * result only for the same radius. The output has the input's size and ARGB_8888 config, whatever
 * outWidth and outHeight request.
 */
package com.jalrafen.coffee_automatization.view.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that blurs the image (basket items that can't be ordered). Three box
 * blur passes of the given radius, in pixels, approximate a Gaussian blur.
 */
public class BlurTransformGlide extends BitmapTransformation {

    private static final String ID = "com.jalrafen.coffee_automatization.view.transformations.BlurTransformGlide";
    private static final int PASSES = 3;

    private final int radius;

    public BlurTransformGlide(Context context, int radius) {
        super();
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        // Each pass reads one array and writes the other; the vertical pass writes back into
        // pixels, so after the loop pixels holds the blurred image.
        int[] buffer = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        // A radius of 0 or less skips blurring and returns an unblurred copy.
        if (radius > 0) {
            for (int i = 0; i < PASSES; i++) {
                blurHorizontal(pixels, buffer, width, height, radius);
                blurVertical(buffer, pixels, width, height, radius);
            }
        }
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Each output pixel is the mean of the 2 * radius + 1 pixels around it in its row; pixels
     * past the edges repeat the edge pixel.
     */
    private static void blurHorizontal(int[] in, int[] out, int width, int height, int radius) {
        int window = 2 * radius + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            long a = 0, r = 0, g = 0, b = 0;
            // The first sum centres the window on pixel 0 with clamping on the left, so it holds
            // radius + 1 copies of the first pixel plus the next radius pixels.
            for (int k = -radius; k <= radius; k++) {
                int p = in[row + clamp(k, width)];
                // Alpha is shifted with >>> so that alpha values above 127 do not come out
                // negative.
                a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
            }
            for (int x = 0; x < width; x++) {
                // The value for x is written before the window slides: one pixel leaves on the
                // left and one enters on the right, so a row costs O(width) for any radius. With
                // radius 1, out[0] = (2·p0 + p1) / 3; then p0 leaves and p2 enters, giving p0 + p1
                // + p2 for x = 1. The division truncates.
                out[row + x] = pack(a / window, r / window, g / window, b / window);
                int removed = in[row + clamp(x - radius, width)];
                int added = in[row + clamp(x + radius + 1, width)];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xFF) - ((removed >> 16) & 0xFF);
                g += ((added >> 8) & 0xFF) - ((removed >> 8) & 0xFF);
                b += (added & 0xFF) - (removed & 0xFF);
            }
        }
    }

    private static void blurVertical(int[] in, int[] out, int width, int height, int radius) {
        int window = 2 * radius + 1;
        for (int x = 0; x < width; x++) {
            long a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int p = in[clamp(k, height) * width + x];
                a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
            }
            for (int y = 0; y < height; y++) {
                out[y * width + x] = pack(a / window, r / window, g / window, b / window);
                int removed = in[clamp(y - radius, height) * width + x];
                int added = in[clamp(y + radius + 1, height) * width + x];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xFF) - ((removed >> 16) & 0xFF);
                g += ((added >> 8) & 0xFF) - ((removed >> 8) & 0xFF);
                b += (added & 0xFF) - (removed & 0xFF);
            }
        }
    }

    private static int clamp(int index, int size) {
        return index < 0 ? 0 : (index >= size ? size - 1 : index);
    }

    /**
     * Each channel mean lies between 0 and 255, so the shifted bytes do not overlap and the cast
     * keeps alpha in the top byte.
     */
    private static int pack(long a, long r, long g, long b) {
        return (int) ((a << 24) | (r << 16) | (g << 8) | b);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The radius is appended to the id, so radii 5 and 10 give different disk cache keys.
        messageDigest.update((ID + radius).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        // Equality by radius alone lets Glide treat two instances with the same radius as one
        // transformation, and hashCode agrees with it.
        return o instanceof BlurTransformGlide && ((BlurTransformGlide) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius;
    }
}
