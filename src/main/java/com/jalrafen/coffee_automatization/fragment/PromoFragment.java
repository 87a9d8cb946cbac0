/*
 * Shows one promotion as a card. It inflates the promo layout, picks an image, fills in the title
 * and description, shows a date range only when both ends hold real values, and recolours the
 * background when module 23 is present. The promotion arrives through newInstance or setPromo and
 * is read only when the view is built.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.model.Promo;

public class PromoFragment extends Fragment {
    /**
     * Read in onCreateView without a null check, so it must be set before the fragment's view is
     * created.
     */
    private Promo promo;

    public static PromoFragment newInstance(Promo promo) {
        PromoFragment fragment = new PromoFragment();
        fragment.setPromo(promo);
        return fragment;
    }

    public void setPromo(Promo promo) {
        this.promo = promo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo, container, false);
        AppCompatImageView photo = view.findViewById(R.id.promo_photo);
        AppCompatTextView title = view.findViewById(R.id.promo_title);
        AppCompatTextView description = view.findViewById(R.id.promo_description);
        AppCompatTextView date = view.findViewById(R.id.promo_date);

        // The image takes priority over the icon. With neither, the photo view is set to GONE so
        // it takes no space in the layout instead of leaving an empty gap.
        if (promo.getImg() != null) {
            Glide.with(photo.getContext())
                    .load(promo.getImg())
                    .fitCenter()
                    .into(photo);
            photo.setVisibility(View.VISIBLE);
        } else {
            if (promo.getIcon() != null) {
                Glide.with(photo.getContext())
                        .load(promo.getIcon())
                        .fitCenter()
                        .into(photo);
                photo.setVisibility(View.VISIBLE);
            } else {
                photo.setVisibility(View.GONE);
            }
        }
        title.setText(promo.getTitle());
        description.setText(promo.getDescription());
        description.setVisibility(View.VISIBLE);
        // Both dates must be non-empty and must not be the literal text "null" in any letter case.
        // For start "A" and end "B" the label reads "A - B", while a start of "NULL" hides the
        // label entirely.
        if (!TextUtils.isEmpty(promo.getStartDate()) && !"null".equalsIgnoreCase(promo.getStartDate())
                && !TextUtils.isEmpty(promo.getEndDate()) && !"null".equalsIgnoreCase(promo.getEndDate())) {
            date.setText(String.format("%s - %s", promo.getStartDate(), promo.getEndDate()));
            date.setVisibility(View.VISIBLE);
        } else {
            date.setVisibility(View.GONE);
        }
        if (ModulesData.hasModule(getContext(), 23)) {
            // Color.parseColor throws IllegalArgumentException if the configured colour string is
            // not a recognised colour format.
            view.setBackgroundColor(Color.parseColor(AppConfigData.IikoCardSettings.getBackgroundColor(getContext())));
        }

        return view;
    }
}
