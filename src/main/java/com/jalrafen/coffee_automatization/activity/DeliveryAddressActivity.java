/*
 * Collects a delivery address from the user and returns it to the caller as a Street extra. The
 * address has a city from the company's delivery-city list, a street with server autocomplete, a
 * house, and either the flat field or module-defined custom fields. setUpConfirmButton rebuilds
 * the confirm button's look and click handler after every relevant edit, driven by isConfirmed:
 * before confirmation a click sends a validation request, and after it a click saves the address
 * and finishes. Confirmation comes from a successful validation response, a map-screen result or a
 * tap on a suggested variant. Editing the street or house, or picking a different city, clears it.
 * When launched with USER_ADDRESS_ADD_TAG set to true, the form is pre-filled from STREET_EXTRA
 * and that stored entry is removed on confirm.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.analytics.AnalyticsAWS;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.Address;
import com.jalrafen.coffee_automatization.model.Coordinates;
import com.jalrafen.coffee_automatization.model.CustomFieldsInAddress;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.model.module.type18.CustomAddressField;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.AutoCompleteRequest;
import com.jalrafen.coffee_automatization.network.request.ValidateAddressRequest;
import com.jalrafen.coffee_automatization.util.CustomAddressFieldsComparator;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registered as its own ValidateAddressRequest callback, so addressValidated runs when the server
 * answers a request built by sendValidateAddressRequest.
 */
public class DeliveryAddressActivity extends BaseAppCompatActivity implements ValidateAddressRequest.ValidateAddressCallback {

    private AutoCompleteTextView street;
    private EditText home;
    private EditText flat;
    private Button button;
    private Toolbar toolbar;
    private LinearLayout container;
    private ArrayAdapter<Street> adapter;
    private ArrayAdapter<String> citiesAdapter;
    private List<String> deliveryCities;
    private Context mContext;
    private Spinner city;
    /**
     * Pairs each inflated custom-field input with its field definition, in comparator order. Stays
     * null when the custom address fields module is absent, which checkCustomRequired and
     * saveAddress treat the same as an empty list: the flat field is used instead.
     */
    private ArrayList<Pair<EditText, CustomAddressField>> customViews;
    private ImageView mapButton;

    /**
     * The street picked from autocomplete, or the one built by saveAddress. Reset to null on every
     * street text change, and returned to the caller as the "street" extra.
     */
    private Street address;
    /**
     * Stored address being edited, set only when the intent carries USER_ADDRESS_ADD_TAG as true
     * and null otherwise. It pre-fills the form and is removed from the saved list on confirm.
     */
    private Street currentStreet;
    private ProgressBar progressBar;

    /**
     * True once validation, a map pick or a variant pick has accepted the address. Cleared by
     * street, home or city edits.
     */
    private boolean isConfirmed = false;
    /**
     * The city that was selected when the address was accepted.
     */
    private String confirmedCity;
    /**
     * Looks up the same custom_container view as container. This reference is the one hidden and
     * shown around confirmation.
     */
    private LinearLayout customContainer;
    /**
     * Views shown after a failed validation: the not-found message, the suggested variant, the
     * separator text and a button that opens the map.
     */
    private LinearLayout unsuccessContainer;
    private TextView unsuccessVariant;
    private Button unsuccessButton;
    private TextView unsuccessOr;
    private TextView addressNotFound;
    /**
     * Shared request queue; autocomplete requests are tagged with this activity so they can be
     * cancelled as a group.
     */
    private VolleyRequestQueue queue;

    private TextView spinnerHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address);
        city = ((Spinner) findViewById(R.id.city));
        street = ((AutoCompleteTextView) findViewById(R.id.street));
        flat = ((EditText) findViewById(R.id.flat));
        home = ((EditText) findViewById(R.id.home));
        button = ((Button) findViewById(R.id.continueButton));
        toolbar = ((Toolbar) findViewById(R.id.toolbar));
        container = ((LinearLayout) findViewById(R.id.custom_container));
        mapButton = ((ImageView) findViewById(R.id.mapButton));
        progressBar = ((ProgressBar) findViewById(R.id.progressBar));
        // Hidden until a validation request is sent by startLoading.
        progressBar.setVisibility(View.GONE);
        unsuccessContainer = ((LinearLayout) findViewById(R.id.unsuccess_container));
        unsuccessVariant = ((TextView) findViewById(R.id.variant));
        unsuccessButton = ((Button) findViewById(R.id.button11));
        unsuccessOr = ((TextView) findViewById(R.id.textView7));
        addressNotFound = ((TextView) findViewById(R.id.textView8));
        customContainer = ((LinearLayout) findViewById(R.id.custom_container));
        spinnerHint = findViewById(R.id.spinner_hint_choose_city);
        // Opens the map screen for the currently selected city; the picked address comes back
        // through onActivityResult with the ADDRESS_MAP request code.
        unsuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddressMapActivity.class);
                intent.putExtra("selected_city", ((String) city.getSelectedItem()));
                startActivityForResult(intent, AddressMapActivity.ADDRESS_MAP);
            }
        });

        // Each label becomes its text plus a red asterisk and a colon, e.g. "Street<font bold
        // color=#ff0000>*</font>:", which Html.fromHtml renders as a required-field marker.
        String home_ = getString(R.string.home) + "<font bold color=";
        String street_ = getString(R.string.street) + "<font bold color=";
        String flat_ = getString(R.string.flat) + "<font bold color=";
        String hint_city_ = getString(R.string.city_hint) + "<font bold color=";

        home_ += "#ff0000>*</font>:";
        street_ += "#ff0000>*</font>:";
        flat_ += "#ff0000>*</font>:";
        hint_city_ += "#ff0000>*</font>:";

        ((TextView)findViewById(R.id.textView)).setText(Html.fromHtml(home_));
        ((TextView)findViewById(R.id.textViewStreet)).setText(Html.fromHtml(street_));
        ((TextView)findViewById(R.id.textViewFlat)).setText(Html.fromHtml(flat_));
        ((TextView)findViewById(R.id.spinner_hint_choose_city)).setText(Html.fromHtml(hint_city_));

        // Set before the setup calls below, which pass mContext to module, cache and request code.
        // The click listener above reads it only at click time.
        mContext = this;
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The pre-fill source is used only when the flag extra is present and true; otherwise the
        // form starts empty.
        if (getIntent().hasExtra("USER_ADDRESS_ADD_TAG") && getIntent().getBooleanExtra("USER_ADDRESS_ADD_TAG", false)) {
            currentStreet = getIntent().getParcelableExtra("STREET_EXTRA");

        } else {
            currentStreet = null;
        }
        // Order matters here. The queue must exist before setUpViews, because pre-filling the
        // street fires its watcher and sends an autocomplete request. setUpCustomFields must run
        // before setUpViews so pre-fill can find customViews. Hiding the additional fields last
        // keeps them hidden until confirmation.
        queue = VolleyRequestQueue.getInstance(mContext);
        setUpCustomFields();
        setUpViews();
        setUpConfirmButton();
        coloringToolbar(mContext, toolbar);

        hideAllAdditionalFields();
    }


    /**
     * Builds one labelled input per custom address field when the module is enabled; without the
     * module customViews stays null and only the flat field is used.
     */
    private void setUpCustomFields() {
        // module 18: custom address fields
        if (ModulesData.hasModule(mContext, ModulesData.CUSTOM_ADDRESS_FIELDS_MODULE)) {
            customViews = new ArrayList<>();
            List<CustomAddressField> customAddressFields = (List<CustomAddressField>) ModulesData.getModule(mContext, ModulesData.CUSTOM_ADDRESS_FIELDS_MODULE);
            // Sorts the field definitions so the inputs are added to the container in comparator
            // order.
            Collections.sort(customAddressFields, new CustomAddressFieldsComparator());

            // Any custom field replaces the flat input. An empty list keeps the flat input visible
            // and leaves customViews empty, which the later checks treat like no module.
            if (customAddressFields.size() > 0) {
                findViewById(R.id.flat_container).setVisibility(View.GONE);
            }

            for (int i = 0; i < customAddressFields.size(); ++i) {
                final CustomAddressField field = customAddressFields.get(i);
                View view = getLayoutInflater().inflate(R.layout.item_address, null);
                TextView title = view.findViewById(R.id.textView);
                // Required fields get the red asterisk label; optional ones get a plain "title:"
                // label.
                String home_ = field.getTitle() + "<font bold color=";
                home_ += "#ff0000>*</font>:";
                if(field.isRequired()){
                    Helper.logError("addressR", home_);
                    title.setText(Html.fromHtml(home_));
                } else{
                    title.setText(field.getTitle() + ":");
                }
                EditText editText = view.findViewById(R.id.field);

                // field type 0: text input, 1: number input
                switch (field.getType()) {
                    case 0:
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case 1:
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                }

                // Edits only re-evaluate the button, because required custom fields gate
                // confirmation; they do not clear isConfirmed.
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        setUpConfirmButton();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                customViews.add(new Pair<>(editText, field));

                container.addView(view);
            }
        }
    }


    private void setUpViews() {

        // Spinner positions index into this list, so the selection loops below compare names
        // against it to choose a position.
        deliveryCities = CompanyData.getDeliveryCities(mContext);
        citiesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, deliveryCities);
        citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        city.setAdapter(citiesAdapter);
        // Only a change to a city other than confirmedCity clears confirmation. A selection that
        // lands on the city just confirmed by the map or a variant pick leaves it intact.
        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String item = (String) adapterView.getAdapter().getItem(i);
                if (isConfirmed && !item.equals(confirmedCity)) {
                    isConfirmed = false;
                    setUpConfirmButton();
                }
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_show", "");
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_selected", item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_show", "");
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_closed", "");
            }
        });

        // Starts empty; each autocomplete response installs a fresh adapter in its place.
        adapter = new ArrayAdapter<Street>(this, android.R.layout.simple_list_item_1, new ArrayList<Street>());
        adapter.clear();
        adapter.notifyDataSetChanged();
        street.setAdapter(adapter);

        street.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any street edit drops the picked Street, requests suggestions for the selected
                // city and current text, and revokes confirmation. When a suggestion is picked,
                // the text replacement fires this watcher before onItemClick, so address ends up
                // holding the picked Street.
                address = null;
                loadAutocompleteValues(city.getSelectedItem().toString(), s.toString());
                isConfirmed = false;
                setUpConfirmButton();
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "street_text_changed", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        street.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Keeps the full Street object from the suggestion list, so saveAddress updates it
                // in place instead of building a new one.
                address = ((Street) adapterView.getAdapter().getItem(i));

            }
        });

        home.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new house number must be validated again, so confirmation is revoked.
                isConfirmed = false;
                setUpConfirmButton();
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "home_text_changed", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        flat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The flat is not part of validation, so only the button state is refreshed and
                // confirmation stays.
                setUpConfirmButton();
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "flat_text_changed", s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Pre-fills the form from the stored address; if no delivery city equals the stored city,
        // the default spinner selection stays.
        if (currentStreet != null) {
            for (int i = 0; i < deliveryCities.size(); ++i) {
                if (deliveryCities.get(i).equals(currentStreet.getAddress().getCity())) {
                    city.setSelection(i);
                }
            }
            // setText fires the street watcher, which sends an autocomplete request and leaves the
            // form unconfirmed. The selection call puts the cursor at the end of the text.
            street.setText(currentStreet.getAddress().getStreet());
            street.setSelection(currentStreet.getAddress().getStreet().length());
            home.setText(currentStreet.getAddress().getHome());

            // Matches each custom input to a stored value by field key; inputs without a stored
            // value are set to an empty string. Example: stored [{field "entrance", value "2"}]
            // fills the "entrance" input with "2" and clears every other input.
            List<CustomFieldsInAddress> customFields = currentStreet.getAddress().getCustomFields();
            if (customFields != null && customViews != null) {
                Helper.logError("customFields", "customFieldsNotNull");
                for (int i = 0; i < customViews.size(); ++i) {
                    Helper.logError("customFields", "i: " + i);
                    String foundResult = "";
                    for (int j = 0; j < customFields.size(); ++j) {
                        Helper.logError("customFields", "j: " + customFields.get(j).getField());
                        Helper.logError("customFields", "second: " + customViews.get(i).second.getField());
                        if (customViews.get(i).second.getField().equals(customFields.get(j).getField())) {
                            foundResult = customFields.get(j).getValue();
                            Helper.logError("customFields", "foundResult: " + foundResult);
                            break;
                        }
                    }
                    customViews.get(i).first.setText(foundResult);
                }
            } else {
                Helper.logError("customFields", "customFieldsNull");
            }
        }

        // Same map launch as the button in the failed-validation block.
        mapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddressMapActivity.class);
                intent.putExtra("selected_city", ((String) city.getSelectedItem()));
                startActivityForResult(intent, AddressMapActivity.ADDRESS_MAP);
            }
        });
    }

    /**
     * Reinstalls the button background and click handler for the current state. Unconfirmed with
     * street and house filled: active, click validates. Unconfirmed and missing either: grey,
     * click lists them. Confirmed with every requirement met: active, click saves and finishes.
     * Confirmed but missing something: grey, click lists what is missing.
     */
    private void setUpConfirmButton() {
        Helper.logError("checkCustomRequired", "flag: " + checkCustomRequired());
        // Before confirmation the additional fields stay hidden and only street and house decide
        // the button state.
        if (!isConfirmed) {
            hideAllAdditionalFields();
            if (!TextUtils.isEmpty(home.getText()) && !TextUtils.isEmpty(street.getText())) {
                button.setBackgroundResource(R.drawable.selector_button_order);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideSoftKeyboard();
                        sendValidateAddressRequest();
                    }
                });
            } else {
                button.setBackgroundResource(R.drawable.selector_button_order_gray);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideSoftKeyboard();
                        // Entries are appended as "name, " and the trailing two characters are
                        // cut. This branch runs only when street or house is empty, so at least
                        // one entry exists; e.g. an empty street with house "5" yields just the
                        // street label in the inputTheseFields message.
                        String errors = "";
                        if (TextUtils.isEmpty(street.getText())) {
                            errors += getString(R.string.street) + ", ";
                        }
                        if (TextUtils.isEmpty(home.getText())) {
                            errors += getString(R.string.home) + ", ";
                        }
                        errors = errors.substring(0, errors.length() - 2);
                        Toast.makeText(DeliveryAddressActivity.this, String.format(getString(R.string.inputTheseFields), errors), Toast.LENGTH_LONG).show();
                    }
                });

            }
            return;
        }

        // A confirmed address still needs a house, a street and every required custom field, or
        // the flat when there are no custom inputs.
        if (TextUtils.isEmpty(home.getText()) || checkCustomRequired() || (TextUtils.isEmpty(street.getText()) && isConfirmed)) {
            button.setBackgroundResource(R.drawable.selector_button_order_gray);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideSoftKeyboard();
                    String errors = "";
                    if (TextUtils.isEmpty(street.getText())) {
                        errors += getString(R.string.street) + ", ";
                    }
                    if (TextUtils.isEmpty(home.getText())) {
                        errors += getString(R.string.home) + ", ";
                    }
                    // Each case that makes checkCustomRequired true adds an entry here: an empty
                    // required custom input adds its title, and an empty flat adds the flat label
                    // when there are no custom inputs. So the trim below always has an entry to
                    // cut.
                    if (customViews != null && customViews.size() > 0) {
                        for (int i = 0; i < customViews.size(); ++i) {
                            if (TextUtils.isEmpty(customViews.get(i).first.getText().toString()) && customViews.get(i).second.isRequired()) {
                                errors += customViews.get(i).second.getTitle() + ", ";
                            }
                        }
                    } else if (TextUtils.isEmpty(flat.getText())) {
                        errors += getString(R.string.flat) + ", ";
                    }
                    errors = errors.substring(0, errors.length() - 2);
                    Toast.makeText(DeliveryAddressActivity.this, String.format(getString(R.string.inputTheseFields), errors), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            button.setBackgroundResource(R.drawable.selector_button_order);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideSoftKeyboard();
                    // The result is set before finish so the caller receives RESULT_OK with the
                    // "street" extra.
                    Intent intent = new Intent();
                    intent.putExtra("street", address);
                    setResult(Activity.RESULT_OK, intent);
                    // For an edit of a stored address, removes the flag extra and takes
                    // currentStreet out of the stored list before saveAddress adds the edited
                    // address.
                    if (getIntent().hasExtra("USER_ADDRESS_ADD_TAG") && getIntent().getBooleanExtra("USER_ADDRESS_ADD_TAG", false)) {
                        getIntent().removeExtra("USER_ADDRESS_ADD_TAG");
                        List<Street> userAddresses = UserData.getUserAddresses(mContext);
                        userAddresses.remove(currentStreet);
                        UserData.setUserAddresses(mContext, userAddresses);
                    }
                    saveAddress();
                    UserData.setDeliveryStreet(mContext, address);
                    // address can still be null here when nothing was saved or picked, so the
                    // analytics event is skipped in that case.
                    if (address != null) {
                        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "confirm_pressed", address.toString());
                    }
                    finish();
                }
            });
        }
    }

    /**
     * Cancels every queued request tagged with this activity before adding the new one. Only the
     * latest keystroke's suggestions normally reach the list.
     */
    private void loadAutocompleteValues(String city, String street) {
        try {
            queue.cancelAll(this);
            AutoCompleteRequest request = new AutoCompleteRequest(mContext, city, street, new Response.Listener<List<Street>>() {
                @Override
                public void onResponse(final List<Street> streets) {
                    Helper.logError("autocomplete response", "success " + streets.size());
                    adapter.clear();
                    // Each response installs a new adapter built on the returned list rather than
                    // adding to the old one.
                    adapter = new ArrayAdapter<Street>(DeliveryAddressActivity.this, android.R.layout.simple_list_item_1, streets);
                    adapter.notifyDataSetChanged();
                    DeliveryAddressActivity.this.street.setAdapter(adapter);
                    if (streets.size() > 0) {
                        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_show", "");
                    }
                    // This listener only sends analytics; the picked street is captured by the
                    // item click listener in setUpViews.
                    DeliveryAddressActivity.this.street.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            Street item = (Street) adapterView.getAdapter().getItem(i);
                            AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_show", "");
                            AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_selected", item.toString());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_show", "");
                            AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_closed", "");
                        }
                    });
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Helper.logError("ERROR", "autocomplete");
                    error.printStackTrace();
                }
            });
            request.setTag(this);

            queue.add(request);
        } catch (Exception e) {
            Helper.logError("ERROR", "load auto");
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * When editing a stored address (flag extra present), back only drops the flag and leaves
     * without saving or setting a result. Otherwise it saves the form if it is complete and
     * returns address with RESULT_OK, whether or not it was validated.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().hasExtra("USER_ADDRESS_ADD_TAG")) {
            getIntent().removeExtra("USER_ADDRESS_ADD_TAG");
        } else {
            saveAddress();
            Intent intent = new Intent();
            intent.putExtra("street", address);
            setResult(Activity.RESULT_OK, intent);
            if (address != null) {
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "back_confirm_pressed", address.toString());
            }
        }
        super.onBackPressed();
        // Runs after super so the exit animation replaces the default one for this finish.
        overridePendingTransition(R.anim.stay, R.anim.right);
    }


    /**
     * Returns true when something required is missing. With no custom inputs (null or empty list)
     * that means an empty flat. Otherwise it means the first empty input whose field is required;
     * optional inputs never count.
     */
    private boolean checkCustomRequired() {
        boolean isFieldEmpty = false;
        if (customViews != null) {
            if (customViews.size() == 0) {
                return TextUtils.isEmpty(flat.getText().toString());
            }
            for (int i = 0; i < customViews.size(); ++i) {
                if (TextUtils.isEmpty(customViews.get(i).first.getText().toString()) && customViews.get(i).second.isRequired()) {
                    isFieldEmpty = true;
                    break;
                }
            }
            return isFieldEmpty;
        }
        return TextUtils.isEmpty(flat.getText().toString());
    }

    /**
     * Saves only when street, house and every required field are filled. With no custom inputs the
     * flat is stored as a "flat" entry; otherwise each custom input is stored, optional ones
     * included, even when empty.
     */
    private void saveAddress() {
        if(!street.getText().toString().isEmpty() && !home.getText().toString().isEmpty() && !checkCustomRequired()) {
            List<CustomFieldsInAddress> customFields = new ArrayList<>();
            if (customViews != null) {
                if (customViews.size() == 0) {
                    customFields.add(new CustomFieldsInAddress("flat", flat.getText().toString(), getString(R.string.flat_short)));
                }
                for (int i = 0; i < customViews.size(); ++i) {
                    customFields.add(new CustomFieldsInAddress(customViews.get(i).second.getField(), customViews.get(i).first.getText().toString(), customViews.get(i).second.getTitleShort()));
                }
            } else {
                customFields.add(new CustomFieldsInAddress("flat", flat.getText().toString(), getString(R.string.flat_short)));
            }
            // A picked Street keeps its object and only its Address values are overwritten.
            // Otherwise a new Street is built from the form.
            if (address == null) {
                address = new Street();
                address.setAddress(new Address(city.getSelectedItem().toString(), street.getText().toString(), home.getText().toString(), customFields));
            } else {
                address.getAddress().setHome(home.getText().toString());
                address.getAddress().setCity(city.getSelectedItem().toString());
                address.getAddress().setStreet(street.getText().toString());
                address.getAddress().setCustomFields(customFields);
            }
            // The stored entry reuses the same Address but wraps it in a new Street with fresh
            // Coordinates.
            UserData.addUserAddress(mContext, new Street(new Coordinates(), address.getAddress()));
            AnalyticsAWS.createEvent("AddressAdded").record();
            Helper.logError("userAddressesLength", "size: " + UserData.getUserAddresses(mContext).size());
            try {
                Helper.logError("userAddressesLength", "equals: " + LoganSquare.serialize(UserData.getUserAddresses(mContext), Street.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Handles the map screen's result. The returned city must be one of the delivery cities, or a
     * toast is shown and the form is left unchanged. Street and house are applied only when
     * present, then the address counts as confirmed without a server check.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AddressMapActivity.ADDRESS_MAP:
                if (resultCode == Activity.RESULT_OK) {
                    String city = data.getStringExtra("city");
                    if (city != null) {
                        boolean cityFound = false;
                        for (int i = 0; i < deliveryCities.size(); ++i) {
                            if (deliveryCities.get(i).equals(city)) {
                                this.city.setSelection(i);
                                cityFound = true;
                                break;
                            }
                        }
                        if (!cityFound) {
                            Helper.toast(mContext, getString(R.string.city_error));
                            return;
                        }
                        String streetExtra = data.getStringExtra("address");
                        String homeExtra = data.getStringExtra("house");
                        if (streetExtra != null) {
                            // These setText calls fire the watchers that clear isConfirmed, so
                            // confirmation is set only after the fields are updated.
                            street.setText(streetExtra);
                        }
                        if (homeExtra != null) {
                            home.setText(homeExtra);
                        }
                        confirmedCity = city;
                        isConfirmed = true;
                        setUpConfirmButton();
                        showAllAdditionalFields();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Spaces in the street are replaced before serialization, e.g. "Main Street" becomes
     * "Main%20Street". Custom fields are sent as an empty list. If serialization throws, an empty
     * string is sent.
     */
    private void sendValidateAddressRequest() {
        String street = this.street.getText().toString();
        street = street.replace(" ", "%20");
        Street st = new Street();
        st.setAddress(new Address(city.getSelectedItem().toString(), street, home.getText().toString(), new ArrayList<CustomFieldsInAddress>()));
        String stJson = "";
        try {
            stJson = LoganSquare.serialize(st);
        } catch (IOException e) {
            e.printStackTrace();
        }
        queue.add(new ValidateAddressRequest(mContext, this, stJson));
        startLoading();
    }

    private void hideAllAdditionalFields() {
        customContainer.setVisibility(View.GONE);
    }

    private void showAllAdditionalFields() {
        customContainer.setVisibility(View.VISIBLE);
        unsuccessContainer.setVisibility(View.GONE);
    }

    /**
     * Shows progress and greys the button; the click handler is left as it was.
     */
    private void startLoading() {
        progressBar.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.selector_button_order_gray);
        unsuccessContainer.setVisibility(View.GONE);
    }

    /**
     * Restores the active look. On success addressValidated then calls setUpConfirmButton, which
     * may grey it again.
     */
    private void finishLoading() {
        progressBar.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        button.setBackgroundResource(R.drawable.selector_button_order);
    }

    /**
     * On success the currently selected city becomes confirmedCity and the additional fields
     * appear. On failure the not-found block is shown, with the first returned variant as a
     * tappable "city, street, house" suggestion when there is one, or a plain not-found message
     * without it.
     */
    @Override
    public void addressValidated(JSONObject response) {
        finishLoading();
        if (response.optBoolean("success")) {
            confirmedCity = city.getSelectedItem().toString();
            isConfirmed = true;
            setUpConfirmButton();
            showAllAdditionalFields();
        } else {
            unsuccessContainer.setVisibility(View.VISIBLE);
            JSONArray variants = response.optJSONArray("variants");
            if (variants != null && variants.length() > 0) {

                addressNotFound.setText("К сожалению, такой адрес не найден, возможно, Вы имели ввиду:");
                // Starts from an empty Address so the getters below still run if parsing the first
                // variant throws.
                Address address = new Address();
                try {
                    address = LoganSquare.parse(variants.optJSONObject(0).toString(), Address.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final String cityStr = address.getCity();
                final String streetStr = address.getStreet();
                final String homeStr = address.getHome();
                Helper.logError("optJSONObject", "optJSONObject: " + variants.optJSONObject(0).toString());
                Helper.logError("cityStr", "cityStr: " + cityStr);
                Helper.logError("streetStr", "streetStr: " + streetStr);
                Helper.logError("homeStr", "homeStr: " + homeStr);
                unsuccessVariant.setVisibility(View.VISIBLE);
                unsuccessVariant.setText(cityStr + ", " + streetStr + ", " + homeStr);
                // Tapping the variant repeats the map-result steps: the city must be a delivery
                // city, the text fields are filled, then confirmation is set.
                unsuccessVariant.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean cityFound = false;
                        for (int i = 0; i < deliveryCities.size(); ++i) {
                            if (deliveryCities.get(i).equals(cityStr)) {
                                city.setSelection(i);
                                cityFound = true;
                                break;
                            }
                        }
                        if (!cityFound) {
                            Helper.toast(mContext, getString(R.string.city_error));
                            return;
                        }
                        if (streetStr != null) {
                            street.setText(streetStr);
                        }
                        if (homeStr != null) {
                            home.setText(homeStr);
                        }
                        confirmedCity = cityStr;
                        isConfirmed = true;
                        setUpConfirmButton();
                        showAllAdditionalFields();
                    }
                });
                // The separator text is shown only together with a variant.
                unsuccessOr.setVisibility(View.VISIBLE);
            } else {
                addressNotFound.setText("К сожалению, указаный адрес не найден.");
                unsuccessOr.setVisibility(View.GONE);
                unsuccessVariant.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hides the keyboard using the focused view's window token; it does nothing when no view has
     * focus.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
