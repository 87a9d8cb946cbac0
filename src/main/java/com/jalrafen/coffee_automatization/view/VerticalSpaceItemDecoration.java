/*
 * Converts the dp gap to pixels once, then sets that bottom offset for each item RecyclerView lays
 * out, except the last adapter item.
 */
package com.jalrafen.coffee_automatization.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrafen.coffee_automatization.util.Helper;

/**
 * Leaves a gap of the given height (in dp) under every row but the last.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int verticalSpaceHeight;

    public VerticalSpaceItemDecoration(int verticalSpaceHeightDp) {
        this.verticalSpaceHeight = Helper.dpToPx(verticalSpaceHeightDp);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views being removed report NO_POSITION and get no gap. Comparing with
        // state.getItemCount() - 1 means that in a list of 3 items only positions 0 and 1 are
        // padded.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.bottom = verticalSpaceHeight;
        }
    }
}
