/*
 * Lists news items as cards, each with an image and a title. Tapping a card opens
 * SingleNewsFragment for that item through the host activity's fragment transaction method. The
 * same context is used for Glide loads and cast to the host activity, so it must be a
 * MainActivity.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.fragment.SingleNewsFragment;
import com.jalrafen.coffee_automatization.model.News;

import java.util.List;

public class NewsInCategoriesAdapter extends RecyclerView.Adapter<NewsInCategoriesAdapter.ViewHolder> {
    private Context context;
    private List<News> newsList;

    public NewsInCategoriesAdapter(Context context, List<News> newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    @NonNull
    @Override
    public NewsInCategoriesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_item, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int i) {
        final News item = newsList.get(i);
        // Glide shows the placeholder drawable until the image loads; the request is tied to the
        // adapter's context rather than to the view's context.
        Glide.with(context).load(item.getImageUrl()).placeholder(R.drawable.news_placeholder).into(holder.image);

        // Set visible on every bind; this adapter never hides the image.
        holder.image.setVisibility(View.VISIBLE);
        holder.title.setText(item.getTitle());
        holder.newsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).beginFragmentManagerTransaction(SingleNewsFragment.newInstance(item), true, true);
            }
        });
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout newsCard;
        ImageView image;
        TextView title;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // The news_item layout reuses the promo_ view IDs for the card, photo and title.
            newsCard = itemView.findViewById(R.id.promo_layout);
            image = itemView.findViewById(R.id.promo_photo);
            title = itemView.findViewById(R.id.promo_title);
        }
    }
}
