package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.util.TouchImageView;

/**
 * Shows the product picture full size over the card. The close view, or a tap on the picture, puts the card
 * back as it was: the thumbnail and the basket button return.
 */
public class ZoomImageHelper {
    public static void zoomImageFromThumb(Context context, final TouchImageView expandedImage, final View rootView,
                                          final FloatingActionButton floatingActionButton) {
        expandedImage.setVisibility(View.VISIBLE);
        expandedImage.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expandedImage.setVisibility(View.GONE);
                rootView.findViewById(R.id.close).setVisibility(View.GONE);
                rootView.findViewById(R.id.background).setVisibility(View.GONE);
                rootView.findViewById(R.id.product_image_picasso).setVisibility(View.VISIBLE);
                floatingActionButton.show();
            }
        };
        rootView.findViewById(R.id.close).setOnClickListener(close);
        expandedImage.setOnClickListener(close);
    }
}
