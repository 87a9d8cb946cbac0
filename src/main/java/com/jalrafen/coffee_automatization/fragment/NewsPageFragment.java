/*
 * Shows one news item: title, text, an optional picture loaded with Glide, and a button that
 * reports back through NewsOkCallback. newInstance puts the News into the argument bundle but
 * keeps the callback only in a field. onCreate reads the item back and sends a screen view to
 * analytics, and initViews builds the layout from it. Because the callback is not in the bundle,
 * only instances built by newInstance have it set.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.callback.NewsOkCallback;
import com.jalrafen.coffee_automatization.model.News;

public class NewsPageFragment extends Fragment{
    private static final String NEWS_KEY = "news_key";

    private Context mContext;
    private News content;
    private NewsOkCallback callback;
    private View rootView;




    public static NewsPageFragment newInstance(News content, NewsOkCallback callback) {

        Bundle args = new Bundle();
        args.putParcelable(NEWS_KEY,content);
        NewsPageFragment fragment = new NewsPageFragment();
        fragment.callback = callback;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // content must be read here, before onCreateView, because initViews uses it straight away.
        content = args.getParcelable(NEWS_KEY);
        mContext = getActivity();
        AnalyticsTracker.sendScreen(mContext, R.string.newsScreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initViews(inflater,container);

        return rootView;
    }

    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_news_one, container, false);
        TextView title = rootView.findViewById(R.id.newsTitle);
        title.setText(content.getTitle());
        TextView text = rootView.findViewById(R.id.newsText);
        text.setText(content.getText());
        rootView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap only notifies the callback; the fragment itself takes no other action.
                callback.onOkPressed();
            }
        });
        ImageView pictureView = rootView.findViewById(R.id.picture);
        // A null URL, an empty one or a single space hides the picture view and starts no load.
        if(content.getImageUrl()==null || TextUtils.isEmpty(content.getImageUrl()) || content.getImageUrl().equals(" ")){
            pictureView.setVisibility(View.GONE);
        }else {
            // fitCenter scales the image to fit inside the view while keeping its aspect ratio.
            // Binding Glide to the view's context makes the load follow that context's lifecycle.
            Glide.with(pictureView.getContext()).load(content.getImageUrl()).fitCenter().into(pictureView);
        }
    }
}
