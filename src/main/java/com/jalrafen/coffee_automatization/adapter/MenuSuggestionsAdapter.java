/*
 * Binds search-suggestion rows from a cursor that must carry TITLE, PIC and PRICE columns, showing
 * the title, an optional circular image and the formatted price. Price taps report the row's
 * cursor position and title to the OnItemPriceClickListener given through the setter.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.callback.OnItemPriceClickListener;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.transformations.CropCircle;

public class MenuSuggestionsAdapter extends CursorAdapter {

    /**
     * Column names looked up in the cursor on every bind; for a missing column getColumnIndex
     * returns -1, and the read fails.
     */
    public static final String TITLE = "TITLE";
    public static final String PIC = "PIC";
    public static final String PRICE = "PRICE";

    private LayoutInflater mInflater;
    private OnItemPriceClickListener onItemPriceClickListener;

    public MenuSuggestionsAdapter(Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnItemPriceClickListener(OnItemPriceClickListener onItemPriceClickListener) {
        this.onItemPriceClickListener = onItemPriceClickListener;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with a null parent, so layout parameters declared on the layout's root are not
        // applied.
        return mInflater.inflate((R.layout.product_row_suggestion), null);
    }

    @Override
    public void bindView(View view, final Context context, final Cursor cursor) {
        final TextView tvTitle = ((TextView) view.findViewById(R.id.product_title));
        ImageView ivPic = view.findViewById(R.id.product_icon);
        TextView tvPrice = view.findViewById(R.id.price_button);

        tvTitle.setText(cursor.getString(cursor.getColumnIndex(TITLE)));

        String url = cursor.getString(cursor.getColumnIndex(PIC));
        // With an empty or null url the image is made INVISIBLE, so its slot keeps its space
        // instead of collapsing.
        if (!TextUtils.isEmpty(url)) {
            ivPic.setVisibility(View.VISIBLE);
            // The image is fitted into the view and then passed through the CropCircle
            // transformation.
            Glide.with(context)
                    .load(url)
                    .fitCenter()
                    .transform(new CropCircle(context))
                    .into(ivPic);
        } else {
            ivPic.setVisibility(View.INVISIBLE);
        }

        String price = Helper.getFormattedPrice(cursor.getDouble(cursor.getColumnIndex(PRICE)),context);
        tvPrice.setText(price);

        // Captured now because the cursor moves on as other rows bind; the listener gets the
        // position at bind time.
        final int position = cursor.getPosition();
        tvPrice.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setOnItemPriceClickListener must be called before any tap.
                        onItemPriceClickListener.onItemPriceClick(
                                position,
                                tvTitle.getText().toString()
                        );
                    }
                }
        );

        // Colours are applied after the texts are set, on every bind.
        BaseAppCompatActivity.coloringAdditionalText(context, tvTitle);
        BaseAppCompatActivity.coloringTextToBase(context, tvPrice);
    }
}
