/*
 * Shows a list of image locations as pager pages, one image per page loaded through Glide. Each
 * page is inflated fresh, added to the container, and later removed by identity when the pager
 * discards it.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;

import java.util.List;

public class ProductImagePagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> pics;
    /**
     * 0 selects CENTER_CROP; any other value selects FIT_CENTER.
     */
    private int scaleType;

    public ProductImagePagerAdapter(Context context, List<String> pics, int scaleType) {
        this.context = context;
        this.pics = pics;
        this.scaleType = scaleType;
    }

    @Override
    public int getCount() {
        return this.pics.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.pager_product_item, container, false);
        ImageView imageView = view.findViewById(R.id.product_image_view);
        if (this.scaleType == 0) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        // Glide loads the image for this position asynchronously into the view.
        Glide.with(this.context).load(this.pics.get(position)).into(imageView);
        // The page's position is stored as its tag, boxed as an Integer.
        view.setTag(Integer.valueOf(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Reference comparison, since the page key is the view itself.
        return view == object;
    }
}
