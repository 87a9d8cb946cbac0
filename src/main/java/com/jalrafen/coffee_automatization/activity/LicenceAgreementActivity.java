/*
 * Shows the payment rules page in a web view and reports the user's choice back to the calling
 * activity as a result code. Accept returns RESULT_OK (-1), decline and the toolbar home arrow
 * return RESULT_CANCELED (0), and the system back key returns 1. Every exit closes through the
 * base class's onBackPressed. The screen view, scrolls and button presses are each logged to
 * AnalyticsTracker under the confidence screen name.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.view.CustomWebView;

public class LicenceAgreementActivity extends BaseAppCompatActivity {
    private Context mContext;

    @Override
    public void onBackPressed() {
        // The result has to be set before finishing, otherwise it is not delivered
        setResult(1);
        super.onBackPressed();
        // Slides this screen out to the right while the previous screen stays in place.
        overridePendingTransition(R.anim.stay, R.anim.right);
        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.confidenceScreen, "back_pressed", "");
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setUpToolbar();
        AnalyticsTracker.sendScreen(mContext, R.string.confidenceScreen);
        setContentView(R.layout.activity_licence_agreement);
        ((CustomWebView) findViewById(R.id.webView)).setOnScrollChangedCallback(new CustomWebView.OnScrollChangedCallback() {
            public void onScroll() {
                AnalyticsTracker.sendEvent(mContext, R.string.confidenceScreen, "scrolled", "");
            }
        });
        ((CustomWebView) findViewById(R.id.webView)).getSettings().setCacheMode(1);
        ((CustomWebView) findViewById(R.id.webView)).loadUrl(Constants.PAYMENT_RULES_URL);
        ((Button) findViewById(R.id.buttonAccept)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Accepting clears the stored confidence-policy flag through UserData before
                // returning RESULT_OK.
                UserData.setConfidencePolicyFlag(mContext, false);
                setResult(-1);
                // Calls the superclass's onBackPressed directly, which skips the override above;
                // that override would otherwise set result 1 and log back_pressed.
                LicenceAgreementActivity.super.onBackPressed();
                overridePendingTransition(R.anim.stay, R.anim.right);
                AnalyticsTracker.sendEvent(mContext, R.string.confidenceScreen, "accept_button_pressed", "");
            }
        });
        ((Button) findViewById(R.id.buttonDecline)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setResult(0);
                LicenceAgreementActivity.super.onBackPressed();
                AnalyticsTracker.sendEvent(mContext, R.string.confidenceScreen, "decline_button_pressed", "");
            }
        });
    }

    private void setUpToolbar() {
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // 16908332 is the framework value of android.R.id.home, so only the toolbar up arrow is
        // handled here and every other item goes to the superclass.
        if (item.getItemId() != 16908332) {
            return super.onOptionsItemSelected(item);
        }
        setResult(0);
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.right);
        return true;
    }

    protected void onResume() {
        super.onResume();
        this.mContext = this;
    }
}
