package com.jalrafen.coffee_automatization.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.util.Helper;

/**
 * Details of the venue passed as the Parcelable extra "venue": picture, title, address, open
 * state, distance, working hours and extra info, with call and website buttons when the venue
 * has a phone or home page.
 */
public class VenueInformationActivity extends BaseAppCompatActivity {

    private Venue venue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_venue_information);
        venue = getIntent().getParcelableExtra("venue");

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(venue.getTitle());
        }

        ImageView picture = findViewById(R.id.venue_info_image);
        TextView title = findViewById(R.id.venue_info_title);
        TextView address = findViewById(R.id.venue_info_address);
        TextView isOpen = findViewById(R.id.venue_info_is_open);
        TextView distance = findViewById(R.id.venue_info_distance);
        TextView workTime = findViewById(R.id.venue_info_work_time);
        TextView extraInfo = findViewById(R.id.venue_info_extra);
        Button callButton = findViewById(R.id.venue_info_call);
        Button siteButton = findViewById(R.id.venue_info_site);

        if (isFilled(venue.getPic())) {
            Glide.with(this).load(venue.getPic()).centerCrop().into(picture);
        } else {
            picture.setVisibility(View.GONE);
        }

        title.setText(venue.getTitle());
        address.setText(venue.getAddress());
        isOpen.setText(venue.is_open() ? getString(R.string.open) : getString(R.string.closed));

        if (venue.getDistance() == 0) {
            distance.setVisibility(View.GONE);
        } else {
            distance.setText(Helper.calculateDistance(venue.getDistance(), this));
        }

        if (isFilled(venue.getWorkTime())) {
            workTime.setText(venue.getWorkTime());
        } else if (isFilled(venue.getScheduleString())) {
            workTime.setText(venue.getScheduleString());
        } else {
            workTime.setVisibility(View.GONE);
        }

        if (isFilled(venue.getExtraInfo())) {
            extraInfo.setText(venue.getExtraInfo());
        } else {
            extraInfo.setVisibility(View.GONE);
        }

        final String phone = isFilled(venue.getPhone()) ? venue.getPhone() : venue.getCalledPhone();
        if (isFilled(phone)) {
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + (phone.contains("+") ? phone : "+" + phone)));
                        startActivity(callIntent);
                    } catch (Exception e) {
                        Toast.makeText(VenueInformationActivity.this,
                                String.format(getString(R.string.cantCall), phone), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {
            callButton.setVisibility(View.GONE);
        }

        if (isFilled(venue.getHomePage())) {
            siteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(venue.getHomePage()));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException exception) {
                        exception.printStackTrace();
                    }
                }
            });
        } else {
            siteButton.setVisibility(View.GONE);
        }

        coloringText(this, title);
        coloringAdditionalText(this, address);
        coloringAdditionalText(this, workTime);
        coloringButtonText(this, callButton, false);
        coloringButtonText(this, siteButton, false);
    }

    /** Venue strings from the server may be null, empty or the text "null". */
    private static boolean isFilled(String value) {
        return !TextUtils.isEmpty(value) && !value.equals("null");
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
