/*
 * Shows the companies a user can switch to and, once one is picked, saves the choice and restarts
 * the app through the splash screen. onCreateView inflates the layout, then loadProxyCompanies
 * enqueues a ProxyRequest. On success, setUpViews reads the list from ProxyData and builds either
 * stretched rows or a RecyclerView, depending on a cached company setting. On failure, an
 * indefinite Snackbar offers a retry that reruns the load. Both item paths record an analytics
 * event, store the selected namespace and title, and call startingMainActivity, while
 * onDestroyView cancels the pending request and drops view and context references.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.SplashActivity;
import com.jalrafen.coffee_automatization.adapter.ProxyAdapter;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.RecyclerViewItemClick;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.Proxy;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.ProxyRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.VerticalSpaceItemDecoration;

import java.util.List;

public class SwitchCompanyFragment extends Fragment {

    /**
     * Kept so a retry can dismiss the earlier error bar before a new request starts; cleared in
     * onDestroyView.
     */
    private Snackbar snackbarError;
    private VolleyRequestQueue queue;

    private Context mContext;
    private RecyclerView companiesListView;
    private ProgressBar progressBar;
    /**
     * Held so onDestroyView can cancel the request if it is still in flight.
     */
    private ProxyRequest proxyRequest;

    private LinearLayout companiesLinearLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so mContext already holds the attached context when the
        // queue is looked up.
        queue = VolleyRequestQueue.getInstance(mContext);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_proxy, container, false);
        this.initViews(rootView);
        this.loadProxyCompanies();

        return rootView;
    }

    private void initViews(View rootView) {
        companiesListView = rootView.findViewById(R.id.list_view_shops);
        companiesLinearLayout = rootView.findViewById(R.id.linear_view_shops);
        progressBar = rootView.findViewById(R.id.progressBar);
        // The shadow view is looked up in the host activity, not in this fragment's layout, so it
        // may be absent; it is only shown when the activity has one.
        final View shadowView = getActivity().findViewById(R.id.shadow);
        if (shadowView != null) {
            shadowView.setVisibility(View.VISIBLE);
        }
    }

    private void loadProxyCompanies() {
        // Dismisses an error bar left from an earlier failed attempt, so a retry does not leave
        // the old message on screen.
        if(snackbarError != null && snackbarError.isShown())
            snackbarError.dismiss();
        progressBar.setVisibility(View.VISIBLE);

        // Falls back to the host activity when mContext has been cleared, as onDestroyView does.
        if (mContext == null)
            mContext = getActivity();

        proxyRequest = new ProxyRequest(mContext, new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer response) {
                progressBar.setVisibility(View.GONE);
                setUpViews();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Anchored on the RecyclerView and shown until dismissed; its action calls
                // loadProxyCompanies again, which dismisses this bar first and shows the progress
                // bar.
                snackbarError = Snackbar.make(companiesListView, getString(R.string.internetFailed), Snackbar.LENGTH_INDEFINITE);
                snackbarError.setAction(getString(R.string.again), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadProxyCompanies();
                    }
                });
                snackbarError.show();
            }
        });
        // no timeout, no retries
        proxyRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, 0.0f));
        queue.add(proxyRequest);
    }

    private void setUpViews() {
        final List<Proxy> companies = ProxyData.getProxyList(mContext);
        // The cached stretch flag picks the layout: true fills the LinearLayout with weighted rows
        // built by hand, false binds the list to the RecyclerView through ProxyAdapter.
        if(CompanyData.getCompanyChoiceStretch(mContext)) {
            for (int i = 0; i < companies.size(); i++) {
                final Proxy company = companies.get(i);

                final View itemView = getLayoutInflater().inflate(R.layout.company_item, companiesLinearLayout, false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Every row uses MATCH_PARENT with weight 1, so the rows split the container's
                // space equally; for example, three companies each get a third.
                params.weight = 1.0f;
                itemView.setLayoutParams(params);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsTracker.sendEvent(mContext, R.string.restaurantsScreen, "Restaurant_selected",company.getNamespace());
                        ProxyData.setProxyLoaded(mContext, true);
                        ProxyData.setSelectedCompany(mContext, company.getNamespace());
                        UserData.setProxyOrCityChoiceTitle(mContext, company.getName());
                        startingMainActivity();
                    }
                });

                TextView title = itemView.findViewById(R.id.title);
                TextView description = itemView.findViewById(R.id.proxyDescription);
                ImageView photo = itemView.findViewById(R.id.company_image);
                title.setText(company.getName());

                // The text is set and made visible only when a description exists; a null
                // description leaves the view as the layout defines it.
                if(company.getDescription() != null) {
                    description.setText(company.getDescription());
                    description.setVisibility(View.VISIBLE);
                }
                companiesLinearLayout.addView(itemView);
                Glide.with(mContext).load(company.getImage()).into(photo);

                // Adds a 1dp divider after every row except the last, so three companies get two
                // dividers.
                if(i < companies.size() - 1) {
                    final View divider = new View(mContext);
                    LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Helper.dpToPx(1.0f));
                    divider.setLayoutParams(params1);
                    divider.setBackground(getResources().getDrawable(R.drawable.divider));
                    companiesLinearLayout.addView(divider);
                }
            }
        } else {
            companiesListView.setLayoutManager(new LinearLayoutManager(mContext));
            companiesListView.addItemDecoration(new VerticalSpaceItemDecoration(1));

            ProxyAdapter adapter = new ProxyAdapter(companies, new RecyclerViewItemClick() {
                @Override
                public void onItemClick(int position) {
                    // Looks up the company by adapter position in the same list given to
                    // ProxyAdapter, then stores the same values the stretched rows store before
                    // restarting.
                    AnalyticsTracker.sendEvent(mContext, R.string.restaurantsScreen, "Restaurant_selected",companies.get(position).getNamespace());
                    ProxyData.setProxyLoaded(mContext, true);
                    ProxyData.setSelectedCompany(mContext, companies.get(position).getNamespace());
                    UserData.setProxyOrCityChoiceTitle(mContext, companies.get(position).getName());
                    startingMainActivity();
                }
            });

            companiesListView.setAdapter(adapter);
        }
    }

    private void startingMainActivity() {
        // Replaces the order in StaticData with a new, empty CurrentOrder, discarding the one
        // built while the previous company was selected.
        StaticData.getInstance().setOrder(new CurrentOrder());
        Intent intent = new Intent(mContext, SplashActivity.class);
        // CLEAR_TOP closes activities above a SplashActivity already running in the task; the
        // first-run loading flag is set before the launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UserData.setFirstRunLoadingFlag(mContext, true);
        startActivity(intent);
        // The host activity is finished after the splash screen starts, and
        // overridePendingTransition comes after finish so it sets the exit animation.
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.stay, R.anim.right);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling keeps Volley from delivering the listeners after the views are gone; any
        // exception from cancel is printed and ignored, so the references below are still cleared.
        try {
            proxyRequest.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        companiesListView = null;
        progressBar = null;
        mContext = null;
        snackbarError = null;
        proxyRequest = null;
    }
}
