/*
 * Loads a unified menu as JSON, lists its items, and opens a screen of venues for a product when
 * an item is tapped. onCreateView inflates the views, then loadMenu shows a progress bar and
 * enqueues a GET request whose own parseNetworkResponse turns the body into a JSONObject. The
 * success listener parses the "items" array with LoganSquare into Item objects and passes them to
 * setUpMenu, which binds the adapter. Any failure shows a short toast, and the progress bar is
 * hidden on both paths.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.UnifiedVenuesProductsActivity;
import com.jalrafen.coffee_automatization.adapter.UnifiedMenuRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.model.Item;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UnifiedMenuFragment extends Fragment {

    private Context mContext;
    private List<Item> items;
    private RecyclerView menuListView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View rootView;
    /**
     * Static, so one queue reference is held by the class and reused by every instance; each
     * onCreate reassigns it.
     */
    private static VolleyRequestQueue mQueue;
    private ContentLoadingProgressBar progressBar;

    public static UnifiedMenuFragment newInstance(){
        return new UnifiedMenuFragment();
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already stored the activity as mContext, so the queue lookup gets the
        // attached context.
        mQueue = VolleyRequestQueue.getInstance(mContext);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initViews(inflater, container);
        loadMenu();
        return rootView;
    }

    private void loadMenu() {
        progressBar.show();
        PrettyBaseRequest request = new PrettyBaseRequest<JSONObject>(mContext, Request.Method.GET, Constants.UNIFIED_MENU_URL, new Response.Listener<JSONObject>() {
            @Override
            //OK RESPONSE
            public void onResponse(JSONObject response) {
                try {
                    // A missing array is raised as IOException so it reaches the same toast as a
                    // LoganSquare parse failure; in either case items and the adapter stay
                    // unchanged.
                    if (response.optJSONArray("items") == null) throw new IOException("Response has no items array");
                    items = LoganSquare.parseList(response.optJSONArray("items").toString(), Item.class);
                    setUpMenu();
                } catch (IOException e){
                    e.printStackTrace();
                    Toast.makeText(mContext, "ERRORKA", Toast.LENGTH_SHORT).show();
                }
                // Runs after the try/catch, so the progress bar hides whether parsing succeeded or
                // failed.
                progressBar.hide();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(mContext, "ERRORKA", Toast.LENGTH_SHORT).show();
                progressBar.hide();
            }
        }) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes the body with the platform default charset; malformed JSON becomes a
                    // ParseError, which Volley hands to the error listener.
                    JSONObject jsonResponse = new JSONObject(new String(response.data));
                    // Passing a null cache entry means Volley does not store this response in its
                    // cache.
                    return Response.success(jsonResponse, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return Response.error(new ParseError(response));
                }
            }
        };
        mQueue.add(request, mContext);
    }

    private void setUpMenu() {
        UnifiedMenuRecyclerViewAdapter adapter = new UnifiedMenuRecyclerViewAdapter(items, mContext);
        adapter.setOnItemClickListener(new UnifiedMenuRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String productTitle, String productID) {
                Intent intent = new Intent(getActivity(), UnifiedVenuesProductsActivity.class);
                // UnifiedVenuesProductsFragment reads the "PRODUCT_ID" extra back in onAttach to
                // request the venues for this product.
                intent.putExtra("PRODUCT_ID", productID);
                intent.putExtra("TITLE", productTitle);
                startActivity(intent);
            }
        });
        menuListView.setAdapter(adapter);

    }

    private void initViews(LayoutInflater inflater, ViewGroup container){
        rootView = inflater.inflate(R.layout.fragment_page_test, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.fragment_page_swipe);
        menuListView = rootView.findViewById(R.id.fragment_page_list);
        // A fixed size lets RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        menuListView.setHasFixedSize(true);
        menuListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        progressBar = rootView.findViewById(R.id.progress_bar_menu);
    }
}
