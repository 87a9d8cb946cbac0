/*
 * Restricts an EditText to up to PIN_LENGTH digits. After the normal text drawing it paints one
 * short underline per digit slot, with the slots centred across the view's width.
 */
package com.jalrafen.coffee_automatization.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

import com.jalrafen.coffee_automatization.util.Helper;

/**
 * Field for a 4-digit confirmation code: digits only, at most four, centred and spaced, with a
 * line under each digit's place.
 */
public class PinEditText extends AppCompatEditText {

    public static final int PIN_LENGTH = 4;

    private Paint linePaint;

    public PinEditText(Context context) {
        super(context);
        init();
    }

    public PinEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PIN_LENGTH)});
        setGravity(Gravity.CENTER);
        setLetterSpacing(1f);
        // Removing the background drops the default underline so that only the per-slot lines
        // show; the line colour copies the text colour as it is at init time.
        setBackground(null);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(Helper.dpToPx(2));
        linePaint.setColor(getCurrentTextColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The slot width is a digit's width times the letter-spacing factor. For example, a 20 px
        // digit gives 40 px slots and 160 px in total; each slot has a 10 px gap, so its line is
        // 30 px long and starts 5 px in.
        float charWidth = getPaint().measureText("0") * (1 + getLetterSpacing());
        float gap = charWidth / 4f;
        float total = PIN_LENGTH * charWidth;
        float start = (getWidth() - total) / 2f;
        // The lines sit one stroke width above the bottom padding, so the stroke is not clipped at
        // the bottom.
        float y = getHeight() - getPaddingBottom() - linePaint.getStrokeWidth();
        for (int i = 0; i < PIN_LENGTH; i++) {
            float left = start + i * charWidth + gap / 2f;
            canvas.drawLine(left, y, left + charWidth - gap, y, linePaint);
        }
    }
}
