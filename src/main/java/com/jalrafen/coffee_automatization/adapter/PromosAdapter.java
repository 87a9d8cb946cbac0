/*
 * Binds a list of promotions into RecyclerView rows showing an optional icon, a title, a
 * description and a date range. Each holder's bind sets visibility in both directions, so a
 * recycled row keeps nothing from the promo it showed before.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.Promo;

import java.util.List;

public class PromosAdapter extends RecyclerView.Adapter<PromosAdapter.PromoViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<Promo> promos;

    public class PromoViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout promoCard;
        AppCompatTextView promoDate;
        AppCompatTextView promoDescription;
        AppCompatImageView promoPhoto;
        AppCompatTextView promoTitle;

        PromoViewHolder(View itemView) {
            super(itemView);
            this.promoCard = itemView.findViewById(R.id.promo_card);
            this.promoPhoto = itemView.findViewById(R.id.promo_photo);
            this.promoTitle = itemView.findViewById(R.id.promo_title);
            this.promoDescription = itemView.findViewById(R.id.promo_description);
            this.promoDate = itemView.findViewById(R.id.promo_date);
        }

        void bind(Promo promo) {
            // A non-null icon is loaded with Glide and shown; with no icon the image view is
            // hidden.
            if (promo.getIcon() != null) {
                Glide.with(this.promoPhoto.getContext()).load(promo.getIcon()).into(this.promoPhoto);
                this.promoPhoto.setVisibility(View.VISIBLE);
            } else {
                this.promoPhoto.setVisibility(View.GONE);
            }
            this.promoTitle.setText(promo.getTitle());
            this.promoDescription.setText(promo.getDescription());
            // The date range is hidden if either end is empty or is the literal text "null" in any
            // letter case, so a start of "null" with a valid end still hides it.
            if (TextUtils.isEmpty(promo.getStartDate()) || "null".equalsIgnoreCase(promo.getStartDate()) || TextUtils.isEmpty(promo.getEndDate()) || "null".equalsIgnoreCase(promo.getEndDate())) {
                this.promoDate.setVisibility(View.GONE);
                return;
            }
            // Joins the two dates with a spaced dash: a start "A" and an end "B" give "A - B".
            this.promoDate.setText(String.format("%s - %s", new Object[]{promo.getStartDate(), promo.getEndDate()}));
            this.promoDate.setVisibility(View.VISIBLE);
        }
    }

    public PromosAdapter(Context context, List<Promo> promos) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.promos = promos;
    }

    public PromoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row's layout parameters come from
        // the RecyclerView.
        return new PromoViewHolder(this.inflater.inflate(R.layout.item_promo, parent, false));
    }

    public void onBindViewHolder(PromoViewHolder holder, int position) {
        // Position maps one-to-one onto the promos list.
        holder.bind(this.promos.get(position));
    }

    public int getItemCount() {
        return this.promos.size();
    }
}
