/*
 * Displays the choices of one modifier group as grid cells with a picture, a title and add/remove
 * buttons around a count. The adapter implements ChoiceCallback, so each cell's buttons call back
 * into it, and it passes the choice index to the GroupModifier. After every change the cell
 * re-reads the choice's count, redraws itself, and calls ModifierCallback.updateModifier. Tapping
 * a cell outside the buttons opens a ChoiceInfoDialogFragment for that choice.
 */
package com.jalrafen.coffee_automatization.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.callback.ChoiceCallback;
import com.jalrafen.coffee_automatization.callback.ModifierCallback;
import com.jalrafen.coffee_automatization.fragment.dialog.ChoiceInfoDialogFragment;
import com.jalrafen.coffee_automatization.model.Choice;
import com.jalrafen.coffee_automatization.model.GroupModifier;

/**
 * Acting as its own ChoiceCallback lets the view holder change counts without holding a reference
 * to the GroupModifier.
 */
public class GridGroupModifiersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ChoiceCallback
{
    private FragmentManager fm;
    private GroupModifier modifier;
    private ModifierCallback callback;

    public GridGroupModifiersAdapter(FragmentManager fm, GroupModifier modifier, ModifierCallback callback)
    {
        this.fm = fm;
        this.modifier = modifier;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new VH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_group_modifier, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // Cells map one-to-one to modifier.getChoices() by index. getItemCount reads the same
        // list.
        final Choice choice = modifier.getChoices().get(position);
        ((VH) holder).bind(choice, position, this, callback);
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The dialog is shown on the stored FragmentManager under the tag "choice".
                ChoiceInfoDialogFragment.instance(choice).show(fm, "choice");
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return modifier.getChoices().size();
    }

    @Override
    public void addChoice(int pos)
    {
        // Only the modifier is updated here. No notify call is made, and the cell refreshes its
        // own views through check after this returns.
        modifier.addChoice(pos);
    }

    @Override
    public void removeChoice(int pos)
    {
        modifier.removeChoice(pos);
    }

    /**
     * Holds one cell's views and the ModifierCallback from the latest bind. check uses that
     * callback on every refresh.
     */
    static class VH extends RecyclerView.ViewHolder
    {
        private ImageView pic;
        private TextView title;
        private ImageButton remove;
        private TextView count;
        private ImageButton add;
        private ModifierCallback modifierCallback;

        public VH(View itemView)
        {
            super(itemView);
            pic = itemView.findViewById(R.id.grid_gm_pic);
            title = itemView.findViewById(R.id.grid_gm_title);
            remove = itemView.findViewById(R.id.grid_gm_remove);
            count = itemView.findViewById(R.id.grid_gm_count);
            add = itemView.findViewById(R.id.grid_gm_add);
        }

        public void bind(final Choice choice, final int position, final ChoiceCallback callback, ModifierCallback modifierCallback)
        {
            // This must be stored before the check call at the end of bind, since check calls
            // updateModifier on it.
            this.modifierCallback = modifierCallback;
            Glide.with(pic.getContext())
                    .load(choice.getPicture())
                    .fitCenter()
                    .into(pic);
            title.setText(choice.getTitle());
            remove.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The count changes through the adapter first, then check reads the new count.
                    // Reversing the two calls would show the old value.
                    callback.removeChoice(position);
                    check(choice);
                }
            });
            add.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    callback.addChoice(position);
                    check(choice);
                }
            });
            // Every bind runs check, so updateModifier is also called each time a cell is bound,
            // not only on taps.
            check(choice);
        }

        private void check(Choice choice)
        {
            // A count of 0 hides the remove button and the count, leaving only add. A count of 2
            // shows remove, "2" and add.
            if (choice.getCount() < 1)
            {
                remove.setVisibility(View.GONE);
                count.setVisibility(View.GONE);
            }
            else
            {
                remove.setVisibility(View.VISIBLE);
                count.setVisibility(View.VISIBLE);
            }
            // The text is updated even while the count view is hidden, so it is correct when the
            // view reappears.
            count.setText(String.valueOf(choice.getCount()));
            modifierCallback.updateModifier();
        }
    }
}
