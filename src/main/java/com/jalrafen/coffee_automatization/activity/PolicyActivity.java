package com.jalrafen.coffee_automatization.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.jalrafen.coffee_automatization.R;

/**
 * Shows the policy text passed as the string extra "text".
 */
public class PolicyActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.confidencePolicy);
        }
        TextView textView = findViewById(R.id.policy_text_view);
        textView.setText(getIntent().getStringExtra("text"));
        coloringText(this, textView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
