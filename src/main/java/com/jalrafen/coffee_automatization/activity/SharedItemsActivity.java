package com.jalrafen.coffee_automatization.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.snackbar.Snackbar;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.MultiselectProductsAdapter;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.SharedItemsRequest;

import java.util.List;

/**
 * Lists the products that can be sent as a gift (SHARED_ITEMS_URL). A tap returns the product as
 * a CurrentOrderItem in the Parcelable extra "item" with RESULT_OK.
 */
public class SharedItemsActivity extends BaseAppCompatActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private Snackbar loadingSnackBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_items);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.CHOOSE_GIFT);
        }
        recyclerView = findViewById(R.id.shared_items_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressBar = findViewById(R.id.progress_bar);
        coloringProgressBar(this, progressBar);
        loadItems();
    }

    private void loadItems() {
        progressBar.setVisibility(View.VISIBLE);
        SharedItemsRequest request = new SharedItemsRequest(new Response.Listener<List<Product>>() {
            @Override
            public void onResponse(List<Product> products) {
                progressBar.setVisibility(View.GONE);
                recyclerView.setAdapter(new MultiselectProductsAdapter(products,
                        new MultiselectProductsAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(Product product, int position) {
                                returnItem(product);
                            }
                        }, SharedItemsActivity.this));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                loadingSnackBar = Snackbar.make(recyclerView, getString(R.string.gift_loading_error), Snackbar.LENGTH_INDEFINITE);
                loadingSnackBar.setAction(getString(R.string.again), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadItems();
                    }
                });
                loadingSnackBar.show();
            }
        }, this);
        request.setTag(this);
        VolleyRequestQueue.getInstance(this).add(request);
    }

    /**
     * Builds the gift the same way PresentsFragment does for the first shared item.
     */
    private void returnItem(Product product) {
        String shopId = UserData.getShopId(this);
        CurrentOrderItem item = new CurrentOrderItem();
        item.setPic(product.getPic());
        item.setTitle(product.getTitle());
        item.setQuantity(1);
        item.setItemID(product.getId());
        item.setPrice(product.getPrice(shopId));
        item.setPoints(product.getPoints());
        item.setGroupModifiers(product.getGroupModifiers());
        item.setSingleModifiers(product.getSingleModifiers());

        Intent data = new Intent();
        data.putExtra("item", item);
        setResult(RESULT_OK, data);
        finish();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VolleyRequestQueue.getInstance(this).cancelAll(this);
        if (loadingSnackBar != null) {
            loadingSnackBar.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }
}
