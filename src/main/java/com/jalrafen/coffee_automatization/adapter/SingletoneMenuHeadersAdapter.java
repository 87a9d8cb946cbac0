/*
 * Adds sticky category headers on top of the flat product list from the parent adapter. Each
 * adapter position is mapped to a category index by walking the category item counts in order.
 * That index is the header id and also the index used to fetch the header title. The mapping
 * assumes the products list holds each category's items back to back, in the same order as
 * categories.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Info;
import com.jalrafen.coffee_automatization.model.Product;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.List;

public class SingletoneMenuHeadersAdapter extends SingletoneMenuRecyclerViewAdapter implements StickyRecyclerHeadersAdapter<SingletoneMenuRecyclerViewAdapter.ViewHolderCategory> {

    private List<Category> categories;
    private Context mContext;


    public SingletoneMenuHeadersAdapter(List<Product> products,
                                        OnItemClickListener onItemClickListener,
                                        OnItemButtonCLickListener callbackBucket,
                                        Context mContext,
                                        List<Category> categories) {
        super(products, onItemClickListener, callbackBucket, mContext);
        this.mContext = mContext;
        this.categories = categories;
    }


    /**
     * Adjacent rows that return the same id share one sticky header, so every product in a
     * category has to map to the same value.
     */
    @Override
    public long getHeaderId(int position) {

        // subtract each category's item count from the position until it falls inside one
        int indexCount = position;
        int header = 0;
        for (int i = 0; i < categories.size(); i++) {
            // These two subtractions together remove the category's full item count. Example:
            // sizes 3 and 2 with position 4 give 4 - 3 = 1, then 1 - 2 = -1, so the result is 1.
            // Position 2 gives -1 at once, so the result is 0.
            indexCount = indexCount - 1;
            indexCount = indexCount - (categories.get(i).getItems().size() - 1);
            // A category with no items subtracts nothing, so no position ever maps to it.
            if (indexCount < 0) {
                return header;
            }
            header++;
        }
        // Positions past the last category's items map to the last category.
        return categories.size() - 1;
    }


    @Override
    public SingletoneMenuRecyclerViewAdapter.ViewHolderCategory onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_category_singletone_menu, parent, false);
        return new ViewHolderCategory(v);
    }

    @Override
    public void onBindHeaderViewHolder(ViewHolderCategory holder, int position) {
        // The header id is used as a category index, so getHeaderId has to return values inside
        // the categories list.
        Info info = categories.get((int) getHeaderId(position)).getInfo();
        holder.title.setText(info.getTitle());

    }
}
