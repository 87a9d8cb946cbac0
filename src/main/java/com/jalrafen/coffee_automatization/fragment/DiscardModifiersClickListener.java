/*
 * Clears every group and single modifier choice of the product shown by a ProductFragment, then
 * refreshes that fragment's modifier list, price button and selected-modifier summary. It reads
 * the fragment's package-private fields, so it needs the fragment's views and product to be set up
 * first.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.view.View;

import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.util.Utils;

import java.util.List;

class DiscardModifiersClickListener implements View.OnClickListener {

    private ProductFragment productFragment;
    private List groupModifiers, singleModifiers;

    DiscardModifiersClickListener(ProductFragment productFragment, List groupModifiers, List singleModifiers) {
        this.productFragment = productFragment;
        this.groupModifiers = groupModifiers;
        this.singleModifiers = singleModifiers;
    }

    @Override
    public void onClick(View view) {
        // Both lists are cleared before any refresh, so the adapter, the price and the summary all
        // read the emptied choices.
        Utils.removeGroupModifierChoices(groupModifiers);
        Utils.removeSingleModifierChoices(singleModifiers);
        productFragment.modifiersListAdapter.notifyDataSetChanged();
        productFragment.setUpPriceButtonText(UserData.getShopId(productFragment.mContext));
        productFragment.setUpContainer(productFragment.product, productFragment.containerView);
    }
}
