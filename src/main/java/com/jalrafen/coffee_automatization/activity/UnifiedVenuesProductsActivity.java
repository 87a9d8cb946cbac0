package com.jalrafen.coffee_automatization.activity;

import android.os.Bundle;
import android.view.MenuItem;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.fragment.UnifiedVenuesProductsFragment;

/**
 * Hosts UnifiedVenuesProductsFragment, which reads the "PRODUCT_ID" extra of this activity's
 * intent; the "TITLE" extra (the product title) becomes the screen title.
 */
public class UnifiedVenuesProductsActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unified_venues_products);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getIntent().getStringExtra("TITLE"));
        }
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, UnifiedVenuesProductsFragment.newInstance())
                    .commit();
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
