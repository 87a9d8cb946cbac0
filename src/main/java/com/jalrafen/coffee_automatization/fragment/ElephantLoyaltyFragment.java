/*
 * Shows a loyalty card screen where the user enters a card code, registers it with the server
 * under their phone number, and then sees it drawn as a CODE_128 barcode. Whether a code is
 * confirmed is kept in UserData rather than in the fragment, so onResume, the submit button and
 * the retry button all branch on that persisted flag. onResume fetches the stored card from the
 * server when a phone and a confirmed code exist, and otherwise shows the entry form. The submit
 * button either posts a new code or, when one is already confirmed, clears it and returns to entry
 * mode. Social network icons from a cached module are added below when that module exists.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.UserInfoDialogFragment;
import com.jalrafen.coffee_automatization.model.module.type20.SocialNetworkItem;
import com.jalrafen.coffee_automatization.model.module.type20.SocialNetworks;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.ElephantLoyaltyGetRequest;
import com.jalrafen.coffee_automatization.network.request.ElephantLoyaltyPostRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONObject;

/**
 * Both request types update the same views and switch the screen between two states: barcode mode
 * (image, digits, change button) and entry mode (input layout, edit text, send button).
 */
public class ElephantLoyaltyFragment extends Fragment {
    private TextView barcodeDigits;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so it is available
     * when the queue and the social module are set up.
     */
    private Context context;
    private ImageView barcodeImage;
    private ProgressBar progressBar;
    private Button scanButton;
    private Button retryButton;
    private TextInputLayout textInputLayout;
    private EditText barcodeEditTextDigits;
    private VolleyRequestQueue queue;
    private boolean cardCodeEntered;
    /**
     * Kept as a field because setUpSocialNetworksModule looks up its container views through it.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_elephant_loyalty, container, false);

        barcodeImage = rootView.findViewById(R.id.elephant_barcode_image);
        barcodeDigits = rootView.findViewById(R.id.elephant_barcode_digits);
        barcodeEditTextDigits = rootView.findViewById(R.id.elephant_barcode_digits_edit);
        textInputLayout = rootView.findViewById(R.id.elephant_barcode_digits_inputlayout);
        scanButton = rootView.findViewById(R.id.elephant_submit_code_button);
        progressBar = rootView.findViewById(R.id.elephant_code_progress_bar);
        retryButton = rootView.findViewById(R.id.elephant_retry_connection_button);

        // Uses the shared Volley queue, and both request types below are added to it. Volley
        // delivers their listener callbacks on the main thread, so they can touch views directly.
        queue = VolleyRequestQueue.getInstance(context);


        // Must run after rootView is assigned, since it searches rootView for the social networks
        // container.
        setUpSocialNetworksModule();

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is read again on every press, so a number saved after an earlier
                // failure is the one sent.
                String phoneNumber = UserData.getUserPhone(context);
                progressBar.setVisibility(View.VISIBLE);
                queue.add(new ElephantLoyaltyGetRequest(context,
                        phoneNumber,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // On success the card value returned by the server, not any typed
                                // text, is shown and drawn. This switches the screen to barcode
                                // mode and hides the retry button.
                                if (response.optBoolean("success")) {
                                    barcodeDigits.setText(response.optString("card"));
                                    drawBarcode(response.optString("card"));
                                    barcodeImage.setVisibility(View.VISIBLE);
                                    barcodeDigits.setVisibility(View.VISIBLE);
                                    textInputLayout.setVisibility(View.GONE);
                                    barcodeEditTextDigits.setVisibility(View.GONE);
                                    scanButton.setText(R.string.changeText);
                                    progressBar.setVisibility(View.GONE);
                                    retryButton.setVisibility(View.GONE);
                                    scanButton.setVisibility(View.VISIBLE);
                                    scanButton.setText(R.string.changeText);
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    // A failed lookup clears the persisted confirmation, so the
                                    // submit button next acts as send rather than change.
                                    UserData.setElephantLoyaltyCodeConfirmed(context, false);
                                    Toast.makeText(context, R.string.correctFailed, Toast.LENGTH_SHORT).show();
                                    textInputLayout.setVisibility(View.VISIBLE);
                                    barcodeEditTextDigits.setVisibility(View.VISIBLE);
                                    scanButton.setVisibility(View.VISIBLE);
                                    scanButton.setText(R.string.send);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network error only hides the spinner and leaves the retry
                                // button visible for another attempt.
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(context, R.string.internetFailed, Toast.LENGTH_SHORT).show();
                            }
                        }));
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The persisted flag decides the mode. When it is unconfirmed, this press submits
                // the typed code; when it is confirmed, this press resets the screen to entry
                // mode.
                if (!isCardCodeEntered()) {
                    // The keyboard is closed first, so it goes away even when validation stops the
                    // submit.
                    hideSoftKeyboard(getActivity(), view);
                    final String phoneNumber = UserData.getUserPhone(context);
                    final String barcode = barcodeEditTextDigits.getText().toString();
                    // The length checks run before any request is sent. For example, a
                    // 12-character entry shows an error toast and returns with no spinner shown.
                    if (!validateCardCodeLength(barcode)) {
                        return;
                    }
                    // A phone that is not 11 characters long, including an empty one, also opens
                    // the profile dialog so the number can be entered.
                    if (!hasValidPhoneNumber(phoneNumber)) {
                        return;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    queue.add(new ElephantLoyaltyPostRequest(context,
                            barcode,
                            phoneNumber,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    if (response.optBoolean("success")) {
                                        // Only a code the server confirms sets the persisted flag,
                                        // and onResume later relies on that flag to fetch the
                                        // card.
                                        UserData.setElephantLoyaltyCodeConfirmed(context, true);
                                        // The locally typed barcode is drawn here, because the
                                        // POST response is only checked for its success field.
                                        drawBarcode(barcode);
                                        barcodeDigits.setText(barcode);
                                        barcodeImage.setVisibility(View.VISIBLE);
                                        barcodeDigits.setVisibility(View.VISIBLE);
                                        textInputLayout.setVisibility(View.GONE);
                                        barcodeEditTextDigits.setVisibility(View.GONE);
                                        scanButton.setText(R.string.changeText);
                                        progressBar.setVisibility(View.GONE);
                                    } else {
                                        // A rejected code leaves entry mode in place so the user
                                        // can edit the code and send it again.
                                        Toast.makeText(context, R.string.correctFailed, Toast.LENGTH_SHORT).show();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(context, R.string.internetFailed, Toast.LENGTH_SHORT).show();
                                }
                            }
                    ));
                } else {
                    // Change mode: clearing the flag first makes the next press take the submit
                    // branch. The edit field is shown again still holding its previous text.
                    UserData.setElephantLoyaltyCodeConfirmed(context, false);
                    barcodeImage.setVisibility(View.GONE);
                    barcodeDigits.setVisibility(View.GONE);
                    textInputLayout.setVisibility(View.VISIBLE);
                    barcodeEditTextDigits.setVisibility(View.VISIBLE);
                    scanButton.setText(context.getString(R.string.send));
                    cardCodeEntered = false;
                }
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        String phoneNumber = UserData.getUserPhone(context);
        // The server lookup only runs with a non-empty phone and a previously confirmed code; any
        // other state shows the entry form directly. The views exist at this point because
        // onResume follows onCreateView.
        if (!phoneNumber.isEmpty() && isCardCodeEntered()){
            progressBar.setVisibility(View.VISIBLE);
            queue.add(new ElephantLoyaltyGetRequest(context,
                    phoneNumber,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response.optBoolean("success")) {
                                barcodeDigits.setText(response.optString("card"));
                                drawBarcode(response.optString("card"));
                                barcodeImage.setVisibility(View.VISIBLE);
                                barcodeDigits.setVisibility(View.VISIBLE);
                                textInputLayout.setVisibility(View.GONE);
                                barcodeEditTextDigits.setVisibility(View.GONE);
                                scanButton.setText(R.string.changeText);
                                progressBar.setVisibility(View.GONE);
                                retryButton.setVisibility(View.GONE);
                                scanButton.setVisibility(View.VISIBLE);
                                scanButton.setText(R.string.changeText);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                // This matches the retry path: the server no longer returns the
                                // card, so the confirmation is cleared and entry mode is shown.
                                UserData.setElephantLoyaltyCodeConfirmed(context, false);
                                Toast.makeText(context, R.string.correctFailed, Toast.LENGTH_SHORT).show();
                                textInputLayout.setVisibility(View.VISIBLE);
                                barcodeEditTextDigits.setVisibility(View.VISIBLE);
                                scanButton.setVisibility(View.VISIBLE);
                                scanButton.setText(R.string.send);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(context, R.string.internetFailed, Toast.LENGTH_SHORT).show();
                            // Unlike the retry path's error handler, this one reveals the retry
                            // button, which repeats the same GET request.
                            retryButton.setVisibility(View.VISIBLE);
                        }
                    }));
        } else {
            textInputLayout.setVisibility(View.VISIBLE);
            barcodeEditTextDigits.setVisibility(View.VISIBLE);
            scanButton.setVisibility(View.VISIBLE);
            scanButton.setText(R.string.send);
        }
    }

    /**
     * Renders the code as a CODE_128 bitmap into barcodeImage, at full screen width and 130 dp
     * high.
     */
    private void drawBarcode(String cardCode) {
        Bitmap bitmap;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        Activity activity = getActivity();
        // Drawing is skipped when the fragment is detached, for example when a response arrives
        // after the user has left. The image then keeps its previous content.
        if (activity == null) {
            return;
        }
        // The screen width in pixels sets the bitmap width, so the barcode spans the display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        try {
            bitmap = Helper.encodeAsBitmap(cardCode, BarcodeFormat.CODE_128, displaymetrics.widthPixels,
                    Helper.dpToPx(130.0F));
            barcodeImage.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one tappable icon for each social network item in the cached module, or hides the
     * whole section when the module is absent.
     */
    private void setUpSocialNetworksModule(){
        // module 20 holds the social networks
        if(ModulesData.hasModule(context, ModulesData.SOCIAL_NETWORKS_MODULE)){
            SocialNetworks socialNetworks = (SocialNetworks) ModulesData.getModule(context, ModulesData.SOCIAL_NETWORKS_MODULE);

            LinearLayout iconsContainer = rootView.findViewById(R.id.social_networks_container);

            // Icons are added in list order, and each one opens its own reference.
            for (int i = 0; i < socialNetworks.getSocialNetworks().size(); i++) {
                final SocialNetworkItem socialNetworkItem = socialNetworks.getSocialNetworks().get(i);
                LayoutInflater itemInflater = LayoutInflater.from(context);
                View itemView = itemInflater.inflate(R.layout.item_social_network, null);
                ImageView icon = itemView.findViewById(R.id.icon);
                icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reference string is parsed as a URI and opened with ACTION_VIEW.
                        // When no installed app can handle it, a toast is shown instead, since
                        // starting the activity would throw ActivityNotFoundException.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(socialNetworkItem.getReference()));
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            Helper.toast(context, getString(R.string.noBrowserClient));
                        }
                    }
                });
                // Glide loads the icon image asynchronously into the view.
                Glide.with(context).load(socialNetworkItem.getIcon()).into(icon);
                // Each icon gets a fixed 70 by 70 dp box, whatever the size of its image.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Helper.dpToPx(70.0F), Helper.dpToPx(70.0F));
                iconsContainer.addView(icon, lp);
            }

            rootView.findViewById(R.id.social_networks_layout).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.social_networks_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Accepts exactly 13 characters and does not check the characters themselves here. For
     * example, 12 or 14 digits show an error toast and return false.
     */
    private boolean validateCardCodeLength(String cardCode){
        if (cardCode.length() != 13){
            Toast.makeText(context, R.string.elephantCardCodeError, Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Accepts exactly 11 characters. Any other length, including an empty phone, shows a toast and
     * opens the profile dialog so the user can enter a number.
     */
    private boolean hasValidPhoneNumber(String phone){
        if (phone.length() != 11){
            Toast.makeText(context, R.string.needPhone, Toast.LENGTH_SHORT).show();
            profileSettingsDialog();
            return false;
        }
        return true;
    }

    /**
     * Shows UserInfoDialogFragment under a fixed tag. Any existing instance with that tag is
     * removed in the same transaction, so repeated presses do not stack dialogs.
     */
    private void profileSettingsDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("UserInfoDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        // The transaction joins the back stack, so pressing Back undoes it and closes the dialog.
        ft.addToBackStack(null);

        UserInfoDialogFragment dialogNumberFragment = UserInfoDialogFragment.newInstance();
        // show commits the transaction built above.
        dialogNumberFragment.show(ft, "UserInfoDialogFragment");
    }

    /**
     * The confirmation lives in UserData, so it survives the fragment being recreated.
     */
    private boolean isCardCodeEntered(){
        return UserData.getElephantLoyaltyCodeConfirmed(context);
    }

    /**
     * Hides the keyboard using the window token of the view that was tapped.
     */
    private void hideSoftKeyboard(Activity actvity, View view) {
        InputMethodManager imm = (InputMethodManager) actvity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }
}
