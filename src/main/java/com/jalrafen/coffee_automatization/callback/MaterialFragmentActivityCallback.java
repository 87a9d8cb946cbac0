/*
 * Contract for a host that swaps in a Fragment, with flags for adding to and clearing the back
 * stack. It also toggles a floating button's visibility, shows a Snackbar and exposes a root View.
 */
package com.jalrafen.coffee_automatization.callback;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

public interface MaterialFragmentActivityCallback {
    void beginFragmentManagerTransaction(Fragment fragment, boolean addToBackStack);

    void beginFragmentManagerTransaction(Fragment fragment,
                                         boolean addToBackStack,
                                         boolean clearBackStack);

    /**
     * Takes a boxed Boolean, so an implementer can receive null as well as true or false.
     */
    void updateFloatingButton(Boolean visibility);

    void showSnackbar(Snackbar snackbar);

    View getRootView();
}
