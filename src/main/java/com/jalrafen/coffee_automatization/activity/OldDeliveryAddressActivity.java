/*
 * Shows a delivery-address form and returns the result as a Street: a city spinner, a street box
 * with server autocomplete, a house number, and either a flat field or a sorted set of custom
 * fields from a module. onCreate wires the views, optionally pre-fills them from a saved address,
 * then sets up custom inputs before the other views, because pre-filling reads customViews. Every
 * text change calls setUpConfirmButton, which swaps the button's look and click handler between a
 * gray "list what is missing" mode and a confirm mode. Confirming or going back runs saveAddress,
 * which builds or updates the shared address field and stores it in UserData, then returns it
 * under the "street" extra.
 */
package com.jalrafen.coffee_automatization.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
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
import com.jalrafen.coffee_automatization.util.CustomAddressFieldsComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OldDeliveryAddressActivity extends BaseAppCompatActivity {
    private Context mContext;

    private VolleyRequestQueue queue;

    private Spinner city;
    private ArrayAdapter<String> citiesAdapter;

    private Toolbar toolbar;

    private AutoCompleteTextView street;
    private ArrayAdapter<Street> adapter;
    private EditText home;
    private EditText flat;

    private Button button;

    /**
     * Set only when the user picks an autocomplete suggestion, reset to null on every street edit,
     * and created by saveAddress if still null; it is the value returned under "street".
     */
    private Street address;

    private LinearLayout container;
    /**
     * Null when the custom-fields module is absent, and empty when the module has no fields; these
     * two cases fall back to the plain flat field. Each pair holds an input and the definition it
     * was built from, in comparator order.
     */
    private ArrayList<Pair<EditText, CustomAddressField>> customViews;

    /**
     * The saved address being edited, read only when USER_ADDRESS_ADD_TAG is true; it drives
     * pre-filling and is removed from the stored list when the user confirms.
     */
    private Street currentStreet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_old_delivery_address);



        city = findViewById(R.id.city);
        street = findViewById(R.id.street);
        flat = findViewById(R.id.flat);
        home = findViewById(R.id.home);
        button = findViewById(R.id.continueButton);
        toolbar = findViewById(R.id.toolbar);

        container = findViewById(R.id.custom_container);

        // Each label is built as HTML with a red asterisk after the text, marking home, street and
        // flat as required.
        String homeStr = getString(R.string.home)+"<font bold color=";
        String streetStr = getString(R.string.street)+"<font bold color=";
        String flatStr = getString(R.string.flat)+"<font bold color=";

        homeStr += "#ff0000" + ">*</font>:";
        streetStr += "#ff0000" + ">*</font>:";
        flatStr += "#ff0000" + ">*</font>:";

        ((TextView)findViewById(R.id.textView)).setText(Html.fromHtml(homeStr));
        ((TextView)findViewById(R.id.textViewStreet)).setText(Html.fromHtml(streetStr));
        ((TextView)findViewById(R.id.textViewFlat)).setText(Html.fromHtml(flatStr));



        mContext = this;

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Both the presence check and a true value are needed; a missing or false flag leaves
        // currentStreet null, so the form starts empty.
        if (getIntent().hasExtra("USER_ADDRESS_ADD_TAG") && getIntent().getBooleanExtra("USER_ADDRESS_ADD_TAG", false)) {
            currentStreet = getIntent().getParcelableExtra("STREET_EXTRA");
        } else {
            currentStreet = null;
        }

        queue = VolleyRequestQueue.getInstance(mContext);

        // Order matters: setUpViews pre-fills custom inputs from customViews, so those must exist
        // first, and the button is set up last so its state matches the pre-filled text.
        setUpCustomFields();
        setUpViews();
        setUpConfirmButton();

        coloringToolbar(mContext, toolbar);
    }

    /**
     * Inflates one labelled input per custom field. Optional fields get a plain "Title:" label and
     * required ones the red-asterisk label. When at least one field exists, the flat row is hidden
     * because the custom fields replace it.
     */
    private void  setUpCustomFields() {
        if (ModulesData.hasModule(mContext, ModulesData.CUSTOM_ADDRESS_FIELDS_MODULE)) {
            customViews = new ArrayList<>();
            List<CustomAddressField> customAddressFields = (List<CustomAddressField>) ModulesData.getModule(mContext, ModulesData.CUSTOM_ADDRESS_FIELDS_MODULE);
            Collections.sort(customAddressFields, new CustomAddressFieldsComparator());
            if (customAddressFields.size()>0) {
                findViewById(R.id.flat_container).setVisibility(View.GONE);
            }
            for (int i = 0; i < customAddressFields.size(); i++) {
                CustomAddressField cf = customAddressFields.get(i);
                View view = getLayoutInflater().inflate(R.layout.item_address, null);
                TextView textView = view.findViewById(R.id.textView);
                String str = cf.getTitle()+"<font bold color=";

                str += "#ff0000" + ">*</font>:";

                if (cf.isRequired()) {
                    Log.e("addressR", str);

                    textView.setText(Html.fromHtml(str));
                } else {
                    textView.setText(cf.getTitle() + ":");
                }
                EditText field = view.findViewById(R.id.field);
                // Type 0 gives a text keyboard and 1 a numeric one; any other type keeps the input
                // type from the item layout.
                switch (cf.getType()) {
                    case 0:
                        field.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case 1:
                        field.setInputType(InputType.TYPE_CLASS_NUMBER);
                        break;
                }
                // Each keystroke re-evaluates whether all required fields are filled and rebinds
                // the button.
                field.addTextChangedListener(new TextWatcher() {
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
                // Keeping the definition next to its input lets validation and saving read the
                // field key, required flag and titles later.
                customViews.add(new Pair<EditText, CustomAddressField>(field, cf));
                container.addView(view);
            }
        }
    }

        /**
         * Fills the city spinner, attaches the watchers on street, home and flat, and, when
         * currentStreet is set, copies its values into the form.
         */
        private void setUpViews() {
            List<String> cities = CompanyData.getDeliveryCities(mContext);

            // The spinner shows cities in list order, and that order is also what the pre-fill
            // loop uses to pick the selected position.
            citiesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cities);
            citiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            city.setAdapter(citiesAdapter);

            city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String selectedCity = (String)parent.getAdapter().getItem(position);

                    AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_show", "");
                    AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_selected", selectedCity);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_show", "");
                    AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "city_spinner_closed", "");
                }
            });

            // Starts with no suggestions; loadAutocompleteValues later replaces this adapter with
            // one built from each server response.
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
                    // Any edit drops a previously picked suggestion, so saveAddress builds a new
                    // Street from the typed text unless the user picks again. The request uses the
                    // city currently selected in the spinner.
                    address = null;
                    loadAutocompleteValues(city.getSelectedItem().toString(), s.toString());
                    setUpConfirmButton();
                    AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "street_text_changed", s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            street.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Street selectedStreet = (Street) parent.getAdapter().getItem(position);
                    // Picking a suggestion keeps that Street object, so saveAddress later updates
                    // its Address in place instead of creating a new Street.
                    address = selectedStreet;
                }
            });

            home.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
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
                    setUpConfirmButton();
                    AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "flat_text_changed", s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            if (currentStreet != null) {

                    // Selects the spinner entry whose name equals the saved city; if no name
                    // matches, the default selection stays, and if several match, the last one
                    // wins.
                    for (int i = 0; i < cities.size(); i++) {
                        if (cities.get(i).equals(currentStreet.getAddress().getCity())) {
                            city.setSelection(i);
                        }
                    }
                    // setText fires the street watcher, which clears address and sends an
                    // autocomplete request for the saved street; the cursor is then moved to the
                    // end.
                    street.setText(currentStreet.getAddress().getStreet());
                    street.setSelection(currentStreet.getAddress().getStreet().length());
                    home.setText(currentStreet.getAddress().getHome());

                    List<CustomFieldsInAddress> customFieldsInAddresses = currentStreet.getAddress().getCustomFields();
                    // Without custom fields the flat was stored as a custom field under "flat".
                    if (customFieldsInAddresses != null && (customViews == null || customViews.isEmpty())) {
                        for (int j = 0; j < customFieldsInAddresses.size(); j++) {
                            if ("flat".equals(customFieldsInAddresses.get(j).getField())) {
                                flat.setText(customFieldsInAddresses.get(j).getValue());
                                break;
                            }
                        }
                    }
                    // For each custom input, the stored value with the same field key is copied
                    // in, taking the first match; inputs without a stored value get "" so they
                    // start blank. With an empty customViews the loop does nothing.
                    if (customFieldsInAddresses!=null && customViews!=null) {
                        Log.e("customFields", "customFieldsNotNull");

                        for (int i = 0; i < customViews.size(); i++) {
                            Log.e("customFields", "i: " + i);

                            String foundResult = "";
                            for (int j = 0; j < customFieldsInAddresses.size(); j++) {
                                Log.e("customFields", "j: " + customFieldsInAddresses.get(j).getField());
                                Log.e("customFields", "second: " + customViews.get(i).second.getField());

                                if (customViews.get(i).second.getField().equals(customFieldsInAddresses.get(j).getField())) {
                                    foundResult = customFieldsInAddresses.get(j).getValue();
                                    Log.e("customFields", "foundResult: " + foundResult);

                                    break;
                                }
                            }
                            customViews.get(i).first.setText(foundResult);
                        }
                    } else {
                        Log.e("customFields", "customFieldsNull");

                    }
                }

            }

    /**
     * Called at startup and on every text change, so the button's background and listener always
     * reflect the current inputs. The form counts as incomplete when home or street is empty or
     * checkCustomRequired reports a missing required value.
     */
    private void setUpConfirmButton() {
        Log.e("checkCustomRequired", "flag: "+checkCustomRequired());
        if (TextUtils.isEmpty(home.getText()) ||
                checkCustomRequired()||
                TextUtils.isEmpty(street.getText())
                ) {
            button.setBackgroundResource(R.drawable.selector_button_order_gray);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a comma-separated list of the empty required fields for the toast,
                    // checking the custom inputs or the flat field just as checkCustomRequired
                    // does.
                    String out = "";
                    if (TextUtils.isEmpty(street.getText())) {
                        out += getString(R.string.street)+", ";
                    }
                    if (TextUtils.isEmpty(home.getText())) {
                        out += getString(R.string.home)+", ";
                    }
                    // without custom fields the flat field is the required one
                    if (customViews != null && !customViews.isEmpty()) {
                        for (int i = 0; i < customViews.size(); i++){
                            if (TextUtils.isEmpty(customViews.get(i).first.getText().toString()) && customViews.get(i).second.isRequired()) {
                                out+=customViews.get(i).second.getTitle()+", ";
                            }
                        }
                    } else {
                        if (TextUtils.isEmpty(flat.getText())) {
                            out+=getString(R.string.flat)+", ";
                        }
                    }
                    // Drops the trailing ", ": with street and home empty, "Street, Home, "
                    // becomes "Street, Home".
                    out = out.substring(0, out.length()-2);


                    Toast.makeText(OldDeliveryAddressActivity.this, String.format(getString(R.string.inputTheseFields), out), Toast.LENGTH_LONG).show();
                }
            });
        } else {
            button.setBackgroundResource(R.drawable.selector_button_order);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // saveAddress runs first because address may still be null here and is only
                    // created there; the extra must carry the saved value.
                    saveAddress();

                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("street", address);
                    setResult(RESULT_OK, returnIntent);

                    // When an existing address was edited, saveAddress has already added the new
                    // version, so the old entry equal to currentStreet is removed from the stored
                    // list and the flag is cleared.
                    if (getIntent().hasExtra("USER_ADDRESS_ADD_TAG") && getIntent().getBooleanExtra("USER_ADDRESS_ADD_TAG", false)) {
                        getIntent().removeExtra("USER_ADDRESS_ADD_TAG");
                        List<Street> userAddresses = UserData.getUserAddresses(mContext);
                        userAddresses.remove(currentStreet);
                        UserData.setUserAddresses(mContext, userAddresses);
                    }
                    UserData.setDeliveryStreet(mContext, address);

                    if (address!=null) {
                        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "confirm_pressed", address.toString());
                    }

                    finish();
                }
            });
        }
    }



    /**
     * Sends one street-suggestion request for the given city and typed text. Earlier requests
     * tagged with this activity are cancelled first, so only the latest text's suggestions are
     * applied. Errors are only logged and leave the current suggestions in place.
     */
    private void loadAutocompleteValues(String city, String streetName) {

        try {
            // Matches the tag set on the request below, so only this screen's pending autocomplete
            // requests are dropped.
            queue.cancelAll(this);
            AutoCompleteRequest autoCompleteRequest = new AutoCompleteRequest(mContext, city, streetName, new Response.Listener<List<Street>>() {
                @Override
                public void onResponse(List<Street> streets) {
                    Log.e("autocomplete response", "success "+streets.size());
                    adapter.clear();
                    // A new adapter is built around the response list and attached to the street
                    // box instead of refilling the old one.
                    adapter = new ArrayAdapter<Street>(OldDeliveryAddressActivity.this, android.R.layout.simple_list_item_1, streets);
                    adapter.notifyDataSetChanged();

                    street.setAdapter(adapter);
                    if (streets.size()>0) {
                        AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_show", "");
                    }
                    // The selection listener only sends analytics; the chosen Street is stored by
                    // the item-click listener set in setUpViews.
                    street.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            Street selectedStreet = (Street)parent.getAdapter().getItem(position);
                            AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_show", "");
                            AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_selected", selectedStreet.toString());
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                            AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_show", "");
                            AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "autocomplete_spinner_closed", "");
                        }
                    });

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("ERROR", "autocomplete");
                    error.printStackTrace();
                }
            });
            autoCompleteRequest.setTag(this);

            queue.add(autoCompleteRequest);
        } catch (Exception e) {
            Log.e("ERROR", "load auto");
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
     * If the add/edit flag extra is present, whatever its value, it is only removed and nothing is
     * saved or returned. Otherwise the form is saved and returned as on confirm, but without
     * removing an old entry or setting the delivery street. If required fields are empty,
     * saveAddress does nothing and the result may carry a null street.
     */
    @Override
    public void onBackPressed() {
        if (getIntent().hasExtra("USER_ADDRESS_ADD_TAG")){
            getIntent().removeExtra("USER_ADDRESS_ADD_TAG");
        } else {
            saveAddress();

            Intent returnIntent = new Intent();
            returnIntent.putExtra("street", address);
            setResult(RESULT_OK, returnIntent);
            if (address!=null) {
                AnalyticsTracker.sendEvent(getApplicationContext(), R.string.addressScreen, "back_confirm_pressed", address.toString());
            }
        }

        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.right);
    }

    /**
     * Returns true when something required is still missing. With customViews null or empty only
     * the flat field counts; otherwise only required custom inputs do, so optional ones never
     * block. Example: one required field filled and one optional field blank gives false.
     */
    private boolean checkCustomRequired(){
        if (customViews!=null) {
            if (customViews.size()==0) {
                return TextUtils.isEmpty(flat.getText().toString());
            }
            for (int i = 0; i < customViews.size(); i++) {
                if (TextUtils.isEmpty(customViews.get(i).first.getText().toString()) && customViews.get(i).second.isRequired()) {
                    return true;
                }
            }
            return false;
        }
        return TextUtils.isEmpty(flat.getText().toString());
    }

    /**
     * Does nothing unless street, home and every required field are filled. It builds the
     * custom-field list, creates address or updates the picked suggestion, and appends a Street to
     * the stored user addresses.
     */
    private void saveAddress() {
        if (!street.getText().toString().isEmpty() && !home.getText().toString().isEmpty() && !checkCustomRequired()) {
            List<CustomFieldsInAddress> list = new ArrayList<>();
            if (customViews != null) {
                // With no custom fields, the flat value is stored as a single "flat" entry with
                // the short flat label; this is the entry pre-filling looks up. The loop below
                // then adds nothing.
                if (customViews.size()==0) {
                    list.add(new CustomFieldsInAddress("flat",flat.getText().toString(), getString(R.string.flat_short)));
                }
                for (int i = 0; i < customViews.size(); i++){
                    // Each input is saved under its definition's field key with its short title,
                    // in the sorted order.
                    list.add(new CustomFieldsInAddress(customViews.get(i).second.getField(), customViews.get(i).first.getText().toString(), customViews.get(i).second.getTitleShort()));
                }
            } else {
                list.add(new CustomFieldsInAddress("flat",flat.getText().toString(), getString(R.string.flat_short)));
            }
                if (address==null) {
                    address = new Street();
                    address.setAddress(new Address(city.getSelectedItem().toString(), street.getText().toString(), home.getText().toString(), list));
                } else {
                    address.getAddress().setHome(home.getText().toString());;
                    address.getAddress().setCity(city.getSelectedItem().toString());
                    address.getAddress().setStreet(street.getText().toString());
                    address.getAddress().setCustomFields(list);
                }
                // The stored entry wraps the same Address in a new Street with new Coordinates,
                // not the address object itself.
                UserData.addUserAddress(mContext, new Street(new Coordinates(), address.getAddress()));
                Log.e("userAddressesLength", "size: "+UserData.getUserAddresses(mContext).size());

                try {
                    // Logs the whole stored list serialized with LoganSquare; serialization errors
                    // are only printed.
                    Log.e("userAddressesLength", "equals: "+ LoganSquare.serialize(UserData.getUserAddresses(mContext), Street.class));
                } catch (Exception e){
                    e.printStackTrace();
                }
        }
    }
}
