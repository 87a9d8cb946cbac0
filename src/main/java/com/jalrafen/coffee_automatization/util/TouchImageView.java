/*
 * Drives the image through its own Matrix. fitImage sets a base transform that fits and centres
 * the drawable, zoomBy scales on top of that about a focus point, and keepInBounds corrects the
 * translation after each zoom or drag. currentScale counts zoom relative to the fitted image, and
 * each refit resets it to 1.
 */
package com.jalrafen.coffee_automatization.util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView for the full-size product picture: the image is fitted into the view, can be
 * zoomed with two fingers (1x to 4x) or a double tap, and panned while zoomed.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2.5f;

    private final Matrix imageMatrix = new Matrix();
    private final PointF lastTouch = new PointF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private float currentScale = MIN_SCALE;
    /**
     * True while a finger is down whose movement a drag should follow. It is cleared when the last
     * finger lifts or the gesture is cancelled.
     */
    private boolean dragging;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap toggles: from any zoom above 1 back to the fitted image, or from
                // fitted to 2.5x about the tap point.
                if (currentScale > MIN_SCALE) {
                    resetZoom();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public float getCurrentZoom() {
        return currentScale;
    }

    public void resetZoom() {
        currentScale = MIN_SCALE;
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        currentScale = MIN_SCALE;
        fitImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        currentScale = MIN_SCALE;
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Fitting depends on the view size. At first layout, this is where a drawable set while
        // the width was still 0 actually gets fitted.
        currentScale = MIN_SCALE;
        fitImage();
    }

    /**
     * Scales the drawable to fit the view and centres it.
     */
    private void fitImage() {
        Drawable drawable = getDrawable();
        // imageMatrix can still be null when the superclass constructor calls the overridden
        // setImageDrawable before this class's field initializers run. A zero-size view or a
        // drawable with no intrinsic size waits for a later call.
        if (imageMatrix == null || drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The smaller ratio fits the whole image: a 2000x1000 drawable in a 1000x1000 view scales
        // by 0.5 to 1000x500 and is shifted 250 down.
        float scale = Math.min(viewWidth / drawable.getIntrinsicWidth(), viewHeight / drawable.getIntrinsicHeight());
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) / 2f,
                (viewHeight - drawable.getIntrinsicHeight() * scale) / 2f);
        setImageMatrix(imageMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The scale is clamped first and only the ratio is applied, so the limits stay exact. At
        // 3x, a pinch factor of 2 targets 6, is clamped to 4, and the matrix scales by 4/3.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, currentScale * factor));
        float applied = target / currentScale;
        currentScale = target;
        imageMatrix.postScale(applied, applied, focusX, focusY);
        keepInBounds();
        setImageMatrix(imageMatrix);
    }

    /**
     * Stops the image from being dragged away: an image smaller than the view stays centred, a
     * larger one keeps covering the view.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(bounds);
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        // The image's current on-screen rectangle decides the shift. An image narrower than the
        // view is centred. A wider one that leaves a gap on the left or right is shifted until its
        // edge meets the view edge, and the vertical axis works the same way.
        if (bounds.width() <= viewWidth) {
            dx = (viewWidth - bounds.width()) / 2f - bounds.left;
        } else if (bounds.left > 0) {
            dx = -bounds.left;
        } else if (bounds.right < viewWidth) {
            dx = viewWidth - bounds.right;
        }
        if (bounds.height() <= viewHeight) {
            dy = (viewHeight - bounds.height()) / 2f - bounds.top;
        } else if (bounds.top > 0) {
            dy = -bounds.top;
        } else if (bounds.bottom < viewHeight) {
            dy = viewHeight - bounds.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event first, so pinch and double tap are recognised alongside
        // the drag handling below.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch.set(event.getX(), event.getY());
                dragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning is ignored during a pinch and at fitted zoom. lastTouch is still
                // updated, so the next drag step starts from the current point.
                if (dragging && !scaleDetector.isInProgress() && currentScale > MIN_SCALE) {
                    imageMatrix.postTranslate(event.getX() - lastTouch.x, event.getY() - lastTouch.y);
                    keepInBounds();
                    setImageMatrix(imageMatrix);
                }
                lastTouch.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP;
                if (dragging) {
                    // When one of several fingers lifts, the drag continues from a finger still
                    // down: index 1 if index 0 lifted, otherwise index 0. This avoids a jump on
                    // the next move.
                    int remaining = event.getActionIndex() == 0 ? 1 : 0;
                    lastTouch.set(event.getX(remaining), event.getY(remaining));
                }
                break;
        }
        // Returning true claims the whole gesture, so the following move and up events keep
        // arriving.
        return true;
    }
}
