package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.AllVenuesActivity;
import com.jalrafen.coffee_automatization.adapter.VenuesAdapter;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.ChooseVenueCallback;
import com.jalrafen.coffee_automatization.fragment.OrderFragment;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.model.StopListPositions;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.StopListRequest;

import java.util.List;

/**
 * Lists the cached venues. Picking one stores it as the current shop and loads its stop list. The
 * dialog then notifies the callback and closes, whether the request succeeds or fails.
 */
public class ChooseVenueDialogFragment extends DialogFragment {

    public static final String TAG = "choose-venue-dialog-fragment-tag";

    private Context context;
    private ChooseVenueCallback callback;
    private List<Venue> venueList;

    public ChooseVenueDialogFragment() {
    }

    public static ChooseVenueDialogFragment newInstance(ChooseVenueCallback callback) {
        ChooseVenueDialogFragment fragment = new ChooseVenueDialogFragment();
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The venue list is read from the cache once, when the fragment is created.
        venueList = LoadedData.getVenues(context);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // This uses the platform AlertDialog, not the AppCompat one used by the other dialogs.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = getActivity().getLayoutInflater().inflate(R.layout.listview_choose_shop_layout, null);
        final ProgressBar progressBar = view.findViewById(R.id.progressBar);
        ListView listView = view.findViewById(R.id.listView);

        listView.setDrawSelectorOnTop(true);
        listView.setAdapter(new VenuesAdapter(context, venueList, true));

        // The map button is offered only when there is more than one venue to choose from.
        if (venueList.size() > 1) {
            builder.setPositiveButton(getString(R.string.map), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), AllVenuesActivity.class);
                    intent.putExtra("show_button", true);
                    // Called on the activity: the button dismisses this dialog, so the host takes the
                    // result.
                    getActivity().startActivityForResult(intent, OrderFragment.ACTIVITY_ALL_VENUES_CODE);
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                progressBar.setVisibility(View.VISIBLE);
                // Id and title are saved before the request, which reads the id back from
                // UserData.
                UserData.setShopId(context, venueList.get(position).getId());
                UserData.setVenueTitle(context, venueList.get(position).getTitle());
                VolleyRequestQueue.getInstance(context).add(
                        new StopListRequest(context, UserData.getShopId(context), new Response.Listener<StopListPositions>() {
                            @Override
                            public void onResponse(StopListPositions response) {
                                // A null response leaves the stop list already in StaticData
                                // unchanged.
                                if (response != null && context != null) {
                                    StaticData.getInstance().setStopListPositions(response);
                                }
                                if (callback != null) {
                                    callback.itemClick();
                                }
                                progressBar.setVisibility(View.GONE);
                                dismissAllowingStateLoss();
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // On failure the venue choice stays saved and the callback still
                                // runs, so the flow continues without a fresh stop list.
                                if (callback != null) {
                                    callback.itemClick();
                                }
                                progressBar.setVisibility(View.GONE);
                                dismissAllowingStateLoss();
                            }
                        })
                );
                // Sent as soon as the item is tapped, before the stop list request completes.
                AnalyticsTracker.sendEvent(context, R.string.orderScreen, "venues_popup_selected", "" + venueList.get(position).getId());
            }
        });

        builder.setCancelable(true).setView(view);

        return builder.create();
    }

    public void setCallback(ChooseVenueCallback callback) {
        this.callback = callback;
    }

    /**
     * Cancel fires on back press or an outside touch, not on the dismissal after a selection, so
     * this event counts only closing without a choice.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        AnalyticsTracker.sendEvent(context, R.string.orderScreen, "venues_popup_closed", "");
    }
}
