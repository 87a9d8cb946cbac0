/*
 * Lets the user pick a venue from a VenuesFragment and then restarts the app at MainActivity with
 * that venue selected. The fragment reports taps through onVenueClick, which saves the venue's id
 * and title in UserData. It then queues a stop-list request for that shop and replaces the task
 * with MainActivity. The request outlives this activity: its result lands in the StaticData
 * singleton whenever it arrives. errorResponse shows an error snackbar, which onDestroy dismisses.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.VenuesFragmentCallback;
import com.jalrafen.coffee_automatization.fragment.VenuesFragment;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.model.StopListPositions;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.StopListRequest;

public class ChooseVenueActivity extends BaseAppCompatActivity implements VenuesFragmentCallback {

    private Toolbar toolbar;
    private Snackbar loadingSnackBar;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The map action from the shared main menu is hidden on this screen.
        menu.findItem(R.id.action_map).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_map:
                // Consuming the map action here keeps it from reaching the superclass handler.
                return true;
            case android.R.id.home:
                // Up-navigation behaves like Back, followed by a slide-out transition.
                super.onBackPressed();
                overridePendingTransition(R.anim.stay,R.anim.right);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_venue);
        setUpActionBar();
        VenuesFragment fragment = new VenuesFragment();
        Bundle bundle = new Bundle();
        // The fragment receives this flag under the key show_choice; VenuesFragment decides what
        // it changes.
        bundle.putBoolean("show_choice", true);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    private void setUpActionBar() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingSnackBar != null) {
            loadingSnackBar.dismiss();
        }
    }

    /**
     * The snackbar stays up indefinitely and is kept in a field so onDestroy can dismiss it if the
     * activity goes away first.
     */
    public void errorResponse(VolleyError volleyError) {
        loadingSnackBar = Snackbar.make(findViewById(R.id.container),
                getString(R.string.venues_loading_error), Snackbar.LENGTH_INDEFINITE
        );
        loadingSnackBar.setAction(getString(R.string.again), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        loadingSnackBar.show();
        volleyError.printStackTrace();
    }

    @Override
    public void onVenueClick(int position, final Venue venue) {
        // The id must be stored before the request below is built, because the request reads the
        // shop id back from UserData.
        UserData.setShopId(this, venue.getId());
        UserData.setVenueTitle(this, venue.getTitle());
        final ChooseVenueActivity context = this;

        // Queued on the shared Volley queue so it can complete after this activity finishes; a
        // non-null result replaces the stop-list positions in StaticData.
        VolleyRequestQueue.getInstance(this).add(new StopListRequest(this, UserData.getShopId(this),
                new Response.Listener<StopListPositions>() {
                    @Override
                    public void onResponse(StopListPositions stopListPositions) {
                        if (stopListPositions != null && context != null) {
                            StaticData.getInstance().setStopListPositions(stopListPositions);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }
        ));

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK makes MainActivity the only activity in a fresh task, so Back
        // cannot return to the venue list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(R.anim.left, R.anim.stay);
        // Finishing explicitly ends this screen right after MainActivity is launched.
        finish();
    }
}
