/*
 * Lists a product's modifiers for selection: one row per group modifier, followed by one extra row
 * summarising all single modifiers when there are any. Each row shows a title and a comma-joined
 * list of what is chosen, or a prompt. A tap passes the product, with either the tapped group or
 * the whole single-modifier list, to the OnItemClickListener. Rows read counts from the product at
 * bind time, so a rebind shows changes made to that Product.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.List;

public class ModifiersListAdapter extends RecyclerView.Adapter<ModifiersListAdapter.ViewHolder> {

    private Product product;
    private OnItemClickListener onItemClickListener;
    private Context mContext;

    public ModifiersListAdapter(Product product, OnItemClickListener onItemClickListener, Context context) {
        this.product = product;
        this.onItemClickListener = onItemClickListener;
        this.mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_modifier_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The position just past the groups is the single-modifier row; for example, with 3
        // groups, positions 0 to 2 are groups and position 3 is the summary.
        if (product.getGroupModifiers().size() == position) {
            holder.title.setText(mContext.getString(R.string.singleModifier));
            String selectedItems = "";
            List<SingleModifier> list = product.getSingleModifiers();
            // Builds text such as "Milk x2, Syrup x1, " from modifiers with a positive count; the
            // trailing ", " is cut below.
            for (int i=0;i<list.size();i++){
                if (list.get(i).getCount()>0){
                    selectedItems += list.get(i).getTitle() + " x" + list.get(i).getCount() + ", ";
                }
            }

            if (!TextUtils.isEmpty(selectedItems)) {
                // Drops the final separator, so the example above becomes "Milk x2, Syrup x1".
                selectedItems = selectedItems.substring(0, selectedItems.length() - 2);
                holder.selectedItems.setText(selectedItems);
                holder.selectedItems.setTextColor(holder.title.getCurrentTextColor());
            } else {
                holder.selectedItems.setText(mContext.getString(R.string.modifiers_nothing_chosen));
                holder.selectedItems.setTextColor(holder.title.getCurrentTextColor());
            }

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemModifierClick(product, product.getSingleModifiers(), position);
                }
            });
        } else {
            final GroupModifier groupModifier = product.getGroupModifiers().get(position);
            holder.title.setText(groupModifier.getTitle());

            String selectedItems = "";
            // Only choices with a positive count are listed, by title and without their count.
            if (groupModifier.getChoicesCount() > 0) {
                List<Choice> choiceList = groupModifier.getChoices();
                for (Choice choice : choiceList) {
                    if (choice.getCount() > 0) {
                        selectedItems += choice.getTitle() + ", ";
                    }
                }
            }

            Helper.logError("selectedText", "selectedText: " + selectedItems);
            Helper.logError("isRequired", "isRequired" + groupModifier.isRequired());

            // Serialises the group only for the log; a serialisation failure is printed and
            // binding continues.
            try {
                Helper.logError("modifier", "modifier" + LoganSquare.serialize(groupModifier));
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(selectedItems)) {
                selectedItems = selectedItems.substring(0, selectedItems.length() - 2);

                holder.selectedItems.setText(selectedItems);
                holder.selectedItems.setTextColor(holder.title.getCurrentTextColor());
            } else if (groupModifier.isRequired()) {
                holder.selectedItems.setText(mContext.getString(R.string.tap_to_choose));
                holder.selectedItems.setTextColor(mContext.getResources().getColor(R.color.main));
            } else {
                holder.selectedItems.setText(mContext.getString(R.string.modifiers_nothing_chosen));
                holder.selectedItems.setTextColor(holder.title.getCurrentTextColor());
            }

            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemModifierClick(product, groupModifier, position);
                }
            });
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        // Adds the summary row only when at least one single modifier exists; both getters must
        // return non-null lists.
        return product.getGroupModifiers().size() + (product.getSingleModifiers().size() > 0 ? 1 : 0);
    }

    /**
     * Group rows use the GroupModifier overload and the summary row uses the single-modifier list;
     * position is the adapter position at bind time.
     */
    public interface OnItemClickListener {
        void onItemModifierClick(Product product, GroupModifier groupModifier, int position);

        void onItemModifierClick(Product product, List<SingleModifier> singleModifiers, int position);
    }

    /**
     * Holds the title and selected-items views of item_modifier_list.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView title;
        TextView selectedItems;

        public ViewHolder(View v) {
            super(v);
            rootView = v;
            title = v.findViewById(R.id.title_text_view);
            selectedItems = v.findViewById(R.id.selected_text_view);
        }
    }
}
