/*
 * Reserves a strip one divider high below each menu row except the last, then paints the divider
 * drawable into that strip, inset on both sides. getItemOffsets makes the room and onDraw fills
 * it, so both must skip exactly the same rows.
 */
package com.jalrafen.coffee_automatization.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrafen.coffee_automatization.R;

/**
 * Draws a 1dp divider (R.drawable.divider) under every row of the single-page menu except the
 * last, indented by 16dp on both sides.
 */
public class SingletoneMenuItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int height;
    private final int inset;

    public SingletoneMenuItemDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.divider);
        height = Helper.dpToPx(1);
        inset = Helper.dpToPx(16);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0 to 3 get the strip and position 4 gets none. A view with
        // NO_POSITION, such as one being removed, gets none either.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, height);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // The inset is added on top of the parent's padding, so the line stays clear of both.
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight() - inset;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding bottomMargin and translationY keeps the divider under its row while the row
            // is offset or animating.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + height);
            divider.draw(canvas);
        }
    }
}
