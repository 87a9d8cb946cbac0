/*
 * Displays the company's name, description and site from CompanyData, and lets the user dial the
 * company, email it or open its site. The three contact actions are public handlers that take a
 * View, and each builds an implicit Intent from CompanyData values. Back navigation, whether
 * through the toolbar's home button or the system back key, slides the screen out with the same
 * stay/right animation.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.jalrafen.Finals;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

public class AboutCompanyActivity extends BaseAppCompatActivity {

    private Toolbar toolbar;

    private TextView textViewText;

    private TextView textViewCompany;

    private TextView footer;

    /**
     * setContentView must run before the findViewById calls, and loadData must run after them,
     * because it writes into the views found here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_company);

        textViewText = findViewById(R.id.textViewText);
        textViewCompany = findViewById(R.id.textViewCompanyName);
        footer = findViewById(R.id.footer);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is configured only when the layout actually contains a toolbar.
        if (toolbar != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            coloringToolbar(this, toolbar);
        }
        loadData();
    }

    private void loadData() {
        // Lets a long description scroll inside its TextView instead of being cut off.
        textViewText.setMovementMethod(new ScrollingMovementMethod());
        textViewCompany.setText(CompanyData.getAppName(this));
        textViewText.setText(CompanyData.getDescription(this));
        footer.setText(CompanyData.getSite(this));
    }

    /**
     * ACTION_DIAL opens the dialer with the number already filled in, without placing the call.
     * Any exception, including a device with no dialer, ends in a toast showing the number.
     */
    public void callTo(View view) {
        try {
            Helper.logError("PHONE", CompanyData.getPhone(this));
            Intent intent = new Intent(Intent.ACTION_DIAL);
            String phone = CompanyData.getPhone(this);
            // Adds a leading plus when the number has none: "123" becomes "tel:+123", while "+123"
            // is used as it is.
            if (phone.contains("+")) {
                intent.setData(Uri.parse("tel:" + phone));
            } else {
                intent.setData(Uri.parse("tel:+" + phone));
            }
            startActivity(intent);
            overridePendingTransition(R.anim.stay, R.anim.right);
        } catch (Exception e) {
            Toast.makeText(this, String.format(getString(R.string.cantCall),
                    CompanyData.getPhone(this)), Toast.LENGTH_LONG).show();
        }
    }

    public void sendTo(View view) {
        List<String> emails = CompanyData.getEmails(this);
        // An empty email list produces an empty CC array, and the mail still goes to the support
        // address.
        String[] to = new String[emails.size()];
        for (int i = 0; i < emails.size(); i++) {
            to[i] = emails.get(i);
        }
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
        // the host part of the base url before the first dot tags the support address
        sendIntent.setData(Uri.fromParts(
                "mailto",
                "support+" + Finals.BASE_URL.substring(Finals.BASE_URL.indexOf("//") + 2, Finals.BASE_URL.indexOf(".")) + "@support.example",
                null));
        sendIntent.putExtra(Intent.EXTRA_CC, to);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT,
                getString(R.string.mail_subject));
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        try {
            startActivity(sendIntent);
            overridePendingTransition(R.anim.left, R.anim.stay);
        } catch (android.content.ActivityNotFoundException noEmailExc) {
            Helper.toast(this, getString(R.string.noMailClient));
        }
        // Runs after the try block, so the event is recorded even when no mail client was found.
        AnalyticsTracker.sendEvent(this, R.string.settingsScreen, "write_to_company_show", "");
    }

    public void openSite(View view) {
        String url = CompanyData.getSite(this);
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Treats the toolbar's up arrow as a back press and plays the same exit animation as
        // onBackPressed.
        if (itemId == android.R.id.home) {
            super.onBackPressed();
            overridePendingTransition(R.anim.stay, R.anim.right);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        setResult(Activity.RESULT_CANCELED);
        super.onDestroy();
    }

    /**
     * Plays the same stay/right transition used after dialing and on the up arrow, so the screen
     * always leaves the same way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }
}
