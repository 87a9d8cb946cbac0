// Stand-in for Glide's RequestBuilder (Glide not served here): fetches, decodes, transforms and delivers one image.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Builder settings are read when into() starts a load: a daemon pool thread fetches the model over
 * HTTP(S), from a content URI or from a file path, and decodes it. The result is posted to the
 * main thread, where the transformations run against the view's inner size, and then the listener
 * and the target receive the image or the failure. Unlike Glide, nothing is cached, so every
 * request fetches and decodes again.
 */
public class RequestBuilder<TranscodeType> {

    private static final String TAG = "Glide";
    private static final int TIMEOUT_MS = 15000;
    // Glide's GlideUrl leaves these characters as they are and escapes the rest.
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%;$";

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r, "glide-source");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Always allocates a new bitmap, where Glide's pool reuses released bitmaps of a matching size
     * and config.
     */
    private static final BitmapPool POOL = new BitmapPool() {
        @Override
        public Bitmap get(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config != null ? config : Bitmap.Config.ARGB_8888);
        }
    };

    /**
     * The last request started for each ImageView (main thread only). A recycled view gets a new
     * request, and the older one's result is dropped when it arrives, as Glide cancels it.
     */
    private static final Map<ImageView, Object> CURRENT_REQUESTS = new WeakHashMap<>();

    private final Context context;
    private final boolean asBitmap;
    private Object model;
    private final List<BitmapTransformation> transformations = new ArrayList<>();
    private int placeholderId;
    private RequestListener<TranscodeType> listener;

    RequestBuilder(Context context, boolean asBitmap) {
        this.context = context;
        this.asBitmap = asBitmap;
    }

    public RequestBuilder<TranscodeType> load(String url) {
        this.model = url;
        return this;
    }

    public RequestBuilder<TranscodeType> load(Uri uri) {
        this.model = uri;
        return this;
    }

    public RequestBuilder<TranscodeType> centerCrop() {
        transformations.add(new CenterCrop());
        return this;
    }

    public RequestBuilder<TranscodeType> fitCenter() {
        transformations.add(new FitCenter());
        return this;
    }

    public RequestBuilder<TranscodeType> transform(BitmapTransformation transformation) {
        transformations.add(transformation);
        return this;
    }

    public RequestBuilder<TranscodeType> placeholder(int resourceId) {
        this.placeholderId = resourceId;
        return this;
    }

    public RequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        this.listener = requestListener;
        return this;
    }

    /** Main thread only. Shows the placeholder (or nothing) until the image arrives. */
    public void into(ImageView view) {
        Object token = new Object();
        CURRENT_REQUESTS.put(view, token);
        view.setImageDrawable(placeholderDrawable());
        // No transformation is added from the view's scale type, where Glide's into(ImageView)
        // adds centerCrop or fitCenter to match it when none is set.
        start(new ImageViewTarget<TranscodeType>(view), view, token);
    }

    public <Y extends Target<TranscodeType>> Y into(Y target) {
        start(target, null, null);
        return target;
    }

    private void start(final Target<TranscodeType> target, final ImageView view, final Object token) {
        final Object requestModel = model;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                GlideException error = null;
                try {
                    bitmap = fetch(requestModel);
                } catch (GlideException e) {
                    error = e;
                }
                final Bitmap loaded = bitmap;
                final GlideException failure = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            if (CURRENT_REQUESTS.get(view) != token) {
                                return;
                            }
                            CURRENT_REQUESTS.remove(view);
                        }
                        if (failure != null) {
                            fail(target, requestModel, failure);
                        } else {
                            succeed(target, view, requestModel, loaded);
                        }
                    }
                });
            }
        });
    }

    private Bitmap fetch(Object requestModel) throws GlideException {
        if (requestModel == null || requestModel.toString().isEmpty()) {
            throw new GlideException("Received null model");
        }
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            if (isRemote(requestModel)) {
                String url = requestModel instanceof Uri
                        ? requestModel.toString()
                        : Uri.encode(requestModel.toString(), ALLOWED_URI_CHARS);
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                int status = connection.getResponseCode();
                if (status / 100 != 2) {
                    throw new GlideException("Request failed with status code: " + status + " for " + url);
                }
                in = connection.getInputStream();
            } else {
                Uri uri = requestModel instanceof Uri ? (Uri) requestModel : Uri.parse(requestModel.toString());
                if (uri.getScheme() == null) {
                    in = new FileInputStream(requestModel.toString());
                } else {
                    in = context.getContentResolver().openInputStream(uri);
                }
            }
            // The full-size image is decoded, where Glide downsamples to the target size, so large
            // images take more memory here.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new GlideException("Failed to decode image from " + requestModel);
            }
            return bitmap;
        } catch (IOException e) {
            throw new GlideException("Failed to load " + requestModel, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void succeed(Target<TranscodeType> target, ImageView view, Object requestModel, Bitmap bitmap) {
        // The size is read when the result arrives, and a view not yet laid out gives the image's
        // own size, where Glide waits for the view's size before loading.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (view != null) {
            int viewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
            int viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
            if (viewWidth > 0 && viewHeight > 0) {
                width = viewWidth;
                height = viewHeight;
            }
        }
        Bitmap result = bitmap;
        for (BitmapTransformation transformation : transformations) {
            result = transformation.apply(POOL, result, width, height);
        }
        TranscodeType resource = asBitmap
                ? (TranscodeType) result
                : (TranscodeType) new BitmapDrawable(context.getResources(), result);
        DataSource dataSource = isRemote(requestModel) ? DataSource.REMOTE : DataSource.LOCAL;
        // isFirstResource is always true and dataSource only LOCAL or REMOTE, because no cache or
        // thumbnail exists to supply another.
        if (listener == null || !listener.onResourceReady(resource, requestModel, target, dataSource, true)) {
            target.onResourceReady(resource, null);
        }
    }

    private void fail(Target<TranscodeType> target, Object requestModel, GlideException e) {
        Log.w(TAG, "Load failed for " + requestModel, e);
        if (listener == null || !listener.onLoadFailed(e, requestModel, target, true)) {
            // With no error drawable set, Glide shows the placeholder on failure.
            target.onLoadFailed(placeholderDrawable());
        }
    }

    private Drawable placeholderDrawable() {
        return placeholderId != 0 ? ContextCompat.getDrawable(context, placeholderId) : null;
    }

    private static boolean isRemote(Object requestModel) {
        String scheme = requestModel instanceof Uri
                ? ((Uri) requestModel).getScheme()
                : Uri.parse(requestModel.toString()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private static Bitmap.Config configOf(Bitmap bitmap) {
        return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
    }

    private static final class ImageViewTarget<R> implements Target<R> {

        private final ImageView view;

        ImageViewTarget(ImageView view) {
            this.view = view;
        }

        @Override
        public void onResourceReady(R resource, Transition<? super R> transition) {
            if (resource instanceof Bitmap) {
                view.setImageBitmap((Bitmap) resource);
            } else {
                view.setImageDrawable((Drawable) resource);
            }
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            view.setImageDrawable(errorDrawable);
        }
    }

    /** Scales the image to fill the size and crops the overflow equally from both sides. */
    private static final class CenterCrop extends BitmapTransformation {

        private static final String ID = "com.bumptech.glide.load.resource.bitmap.CenterCrop";

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            if (width == outWidth && height == outHeight) {
                return toTransform;
            }
            float scale;
            float dx = 0;
            float dy = 0;
            if (width * outHeight > outWidth * height) {
                scale = (float) outHeight / (float) height;
                dx = (outWidth - width * scale) * 0.5f;
            } else {
                scale = (float) outWidth / (float) width;
                dy = (outHeight - height * scale) * 0.5f;
            }
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
            Bitmap result = pool.get(outWidth, outHeight, configOf(toTransform));
            new Canvas(result).drawBitmap(toTransform, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
            return result;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        }
    }

    /** Scales the image, keeping its aspect ratio, so that it fits inside the size. */
    private static final class FitCenter extends BitmapTransformation {

        private static final String ID = "com.bumptech.glide.load.resource.bitmap.FitCenter";

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            if (width == outWidth && height == outHeight) {
                return toTransform;
            }
            float scale = Math.min((float) outWidth / (float) width, (float) outHeight / (float) height);
            int targetWidth = Math.max(1, Math.round(width * scale));
            int targetHeight = Math.max(1, Math.round(height * scale));
            if (targetWidth == width && targetHeight == height) {
                return toTransform;
            }
            return Bitmap.createScaledBitmap(toTransform, targetWidth, targetHeight, true);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        }
    }
}
