/*
 * Shows menu categories as RecyclerView cells, each with a tinted title and an optional icon whose
 * background colour and scaling come from the category's info. Taps go to a replaceable listener
 * with the row index. The nested SpacesItemDecoration spaces the cells for a two-column grid.
 * getCategories returns the list held by the adapter.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.model.Category;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder>
{
    private List<Category> menu;
    private OnItemClickListener onItemClickListener;
    private Context mContext;
    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }


    public CategoryAdapter(List<Category> menu, Context mContext)
    {
        this.menu = menu;
        // A no-op default means a tap before setOnItemClickListener is called does nothing instead
        // of failing on a null listener.
        this.onItemClickListener = new OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
            }
        };
        this.mContext = mContext;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // Create a new view.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.category_row_new_oe, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i)
    {
        Category category = menu.get(i);
        // The text comes from category.getInfo().getTitle(), not from the category itself, and its
        // background is then tinted by the shared helper.
        viewHolder.name.setText(category.getInfo().getTitle());
        BaseAppCompatActivity.coloringViewBackground(mContext, viewHolder.name);

        // The icon is shown only when the picture URL is non-empty. VISIBLE is set again
        // explicitly because holders are recycled from rows that may have hidden it.
        if (!TextUtils.isEmpty(category.getPic()))
        {
            viewHolder.icon.setVisibility(View.VISIBLE);
            try
            {
                // The background is parsed from "#" plus the stored hex value. A malformed or
                // missing value is printed and the icon background is cleared.
                viewHolder.icon.setBackgroundColor(Color.parseColor("#" + category.getInfo().getPic_background()));
            }
            catch (Exception e)
            {
                viewHolder.icon.setBackgroundColor(Color.TRANSPARENT);
                e.printStackTrace();
            }

            // A pic_resize of 0 fills the cell with a center crop. Any other value fits the whole
            // image inside the cell. The view's scale type is set to match each branch.
            if (category.getInfo().getPic_resize() == 0)
            {
                Glide
                        .with(viewHolder.icon.getContext())
                        .load(category.getPic())
                        .centerCrop()
                        .into(viewHolder.icon);
                viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            else
            {
                Glide
                        .with(viewHolder.icon.getContext())
                        .load(category.getPic())
                        .fitCenter()
                        .into(viewHolder.icon);

                viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
        else
        {
            // INVISIBLE rather than GONE keeps the icon's space, so cells without a picture keep
            // the same layout as cells with one.
            viewHolder.icon.setVisibility(View.INVISIBLE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The index reported is the one captured when this row was bound.
                onItemClickListener.onItemClick(view, i);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return menu.size();
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView name;
        public ImageView icon;

        public ViewHolder(View itemView)
        {
            super(itemView);
            icon = itemView.findViewById(R.id.menu_category_row_icon);
            name = itemView.findViewById(R.id.menu_category_row_name);
        }
    }


    /**
     * Meant for a two-column grid: each cell gets half the gutter on its inner side and a full gap
     * below it.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration
    {
        private int space;

        public SpacesItemDecoration(int space, Context context)
        {
            // The space is given in dp and stored in pixels. For example, 8 dp on a screen with
            // density 2.0 becomes 16 px.
            this.space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, space, context.getResources()
                    .getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state)
        {
            int position = parent.getChildLayoutPosition(view);

            // The column is the position's parity, which assumes exactly two columns. Position 5
            // gives column 1, the right column.
            int column = position % 2;

            // With a 16 px space, a left cell gets left 0 and right 8, and a right cell gets left
            // 8 and right 0. The two halves add up to a 16 px gap between the columns and leave no
            // gap at the outer edges.
            outRect.left = column == 0 ? 0 : space / 2;
            outRect.right = column == 0 ? space / 2 : 0;
            outRect.bottom = space;

            // Items in the first row get no top offset
            if (position < 2)
            {
                outRect.top = 0;
            }


        }
    }

    /**
     * Returns the adapter's own list, the same instance that binding and getItemCount read.
     */
    public List<Category> getCategories()
    {
        return menu;
    }
}
