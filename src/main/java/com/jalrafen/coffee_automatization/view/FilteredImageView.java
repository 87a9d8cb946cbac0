/*
 * Tints the image with one colour in SRC_IN mode from every constructor, so the drawable's shape
 * is kept and its opaque pixels take that colour.
 */
package com.jalrafen.coffee_automatization.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.util.Helper;

/**
 * Icon view tinted with the company's base colour (R.color.main without company colours). The
 * tint stays on every image set later.
 */
public class FilteredImageView extends AppCompatImageView {

    public FilteredImageView(Context context) {
        super(context);
        applyFilter(context);
    }

    public FilteredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFilter(context);
    }

    public FilteredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFilter(context);
    }

    private void applyFilter(Context context) {
        // Uses the base colour when Helper reports company colours, otherwise the R.color.main
        // resource. The colour is read once at construction, so a later change of colours needs a
        // new view.
        int color = Helper.hasColors(context) ? Helper.baseColor : ContextCompat.getColor(context, R.color.main);
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
