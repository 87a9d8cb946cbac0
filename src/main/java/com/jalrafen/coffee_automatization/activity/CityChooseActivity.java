/*
 * Fetches the list of cities, shows them in a single-column list and, on a tap, switches the app
 * to the chosen city. onCreate starts the request and shows a progress bar. The activity itself is
 * the CitiesLoadingCallback, so exactly one of successResponse or errorResponse hides the bar
 * again. A tap clears the data tied to the previous city, saves the new city's id and title, and
 * restarts the app from SplashActivity in a new task. On failure, a snackbar retries through
 * loadCities, and onDestroy dismisses it.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.google.android.material.snackbar.Snackbar;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.CitiesAdapter;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.CitiesLoadingCallback;
import com.jalrafen.coffee_automatization.model.City;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.CitiesRequest;

import java.util.List;

public class CityChooseActivity extends BaseAppCompatActivity implements
        CitiesLoadingCallback {

    private VolleyRequestQueue queue;
    private RecyclerView recyclerView;
    private Context mContext;
    private ProgressBar progressBar;
    private Snackbar loadingSnackBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_choose);
        queue = VolleyRequestQueue.getInstance(this);
        mContext = this;
        recyclerView = findViewById(R.id.cities_recycler_view);
        recyclerView.setHasFixedSize(true);
        // A GridLayoutManager with a span count of 1 lays the items out as a plain single-column
        // list.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        progressBar = findViewById(R.id.progress_bar_load_cities);
        coloringProgressBar(mContext, progressBar);
        loadCities();

        AnalyticsTracker.sendScreen(mContext, R.string.cityScreen);
    }

    private void loadCities() {
        // This activity is both the request's context and its callback. Each retry adds a new
        // request without cancelling an earlier one.
        queue.add(new CitiesRequest(this, this));
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingSnackBar != null)
            loadingSnackBar.dismiss();
    }

    @Override
    public void errorResponse(VolleyError volleyError) {
        // The progress bar is hidden first, so it does not spin behind the error message.
        progressBar.setVisibility(View.GONE);
        // The snackbar is anchored to the recycler view and stays up until dismissed. Its action
        // calls loadCities again, which shows the progress bar once more.
        loadingSnackBar = Snackbar.make(recyclerView,
                mContext.getString(R.string.cities_loading_error), Snackbar.LENGTH_INDEFINITE
        );
        loadingSnackBar.setAction(getString(R.string.again), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCities();
            }
        });
        loadingSnackBar.show();
        volleyError.printStackTrace();
    }

    @Override
    public void successResponse(String response) {
        progressBar.setVisibility(View.GONE);
        try {
            // LoganSquare parses the raw JSON array into City objects. If parsing throws, the
            // catch below only prints the error, and the list stays empty with the progress bar
            // already hidden.
            final List<City> cities = LoganSquare.parseList(response, City.class);

            CitiesAdapter adapter = new CitiesAdapter(cities, this);
            adapter.setOnItemClickListener(new CitiesAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The selected venue, its title and the cached menu are cleared, and the
                    // first-run loading flag is set, because all of them belonged to the
                    // previously chosen city.
                    UserData.setShopId(mContext, "");
                    UserData.setVenueTitle(mContext, "");
                    UserData.setFirstRunLoadingFlag(mContext, true);
                    LoadedData.setMenu(mContext, "");
                    // The saved city is checked before it is overwritten below. An empty value
                    // means this is the first choice ("city_changed"); otherwise the user is
                    // switching cities ("city_changed_from_settings").
                    if (TextUtils.isEmpty(AppConfigData.getSavedCity(CityChooseActivity.this))) {
                        AnalyticsTracker.sendEvent(mContext, R.string.cityScreen, "city_changed",
                                cities.get(position).getCity());
                    } else {
                        AnalyticsTracker.sendEvent(mContext, R.string.cityScreen, "city_changed_from_settings",
                                cities.get(position).getCity());
                    }
                    // Only the city id is stored as the saved city; its display name goes to
                    // UserData on the next line.
                    AppConfigData.setSavedCity(mContext, cities.get(position).getId());
                    UserData.setProxyOrCityChoiceTitle(mContext, cities.get(position).getCity());
                    Intent intent = new Intent(mContext, SplashActivity.class);
                    // Clearing the task makes SplashActivity the new root, so Back cannot return
                    // to this list or to screens built for the old city.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.left, R.anim.stay);
                }
            });
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
