/*
 * Shows a dialog for editing the user's name, phone, e-mail and configurable extra profile fields,
 * then stores the changes and queues follow-up requests. onCreate loads the extra-field module and
 * the request queue. onCreateDialog builds a vertical form, seeds the static map
 * extraProfileFieldModuleData from UserData, and wires each widget so that edits write back into
 * that map. The OK handler compares the inputs with UserData, saves what differs, records one
 * analytics event and queues a client request, plus a wallet request when the company has the
 * wallet flag. When phone verification applies it clears the stored token and hands the digits to
 * PhoneConfirmationCallback, and on every OK it notifies UserInfoSetUpListener, so both setters
 * must run before OK is pressed to take effect.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.analytics.AnalyticsAWS;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.model.module.UniversalFields;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.model.module.type4.Field;
import com.jalrafen.coffee_automatization.model.module.type4.Group;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.ClientRequest;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.network.request.WalletBalanceRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.parser.PhoneNumberUnderscoreSlotsParser;
import ru.tinkoff.decoro.slots.Slot;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

public class UserInfoDialogFragment extends DialogFragment {
    public static final String TAG = "UserInfoDialogFragment";

    /**
     * Activity captured in onCreate; every UserData, ModulesData and analytics call below goes
     * through it, so it is only usable after onCreate has run.
     */
    private Context context;

    private List<EditText> views;
    /**
     * Module holding the configurable profile groups; null when the module is absent, and then no
     * extra fields are built or saved.
     */
    private AdditionalProfileFields additionalProfileFields;
    /**
     * Groups of the module, or an empty list when the module is absent, so the loops over it never
     * meet null.
     */
    private List<Group> groups;
    /**
     * Set to true in the OK handler when the entered digits differ from the stored phone or the
     * stored phone is unconfirmed; it is one of the conditions for starting verification.
     */
    private boolean phoneChanged;
    /**
     * Set to true each time the dialog is built; it is also required by the verification branch of
     * the OK handler.
     */
    private boolean registerBySMS;
    /**
     * Receives the digit-only phone when verification starts; it may stay null, which the OK
     * handler checks before calling it.
     */
    private PhoneConfirmationCallback phoneCallback;
    /**
     * Queue obtained in onCreate that receives the wallet and client requests queued on OK.
     */
    private VolleyRequestQueue queue;
    /**
     * Inflated form rows; the name, phone and mail rows are added to the layout in that order, and
     * the contract-number rows share one layout resource.
     */
    private View viewName;
    private View viewPhone;
    private View viewMail;
    private View viewExtra;
    private View viewExtra1;
    private View viewExtra2;

    /**
     * No arguments are bundled; the listeners are attached afterwards through the setters.
     */
    public static UserInfoDialogFragment newInstance() {
        return new UserInfoDialogFragment();
    }

    /**
     * Default no-op listener, so the OK handler can call it even when setCallback was never used.
     */
    private UserInfoSetUpListener callback = new UserInfoSetUpListener() {
        @Override
        public void updateOrderButtonStateDialog() {

        }
    };

    /**
     * Notified after every OK press, once the data has been saved, so the host can refresh its
     * order button.
     */
    public interface UserInfoSetUpListener {
        void updateOrderButtonStateDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        views = new ArrayList<>();

        // A missing module yields null; groups then falls back to an empty list, so both the build
        // loop and the save loop do nothing.
        additionalProfileFields = (AdditionalProfileFields) ModulesData.getModule(context, ModulesData.ADDITIONAL_PROFILE_FIELDS_MODULE);
        groups = (additionalProfileFields == null) ? new ArrayList<Group>() : additionalProfileFields.getGroups();

        queue = VolleyRequestQueue.getInstance(context);
    }

    /**
     * Replaces the no-op default listener that the OK handler calls.
     */
    public void setCallback(UserInfoSetUpListener callback) {
        this.callback = callback;
    }

    public void setOnPhoneConfirm(final PhoneConfirmationCallback callback) {
        this.phoneCallback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        // super.onStart shows the dialog, and an AlertDialog creates its buttons only when shown,
        // so the positive button can be recoloured here but not in onCreateDialog; the null check
        // covers a fragment that has no dialog.
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            BaseAppCompatActivity.coloringButtonText(getContext(), positiveButton, true);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(context.getResources().getColor(R.color.white));

        // Reset on every build; the verification branch of the OK handler requires it.
        registerBySMS = true;

        viewName = layoutInflater.inflate(R.layout.profile_item_name, null);
        viewPhone = layoutInflater.inflate(R.layout.profile_item_phone, null);
        viewMail = layoutInflater.inflate(R.layout.profile_item_email, null);
        viewExtra = layoutInflater.inflate(R.layout.profile_item_contract_number, null);
        viewExtra1 = layoutInflater.inflate(R.layout.profile_item_contract_number, null);
        viewExtra2 = layoutInflater.inflate(R.layout.profile_item_contract_number, null);

        final EditText nameEditText = viewName.findViewById(R.id.editText);
        final EditText phoneEditText = viewPhone.findViewById(R.id.editText);
        final EditText mailEditText = viewMail.findViewById(R.id.editText);
        final EditText extraEditText = viewExtra.findViewById(R.id.editText);

        // Top padding on the first row only, so the later rows stay flush.
        viewName.setPadding(0, Helper.dpToPx(16f), 0, 0);

        // The mask is installed before the stored phone is put in, so the stored digits are
        // formatted by the mask as they are inserted.
        installMaskWatcher(phoneEditText);

        // Kept for the focus choice at the end of this method.
        final String phone = UserData.getUserPhone(context);
        phoneEditText.setText(UserData.getUserPhone(context));

        linearLayout.addView(viewName);
        linearLayout.addView(viewPhone);
        linearLayout.addView(viewMail);

        // When the client-tip module exists, its string form is shown below the mail row with 16
        // dp side and bottom margins; -2 is WRAP_CONTENT for both width and height.
        if (ModulesData.hasModule(context, ModulesData.CLIENT_TIP_MODULE)) {
            TextView textView = new TextView(context);
            textView.setText(ModulesData.getModule(context, ModulesData.CLIENT_TIP_MODULE).toString());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2,-2);
            layoutParams.setMargins(Helper.dpToPx(16), 0, Helper.dpToPx(16), Helper.dpToPx(16));

            textView.setLayoutParams(layoutParams);
            linearLayout.addView(textView);
        }

        // The cursor goes to the end of the prefilled name, and each later edit sends the full
        // current text as a name_entered analytics event.
        final String name = UserData.getUserName(context);
        nameEditText.setText(name);
        nameEditText.setSelection(name.length());
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, "name_entered", "" + s.toString());
            }
        });
        // Same handling as the name: the cursor goes to the end, and each edit sends the full text
        // as mail_entered.
        final String mail = UserData.getUserMail(context);
        mailEditText.setText(mail);
        mailEditText.setSelection(mail.length());
        mailEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, "mail_entered", "" + s.toString());
            }
        });

        // First pass fills extraProfileFieldModuleData with stored values, one inner map per group
        // keyed by field name. Keys already present are kept, and because the map is static,
        // values left by an earlier dialog instance win over UserData.
        if (additionalProfileFields != null) {
            for (Group group : groups) {
                for (Field field : group.getFields()) {
                    String fieldData = UserData.getAdditionalField(field.getType(), group.getGroupField(), field.getField(), context);
                    if (!extraProfileFieldModuleData.containsKey(group.getGroupField())) extraProfileFieldModuleData.put(group.getGroupField(), new HashMap<String, Object>());
                    if (!extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), fieldData);
                }
            }

            // Second pass builds one widget per field and wires it to write changes back into its
            // group's inner map, which the OK handler later saves.
            for (final Group group : groups) {
                List<Field> fields = group.getFields();
                // Sorts the group's field list in place by Field's own ordering, which decides the
                // order in which the rows appear.
                Collections.sort(fields);
                for (final Field field : fields) {
                    switch (field.getType()) {
                        // text input
                        case 0:
                        case 1: {
                            linearLayout.addView(UniversalFields.getViewWithEditText(field, extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField()) ? extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString() : "", layoutInflater, new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), s.toString());
                                    AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, String.format("%s_%s_entered", group.getGroupField(), field.getField()), s.toString());
                                }
                            }));
                            break;
                        }

                        // checkbox
                        case 5: {
                            linearLayout.addView(UniversalFields.getViewWithCheckbox(field, getActivity().getLayoutInflater(), new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), 1);
                                    else extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), 0);
                                }
                            }, extraProfileFieldModuleData.containsKey(group.getGroupField()) && extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField()) ? (!TextUtils.isEmpty(extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString()) ? extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString() : "0") : "0"));
                            break;
                        }

                        // counter with plus/minus buttons
                        case 2: {
                            // A counter with no stored value starts at 1. The value listener
                            // stores each new int, while the minus and plus clicks only send
                            // analytics carrying whatever value the map holds at click time.
                            if (!extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), 1);
                            linearLayout.addView(UniversalFields.getViewWithPlusMinus(field, extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString(), layoutInflater, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, String.format("%s_%s_minus_click", group.getGroupField(), field.getField()), extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                    AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, String.format("%s_%s_entered", group.getGroupField(), field.getField()), extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, String.format("%s_%s_plus_click", group.getGroupField(), field.getField()), extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                    AnalyticsTracker.sendEvent(context, R.string.userInfoScreen, String.format("%s_%s_entered", group.getGroupField(), field.getField()), extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                }
                            }, new UniversalFields.OnValueChangeListener() {
                                @Override
                                public void OnValueChanged(int value) {
                                    extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), value);
                                }
                            }));
                            break;
                        }

                        // date
                        case 3: {
                            String date;
                            // Date rows show the stored text, or the not_chosen string when the
                            // value is missing or empty.
                            if (extraProfileFieldModuleData.containsKey(group.getGroupField()) && extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) {
                                date = extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                                if (TextUtils.isEmpty(date)) date = getString(R.string.not_chosen);
                            } else date = getString(R.string.not_chosen);
                            linearLayout.addView(UniversalFields.getViewWithDatePicker(context, field, getActivity().getLayoutInflater(), date, new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                    // DatePicker and Calendar both use zero-based months, so month
                                    // 0 with day 5 is stored as text ending in -01-05 in the
                                    // yyyy-MM-dd form.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.set(Calendar.YEAR, year);
                                    calendar.set(Calendar.MONTH, month);
                                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                    extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), simpleDateFormat.format(calendar.getTime()));
                                }
                            }));
                            break;
                        }

                        // choice from a list of variants
                        case 4: {
                            String text;
                            // Choice rows show the stored variant; when it is missing or empty
                            // they show the variant at index getDefaultVariant in the options
                            // list.
                            if (extraProfileFieldModuleData.containsKey(group.getGroupField()) && extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) {
                                text = extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                                if (TextUtils.isEmpty(text)) text = field.getOptions().getVariants().get(field.getOptions().getDefaultVariant());
                            } else {
                                text = field.getOptions().getVariants().get(field.getOptions().getDefaultVariant());
                            }
                            linearLayout.addView(UniversalFields.getViewWithChoices(context, field, getActivity().getLayoutInflater(), new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Selecting position p stores variants.get(p), so the map
                                    // holds the variant text, not its index.
                                    extraProfileFieldModuleData.get(group.getGroupField()).put(field.getField(), field.getOptions().getVariants().get(position));
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            }, text));
                            break;
                        }
                    }

                }
            }
        }

        // The contract number is prefilled with the cursor at its end; the OK handler reads it
        // back like the other inputs.
        final String contractNumber = UserData.getContractNumber(getActivity());
        extraEditText.setText(contractNumber);
        extraEditText.setSelection(contractNumber.length());

        // Saving happens only here: each input is compared with its stored value, changes are
        // written, requests are queued, verification may start, and then the dialog closes.
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String editPhone = phoneEditText.getText().toString();
                String editName = nameEditText.getText().toString();
                String editMail = mailEditText.getText().toString();
                String editNumber = extraEditText.getText().toString();

                // Strips every non-digit, so a masked value such as "+1 (23) 4" becomes "1234";
                // this digit string is what gets compared, stored and passed on.
                final String editPhoneDigits = editPhone.replaceAll("\\D+", "");

                // One ProfileEdited event collects a true or false attribute for each basic field
                // and is recorded once, after all saves.
                AnalyticsAWS.EventBuilder event = AnalyticsAWS.createEvent("ProfileEdited");

                // An unchanged number still counts as changed while the stored phone is
                // unconfirmed, so pressing OK again re-enters verification; the confirmed flag is
                // cleared whenever the phone is saved here.
                if (!editPhoneDigits.equals(UserData.getUserPhone(context)) || !UserData.getPhoneConfirmed(context)) {
                    phoneChanged = true;
                    UserData.setUserPhone(context, editPhoneDigits);
                    UserData.setPhoneConfirmed(context, false);
                    event.addAttribute("phone", "true");
                } else event.addAttribute("phone", "false");

                // Name, mail and contract number are written only when they differ from the stored
                // values.
                if (!editName.equals(UserData.getUserName(context))) {
                    UserData.setUserName(context, editName);
                    event.addAttribute("name", "true");
                } else event.addAttribute("name", "false");

                if (!editMail.equals(UserData.getUserMail(context))) {
                    UserData.setUserMail(context, editMail);
                    event.addAttribute("mail", "true");
                } else event.addAttribute("mail", "false");

                if (!editNumber.equals(UserData.getContractNumber(context))) {
                    UserData.setContractNumber(context, editNumber);
                    event.addAttribute("contract", "true");
                } else event.addAttribute("contract", "false");

                // Every extra field with an entry in the map is saved as its string form, so
                // counter and checkbox ints are stored as decimal text; the attribute value
                // repeats the field name.
                if (additionalProfileFields != null) {
                    for (final Group group : groups) {
                        for (final Field field : group.getFields()) {
                            if (extraProfileFieldModuleData.containsKey(group.getGroupField()) && extraProfileFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) {
                                event.addAttribute(field.getField(), field.getField());
                                UserData.setAdditionalField(field.getType(), group.getGroupField(), field.getField(), extraProfileFieldModuleData.get(group.getGroupField()).get(field.getField()).toString(), context);
                            }
                        }
                    }
                }

                // The wallet balance request is queued only when the company has the wallet flag;
                // the client request is queued on every OK.
                if (CompanyData.getWalletFlag(context)) queue.add(new WalletBalanceRequest(context));
                queue.add(new ClientRequest(context));

                event.record();

                Helper.logDebug("PhoneModule", "Verification module: " + ModulesData.hasModule(context, ModulesData.PHONE_VERIFICATION_MODULE));
                Helper.logDebug("PhoneModule", "phone changed: " + phoneChanged);
                Helper.logDebug("PhoneModule", "register by SMS: " + registerBySMS);
                Helper.logDebug("PhoneModule", "Phone confirmed: " + UserData.getPhoneConfirmed(context));

                // Verification starts only when the module is present, the phone counts as
                // changed, SMS registration is on and there are more than 10 digits. The stored
                // token and the static request token are then both emptied before the callback
                // receives the digits.
                if (ModulesData.hasModule(context, ModulesData.PHONE_VERIFICATION_MODULE) && phoneChanged && registerBySMS && editPhoneDigits.length() > 10) {
                    UserData.setPhoneConfirmed(context, false);
                    UserData.setToken(context, "");
                    PrettyBaseRequest.TOKEN_VALUE = "";
                    Helper.logDebug("NeftPhone", "Token is: " + UserData.getToken(context));
                    if (phoneCallback != null) phoneCallback.onPhoneConfirm(editPhoneDigits);
                }

                // Fewer than 11 digits only shows a short toast; the data has already been saved
                // and the dialog still closes.
                if (editPhoneDigits.length() < 11) Toast.makeText(context, "Введите валидный номер телефона", Toast.LENGTH_SHORT).show();
                // The listener is notified whether or not the phone passed the length check.
                callback.updateOrderButtonStateDialog();

                dialog.dismiss();
            }
        });

        // Focus goes to the first of name, phone and mail that was empty in storage before
        // editing.
        if (TextUtils.isEmpty(name)) nameEditText.requestFocus();
        else if (TextUtils.isEmpty(phone)) phoneEditText.requestFocus();
        else if (TextUtils.isEmpty(mail)) mailEditText.requestFocus();

        // Cancelling closes the dialog without saving, since saving happens only in the OK
        // handler.
        builder.setView(linearLayout).setCancelable(true);
        return builder.create();

    }

    /**
     * Implemented by the host to start SMS confirmation; it receives the digit-only phone.
     */
    public interface PhoneConfirmationCallback {
        public void onPhoneConfirm(final String phone);
    }

    /**
     * Builds the phone mask from app config. Each '*' becomes '_', which
     * PhoneNumberUnderscoreSlotsParser reads as a digit slot, and a '+' is prepended when the
     * config mask has none. The terminated mask accepts no input beyond its slots, and the watcher
     * reformats the field on every change.
     */
    private void installMaskWatcher(EditText field) {
        String phoneMask = AppConfigData.PhoneMask.getMask(getContext()).replaceAll("\\*", "_");
        Helper.logDebug("Mask", phoneMask);
        StringBuilder builder = new StringBuilder(phoneMask);

        Slot[] slots;
        if (!phoneMask.contains("+")) {
            slots = new PhoneNumberUnderscoreSlotsParser().parseSlots("+" + builder.toString());
        } else {
            slots = new PhoneNumberUnderscoreSlotsParser().parseSlots(builder.toString());
        }
        Helper.logDebug("Mask", builder.toString());
        MaskImpl mask = MaskImpl.createTerminated(slots);

        MaskFormatWatcher formatWatcher = new MaskFormatWatcher(mask);
        formatWatcher.installOn(field);
    }

    /**
     * Static map of group field to (field name to value), shared by every instance of this dialog
     * for the life of the process. onCreateDialog seeds it, the widgets update it, and the OK
     * handler saves it.
     */
    private static Map<String, Map<String, Object>> extraProfileFieldModuleData = new HashMap<>();
}
