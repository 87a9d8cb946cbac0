/*
 * Loads the user's loyalty history from the server and shows it as swipeable tabs, built from the
 * wallet and points parts of the reply. getData sends the request while an indeterminate progress
 * bar shows. A good reply is parsed with LoganSquare into two LoyaltyHistoryData objects that feed
 * a new pager adapter. A network error or a parse failure goes to showRetry, whose snackbar calls
 * getData again. onDestroy cancels outstanding requests using the same context object that getData
 * passes to the queue.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.LoyaltyHistoryStatePagerAdapter;
import com.jalrafen.coffee_automatization.model.LoyaltyHistoryData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.LoyaltyHistoryRequest;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyHistoryActivity extends BaseAppCompatActivity {
    /**
     * Stays null until the first successful reply; each later success replaces it with a new
     * adapter.
     */
    private FragmentStatePagerAdapter adapter;
    private Context context;
    private ProgressBar progressBar;
    private VolleyRequestQueue requestQueue;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private ViewPager viewPager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty_history);
        this.context = this;
        this.requestQueue = VolleyRequestQueue.getInstance(this.context);
        this.toolbar = findViewById(R.id.toolbar);
        this.viewPager = findViewById(R.id.ch_viewpager);
        this.tabLayout = findViewById(R.id.ch_tablayout);
        this.progressBar = findViewById(R.id.ch_progressbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coloringTabLayout(this.context, this.tabLayout);
        coloringToolbar(this.context, this.toolbar);
        getData();
    }

    private void getData() {
        // Both progress bar settings are undone in the success branch and in showRetry, so every
        // outcome of a request hides the bar again.
        this.progressBar.setIndeterminate(true);
        this.progressBar.setVisibility(View.VISIBLE);
        LoyaltyHistoryRequest request = new LoyaltyHistoryRequest(this.context, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                try {
                    // The reply must contain both "wallet" and "points" objects. If either is
                    // missing or fails to parse, the catch logs it, offers a retry and hides the
                    // progress bar.
                    LoyaltyHistoryData walletData = LoganSquare.parse(response.getJSONObject("wallet").toString(), LoyaltyHistoryData.class);
                    LoyaltyHistoryData pointsData = LoganSquare.parse(response.getJSONObject("points").toString(), LoyaltyHistoryData.class);
                    // A new adapter is built for each successful reply, replacing any earlier one,
                    // with wallet data passed before points data.
                    LoyaltyHistoryActivity.this.adapter = new LoyaltyHistoryStatePagerAdapter(LoyaltyHistoryActivity.this.getSupportFragmentManager(), LoyaltyHistoryActivity.this.context, walletData, pointsData);
                    LoyaltyHistoryActivity.this.viewPager.setAdapter(LoyaltyHistoryActivity.this.adapter);
                    // Fixed mode with fill gravity spreads the tabs evenly across the width
                    // instead of letting them scroll.
                    LoyaltyHistoryActivity.this.tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    LoyaltyHistoryActivity.this.tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                    // Linking the tabs after the adapter is set lets the tab layout take its tab
                    // titles from the adapter's pages.
                    LoyaltyHistoryActivity.this.tabLayout.setupWithViewPager(LoyaltyHistoryActivity.this.viewPager);
                    LoyaltyHistoryActivity.this.progressBar.setVisibility(View.GONE);
                    LoyaltyHistoryActivity.this.progressBar.setIndeterminate(false);
                } catch (IOException |JSONException e) {
                    e.printStackTrace();
                    LoyaltyHistoryActivity.this.showRetry();
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                LoyaltyHistoryActivity.this.showRetry();
            }
        });
        // The context goes along with the request; onDestroy hands the same object to cancelAll so
        // requests still pending when the screen closes can be cancelled.
        this.requestQueue.add(request, this.context);
    }

    private void showRetry() {
        // The snackbar is indefinite, so it stays until dismissed; tapping Repeat runs getData
        // again, which shows the progress bar and sends a fresh request.
        Snackbar.make(this.viewPager, R.string.internetFailed, Snackbar.LENGTH_INDEFINITE).setAction(R.string.repeat, new View.OnClickListener() {
            public void onClick(View view) {
                LoyaltyHistoryActivity.this.getData();
            }
        }).show();
        this.progressBar.setVisibility(View.GONE);
        this.progressBar.setIndeterminate(false);
    }

    protected void onDestroy() {
        this.requestQueue.cancelAll(this.context);
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar home arrow is handled here, and it behaves like the back key.
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }
}
