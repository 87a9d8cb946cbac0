/*
 * Makes a square bitmap the size of the image's shorter side and paints a circle in it, filled
 * through a BitmapShader with the centred part of the source; the area outside the circle stays
 * transparent. The class has no parameters, so all instances are equal and share one cache key.
 */
package com.jalrafen.coffee_automatization.view.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that cuts the centre square of the image into a circle (avatars, logos,
 * product thumbnails).
 */
public class CropCircle extends BitmapTransformation {

    private static final String ID = "com.jalrafen.coffee_automatization.view.transformations.CropCircle";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    public CropCircle(Context context) {
        super();
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(toTransform.getWidth(), toTransform.getHeight());
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // Marking the result as having alpha keeps the corners outside the circle transparent.
        result.setHasAlpha(true);

        Matrix matrix = new Matrix();
        // The shader is shifted by half of the surplus on each axis. For example, a 300×200 image
        // gives size 200 and shifts the shader 50 px left, so source columns 50 to 249 fill the
        // square.
        matrix.setTranslate(-(toTransform.getWidth() - size) / 2f, -(toTransform.getHeight() - size) / 2f);
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        float radius = size / 2f;
        // The circle's centre and radius are both half the size, so the circle touches all four
        // edges of the square.
        new Canvas(result).drawCircle(radius, radius, radius, paint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CropCircle;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
