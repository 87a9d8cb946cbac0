/*
 * Shows and edits the profile screen: name, birthday, phone and email, extra fields configured by
 * a module, and the balances fetched from the server. onCreate loads the module's groups.
 * onCreateView inflates and tints the views and inserts one view per extra field. onViewCreated
 * sends the balance request, sets up the phone mask and the validation listeners, then fills the
 * views from UserData. onResume reloads the stored values and switches between the logged-in and
 * logged-out layouts. onPause and several focus changes write everything back through cacheData,
 * including the extra-field values held in a static map.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.adapter.IikoCardBillsAdapter;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.BirthDatePickerDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.IikoCardLoginDialogFragment;
import com.jalrafen.coffee_automatization.model.iikocard.Balance;
import com.jalrafen.coffee_automatization.model.iikocard.Guest;
import com.jalrafen.coffee_automatization.model.module.UniversalFields;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.module.type4.Field;
import com.jalrafen.coffee_automatization.model.module.type4.Group;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.WalletBalanceRequest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.parser.PhoneNumberUnderscoreSlotsParser;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

/**
 * Implements the login dialog's callback, so a successful login calls loggedIn, which refreshes
 * the screen through onResume.
 */
public class IikoUserProfileFragment extends Fragment implements IikoCardLoginDialogFragment.IikoCardLoginCallback {
    private LinearLayout profileLayout;
    private EditText name;
    private TextView birthday;
    private EditText phone;
    private EditText email;
    private AppCompatButton authorizeButton;
    private RecyclerView balancesView;
    private TextView noBalanceView;
    /**
     * Set only through setCallback (newInstance calls it) and invoked when the user picks the
     * logout menu item.
     */
    IikoCardLogoutCallback callback;
    private Context context;
    /**
     * Filled by the balance response in onViewCreated and handed to the adapter in showBalance.
     */
    private List<Balance> balances;
    private Guest guest;
    private AdditionalProfileFields additionalProfileFields;
    private List<Group> groups;
    /**
     * Extra-field values keyed first by group field, then by field name; values are Strings or
     * Integers depending on the field type. Being static, the map outlives this fragment, so a
     * later instance sees edits made in an earlier one. setupAdditionalProfileFields seeds a key
     * only when it is absent.
     */
    private static Map<String , Map<String , Object>> extraProfileFieldModuleData = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is captured once here and reused by every listener and by UserData calls.
        context = getContext();
        setHasOptionsMenu(true);
        if (context instanceof OrderActivity) {
            ((OrderActivity) context).setTitle("Профиль");
        }
        additionalProfileFields = (AdditionalProfileFields) ModulesData.getModule(context, ModulesData.ADDITIONAL_PROFILE_FIELDS_MODULE);
        // With no module configured, groups becomes an empty list, so the later loops over groups
        // do nothing.
        groups = additionalProfileFields == null ? new ArrayList<>() : additionalProfileFields.getGroups();
    }



    /**
     * Builds the fragment and attaches the logout callback before it is shown.
     */
    public static Fragment newInstance(IikoCardLogoutCallback callback) {
        IikoUserProfileFragment fragment = new IikoUserProfileFragment();
        fragment.setCallback(callback);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_user_profile, container, false);
        profileLayout = layout.findViewById(R.id.iiko_user_profile_view);
        profileLayout.setBackgroundColor(Color.parseColor(AppConfigData.IikoCardSettings.getBackgroundColor(context)));
        name = layout.findViewById(R.id.iiko_user_name);
        Drawable[] drawables = name.getCompoundDrawables();
        // getCompoundDrawables returns four slots (start/left, top, end/right, bottom), with null
        // for empty ones, so only existing icons are tinted, and only when an active-elements
        // color is configured.
        for (Drawable drawable : drawables) {
            if (drawable != null && !AppConfigData.IikoCardSettings.getActiveElementsColor(context).isEmpty()) DrawableCompat.setTint(drawable, Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)));
        }
        birthday = layout.findViewById(R.id.iiko_user_birthday);
        drawables = birthday.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null && !AppConfigData.IikoCardSettings.getActiveElementsColor(context).isEmpty()) DrawableCompat.setTint(drawable, Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)));
        }
        phone = layout.findViewById(R.id.iiko_user_phone);
        drawables = phone.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null && !AppConfigData.IikoCardSettings.getActiveElementsColor(context).isEmpty()) DrawableCompat.setTint(drawable, Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)));
        }
        email = layout.findViewById(R.id.iiko_user_email);
        drawables = email.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null && !AppConfigData.IikoCardSettings.getActiveElementsColor(context).isEmpty()) DrawableCompat.setTint(drawable, Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)));
        }
        balancesView = layout.findViewById(R.id.iiko_user_profile_balances);
        noBalanceView = layout.findViewById(R.id.iiko_user_profile_no_balance);
        // Tapping the birthday text opens the date picker dialog instead of accepting typed input.
        birthday.setOnClickListener(birthdayViewClickListener);
        authorizeButton = layout.findViewById(R.id.button_authorize);
        authorizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                authenticate();
            }
        });
        if (!AppConfigData.IikoCardSettings.getActiveElementsColor(context).isEmpty()) authorizeButton.setTextColor(Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)));
        // Runs after all standard views exist, because extra fields are inserted relative to the
        // divider inside profileLayout.
        setupAdditionalProfileFields(profileLayout, inflater);
        return layout;
    }

    /**
     * Kept as a field so onResume can detach and reinstall the mask on the phone view.
     */
    MaskFormatWatcher watcher;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Queued each time the view is created. When the response has no "balances" array, an
        // IOException is thrown and only printed, so balances stays as it was and showBalance is
        // skipped. Otherwise LoganSquare parses the array into Balance objects.
        VolleyRequestQueue.getInstance(context).add(new WalletBalanceRequest(context, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.optJSONArray("balances") == null) throw new IOException("Response has no balances array");
                    balances = LoganSquare.parseList(response.optJSONArray("balances").toString(), Balance.class);
                    showBalance();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }));

        // The pattern has 1 + 3 + 3 + 2 + 2 = 11 digit slots after the plus sign, matching the
        // 11-digit check in afterTextChanged. A terminated mask accepts no input past the last
        // slot.
        MaskImpl mask = MaskImpl.createTerminated(new PhoneNumberUnderscoreSlotsParser().parseSlots("+_ ___ ___ __ __"));
        watcher = new MaskFormatWatcher(mask);
        watcher.installOn(phone);
        // When the user is not logged in, lifting a finger on the phone field opens the login
        // dialog. Returning true consumes the touch, so the field does not start editing.
        phone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == android.view.MotionEvent.ACTION_UP) {
                    if (!UserData.isIikoCardAuthenticated(context)) {
                        authenticate();
                        return true;
                    }
                }
                return false;
            }
        });

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Spaces and the plus sign are stripped before the length check. For example, "+7
                // 912 345 67 89" becomes "79123456789", which has 11 digits and passes, while "+7
                // 912" becomes "7912" and gets the error. Because retrieveCachedData runs after
                // this listener is installed, its setText calls also pass through this check.
                String number = s.toString().replace(" ", "").replace("+", "");
                if (!number.matches("[0-9]{11,11}"))
                    phone.setError("Номер введен неверно", ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_iikocard));
            }
        });

        phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Fires on both gaining and losing focus. While an error is shown, the text is
                // replaced with the stored phone, so an invalid number never stays in the field.
                if (phone.getError() != null) {
                    phone.setText(UserData.getUserPhone(context));
                }
            }
        });

        email.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // An empty address or one containing "@" anywhere passes and is saved. For
                // example, "abc" gets the error, while "a@b" clears it and calls cacheData.
                if (!email.getText().toString().matches(".*@.*") && !email.getText().toString().equals("")) {
                    email.setError("Введите email в правильном формате", ContextCompat.getDrawable(getActivity(), R.drawable.ic_error_iikocard));
                } else {
                    email.setError(null);
                    cacheData();
                }
            }
        });
        // Any focus change on the name field, in or out, saves the whole profile.
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                cacheData();
            }
        });
        setHideKeyboardOnDoneListener(name);
        setHideKeyboardOnDoneListener(phone);
        setHideKeyboardOnDoneListener(email);
        // Called after all listeners are attached, so the filled-in values go through the same
        // watchers as typed text.
        retrieveCachedData();
    }

    /**
     * Each extra-field view is added at the divider's index. Adding at a fixed index pushes
     * earlier views down, so the last field built ends up topmost. If the divider is missing,
     * indexOfChild returns -1 and addView appends at the end.
     */
    private void setupAdditionalProfileFields(LinearLayout profileLayout, LayoutInflater inflater) {
        int position = profileLayout.indexOfChild(profileLayout.findViewById(R.id.data_divider));
        if (additionalProfileFields == null) return;
        for (Group group : groups) {
            for (Field field : group.getFields()) {
                // First pass: reads each stored value from UserData by type, group and field, and
                // puts it into the map only where no entry exists yet. Values already edited in
                // memory therefore win over stored ones.
                Object o = UserData.getAdditionalField(field.getType(), group.getGroupField(), field.getField(), context);

                if (!extraProfileFieldModuleData.containsKey(group.getGroupField()))
                    extraProfileFieldModuleData.put(group.getGroupField() , new HashMap<>());
                if (!extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField()))
                    extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField() , o);
            }
        }

        for (Group group : groups) {
            List<Field> fields = group.getFields();
            // Orders the group's fields by Field's natural ordering before their views are built.
            Collections.sort(fields);
            for (Field field : fields) {
                // Types 0 and 1 become text inputs, 2 a plus/minus counter, 3 a date picker, 4 a
                // choice list and 5 a checkbox. Any other type adds no view.
                switch (field.getType()) {
                    case 0:
                    case 1: {


                        profileLayout.addView(UniversalFields.getViewWithEditText(field,
                                extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField())
                                        ? extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString()
                                        : ""
                                , inflater, new TextWatcher() {
                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                        // Every edit overwrites the map entry with the full text
                                        // and sends an analytics event named from the group and
                                        // field. For example, group "info" and field "city" give
                                        // "info_city_entered".
                                        extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), s.toString());

                                        AnalyticsTracker.sendEvent(context, R.string.userInfoScreen,
                                                String.format("%s_%s_entered", group.getGroupField() , field.getField()), s.toString());
                                    }
                                }), position);
                        continue;
                    }
                    case 2: {
                        // A counter with no value yet starts at the Integer 1.
                        if(!extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField()))
                            extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField() , 1);


                        profileLayout.addView(UniversalFields.getViewWithPlusMinus(field,
                                extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString(), inflater, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The minus click sends two analytics events carrying the
                                        // value currently held in the map for this field.
                                        AnalyticsTracker.sendEvent(context, R.string.userInfoScreen,
                                                String.format("%s_%s_minus_click", group.getGroupField(), field.getField()),
                                                extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());

                                        AnalyticsTracker.sendEvent(context, R.string.userInfoScreen,
                                                String.format("%s_%s_entered", group.getGroupField(), field.getField()),
                                                extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Mirrors the minus handler with a "_plus_click" event
                                        // followed by the same "_entered" event.
                                        AnalyticsTracker.sendEvent(context, R.string.userInfoScreen,
                                                String.format("%s_%s_plus_click", group.getGroupField(), field.getField())
                                                , extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());

                                        AnalyticsTracker.sendEvent(context, R.string.userInfoScreen,
                                                String.format("%s_%s_entered", group.getGroupField(), field.getField()),
                                                extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                    }
                                }, new UniversalFields.OnValueChangeListener() {
                                    @Override
                                    public void OnValueChanged(int value) {
                                        // The counter's value is stored as an Integer, replacing
                                        // any String loaded from storage.
                                        extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), value);
                                    }
                                }
                        ), position);

                        continue;
                    }
                    case 3: {
                        // Falls back to the "not chosen" text when the field has no entry or an
                        // empty one.
                        String value = getString(R.string.not_chosen);
                        if (extraProfileFieldModuleData.containsKey(group.getGroupField()) &&
                                extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) {
                            value = extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                            if (TextUtils.isEmpty(value))
                                value = getString(R.string.not_chosen);
                        }

                        profileLayout.addView(UniversalFields.getViewWithDatePicker(context, field, getActivity().getLayoutInflater(),
                                value,
                                new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                        // Stores the date as yyyy-MM-dd. The picker's month is
                                        // zero-based like Calendar.MONTH, so month 0 with day 5
                                        // formats as "-01-05" after the year.
                                        String dateFormat = "yyyy-MM-dd";
                                        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                                        Calendar c = Calendar.getInstance();
                                        c.set(Calendar.YEAR, year);
                                        c.set(Calendar.MONTH, month);
                                        c.set(Calendar.DAY_OF_MONTH, day);
                                        extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), sdf.format(c.getTime()));
                                    }
                                }
                        ), position);
                        continue;
                    }
                    case 4: {
                        // Uses the stored variant text if there is one. Otherwise it looks up the
                        // options' default variant index in the variants list.
                        String value = null;
                        if (extraProfileFieldModuleData.containsKey(group.getGroupField()) &&
                                extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) {
                            value = extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                            if (TextUtils.isEmpty(value))
                                value = field.getOptions().getVariants().get(field.getOptions().getDefaultVariant());
                        } else value = field.getOptions().getVariants().get(field.getOptions().getDefaultVariant());

                        profileLayout.addView(UniversalFields.getViewWithChoices(context, field, getActivity().getLayoutInflater(),
                                new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        // Stores the selected variant's text, not its index i.
                                        extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), field.getOptions().getVariants().get(i));
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                }, value), position);
                        continue;
                    }
                    case 5: {
                        // A checkbox with no stored value starts from "0".
                        String value =  "0";
                        if (extraProfileFieldModuleData.containsKey(group.getGroupField()) &&
                                extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) {
                            value = extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                            if (TextUtils.isEmpty(value))
                                value = "0";
                        }

                        profileLayout.addView(UniversalFields.getViewWithCheckbox(field, getActivity().getLayoutInflater(), new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                if (b) {
                                    // Checked and unchecked states are stored as the Integers 1
                                    // and 0.
                                    extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField() , 1);
                                } else {
                                    extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField() , 0);
                                }
                            }
                        }, value), position);

                    }
                }
            }
        }
    }

    /**
     * Action id 6 is EditorInfo.IME_ACTION_DONE. On it, the keyboard is hidden and true consumes
     * the action. Other actions return false and keep their default handling.
     */
    private void setHideKeyboardOnDoneListener(EditText editText) {
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == 6) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The logout menu is inflated only for a logged-in user. onResume calls
        // invalidateOptionsMenu, so this check runs again after login or logout.
        if (UserData.isIikoCardAuthenticated(getActivity())) {
            inflater.inflate(R.menu.iiko, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.iikocard_logout:
                // Clears the login flag, the stored guest and the name, phone and email. It then
                // notifies the callback and reruns onResume, which switches the screen to the
                // logged-out layout.
                UserData.setIikoCardAuthenticated(context, false);
                UserData.setIikoCardGuest(context, null);
                UserData.setUserName(context , "");
                UserData.setUserPhone(context , "");
                UserData.setUserMail(context , "");
                callback.iikoLogout();
                onResume();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void authenticate() {
        // Removes any login dialog already registered under the same tag and puts the transaction
        // on the back stack. The dialog calls back into this fragment through loggedIn.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("IikoCardLoginDialogFragment");
        if (prev != null) transaction.remove(prev);
        transaction.addToBackStack(null);
        IikoCardLoginDialogFragment dialog = IikoCardLoginDialogFragment.newInstance();
        dialog.setCallback(this);
        dialog.show(transaction, "IikoCardLoginDialogFragment");
    }

    private void showBalance() {
        balancesView.setHasFixedSize(true);
        // The list's layout manager reports that it cannot scroll vertically, so the list does not
        // scroll on its own.
        balancesView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // The adapter receives the parsed balances, and a vertical divider is drawn between the
        // rows.
        balancesView.setAdapter(new IikoCardBillsAdapter(context, balances));
        balancesView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }

    /**
     * Assigned at construction time, so it already exists when onCreateView attaches it to the
     * birthday view.
     */
    View.OnClickListener birthdayViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            birthdayDialog();
        }
    };

    private void birthdayDialog() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("BirthDatePickerDialogFragment");
        if (prev != null) transaction.remove(prev);
        transaction.addToBackStack(null);
        // Passes the currently shown birthday text to the dialog as its starting value, under its
        // own tag so a previous instance is removed first.
        BirthDatePickerDialogFragment dialogFragment = BirthDatePickerDialogFragment.newInstance(birthday.getText().toString());
        dialogFragment.show(transaction, "BirthDatePickerDialogFragment");
    }

    private void retrieveCachedData() {
        // Without a stored guest, the birthday is cleared. Name, phone and email always come from
        // UserData, so the views match storage after each call.
        this.guest = UserData.getIikoCardGuest(context);
        if (guest != null) birthday.setText(guest.getBirthday());
        else birthday.setText("");
        name.setText(UserData.getUserName(context));
        phone.setText(UserData.getUserPhone(context));
        email.setText(UserData.getUserMail(context));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the current input whenever the fragment pauses.
        cacheData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored values before choosing a layout, because logout and login both change
        // what is stored.
        retrieveCachedData();
        if (!UserData.isIikoCardAuthenticated(context)) {
            noBalanceView.setVisibility(View.VISIBLE);
            balancesView.setVisibility(View.GONE);
            authorizeButton.setVisibility(View.VISIBLE);
            // Detaching and reinstalling the watcher reapplies the mask before the field is
            // blanked. Focus is cleared first so that the focus listener's restore runs before
            // setText(""), leaving the field empty.
            watcher.removeFromTextView();
            watcher.installOn(phone);
            if (phone.hasFocus()) {
                phone.clearFocus();
            }
            phone.setText("");
        } else {
            noBalanceView.setVisibility(View.GONE);
            balancesView.setVisibility(View.VISIBLE);
            authorizeButton.setVisibility(View.GONE);
        }
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Builds a new Guest from the name and birthday views. Phone and email that currently show an
     * error are reset to their stored values before saving, so invalid input is not written.
     */
    private void cacheData() {
        Guest guest = new Guest();
        guest.setName(name.getText().toString());
        guest.setBirthday(birthday.getText().toString());
        UserData.setIikoCardGuest(context, guest);
        if (phone.getError() != null) {
            phone.setText(UserData.getUserPhone(context));
        }
        if (email.getError() != null) {
            email.setText(UserData.getUserMail(context));
        }
        UserData.setUserName(context, name.getText().toString());
        UserData.setUserMail(context, email.getText().toString());
        // The phone is stored only for a logged-in user; otherwise an empty phone is saved.
        if (UserData.isIikoCardAuthenticated(context)) {
            UserData.setUserPhone(context, phone.getText().toString());
        } else {
            UserData.setUserPhone(context, "");
        }
        if (additionalProfileFields == null) return;
        // Writes back every map entry for the configured groups as a String through its field
        // type. Fields with no map entry are skipped.
        for (Group group: groups) {
            for (Field field: group.getFields()) {
                if(extraProfileFieldModuleData.containsKey(group.getGroupField()) &&
                        extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField()))
                    UserData.setAdditionalField(field.getType(), group.getGroupField(), field.getField(),extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString() , context);

            }
        }
    }

    /**
     * Sets the receiver of logout notifications. The menu handler calls it, so it must be set
     * before the menu is used.
     */
    public void setCallback(IikoCardLogoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void loggedIn() {
        onResume();
    }

    /**
     * Implemented by the host to react when the user logs out from this screen.
     */
    public interface IikoCardLogoutCallback {
        void iikoLogout();
    }
}
