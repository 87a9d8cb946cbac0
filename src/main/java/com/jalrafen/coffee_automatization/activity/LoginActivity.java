/*
 * Signs the user in, either with a login and password checked by the server or through a demo
 * button that skips the check. Both paths mark the user as logged in via ProxyData, restart
 * SplashActivity with FLAG_ACTIVITY_CLEAR_TOP and finish this screen. Network work runs on the
 * shared VolleyRequestQueue. The progress bar stays visible from the tap until a reply or an error
 * arrives.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.LoginRequest;
import com.jalrafen.coffee_automatization.util.Helper;

public class LoginActivity extends BaseAppCompatActivity {
    private Button demoButton;
    private Button loginButton;
    private EditText loginEditText;
    private Context mContext;
    private EditText passwordEditText;
    private ProgressBar progressBar;
    private VolleyRequestQueue queue;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_login);
        this.mContext = this;
        // The queue must exist before the click listeners are wired, because the login button uses
        // it on every tap.
        this.queue = VolleyRequestQueue.getInstance(this.mContext);
        initViews();
        setUpOnClickListeners();
    }

    private void initViews() {
        this.loginButton = findViewById(R.id.login_button);
        this.demoButton = findViewById(R.id.demo_button);
        this.loginEditText = findViewById(R.id.login);
        this.passwordEditText = findViewById(R.id.password);
        this.progressBar = findViewById(R.id.progress_bar);
        coloringProgressBar(this.mContext, this.progressBar);
    }

    private void setUpOnClickListeners() {
        this.loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                LoginActivity.this.progressBar.setVisibility(View.VISIBLE);
                // Drops any earlier login request still pending, so a double tap leaves at most
                // one request whose reply is handled; this relies on the "login" tag set on each
                // request below.
                LoginActivity.this.queue.cancelAll("login");
                LoginRequest loginRequest = new LoginRequest(LoginActivity.this, new Response.Listener<String>() {
                    public void onResponse(String response) {
                        // The server replies with plain text: exactly "ok" means success, and any
                        // other body is shown unchanged in a toast as the error message.
                        if (response.equals("ok")) {
                            ProxyData.setLogin(LoginActivity.this.mContext, true);
                            Intent intent = new Intent(LoginActivity.this.mContext, SplashActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            LoginActivity.this.startActivity(intent);
                            LoginActivity.this.finish();
                            LoginActivity.this.overridePendingTransition(R.anim.stay, R.anim.right);
                        } else {
                            Helper.toast(LoginActivity.this.mContext, response);
                        }
                        // Runs after both branches; on success the activity is already finishing,
                        // so hiding the bar matters only when the login failed.
                        LoginActivity.this.progressBar.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        // Every Volley error, whether a timeout or a missing connection, is
                        // reported with the same generic internet failure message.
                        Helper.toast(LoginActivity.this.mContext, LoginActivity.this.getString(R.string.internetFailed));
                        LoginActivity.this.progressBar.setVisibility(View.GONE);
                    }
                }, LoginActivity.this.loginEditText.getText().toString(), LoginActivity.this.passwordEditText.getText().toString());
                loginRequest.setTag("login");
                LoginActivity.this.queue.add(loginRequest);
            }
        });
        this.demoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The demo path sets the logged-in flag without contacting the server; the
                // progress bar is shown only until the activity finishes.
                ProxyData.setLogin(LoginActivity.this.mContext, true);
                LoginActivity.this.progressBar.setVisibility(View.VISIBLE);
                Intent intent = new Intent(LoginActivity.this.mContext, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
                LoginActivity.this.overridePendingTransition(R.anim.stay, R.anim.right);
            }
        });
    }
}
