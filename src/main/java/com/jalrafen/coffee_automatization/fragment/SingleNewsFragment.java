/*
 * Shows one news item by reusing the promo card layout, with an image, title and text but no date.
 * The news item arrives through newInstance or setNews and is read when the view is built, so it
 * must be set before then.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.News;

public class SingleNewsFragment extends Fragment {
    private News news;

    public static SingleNewsFragment newInstance(News news) {
        SingleNewsFragment fragment = new SingleNewsFragment();
        fragment.setNews(news);
        return fragment;
    }

    public void setNews(News news) {
        this.news = news;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_promo, container, false);
        AppCompatImageView photo = view.findViewById(R.id.promo_photo);
        AppCompatTextView title = view.findViewById(R.id.promo_title);
        AppCompatTextView description = view.findViewById(R.id.promo_description);

        // Unlike the promo card there is no icon fallback, and the image is center-cropped to fill
        // the view rather than fitted inside it.
        if (news.getImageUrl() != null) {
            Glide.with(photo.getContext())
                    .load(news.getImageUrl())
                    .centerCrop()
                    .into(photo);
            photo.setVisibility(View.VISIBLE);
        } else {
            photo.setVisibility(View.GONE);
        }

        title.setText(news.getTitle());
        // The layout's date view is never looked up here, so it keeps whatever visibility the
        // layout gives it.
        description.setText(news.getText());
        description.setVisibility(View.VISIBLE);

        return view;
    }
}
