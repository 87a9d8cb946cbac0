package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;

/**
 * Licence gate shown by SplashActivity until the user accepts the licence agreement. Only the
 * accept button stores the acceptance; it then restarts SplashActivity. Declining or going back
 * closes the screen without accepting, so the gate shows again on the next start.
 */
public class PrivacyPolicyActivity extends BaseAppCompatActivity {
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.activity_privacy_policy);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.confidencePolicy);
        }
        AnalyticsTracker.sendScreen(mContext, R.string.confidenceScreen);

        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(Constants.LICENCE_AGREEMENT_URL);

        Button acceptButton = findViewById(R.id.buttonAccept);
        Button declineButton = findViewById(R.id.buttonDecline);
        coloringButtonText(mContext, acceptButton, false);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.confidenceScreen, "accept_button_pressed", "");
                UserData.setLicenseAgreementAccepted(mContext, true);
                Intent intent = new Intent(mContext, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.confidenceScreen, "decline_button_pressed", "");
                finish();
            }
        });
    }
}
