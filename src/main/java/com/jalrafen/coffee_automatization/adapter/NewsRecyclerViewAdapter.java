/*
 * Renders news entries as promo cards, each with an optional image, a title and body text. Rows
 * are display-only and have no click handling.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.News;

import java.util.List;

public class NewsRecyclerViewAdapter extends RecyclerView.Adapter<NewsRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private List<News> newsList;

    public NewsRecyclerViewAdapter(Context context, List<News> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @NonNull
    @Override
    public NewsRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_promo, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        News news = newsList.get(i);
        // A null, empty or single-space URL counts as no image. isEmpty runs first, so equals is
        // never called on a null URL.
        if (TextUtils.isEmpty(news.getImageUrl()) || news.getImageUrl().equals(" ")) {
            holder.image.setVisibility(View.GONE);
        } else {
            // Loads using the image view's own context.
            Glide.with(holder.image.getContext()).load(news.getImageUrl()).into(holder.image);
            // Set visible again because the holder may come from a row whose image was hidden.
            holder.image.setVisibility(View.VISIBLE);
        }

        holder.title.setText(news.getTitle());
        holder.description.setText(news.getText());
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout newsCard;
        ImageView image;
        TextView title;
        TextView description;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            newsCard = itemView.findViewById(R.id.promo_card);
            image = itemView.findViewById(R.id.promo_photo);
            title = itemView.findViewById(R.id.promo_title);
            description = itemView.findViewById(R.id.promo_description);
        }
    }
}
