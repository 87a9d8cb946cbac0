/*
 * Draws a payment code as a CODE_128 barcode bitmap with the code text centred beneath it.
 * setBarCode stores the code and drops the cached bitmap. onMeasure reserves height for the
 * barcode, a gap and one text line. onDraw builds the bitmap lazily at the current content width
 * and reuses it until the code or the size changes, when onSizeChanged also drops it so it is
 * encoded again for the new width.
 */
package com.jalrafen.coffee_automatization.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.jalrafen.coffee_automatization.model.module.type15.PlatiusStatus;
import com.jalrafen.coffee_automatization.util.Helper;

/**
 * Shows the Platius payment code as a CODE_128 barcode with the code's digits under it.
 */
public class BarcoderView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint();
    private final int barcodeHeight = Helper.dpToPx(100);
    private final int textGap = Helper.dpToPx(8);
    private String code;
    private Bitmap barcode;

    public BarcoderView(Context context) {
        super(context);
        init();
    }

    public BarcoderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarcoderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics()));
    }

    public void setBarCode(PlatiusStatus status) {
        code = status.getPaymentCode();
        // Clearing the cached bitmap makes onDraw encode the new code; requestLayout is needed
        // because the measured height depends on whether a code is set.
        barcode = null;
        requestLayout();
        invalidate();
    }

    public String getCode() {
        return code;
    }

    private int textHeight() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = getPaddingTop() + getPaddingBottom();
        if (code != null) {
            // With no code only padding is reserved; with one the height grows by 100 dp of
            // barcode, 8 dp of gap and the 18 sp font's ascent-to-descent height.
            desiredHeight += barcodeHeight + textGap + textHeight();
        }
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The bitmap was encoded for the old width, so it is dropped and rebuilt on the next draw.
        barcode = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (code == null || code.isEmpty()) {
            return;
        }
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // Encoding waits for a positive content width. If it throws, the error is logged, the
        // bitmap stays null and only the text is drawn, and the next draw tries again.
        if (barcode == null && contentWidth > 0) {
            try {
                barcode = Helper.encodeAsBitmap(code, BarcodeFormat.CODE_128, contentWidth, barcodeHeight);
            } catch (WriterException | IllegalArgumentException e) {
                Helper.logError("BarcoderView", "can't encode " + code + ": " + e.getMessage());
            }
        }
        if (barcode != null) {
            canvas.drawBitmap(barcode, getPaddingLeft(), getPaddingTop(), bitmapPaint);
        }
        // Ascent is negative, so subtracting it puts the top of the text textGap below the barcode
        // area.
        float baseline = getPaddingTop() + barcodeHeight + textGap - textPaint.getFontMetrics().ascent;
        canvas.drawText(code, getPaddingLeft() + contentWidth / 2f, baseline, textPaint);
    }
}
