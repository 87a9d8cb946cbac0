/*
 * Lists promo codes in a RecyclerView beneath a header row where a code can be typed and
 * activated. Position 0 is always the header and positions from 1 onward map to promoCodes at
 * position minus 1, so the item count is the list size plus one. Pressing activate cancels earlier
 * requests tagged with the context, queues an activation request for the stored client ID and the
 * entered text, and logs an analytics event; the result goes to the listener and error listener
 * the caller supplied.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.PromoCode;
import com.jalrafen.coffee_automatization.model.PromoCodeActivationResponse;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.ActivatePromoCodeRequest;

import java.util.List;

public class PromoCodesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Receive the activation result or error; the adapter only hands them on to each request.
     */
    private Response.Listener<PromoCodeActivationResponse> listener;
    private Response.ErrorListener errorListener;
    private LayoutInflater layoutInflater;
    private List<PromoCode> promoCodes;
    /**
     * Shared Volley queue; requests tagged with the context are cancelled before each new
     * activation.
     */
    private VolleyRequestQueue queue;

    public static class PromoHeaderViewHolder extends RecyclerView.ViewHolder {
        Button activate;
        EditText promocode;

        PromoHeaderViewHolder(View itemView) {
            super(itemView);
            this.promocode = itemView.findViewById(R.id.promocode);
            this.activate = itemView.findViewById(R.id.promocode_activate);
        }
    }

    public static class PromoViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout promoCard;
        TextView promoDescription;
        ImageView promoPhoto;
        TextView promoTitle;

        PromoViewHolder(View itemView) {
            super(itemView);
            this.promoCard = itemView.findViewById(R.id.promo_card);
            this.promoPhoto = itemView.findViewById(R.id.promo_photo);
            this.promoTitle = itemView.findViewById(R.id.promo_title);
            this.promoDescription = itemView.findViewById(R.id.promo_description);
        }
    }

    public PromoCodesAdapter(Context context, List<PromoCode> promoCodes, VolleyRequestQueue queue, Response.Listener<PromoCodeActivationResponse> listener, Response.ErrorListener errorListener) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.promoCodes = promoCodes;
        this.queue = queue;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    /**
     * View type 0 gets the header layout with the input field and button, any other type gets the
     * promo row.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new PromoHeaderViewHolder(this.layoutInflater.inflate(R.layout.view_promocode, null, true));
        }
        return new PromoViewHolder(this.layoutInflater.inflate(R.layout.item_promo, null, true));
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding the header only attaches the click handler; the typed code is read when the
        // button is pressed, not at bind time.
        if (getItemViewType(position) == 0) {
            final PromoHeaderViewHolder viewHolder = (PromoHeaderViewHolder) holder;
            viewHolder.activate.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clears requests queued under the context tag so a repeated press does not
                    // leave earlier activations pending.
                    PromoCodesAdapter.this.queue.cancelAll(PromoCodesAdapter.this.context);
                    ActivatePromoCodeRequest request = new ActivatePromoCodeRequest(PromoCodesAdapter.this.context, UserData.getClientID(PromoCodesAdapter.this.context), viewHolder.promocode.getText().toString(), PromoCodesAdapter.this.listener, PromoCodesAdapter.this.errorListener);
                    request.setTag(this);
                    PromoCodesAdapter.this.queue.add(request);
                    // The entered code is read again for the event label, after the request has
                    // been queued.
                    AnalyticsTracker.sendEvent(PromoCodesAdapter.this.context, R.string.promocodeScreen, "activate_click", viewHolder.promocode.getText().toString());
                }
            });
            return;
        }
        PromoViewHolder viewHolder2 = (PromoViewHolder) holder;
        // Shifted by one because position 0 is the header; position 1 shows the first promo code.
        PromoCode code = this.promoCodes.get(position - 1);
        // Promo code rows never show a photo.
        viewHolder2.promoPhoto.setVisibility(View.GONE);
        viewHolder2.promoTitle.setText(code.getTitle());
        // The description field shows the code's kind.
        viewHolder2.promoDescription.setText(code.getKind());
    }

    public int getItemCount() {
        return this.promoCodes.size() + 1;
    }

    public int getItemViewType(int position) {
        // Returns 0 for the header at position 0 and 1 for every promo row.
        return position > 0 ? 1 : 0;
    }
}
