package com.jalrafen.alfabankpayment.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrafen.alfabankpayment.R;

/**
 * Shows the bank's card page (extra "form_url"). When the page navigates to RETURN_URL the card
 * data was entered and the activity finishes with RESULT_OK; back finishes with RESULT_CANCELED.
 * Both results carry the extras "alfa" and "order_id", which PaymentManager.onActivityResult
 * expects.
 */
public class PaymentActivity extends Activity {

    public static final String RETURN_URL = "alpha-payment://return-page";

    private String orderId;
    private boolean finished;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        orderId = getIntent().getStringExtra("order_id");
        String formUrl = getIntent().getStringExtra("form_url");

        WebView webView = findViewById(R.id.payment_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isReturnUrl(url)) {
                    finishWith(RESULT_OK);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                if (isReturnUrl(url)) {
                    view.stopLoading();
                    finishWith(RESULT_OK);
                    return;
                }
                super.onPageStarted(view, url, favicon);
            }
        });
        if (formUrl != null && (savedInstanceState == null
                || webView.restoreState(savedInstanceState) == null)) {
            webView.loadUrl(formUrl);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((WebView) findViewById(R.id.payment_web_view)).saveState(outState);
    }

    @Override
    public void onBackPressed() {
        finishWith(RESULT_CANCELED);
    }

    private static boolean isReturnUrl(String url) {
        return url != null && url.startsWith(RETURN_URL);
    }

    private void finishWith(int resultCode) {
        if (finished) return;
        finished = true;
        Intent data = new Intent();
        data.putExtra("alfa", true);
        data.putExtra("order_id", orderId);
        setResult(resultCode, data);
        finish();
    }
}
