/*
 * Runs the order checkout screen. It shows the basket held in the shared StaticData order and lets
 * the user pick a delivery type, a venue or address, a time, a payment method, profile data, a
 * comment and module-defined extra fields, then sends the order. Most user changes end in
 * requestValidate. That method checks the order locally with checkOrderForErrors, cancels any
 * pending request tagged "validation" and posts a ValidateOrderNewRequest; the answer arrives in
 * successResponse(Validation), which sets prices, promo text, the wallet offer, gifts and the
 * order button. The order button leads to checkOrderAndSendIfOk, which posts an OrderPostRequest;
 * its answer arrives in successResponse(JSONObject) or errorResponse, and success writes order
 * history, subscribes to push topics and opens the history screen. Selections are kept in the
 * UserData, PaymentTypesData and related stores, and extra field values sit in two static maps
 * that go with every validation and order.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andrognito.flashbar.Flashbar;
import com.andrognito.flashbar.anim.FlashAnim;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.messaging.FirebaseMessaging;
import com.paypal.android.sdk.payments.PayPalAuthorization;
import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalFuturePaymentActivity;
import com.paypal.android.sdk.payments.PayPalService;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.ApplicationClass;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.AllVenuesActivity;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.DeliveryAddressActivity;
import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.activity.LicenceAgreementActivity;
import com.jalrafen.coffee_automatization.activity.MenuActivity;
import com.jalrafen.coffee_automatization.activity.OrderActivity;
import com.jalrafen.coffee_automatization.adapter.MultiselectProductsAdapter;
import com.jalrafen.coffee_automatization.adapter.OrderAdapter;
import com.jalrafen.coffee_automatization.adapter.VenuesAdapter;
import com.jalrafen.coffee_automatization.analytics.AnalyticsAWS;
import com.jalrafen.coffee_automatization.cache.ActivitiesCommunicationData;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.PushesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.OrderPostCallback;
import com.jalrafen.coffee_automatization.callback.PayPalCallback;
import com.jalrafen.coffee_automatization.callback.TimeSetCallback;
import com.jalrafen.coffee_automatization.callback.UpdateOrderCallback;
import com.jalrafen.coffee_automatization.callback.ValidateCallback;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.fragment.dialog.AskToConfirmDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.CheckSMSDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.DatePickerDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.DateTimeCustomPicker;
import com.jalrafen.coffee_automatization.fragment.dialog.PaymentChooseDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.UserAddressDialogFragment;
import com.jalrafen.coffee_automatization.fragment.dialog.UserInfoDialogFragment;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.ConfirmationType;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.OrderHistoryItem;
import com.jalrafen.coffee_automatization.model.OrderHistoryModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SelectableGift;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.Slot;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.model.Street;
import com.jalrafen.coffee_automatization.model.Substitute;
import com.jalrafen.coffee_automatization.model.ValidateItem;
import com.jalrafen.coffee_automatization.model.ValidatePromo;
import com.jalrafen.coffee_automatization.model.Validation;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.model.module.OrderFields;
import com.jalrafen.coffee_automatization.model.module.UniversalFields;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.AdditionalOrderFields;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.Field;
import com.jalrafen.coffee_automatization.model.module.type11_12_13.Group;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.paypal.PayPalBindRequest;
import com.jalrafen.coffee_automatization.network.request.OrderPostRequest;
import com.jalrafen.coffee_automatization.network.request.PhoneVerificationRequest;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.network.request.ValidateOrderNewRequest;
import com.jalrafen.coffee_automatization.network.request.WalletBalanceRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.SuperSpinner;
import com.jalrafen.coffee_automatization.view.transformations.CropCircle;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.json.JSONObject;

/**
 * The fragment is its own listener for order posting, validation, time picking, PayPal binding,
 * the payment, profile and address dialogs, and basket changes reported by OrderAdapter. Each of
 * these callbacks ends up refreshing a section of the screen and, in most cases, requesting a new
 * validation.
 */
public class OrderFragment extends Fragment implements OrderPostCallback, ValidateCallback, TimeSetCallback, PayPalCallback, PaymentChooseDialogFragment.RequestValidateListener, UserInfoDialogFragment.UserInfoSetUpListener, UserAddressDialogFragment.SetUserAddress, UpdateOrderCallback {
    /**
     * Request code for LicenceAgreementActivity. In onActivityResult, RESULT_OK ticks the licence
     * checkbox and RESULT_CANCELED unticks it, and the checkbox listener then stores the flag and
     * revalidates.
     */
    public static final int LICENCE_ACTIVITY_CODE = 101;
    /**
     * PayPal SDK environment that setUpPayPal places into the configuration for PayPalService and
     * for the future-payment activity.
     */
    private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_LIVE;
    /**
     * Request code for PayPalFuturePaymentActivity, which checkOrderForErrors starts when PayPal
     * is enabled, no payment is chosen and the order button was pressed.
     */
    private static final int REQUEST_CODE_FUTURE_PAYMENT = 1310;

    /**
     * Request code for AllVenuesActivity, opened from the venue dialog's map button. Its result
     * carries a "selected_venue" index into venueList.
     */
    public static final int ACTIVITY_ALL_VENUES_CODE = 3432;

    /**
     * Request code for DeliveryAddressActivity, opened by dialogAddress when the user has no saved
     * addresses yet.
     */
    public static final int ACTIVITY_DELIVERY_ADDRESS = 5792;

    /**
     * Static, so the "several venues nearby" check in setUpVenue runs once per process, not once
     * per fragment instance.
     */
    private static Boolean first = false;

    /**
     * Static venue list, reloaded in onCreate. Positions from the venue dialog and from
     * AllVenuesActivity index into this list, so both must see the same order of entries.
     */
    private static List<Venue> venueList;
    /**
     * Values of the additional order fields, keyed by group field and then by field name. The map
     * is static, so entered values outlive a recreated fragment. It is passed as-is to every
     * ValidateOrderNewRequest and OrderPostRequest.
     */
    private static Map<String, Map<String, Object>> extraOrderFieldModuleData = new HashMap<>();
    /**
     * Values of the simpler order modules under the keys "num_people", "cash_change" and
     * "confirm_by_sms". It is static for the same reason as the map above and is sent with
     * validation and order requests.
     */
    private static Map<String, Object> modulesData = new HashMap<>();

    /**
     * Counts the gifts the user has picked from the selectable-gifts dialog during this fragment's
     * life.
     */
    private int selectedGiftsNumber = 0;

    /**
     * Set when the order button is tapped. It lets checkOrderForErrors start the PayPal or card
     * binding flows and lets successResponse record the "OrderSubmitted" event. Every failed check
     * resets it, so validations not started by a tap never launch binding.
     */
    private boolean orderButtonPressed = false;
    /**
     * Set while updateStateOfButtons rebuilds every section. The many setUp calls that would each
     * trigger requestValidate return early, and a single validation runs at the end.
     */
    private boolean dontValidate = false;

    /**
     * Set when a validation request is queued; successResponse(Validation) reports the elapsed
     * time as "price_loaded".
     */
    private long startTime;
    /**
     * Set just after the order request is queued.
     */
    private long startTimePostOrder;

    /**
     * The last validation answer. preValidate clears it, and successResponse(Validation) clears it
     * again when there is no promo or delivery text to show.
     */
    private Validation validation;

    private Context mContext;

    private View rootView;

    private TextView promoTextView;
    private CardView plusButton;
    private TextView sumLabel;
    private TextView venueTitle;
    private TextView userTitle;
    private TextView promocodeTitle;
    private TextView commentTextView;

    private RelativeLayout promoLayout;
    private TextView priceAfter;
    private ProgressBar progressBar;
    private TextView paymentTitle;

    private Flashbar flashbar;

    private RecyclerView ordersListView;
    private LinearLayout settingsLayout;

    private CheckBox checkBox;
    private Switch switcher;

    private RelativeLayout layoutBonus;
    private RelativeLayout pointsLayout;
    private RelativeLayout priceLayout;
    private RelativeLayout userLayout;
    private RelativeLayout shopLayout;

    private ImageView mapImage;
    private ImageView clockImage;
    private ImageView userImage;
    private ImageView promocodeImage;
    private ImageView commentImage;
    private ImageView paymentImage;

    private TextView delivery;
    private TextView pointsTextView;

    private RelativeLayout clockLayout;
    private RelativeLayout commentLayout;
    private LinearLayout licence;
    private RelativeLayout paymentLayout;
    private RelativeLayout promocodeLayout;
    private SuperSpinner spinner;
    private AppCompatButton orderButton;

    private RadioGroup deliveryLayout;
    private AppCompatRadioButton orderAheadRadioButton;
    private AppCompatRadioButton inCafeAheadRadioButton;
    private AppCompatRadioButton deliveryAheadRadioButton;

    private CurrentOrder currentOrder;
    private List<DeliveryType> deliveryTypes;
    private ArrayAdapter<Slot> slotArrayAdapter;

    private VolleyRequestQueue queue;
    private PaymentManager manager;
    private ProgressDialog progressDialog;
    private ProgressDialog progressDialogPayPal;

    // PayPal stuff
    private PayPalConfiguration config;
    private OrderAdapter orderAdapter;
    /**
     * Largest wallet amount the server allows for this order, taken from the last validation.
     * preValidate resets it to 0. It is sent with the order only while the bonus switch is on.
     */
    private double maxWalletPayment;

    /**
     * Main-thread handler that runs timeSetter, the once-a-minute refresh of the earliest delivery
     * time in picker mode 1.
     */
    final Handler handler = new Handler();
    /**
     * Created lazily in setUpSpinnerChooseTimeNewLogic. It is removed in onStop, in timeSet and
     * before each repost, so at most one copy is pending.
     */
    Runnable timeSetter;

    /**
     * One animator set is reused so animateGiftsIcon can skip a new pulse while the previous one
     * is still running.
     */
    private AnimatorSet newBasketAnimatorSet =  new AnimatorSet();

    /**
     * Loads the context, the shared request queue, delivery types, venues and the shared current
     * order before any view exists. It starts PayPalService when PayPal is enabled and reports the
     * screen to AppsFlyer only when an AppsFlyer key is configured.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();

        queue = VolleyRequestQueue.getInstance(mContext);

        deliveryTypes = CompanyData.getDeliveryTypes(mContext);
        venueList = LoadedData.getVenues(mContext);
        currentOrder = StaticData.getInstance().getOrder();

        if (PaymentTypesData.getPayPalFlag(mContext))
            setUpPayPal();

        //track screen
        if (!TextUtils.isEmpty(AppConfigData.Keys.getAppsflyerKey(getContext()))) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().trackEvent(getContext(), "order_screen", eventValue);
        }
    }

    /**
     * The order of calls matters. initViews inflates rootView and sets every field that the later
     * calls use. setUpPayment() creates the card payment manager. preValidate resets the price
     * display. Click listeners come last. The full section rebuild and the first validation happen
     * later, in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initViews(inflater, container);
        setUpPayment();
        preValidate(rootView);
        setUpOnClickListeners(rootView);

        AnalyticsTracker.sendScreen(mContext, R.string.orderScreen);

        return rootView;
    }

    /**
     * Attaches keyboard-hiding touch listeners across the whole view tree once it is built.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpUI(rootView);
    }

    /**
     * Inflates the layout, looks up every widget, applies the company colours and builds the
     * module-driven rows inside settingsLayout. Each row gets a tag so
     * applyExtraOrderFieldRestrictions can find it later.
     */
    private void initViews(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_order, container, false);

        promoTextView = rootView.findViewById(R.id.message);

        orderAheadRadioButton = rootView.findViewById(R.id.order_ahead);
        inCafeAheadRadioButton = rootView.findViewById(R.id.in_cafe);
        deliveryAheadRadioButton = rootView.findViewById(R.id.delivery);

        delivery = rootView.findViewById(R.id.delivery_title);
        deliveryLayout = rootView.findViewById(R.id.deliveryTypeLayout);

        promocodeLayout = rootView.findViewById(R.id.promocodeLayout);

        paymentLayout = rootView.findViewById(R.id.paymentLayout);
        priceLayout = rootView.findViewById(R.id.layoutPrice);
        ordersListView = rootView.findViewById(R.id.listViewOrder);
        plusButton = rootView.findViewById(R.id.plusButton);
        sumLabel = rootView.findViewById(R.id.totalSumLabel);

        venueTitle = rootView.findViewById(R.id.venueTitle);
        spinner = rootView.findViewById(R.id.clockTitle);
        userTitle = rootView.findViewById(R.id.userTitle);
        promocodeTitle = rootView.findViewById(R.id.promocodeTitle);
        commentTextView = rootView.findViewById(R.id.commentTitle);

        licence = rootView.findViewById(R.id.licenceLayout);
        checkBox = rootView.findViewById(R.id.licenceCheckBox);

        paymentImage = rootView.findViewById(R.id.paymentImage);

        paymentTitle = rootView.findViewById(R.id.paymentTitle);
        shopLayout = rootView.findViewById(R.id.shopLayout);
        clockLayout = rootView.findViewById(R.id.clockLayout);
        commentLayout = rootView.findViewById(R.id.commentLayout);
        userLayout = rootView.findViewById(R.id.userLayout);

        orderButton = rootView.findViewById(R.id.continueButton);
        switcher = rootView.findViewById(R.id.bonus_enabled);
        promoLayout = rootView.findViewById(R.id.promoLayout);
        progressBar = rootView.findViewById(R.id.progressBar);
        priceAfter = rootView.findViewById(R.id.promoPrice);
        layoutBonus = rootView.findViewById(R.id.layoutBonus);
        settingsLayout = rootView.findViewById(R.id.settingsLayout);

        mapImage = rootView.findViewById(R.id.mapImage);
        clockImage = rootView.findViewById(R.id.clockImage);
        userImage = rootView.findViewById(R.id.userImage);
        promocodeImage = rootView.findViewById(R.id.promocodeImage);
        commentImage = rootView.findViewById(R.id.commentImage);

        BaseAppCompatActivity.coloringProgressBar(mContext, progressBar);
        BaseAppCompatActivity.coloringTextRadioButton(mContext, orderAheadRadioButton);
        BaseAppCompatActivity.coloringTextRadioButton(mContext, inCafeAheadRadioButton);
        BaseAppCompatActivity.coloringTextRadioButton(mContext, deliveryAheadRadioButton);
        BaseAppCompatActivity.coloringTextCheckbox(mContext, checkBox);
        BaseAppCompatActivity.coloringTextSwitch(mContext, switcher);
        BaseAppCompatActivity.coloringTextToBase(mContext, rootView.findViewById(R.id.totalLabel));
        BaseAppCompatActivity.coloringTextHint(mContext, venueTitle);
        BaseAppCompatActivity.coloringText(mContext, venueTitle);
        BaseAppCompatActivity.coloringText(mContext, delivery);
        BaseAppCompatActivity.coloringTextHint(mContext, delivery);
        BaseAppCompatActivity.coloringTextHint(mContext, userTitle);
        BaseAppCompatActivity.coloringText(mContext, userTitle);
        BaseAppCompatActivity.coloringText(mContext, promocodeTitle);
        BaseAppCompatActivity.coloringTextHint(mContext, promocodeTitle);
        BaseAppCompatActivity.coloringTextHint(mContext, paymentTitle);
        BaseAppCompatActivity.coloringText(mContext, paymentTitle);
        BaseAppCompatActivity.coloringTextHint(mContext, commentTextView);
        BaseAppCompatActivity.coloringText(mContext, commentTextView);
        BaseAppCompatActivity.coloringTextError(mContext, priceAfter);
        BaseAppCompatActivity.coloringTextError(mContext, rootView.findViewById(R.id.star));
        BaseAppCompatActivity.coloringAdditionalText(mContext, promoTextView);
        BaseAppCompatActivity.coloringRadioButton(mContext, orderAheadRadioButton);
        BaseAppCompatActivity.coloringRadioButton(mContext, inCafeAheadRadioButton);
        BaseAppCompatActivity.coloringRadioButton(mContext, deliveryAheadRadioButton);
        BaseAppCompatActivity.coloringImageViewBackground(mContext, mapImage);
        BaseAppCompatActivity.coloringImageViewBackground(mContext, clockImage);
        BaseAppCompatActivity.coloringImageViewBackground(mContext, userImage);
        BaseAppCompatActivity.coloringImageViewBackground(mContext, commentImage);
        BaseAppCompatActivity.coloringImageViewBackground(mContext, paymentImage);
        BaseAppCompatActivity.coloringButtonBackground(mContext, orderButton);

        // When the custom button text module is present, its value is cast to String and replaces
        // the order button label.
        if (ModulesData.hasModule(mContext, ModulesData.CUSTOM_ORDER_BUTTON_TEXT)) {
            String noText = (String) ModulesData.getModule(mContext, ModulesData.CUSTOM_ORDER_BUTTON_TEXT);
            orderButton.setText(noText);
        }

        // People-count row with plus and minus buttons. It starts at "1" the first time. Later
        // values are Integers from the change callback, so toString is used both for display and
        // for analytics.
        if (ModulesData.hasModule(mContext, ModulesData.PEOPLE_NUMBER_MODULE)) {
            String number;
            if (!modulesData.containsKey("num_people"))
                modulesData.put("num_people", "1");
            number = modulesData.get("num_people").toString();
            View view = UniversalFields.getViewWithPlusMinus(OrderFields.getPeopleNumberField(mContext), number, inflater, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsAWS.createEvent("CountOfPersonsChanged").addAttribute("count", modulesData.get("num_people").toString()).record();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsAWS.createEvent("CountOfPersonsChanged").addAttribute("count", modulesData.get("num_people").toString()).record();
                }
            }, new UniversalFields.OnValueChangeListener() {
                // Each plus or minus change stores the new count and revalidates, because the
                // count is sent with the validation request.
                @Override
                public void OnValueChanged(int value) {
                    modulesData.put("num_people", value);
                    requestValidate(rootView);
                }
            });
            // The tag lets code that looks rows up in settingsLayout by tag find this one.
            view.setTag("num_people");
            settingsLayout.addView(view);
        }


        // Cash-change row. The first value is an empty string. The field definition also receives
        // the delivery and payment types so its visibility can be restricted by them.
        if (ModulesData.hasModule(mContext, ModulesData.CASH_CHANGE_MODULE)) {
            String number;
            if (!modulesData.containsKey("cash_change"))
                modulesData.put("cash_change", "");
            number = modulesData.get("cash_change").toString();
            View view = UniversalFields.getViewWithEditText(OrderFields.getCashChangeField(mContext, deliveryTypes, PaymentTypesData.getPaymentTypes(mContext)), number, inflater, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // The typed value is stored on every keystroke, but validation runs only when
                    // the keyboard's Done action fires, so typing does not send a request per
                    // character.
                    modulesData.put("cash_change", s.toString());
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "cash_change_entered", s.toString());
                }
            });

            // The row layout is expected to contain an EditText with this id; it gets the Done
            // handling.
            EditText editText = view.findViewById(R.id.editText);

            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        requestValidate(rootView);
                        return true;
                    }
                    return false;
                }
            });

            view.setTag("cash_change");
            settingsLayout.addView(view);
        }

        // Builds one row per field of each group of the additional order fields module. The field
        // type decides the widget, and values are stored under group field and then field name.
        if (ModulesData.hasModule(mContext, ModulesData.ADDITIONAL_ORDER_FIELDS_MODULE)) {
            AdditionalOrderFields module = (AdditionalOrderFields) ModulesData.getModule(mContext, ModulesData.ADDITIONAL_ORDER_FIELDS_MODULE);
            if (module != null) {
                final List<com.jalrafen.coffee_automatization.model.module.type11_12_13.Group> groups = module.getGroups();

                for (final Group group : groups) {
                    List<Field> fields = group.getFields();
                    // Sorts the module's own field list in place by the natural ordering of Field,
                    // so rows are added in that order.
                    Collections.sort(fields);
                    for (final Field field : fields) {
                        View view;
                        // Type codes handled here are 0, 1 and 8 (text), 2 (plus/minus), 3 (date),
                        // 4 (choice) and 5 (checkbox). Any other type adds no row.
                        switch (field.getType()) {
                            case 2:
                                // A plus/minus field that has no stored value starts at 1. The
                                // stored value is then read back for display.
                                if (!extraOrderFieldModuleData.containsKey(group.getGroupField()) ||
                                        !extraOrderFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) {
                                    extraOrderFieldModuleData.put(group.getGroupField(), new HashMap<String, Object>());
                                    extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), 1);
                                }
                                view = UniversalFields.getViewWithPlusMinus(field, extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString(), inflater, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String action = String.format("%s_%s_minus_click", group.getGroupField(), field.getField());
                                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, action, extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                        String action2 = String.format("%s_%s_entered", group.getGroupField(), field.getField());
                                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, action2, extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                    }
                                    }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String action = String.format("%s_%s_plus_click", group.getGroupField(), field.getField());
                                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, action, extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                        String action2 = String.format("%s_%s_entered", group.getGroupField(), field.getField());
                                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, action2, extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString());
                                    }
                                }, new UniversalFields.OnValueChangeListener() {
                                    @Override
                                    public void OnValueChanged(int value) {
                                        // Stores the new count as an Integer and revalidates.
                                        extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), value);
                                        requestValidate(rootView);
                                    }
                                });
                                // Field.getTag(groupField) gives the tag that
                                // applyExtraOrderFieldRestrictions uses to show or hide this row.
                                view.setTag(field.getTag(group.getGroupField()));
                                settingsLayout.addView(view);
                                break;
                            // Text fields are prefilled from the stored value, or left empty when
                            // their group or field has no entry yet.
                            case 0:
                            case 1:
                            case 8:
                                view = UniversalFields.getViewWithEditText(field,
                                        !extraOrderFieldModuleData.containsKey(group.getGroupField()) ||
                                                !extraOrderFieldModuleData.get(group.getGroupField()).containsKey(field.getField())
                                                        ? ""
                                                        : extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString(),
                                        inflater,
                                        new TextWatcher() {
                                            @Override
                                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                            }

                                            @Override
                                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                            }

                                            // The group map is created on first input so the put
                                            // below has a target.
                                            @Override
                                            public void afterTextChanged(Editable s) {
                                                //add field value
                                                if (!extraOrderFieldModuleData.containsKey(group.getGroupField()))
                                                    extraOrderFieldModuleData.put(group.getGroupField(), new HashMap<String, Object>());
                                                extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), s.toString());

                                                //analytics
                                                String action = String.format("%s_%s_entered", group.getGroupField(), field.getField());
                                                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, action, s.toString());
                                            }
                                        });
                                view.setTag(field.getTag(group.getGroupField()));
                                final EditText editText = view.findViewById(R.id.editText);

                                // The Done action hides the keyboard before revalidating, so the
                                // result is not covered by the soft keyboard.
                                editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                    @Override
                                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                                            hideSoftKeyboard(getActivity());
                                            requestValidate(rootView);
                                            return true;
                                        }
                                        return false;
                                    }
                                });

                                // Revalidates when the keyboard closes while this field has focus.
                                // One listener is registered on the activity for each text field.
                                KeyboardVisibilityEvent.setEventListener(getActivity(), new KeyboardVisibilityEventListener() {
                                    @Override
                                    public void onVisibilityChanged(boolean isOpen) {
                                        if (editText.hasFocus() && !isOpen)
                                            requestValidate(rootView);
                                    }
                                });
                                // Losing focus also revalidates. One edit may therefore trigger
                                // several validations, but each new requestValidate cancels the
                                // earlier pending request.
                                editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View v, boolean hasFocus) {
                                        if (!hasFocus)
                                            requestValidate(rootView);
                                    }
                                });
                                settingsLayout.addView(view);
                                break;
                            // Date fields show the "not chosen" text until a date is stored.
                            case 3:
                                String defaultValue = !extraOrderFieldModuleData.containsKey(group.getGroupField()) ||
                                        !extraOrderFieldModuleData.get(group.getGroupField()).containsKey(field.getField())
                                                ? getString(R.string.not_chosen)
                                                : extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                                view = UniversalFields.getViewWithDatePicker(mContext, field, getActivity().getLayoutInflater(), defaultValue, new DatePickerDialog.OnDateSetListener() {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        //add field value
                                        if (!extraOrderFieldModuleData.containsKey(group.getGroupField()))
                                            extraOrderFieldModuleData.put(group.getGroupField(), new HashMap<String, Object>());
                                        // The value is stored as yyyy-MM-dd. DatePicker's
                                        // monthOfYear is zero-based, like Calendar.MONTH, so it is
                                        // set without adjustment.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        Calendar C = Calendar.getInstance();
                                        C.set(Calendar.YEAR, year);
                                        C.set(Calendar.MONTH, monthOfYear);
                                        C.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                        extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), sdf.format(C.getTime()));
                                        requestValidate(rootView);
                                    }
                                });
                                view.setTag(field.getTag(group.getGroupField()));
                                settingsLayout.addView(view);
                                break;
                            // The first value shown is the variant at the option's default index.
                            // A stored value for this field takes its place.
                            case 4:
                                String defaultValue2 = field.getOptions().getVariants().get(field.getOptions().getDefaultVariant());
                                if (extraOrderFieldModuleData.containsKey(group.getGroupField()) &&
                                        extraOrderFieldModuleData.get(group.getGroupField()).containsKey(field.getField())) {
                                    defaultValue2 = extraOrderFieldModuleData.get(group.getGroupField()).get(field.getField()).toString();
                                }
                                view = UniversalFields.getViewWithChoices(mContext, field, getActivity().getLayoutInflater(), new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        if (!extraOrderFieldModuleData.containsKey(group.getGroupField()))
                                            extraOrderFieldModuleData.put(group.getGroupField(), new HashMap<String, Object>());
                                        // Stores the variant text at the picked position, not the
                                        // position itself.
                                        extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), field.getOptions().getVariants().get(position));
                                        requestValidate(rootView);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> parent) {

                                    }
                                }, defaultValue2);
                                view.setTag(field.getTag(group.getGroupField()));
                                settingsLayout.addView(view);
                                break;
                            // Checkbox fields store 1 when checked and 0 when unchecked.
                            case 5:
                                view = UniversalFields.getViewWithCheckbox(field, getActivity().getLayoutInflater(), new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        if (!extraOrderFieldModuleData.containsKey(group.getGroupField()))
                                            extraOrderFieldModuleData.put(group.getGroupField(), new HashMap<String, Object>());
                                        if (isChecked) {
                                            extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), 1);
                                        } else {
                                            extraOrderFieldModuleData.get(group.getGroupField()).put(field.getField(), 0);
                                        }
                                        requestValidate(rootView);
                                    }
                                });
                                view.setTag(field.getTag(group.getGroupField()));
                                settingsLayout.addView(view);
                                break;
                        }


                    }
                }
            }
        }

        // Confirmation-method row. The stored module setting gives the first value, and the choice
        // is kept both in the module settings and in modulesData as 1 for SMS or 0 for a call.
        if (ModulesData.hasModule(mContext, ModulesData.CONFIRM_SMS_MODULE)) {
            // Boolean.valueOf yields true only for "true" in any letter case, so a missing or
            // other setting starts as a call confirmation.
            final boolean initialValue = Boolean.valueOf(ModulesData.getModuleInfo(ModulesData.CONFIRM_SMS_MODULE, "confirm_by_sms", "confirm_by_sms", mContext));
            if (!modulesData.containsKey("confirm_by_sms"))
                modulesData.put("confirm_by_sms", (initialValue ? 1 : 0));
            View view = OrderFields.getConfirmSmsView(inflater);
            // The spinner shows SMS first and call second, and list positions map straight to
            // these entries.
            final List<ConfirmationType> confirmTypes = new ArrayList<>();

            ConfirmationType type1 = new ConfirmationType(ConfirmationType.CONFIRM_BY_SMS);
            ConfirmationType type2 = new ConfirmationType(ConfirmationType.CONFIRM_BY_CALL);
            confirmTypes.add(type1);
            confirmTypes.add(type2);

            ArrayAdapter<ConfirmationType> adapter = new ArrayAdapter<>(mContext, R.layout.confirmationtype_chooser_order, confirmTypes);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            SuperSpinner spinner = view.findViewById(R.id.confirmation_spinner);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The choice is decided by comparing the type name to the SMS constant.
                    boolean confirmTypeSms = confirmTypes.get(position).getName().equals(ConfirmationType.CONFIRM_BY_SMS);
                    ModulesData.setModuleInfo(ModulesData.CONFIRM_SMS_MODULE, "confirm_by_sms", "confirm_by_sms", Boolean.toString(confirmTypeSms), mContext);

                    if (!modulesData.containsKey("confirm_by_sms")) {
                        if (confirmTypeSms)
                            modulesData.put("confirm_by_sms", 1);
                        else
                            modulesData.put("confirm_by_sms", 0);
                    } else {
                        modulesData.remove("confirm_by_sms");
                        if (confirmTypeSms)
                            modulesData.put("confirm_by_sms", 1);
                        else
                            modulesData.put("confirm_by_sms", 0);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            settingsLayout.addView(view);
        }
        // Row visibility is applied once here; setUpPayment(View) and requestValidate apply it
        // again after later changes.
        applyExtraOrderFieldRestrictions();
    }

    /**
     * Shows or hides the additional-field rows and the cash-change row for the current payment and
     * delivery ids. A row is visible when its field's isRestricted returns true for those two ids.
     * Rows are found by tag, and fields without a row are skipped.
     */
    private void applyExtraOrderFieldRestrictions() {
        int paymentType = PaymentTypesData.getPayment(mContext);
        int deliveryType = UserData.getDeliveryId(mContext);
        if (ModulesData.hasModule(mContext, ModulesData.ADDITIONAL_ORDER_FIELDS_MODULE)) {
            AdditionalOrderFields module = (AdditionalOrderFields) ModulesData.getModule(mContext, ModulesData.ADDITIONAL_ORDER_FIELDS_MODULE);
            for (final Group group : module.getGroups()) {
                List<Field> fields = group.getFields();
                for (Field field : fields) {

                    View view = settingsLayout.findViewWithTag(field.getTag(group.getGroupField()));
                    if (view == null)
                        continue;

                    if (field.isRestricted(paymentType, deliveryType))
                        view.setVisibility(View.VISIBLE);
                    else
                        view.setVisibility(View.GONE);
                }
            }
        }

        if (ModulesData.hasModule(mContext, ModulesData.CASH_CHANGE_MODULE)) {
            View view = settingsLayout.findViewWithTag("cash_change");
            if (view == null)
                return;
            // The cash-change field is rebuilt from the current delivery and payment types for
            // each check, then tested with the same rule as the other fields.
            if (OrderFields.getCashChangeField(mContext, deliveryTypes, PaymentTypesData.getPaymentTypes(mContext)).isRestricted(paymentType, deliveryType))
                view.setVisibility(View.VISIBLE);
            else
                view.setVisibility(View.GONE);
        }
    }

    /**
     * Fallback used when the stored delivery id matches no radio button. The first available type
     * in the order 0, 2, 1 is checked and stored.
     */
    private void checkRadioButton() {
        if (DeliveryType.containsId(0L, deliveryTypes)) {
            orderAheadRadioButton.setChecked(true);
            UserData.setDeliveryId(mContext, 0);
        } else if (DeliveryType.containsId(2L, deliveryTypes)) {
            deliveryAheadRadioButton.setChecked(true);
            UserData.setDeliveryId(mContext, 2);
        } else if (DeliveryType.containsId(1L, deliveryTypes)) {
            inCafeAheadRadioButton.setChecked(true);

            UserData.setDeliveryId(mContext, 1);
        }
    }

    /**
     * Hides the radio buttons for unavailable delivery types, installs their listeners, then
     * checks the button for the stored or default delivery id.
     */
    private void setUpDeliveryTypes(final View rootView) {
        if (!DeliveryType.containsId(0L, deliveryTypes))
            orderAheadRadioButton.setVisibility(View.GONE);
        if (!DeliveryType.containsId(1L, deliveryTypes))
            inCafeAheadRadioButton.setVisibility(View.GONE);
        if (!DeliveryType.containsId(2L, deliveryTypes))
            deliveryAheadRadioButton.setVisibility(View.GONE);

        // Picking a delivery type stores its id. A courier-card payment is reset to -1 so the user
        // has to choose again, and then the venue row and time picker are rebuilt for the new
        // type.
        orderAheadRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UserData.setDeliveryId(mContext, 0);
                    if (PaymentTypesData.getPayment(mContext) == PaymentTypesData.CARD_COURIER_TYPE) {
                        PaymentTypesData.setPayment(mContext, -1);
                        setUpPayment(rootView);
                    }
                    setUpVenue(rootView);
                    setUpSpinnerChooseTimeNewLogic(rootView);
                    AnalyticsAWS.createEvent("DeliveryTypeChanged").addAttribute("type", "order").record();
                }
            }
        });

        inCafeAheadRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UserData.setDeliveryId(mContext, 1);
                    if (PaymentTypesData.getPayment(mContext) == PaymentTypesData.CARD_COURIER_TYPE) {
                        PaymentTypesData.setPayment(mContext, -1);
                        setUpPayment(rootView);
                    }
                    setUpVenue(rootView);
                    setUpSpinnerChooseTimeNewLogic(rootView);
                    AnalyticsAWS.createEvent("DeliveryTypeChanged").addAttribute("type", "incafe").record();
                }
            }
        });

        deliveryAheadRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UserData.setDeliveryId(mContext, 2);
                    // Switching to delivery clears a custom payment whose title equals this fixed
                    // text (letter case ignored), and the payment row is redrawn without a
                    // selection.
                    if (PaymentTypesData.getPayment(mContext) == PaymentTypesData.CUSTOM_TYPE && PaymentTypesData.getCustomTypeTitle(mContext).equalsIgnoreCase("Картой на месте")) {
                        PaymentTypesData.setPayment(mContext, -1);
                        setUpPayment(rootView);
                    }
                    setUpVenue(rootView);
                    setUpSpinnerChooseTimeNewLogic(rootView);
                    AnalyticsAWS.createEvent("DeliveryTypeChanged").addAttribute("type", "delivery").record();
                }
            }
        });

        // A stored id of -1, or one missing from a non-empty type list, falls back to the type
        // flagged as the default choice, or else to the first type.
        int deliveryId = UserData.getDeliveryId(mContext);
        if ((!DeliveryType.containsId(deliveryId, deliveryTypes) && !deliveryTypes.isEmpty()) ||
                deliveryId == -1) {
            // No delivery type were chosen previously. Get list again and choose default option
            List<DeliveryType> deliveryTypeList = CompanyData.getDeliveryTypes(mContext);
            if (deliveryTypeList != null) {
                boolean setDef = false;
                for (int i = 0; i < deliveryTypeList.size(); i++) {
                    if (deliveryTypeList.get(i).isDefaultChoice()) {
                        deliveryId = deliveryTypeList.get(i).getId();
                        UserData.setDeliveryId(mContext, deliveryId);

                        setDef = true;
                        break;
                    }
                }
                // The first type's id is not stored here. setChecked below fires the listener that
                // stores it, unless that radio button is already checked.
                if (!setDef && !deliveryTypeList.isEmpty()) {
                    // No default flag were set for neither of the delivery types. Choose very first
                    deliveryId = deliveryTypeList.get(0).getId();
                }
            }
        }

        // The listeners are already attached, so checking a button here also stores the id and
        // refreshes the venue and time sections. An unknown id goes to checkRadioButton.
        switch (deliveryId) {
            case 0:
                orderAheadRadioButton.setChecked(true);
                break;
            case 1:
                inCafeAheadRadioButton.setChecked(true);
                break;
            case 2:
                deliveryAheadRadioButton.setChecked(true);
                break;
            default:
                checkRadioButton();
                break;
        }

        // With fewer than two delivery types there is nothing to choose, so the whole radio group
        // is hidden.
        if (deliveryTypes.size() < 2)
            deliveryLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds every section in turn with dontValidate set, so the setUp calls that would validate
     * do nothing. The button state is computed without the error check, and then one validation
     * runs.
     */
    private void updateStateOfButtons(View rootView) {
        dontValidate = true;

        setUpOrderList();
        setUpSum();
        setUpVenue(rootView);
        setUpSpinnerChooseTimeNewLogic(rootView);
        setUpProfile();
        setUpPromocodes();
        setUpComment(rootView);
        setUpLicence(rootView);
        setUpPayment(rootView);
        setUpDeliveryTypes(rootView);

        updateOrderButtonState(rootView);

        dontValidate = false;
        requestValidate(rootView);
    }

    /**
     * Gets the shared PaymentManager configured with the card register, status, reverse and unbind
     * endpoints. The listener below handles card binding and unbinding results with alerts and
     * analytics.
     */
    private void setUpPayment() {
        manager = PaymentManager.getInstance(
                Constants.REQUEST_REGISTER,
                Constants.REQUEST_STATUS,
                Constants.REQUEST_REVERSE,
                Constants.REQUEST_UNBIND,
                "User-agent", getActivity(), PrettyBaseRequest.NAMESPACE_AGENT);

        manager.setAlfaBankListener(new PaymentManager.AlfaBankListener() {
            @Override
            public void onBindSuccess(Card card) {
                Helper.logDebug("Order", "onBindSuccess");
                PaymentTypesData.setPayment(mContext, PaymentTypesData.CARD_TYPE);
                // The card just bound; its PAN is remembered for the payment row.
                PaymentTypesData.setLastCard(mContext, card.getPan());
                if (PaymentTypesData.getPayImmediately(mContext)) {
                    checkOrderAndSendIfOk();
                }
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_card_success", card.getCardType().toString());
                pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.card_bind_success));

                setUpPayment(paymentLayout);
            }

            @Override
            public void onBindError(String error) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_card_failed", UserData.getClientID(mContext) + ", " + error);
                pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.card_bind_error));
            }

            // Timeouts and connection failures get their own messages, and every other failure
            // gets the generic bind error.
            @Override
            public void onBindNetworkError(VolleyError error) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_card_failed", UserData.getClientID(mContext) + ", " + error.getMessage());
                if (error instanceof TimeoutError) {
                    pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.timeout_card_error));
                } else if (error instanceof NetworkError) {
                    pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.internet_card_error));
                } else {
                    pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.card_bind_error));
                }
            }

            @Override
            public void onUnbindSuccess(Card card) {
                pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.card_unbind_success));
            }

            @Override
            public void onUnbindError(String error) {
                pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.card_unbind_error));
            }

            @Override
            public void onUnbindNetworkError(VolleyError error) {
                if (error instanceof TimeoutError) {
                    pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.timeout_card_error));
                } else if (error instanceof NetworkError) {
                    pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.internet_card_error));
                } else {
                    pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.card_unbind_error));
                }
            }
        });
    }

    /**
     * Creates a new OrderAdapter over the order's items, gifts and order gifts on each call. A
     * null order gives an adapter over null lists, and the list view is then hidden.
     */
    private void setUpOrderList() {
        if (currentOrder == null) {
            orderAdapter = new OrderAdapter(mContext, null, null, null, priceLayout, this);
            Helper.logError("count of adapter: null");
        }
        else {
            orderAdapter = new OrderAdapter(mContext, currentOrder.getItems(), currentOrder.getGifts(), currentOrder.getOrderGifts(), priceLayout, this);

            Helper.logDebug("Gifts", "Gifts: " + currentOrder.getGifts().toString());

            Helper.logError("count of adapter: " + currentOrder.getItems().size());
        }

        // Vertical scrolling is disabled, so the list does not scroll by itself and its rows are
        // laid out at full height in the page.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        ordersListView.setLayoutManager(mLayoutManager);
        ordersListView.setHasFixedSize(true);
        ordersListView.setAdapter(orderAdapter);

        // The plus button opens the menu. The extra CATEGORY_ARG is false and the slide-in
        // animation is applied by hand.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "plus_click", "");
                Intent intent = new Intent(mContext, MenuActivity.class);
                intent.putExtra("CATEGORY_ARG", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
        });

        checkOrderAndHideIfNecessary();
    }

    /**
     * Shows the basket list when an order exists and hides it otherwise.
     */
    private void checkOrderAndHideIfNecessary() {
        if (currentOrder == null)
            ordersListView.setVisibility(View.GONE);
        else
            ordersListView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the undiscounted full price for the selected shop, or a formatted zero when there is
     * no order.
     */
    private void setUpSum() {
        if (currentOrder != null) {
            double price = currentOrder.getFullPrice(UserData.getShopId(mContext));
            sumLabel.setText(Helper.getFormattedPrice(price, mContext));
        } else {
            sumLabel.setText(Helper.getFormattedPrice(0.0, mContext));
        }
    }

    /**
     * Fills the venue row with the delivery address or the chosen venue title, then revalidates.
     * The first call in the process also checks whether the user must pick a venue by hand.
     */
    private void setUpVenue(View rootView) {
        Helper.logDebug("VenueChoice", UserData.getVenueTitle(mContext));
        Helper.logDebug("VenueChoice", "Shop id: " + UserData.getShopId(mContext));
        for (int i = 0; i < LoadedData.getVenues(mContext).size(); i++) {
            Helper.logDebug("VenueChoice", "Venue: " + LoadedData.getVenues(mContext).get(i).getId());
        }

        // On first call, if several venues are very close, make the user choose one
        if (!first) {
            first = true;

            int counter = 0;
            for (Venue v : venueList) {
                if (v.distance < 0.1)
                    counter++;
            }

            // When more than one venue is that close and the company does not pick a venue at
            // startup, the stored shop is cleared. The user then has to choose one, because
            // checkOrderForErrors rejects an empty venue title.
            if (counter > 1) {
                // Several venues nearby
                if (!CompanyData.getPickUpVenueAtStartup(mContext)) {
                    UserData.setShopId(mContext, "");
                    UserData.setVenueTitle(mContext, "");
                    orderAdapter.notifyDataSetChanged();
                }
            } else {
                if (!venueList.isEmpty()) {
                    orderAdapter.notifyDataSetChanged();
                }
            }
        }


        // Delivery id 2 shows the delivery address instead of a venue, with its own hint.
        Street street = UserData.getDeliveryStreet(mContext);
        if (UserData.getDeliveryId(mContext) == 2) {
            venueTitle.setHint(getString(R.string.inputAddress));
            if (street != null) {
                venueTitle.setText(street.toString());

                // A delivery address is added to the user's saved addresses only when both street
                // and house are filled in.
                if (!street.address.getStreet().isEmpty() && !street.address.getHome().isEmpty())
                    UserData.addUserAddress(mContext, street);
            } else {
                venueTitle.setText("");
            }
        } else {
            venueTitle.setHint(getString(R.string.inputPlace));
            venueTitle.setText(UserData.getVenueTitle(mContext));

        }
        requestValidate(rootView);
    }

    /**
     * The shared order is reloaded because the menu screen may have changed it. The sections are
     * then rebuilt and validated, and the gifts balance is refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();

        currentOrder = StaticData.getInstance().getOrder();
        // The stored confidence-policy flag is true while acceptance is still needed, so the
        // checkbox shows the opposite value.
        checkBox.setChecked(!UserData.getConfidencePolicyFlag(mContext));
        updateStateOfButtons(rootView);

        updateGiftsBalanceTextView();

        // The geo_push extra is removed after use, so the "geo_push_opened" event is sent once per
        // intent and not on every resume.
        if (getActivity().getIntent().getBooleanExtra("geo_push", false)) {
            getActivity().getIntent().removeExtra("geo_push");
            try {
                AnalyticsTracker.sendEvent(mContext, R.string.geoPushScreen, "geo_push_opened", LoganSquare.serialize(currentOrder));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (mContext instanceof OrderActivity) {
            ((OrderActivity) mContext).setTitle("Ваш заказ");
        }
    }

    /**
     * Rebuilds the time picker for the selected delivery type. The slot spinner and the time text
     * are hidden first, and the type's mode decides which one comes back. A missing delivery type
     * leaves both hidden.
     */
    private void setUpSpinnerChooseTimeNewLogic(View rootView) {
        spinner.setVisibility(View.INVISIBLE);
        delivery.setVisibility(View.INVISIBLE);
        delivery.setText("");

        final DeliveryType type = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes);
        if (type == null)
            return;
        long minimal = type.getTimePickerMin();

        // The ticker is created once and reads the current delivery type each time it runs, so it
        // follows delivery type changes.
        if (timeSetter == null) {
            timeSetter = new Runnable() {
                @Override
                public void run() {
                    Calendar c = Calendar.getInstance();
                    // Sets the stored timestamp, in seconds, to now plus the type's minimum plus
                    // 60 seconds. With a minimum of 900 seconds, the time shown is 16 minutes
                    // ahead.
                    c.setTimeInMillis(c.getTimeInMillis() + 1000 * (DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getTimePickerMin() + 60));
                    UserData.setTimestamp(getActivity(), UserData.getDeliveryId(getActivity()), c.getTimeInMillis() / 1000);

                    SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, HH:mm");
                    Date date = new Date(UserData.getTimestamp(mContext, UserData.getDeliveryId(getActivity())) * 1000);
                    delivery.setText(formatter.format(date));
                    requestValidate(rootView);

                    // Schedules the next run at the next whole-minute boundary of the computed
                    // time. If that time is 15,000 ms into its minute, the delay is 45,000 ms.
                    handler.postDelayed(this, 60000 - c.getTimeInMillis() % 60000);
                }
            };
        }
        switch(type.getMode()) {
            // Mode 0 offers only the slot spinner. Picking a slot stores the slot id with
            // timestamp -1, which marks the choice as slot-based.
            case 0: {
                spinner.setVisibility(View.VISIBLE);
                final List<Slot> slots = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getSlots();
                ArrayAdapter<Slot> adapter = new ArrayAdapter<>(mContext, R.layout.time_chooser_order, slots);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_spinner_show", "");
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_click", "");
                        Slot sl = slots.get(position);

                        UserData.setTimestamp(mContext, UserData.getDeliveryId(mContext), -1);
                        UserData.setSlot(mContext, UserData.getDeliveryId(mContext), sl.getId());
                        requestValidate(rootView);
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "delivery_time_selected", String.valueOf(UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext))));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_spinner_closed", "");
                    }
                });

                // Restores the saved slot for this delivery type by selecting its index, if it is
                // still in the list.
                long slot = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);
                for (int i = 0; i < slots.size(); i++) {
                    Slot sl = slots.get(i);
                    if (sl.getId() == slot)
                        spinner.setSelection(i);
                }
                break;
            }
            // Modes 1 and 2 show a tappable time text. The stored timestamp is in seconds and is
            // multiplied by 1000 for Date.
            case 1:
            case 2: {
                delivery.setVisibility(View.VISIBLE);
                long timeStamp = UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext));
                if (timeStamp != 0) {
                    // When the type has no slots the text shows the full date and time. In mode 1
                    // the ticker restarts once now plus the minimum has caught up with the stored
                    // time.
                    if (type.getSlots().size() == 0) {
                        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, HH:mm");
                        Date date = new Date(timeStamp * 1000);
                        delivery.setText(formatter.format(date));
                        Helper.logDebug("ChangePicker", "TimePicker hi");
                        if (type.getMode() == 1) {
                            Calendar c = Calendar.getInstance();
                            c.setTimeInMillis(c.getTimeInMillis() + 1000 * minimal);
                            if (timeSetter != null) {
                                handler.removeCallbacks(timeSetter);
                                // Compares in whole minutes. With a stored 1,000,000 s (16,666
                                // min) and now plus minimum at 16,670 min, the difference is 4,
                                // which is at least 0, so the ticker moves the time forward.
                                if (c.getTimeInMillis() / 60000 - timeStamp / 60 >= 0)
                                    handler.post(timeSetter);
                            }
                        }
                    } else {
                        // With slots, the text is the day and month followed by the stored slot's
                        // name. No text is set when the stored slot is not in the list.
                        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, ");
                        Date date = new Date(timeStamp * 1000);
                        long slotID = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);
                        Slot s = null;
                        List<Slot> slots = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getSlots();
                        for (Slot sl : slots) {
                            if (sl.getId() == slotID)
                                s = sl;
                        }
                        if (s != null)
                            delivery.setText(formatter.format(date) + s.getName());
                    }
                } else {
                    // With no stored time in mode 1, the ticker starts at once. Any pending copy
                    // is removed first so only one runs.
                    if (type.getMode() == 1){
                        handler.removeCallbacks(timeSetter);
                        handler.post(timeSetter);
                    }
                }

                // Tapping the time opens DateTimeCustomPicker for this type; the chosen value
                // comes back through timeSet.
                delivery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        AnalyticsAWS.createEvent("DeliveryTimeSelected").record();
                        final DateTimeCustomPicker dateTimeCustomPicker = new DateTimeCustomPicker(OrderFragment.this, type);
                        dateTimeCustomPicker.show(getFragmentManager(), "datePicker");
                    }
                });
                break;
            }
            // Mode 3 combines the slot spinner with a free time choice through a placeholder entry
            // with id -1.
            case 3: {
                spinner.setVisibility(View.VISIBLE);
                final List<Slot> dualModeSlots = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getSlots();
                Slot timeSlot = new Slot(-1, 0.0, getString(R.string.choose_time), false);
                boolean logic = false;

                // Add a "choose time" placeholder slot if it is not there yet
                for (int i = 0; i < dualModeSlots.size(); i++) {
                    Slot sl = dualModeSlots.get(i);
                    if (sl.getId() == -1) {
                        logic = true;
                    }
                }

                // The placeholder is inserted at index 0 of the list returned by getSlots, so it
                // is still there on later calls. The id -1 check above stops it being added twice.
                if (!logic)
                    dualModeSlots.add(0, timeSlot);

                slotArrayAdapter = new ArrayAdapter<Slot>(mContext, R.layout.time_chooser_order, dualModeSlots);
                slotArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(slotArrayAdapter);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_spinner_show", "");
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_click", "");
                        Slot sl = dualModeSlots.get(position);
                        UserData.setSlot(mContext, UserData.getDeliveryId(mContext), sl.getId());

                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "delivery_time_selected", String.valueOf(UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext))));
                        // The date picker opens only when the user picks the placeholder.
                        // Programmatic setSelection calls clear userSelectPickerValue first so
                        // their callback does not open it.
                        if (sl.getId() == -1 && userSelectPickerValue) {
                            DialogFragment dialogFragment = new DatePickerDialogFragment();
                            dialogFragment.show(getFragmentManager(), "datePicker");
                        }
                        userSelectPickerValue = true;
                        requestValidate(rootView);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "time_spinner_closed", "");
                    }
                });

                // Restores the previous choice: a saved slot id is selected directly. Otherwise a
                // stored timestamp is shown on the placeholder, or else the default slot is
                // picked.
                long timestamp = 0;
                long slot = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);
                if (slot != -1) {
                    for (int i = 0; i < dualModeSlots.size(); i++) {
                        Slot sl = dualModeSlots.get(i);

                        if (sl.getId() == slot) {
                            userSelectPickerValue = false;
                            spinner.setSelection(i);
                            break;
                        }
                    }
                    spinner.setVisibility(View.VISIBLE);
                } else {
                    timestamp = UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext));
                    if (timestamp == 0) {
                        boolean defSet = false;
                        for (int i = 0; i < dualModeSlots.size(); i++) {
                            if (dualModeSlots.get(i).isDef()) {
                                userSelectPickerValue = false;
                                spinner.setSelection(i);
                                defSet = true;
                                break;
                            }
                        }
                        // With no default slot, index 1 is the first real slot after the
                        // placeholder. It is only picked when the list holds more than the
                        // placeholder.
                        if (!defSet && dualModeSlots.size() > 1) {
                            userSelectPickerValue = false;
                            spinner.setSelection(1);
                        }
                    } else {
                        // A stored free time becomes the placeholder's label, so the spinner shows
                        // the chosen date and time at index 0.
                        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, HH:mm");
                        Date date = new Date(timestamp * 1000);
                        slotArrayAdapter.getItem(0).setName(formatter.format(date));
                        slotArrayAdapter.notifyDataSetChanged();
                        userSelectPickerValue = false;
                        spinner.setSelection(0);
                    }
                }

                userSelectPickerValue = false;
                break;
            }
        }
    }

    /**
     * True only after the spinner has reported a selection. This separates real user picks from
     * programmatic ones in mode 3.
     */
    private boolean userSelectPickerValue;

    /**
     * Receives the picked time from the time pickers. Here timestamp is in milliseconds (new Date
     * without multiplying), and -1 means a slot was chosen instead. A running ticker is stopped
     * first; isRepeat with a real time restarts it.
     */
    @Override
    public void timeSet(long timestamp, boolean isRepeat) {
        if (timeSetter != null)
            handler.removeCallbacks(timeSetter);

        if (delivery != null) {
            if (timestamp != -1) {
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, HH:mm");
                Date date = new Date(timestamp);

                // Modes other than 3 show the time in the text. Mode 3 writes it into the
                // placeholder slot's label and refreshes the spinner adapter.
                if (DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getMode() != 3) {
                    delivery.setText(formatter.format(date));
                } else {
                    slotArrayAdapter.getItem(0).setName(formatter.format(date));
                    slotArrayAdapter.notifyDataSetChanged();
                }
            } else {
                // For a slot choice, the stored timestamp (in seconds) gives the date and the
                // stored slot id gives the name added after it.
                long timeStamp = UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext));
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM, ");
                Date date = new Date(timeStamp * 1000);

                long slotID = UserData.getSlot(UserData.getDeliveryId(mContext), mContext);
                Slot s = null;
                List<Slot> slots = DeliveryType.getById(UserData.getDeliveryId(mContext), deliveryTypes).getSlots();
                for (Slot sl : slots) {
                    if (sl.getId() == slotID) {
                        Helper.logDebug("VodaOnline", "Slot found, text is: " + sl.getName());
                        Helper.logDebug("VodaOnline", "Time is " + formatter.getCalendar().toString());
                        s = sl;
                    }
                }
                if (s != null)
                    delivery.setText(formatter.format(date) + s.getName());
            }
        }
        if (timestamp != -1 && isRepeat)
            handler.post(timeSetter);

        requestValidate(rootView);
    }

    /**
     * Shows the user's name when a usable phone is stored. Otherwise the name is shown only as a
     * hint, so the row looks unfilled.
     */
    private void setUpProfile() {
        String username = UserData.getUserName(mContext);
        String phone = UserData.getUserPhone(mContext);

        BaseAppCompatActivity.coloringTextHint(mContext, userTitle);
        BaseAppCompatActivity.coloringText(mContext, userTitle);
        if (TextUtils.isEmpty(username)) {
            userTitle.setHint(getString(R.string.yourData));
        } else {
            // The phone counts as usable when it contains at least one digit and is not just the
            // "+7" prefix.
            if (!TextUtils.isEmpty(phone) && phone.matches(".*[0-9].*") && !phone.equals("+7"))
                userTitle.setText(username);
            else {
                userTitle.setText("");
                userTitle.setHint(username);
            }
        }
    }

    private void setUpPromocodes() {
        promocodeTitle.setText(getString(R.string.promocode));
    }

    /**
     * A stored comment equal to the empty-string resource shows the "comment" prompt instead.
     */
    private void setUpComment(View rootView) {
        String comment = UserData.getComment(mContext);

        if (comment.equals(getString(R.string.empty)))
            commentTextView.setText(getString(R.string.comment));
        else
            commentTextView.setText(comment);
    }

    /**
     * While the policy still needs accepting, the licence row opens the agreement screen and the
     * checkbox stores the acceptance. Once the policy is accepted, the row is hidden on the next
     * rebuild.
     */
    private void setUpLicence(final View rootView) {
        if (UserData.getConfidencePolicyFlag(mContext)) {
            licence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, LicenceAgreementActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivityForResult(intent, LICENCE_ACTIVITY_CODE);
                    getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "confidence_show", "");
                }
            });

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AnalyticsAWS.createEvent("PaymentRulesChecked").addAttribute("value", String.valueOf(isChecked)).record();
                    // Stores the inverse of the checkbox, keeping the flag true while acceptance
                    // is still needed, then revalidates.
                    UserData.setConfidencePolicyFlag(mContext, !isChecked);
                    requestValidate(rootView);
                }
            });

        } else {
            licence.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the payment row for the stored payment type after reapplying field restrictions. The
     * cash, card, PayPal and courier branches return as soon as they have drawn, so only custom,
     * card-in-place, unknown types or an unmatched card reach the validation at the end.
     */
    private void setUpPayment(View rootView) {
        applyExtraOrderFieldRestrictions();
        BaseAppCompatActivity.coloringText(mContext, paymentTitle);
        BaseAppCompatActivity.coloringTextHint(mContext, paymentTitle);
        paymentImage.setImageResource(R.drawable.ic_wallet_black_24dp);

        paymentTitle.setHint(getString(R.string.payment_unselected));
        paymentTitle.setText("");

        int payment = PaymentTypesData.getPayment(mContext);

        if (payment == PaymentTypesData.CASH_TYPE) {
            paymentImage.setImageResource(R.drawable.ic_cash_black_24dp);
            paymentTitle.setText(getString(R.string.cash_type));
            return;
        } else if (payment == PaymentTypesData.CARD_TYPE) {
            String pan = PaymentTypesData.getLastCard(mContext);

            List<Card> cards = PaymentManager.getCards(mContext);

            // Looks up the stored PAN among the saved cards. When none matches, the row keeps the
            // "unselected" hint and the wallet icon.
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).getPan().equals(pan)) {
                    // Shows the card type and the last four PAN characters; a PAN ending in 1234
                    // gives something like "VISA ...1234".
                    String paymentText = cards.get(i).getCardType() + " ..." + pan.substring(pan.length() - 4, pan.length());
                    paymentImage.setImageResource(R.drawable.ic_credit_card_black_24dp);
                    paymentTitle.setText(paymentText);
                    return;
                }
            }
        } else if (payment == PaymentTypesData.PAYPAL_TYPE) {
            paymentImage.setImageResource(R.drawable.paypal);
            paymentTitle.setText(getString(R.string.paypal));
            return;
        } else if (payment == PaymentTypesData.CARD_COURIER_TYPE) {
            paymentImage.setImageResource(R.drawable.ic_run_black_24dp);
            paymentTitle.setText(getString(R.string.cash_courier_type));
            return;
        } else if (payment == PaymentTypesData.CUSTOM_TYPE) {
            paymentTitle.setText(PaymentTypesData.getCustomTypeTitle(mContext));
        }
        else if (payment == PaymentTypesData.CARD_IN_PLACE_TYPE) {
            paymentTitle.setText(getString(R.string.card_in_place));
        }

        requestValidate(rootView);
    }

    /**
     * Enables the order button only when the order passes checkOrderForErrors (skipped during a
     * rebuild or without a context) and the basket has content. A name, a phone and, for delivery,
     * an address and time are also needed, and an unaccepted policy keeps it disabled.
     */
    private void updateOrderButtonState(View rootView) {
        if (!dontValidate && getContext() != null) {
            if (checkOrderForErrors()) {
                orderButton.setEnabled(false);
                return;
            }
        }

        Street deliveryAddress = UserData.getDeliveryStreet(mContext);
        // The basket counts as empty only when items, gifts and order gifts are all empty or
        // missing.
        if (currentOrder == null || (currentOrder.getItems().isEmpty() && (currentOrder.getGifts() == null || currentOrder.getGifts().isEmpty()) && (currentOrder.getOrderGifts() == null || currentOrder.getOrderGifts().isEmpty()))) {
            orderButton.setEnabled(false);
        } else if ((PaymentTypesData.getPayment(mContext) < 0
                        && PaymentManager.getCards(mContext) != null && PaymentManager.getCards(mContext).size() > 0)
                || TextUtils.isEmpty(UserData.getUserName(mContext))
                || (UserData.getDeliveryId(mContext) == 2
                            && (deliveryAddress == null || TextUtils.isEmpty(deliveryAddress.toString())
                            || UserData.getTimestamp(mContext, 2L) == 0))
                || TextUtils.isEmpty(UserData.getUserPhone(mContext))
                || !checkBox.isChecked() && (UserData.getConfidencePolicyFlag(mContext))) {
            orderButton.setEnabled(false);
        } else {
            dismissFlashbar();
            orderButton.setEnabled(true);
        }
    }

    /**
     * Wires the section rows: venue or address, comment, payment, profile, promo codes and the
     * order button.
     */
    private void setUpOnClickListeners(final View rootView) {
        shopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsAWS.createEvent("AddressSelected").record();
                // For delivery the row opens the address chooser, and only while the delivery
                // radio button is checked.
                if (UserData.getDeliveryId(mContext) != 2)
                    dialogChooseShop(rootView);
                else {
                    if (deliveryAheadRadioButton.isChecked())
                        dialogAddress();
                }
            }
        });

        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_click", "");
                dialogComment(rootView);
            }
        });

        paymentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "payment_click", "");
                dialogPayment(rootView);
            }
        });

        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "user_info_click", "");
                dialogUser(rootView);
            }
        });

        promocodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The promo screen replaces the whole fragment container and goes on the back
                // stack, so Back returns here and onResume rebuilds the screen.
                dismissFlashbar();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                // Replace the contents of the container with the new fragment
                transaction.replace(R.id.fragment_container, new PromoCodeFragment());

                transaction.addToBackStack("promocodes");

                // Commit the transaction
                transaction.commit();
            }
        });

        // Marks the tap so checkOrderForErrors may start payment binding. With the phone
        // verification module the number may be confirmed by SMS first.
        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderButtonPressed = true;
                //track place order
                if (!TextUtils.isEmpty(AppConfigData.Keys.getAppsflyerKey(getContext()))) {
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    AppsFlyerLib.getInstance().trackEvent(getContext(), "order_button_click", eventValue);
                }
                if (ModulesData.hasModule(mContext, ModulesData.PHONE_VERIFICATION_MODULE)) {
                    confirmNumberUponOrder();
                } else {
                    checkOrderAndSendIfOk();
                }
            }
        });
    }

    /**
     * Builds the PayPal configuration from app resources and fixed policy URIs, then starts
     * PayPalService with it. The same config is passed to the future-payment activity later.
     */
    private void setUpPayPal() {
        config = new PayPalConfiguration().environment(CONFIG_ENVIRONMENT).clientId(getString(R.string.paypal_key)).merchantName(getString(R.string.appName)).merchantPrivacyPolicyUri(Uri.parse(Constants.PAYPAL_PRIVACY_POLICY)).merchantUserAgreementUri(Uri.parse(Constants.PAYPAL_USER_AGREEMENT));
        Intent intent = new Intent(getActivity(), PayPalService.class);
        intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
        getActivity().startService(intent);
    }

    /**
     * Stops the minute ticker so it does not keep writing timestamps while the screen is hidden,
     * and removes any flashbar.
     */
    @Override
    public void onStop() {
        if (timeSetter != null)
            handler.removeCallbacks(timeSetter);

        dismissFlashbar();
        super.onStop();
    }

    /**
     * Cancels Volley requests tagged with this fragment and stops the PayPal service started in
     * onCreate.
     */
    @Override
    public void onDestroy() {
        queue.cancelAll(this);
        getActivity().stopService(new Intent(getActivity(), PayPalService.class));
        super.onDestroy();
    }

    /**
     * Final checks before sending. Policy acceptance and checkOrderForErrors must pass. The order
     * then gets the current coordinates and is posted with every selection and both module maps,
     * under a non-cancelable progress dialog that the response callbacks dismiss.
     */
    private void checkOrderAndSendIfOk() {
        // Clears payImmediately first, so a later card or PayPal bind success does not send the
        // order a second time.
        PaymentTypesData.setPayImmediately(mContext, false);
        // Check if confidence option is enabled and need to be accepted
        if (UserData.getConfidencePolicyFlag(mContext) && !checkBox.isChecked()) {
            showFlashbar(CompanyData.getAppName(mContext), getString(R.string.licenceFailed));
            licence.setVisibility(View.VISIBLE);
            orderButtonPressed = false;
            orderButton.setEnabled(false);
            return;
        }

        if (checkOrderForErrors()){
            orderButton.setEnabled(false);
            return;
        }

        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.sending_order));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Coordinates are sent as "latitude,longitude".
        currentOrder.setCoordinates(UserData.getCurrentLatitude(mContext) + "," + UserData.getCurrentLongitude(mContext));
        Helper.logError("walletvalue: " + maxWalletPayment);
        Helper.logError("switcher: " + switcher.isChecked());
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_submit", "");
        // The wallet amount goes with the order only while the bonus switch is on; otherwise 0.0
        // is sent.
        if (switcher.isChecked())
            queue.add(new OrderPostRequest(getActivity(), this, currentOrder, UserData.getShopId(mContext), PaymentTypesData.getPayment(mContext), UserData.getDeliveryId(mContext), UserData.getDeliveryStreet(mContext), UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext)), CompanyData.getDeliveryTypes(mContext), maxWalletPayment, extraOrderFieldModuleData, modulesData));
        else
            queue.add(new OrderPostRequest(getActivity(), this, currentOrder, UserData.getShopId(mContext), PaymentTypesData.getPayment(mContext), UserData.getDeliveryId(mContext), UserData.getDeliveryStreet(mContext), UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext)), CompanyData.getDeliveryTypes(mContext), 0.0, extraOrderFieldModuleData, modulesData));
        startTimePostOrder = System.currentTimeMillis();
    }

    /**
     * Returns true and shows a flashbar for the first problem found. Checks run in this order:
     * empty basket, name and phone, delivery address and time, payment, required profile fields,
     * venue. With no payment chosen after a button tap, it starts PayPal or card binding instead
     * of showing an error.
     */
    private boolean checkOrderForErrors() {
        if (!(currentOrder == null || (currentOrder.getItems().isEmpty() && currentOrder.getGifts().isEmpty() && currentOrder.getOrderGifts().isEmpty()))) {
            String name = UserData.getUserName(mContext);
            String phone = UserData.getUserPhone(mContext);

            if (TextUtils.isEmpty(name) && TextUtils.isEmpty(phone)) {
                showFlashbar(CompanyData.getAppName(mContext), ApplicationClass.getInstance().getString(R.string.needNameAndPhone));
                orderButtonPressed = false;
                return true;
            } else if (TextUtils.isEmpty(name)){
                showFlashbar(CompanyData.getAppName(mContext), ApplicationClass.getInstance().getString(R.string.needName));
                orderButtonPressed = false;
                return true;
            } else if (TextUtils.isEmpty(phone) || !phone.replaceAll("\\D+", "").matches(".*[0-9]{2,}+.*")) {
                showFlashbar(CompanyData.getAppName(mContext), ApplicationClass.getInstance().getString(R.string.needPhone));
                orderButtonPressed = false;
                return true;
            } else if (UserData.getDeliveryId(mContext) == 2) {
                Street deliveryAddress = UserData.getDeliveryStreet(mContext);
                if (deliveryAddress == null || TextUtils.isEmpty(deliveryAddress.toString())) {
                    showFlashbar(CompanyData.getAppName(mContext), ApplicationClass.getInstance().getString(R.string.addressNotInput));
                    orderButtonPressed = false;
                    return true;
                }
                if (UserData.getTimestamp(mContext, 2L) == 0) {
                    showFlashbar(CompanyData.getAppName(mContext), getString(R.string.timestampNotInput));
                    orderButtonPressed = false;
                    return true;
                }
            }

            int payment = PaymentTypesData.getPayment(mContext);
            // No payment plus an enabled PayPal after a tap launches PayPal future-payment
            // authorization. The result arrives in onActivityResult, and payImmediately makes the
            // later bind success send the order.
            if (PaymentTypesData.getPayPalFlag(mContext) && payment == -1 && orderButtonPressed) {
                PaymentTypesData.setPayImmediately(mContext, true);
                Intent intent = new Intent(mContext, PayPalFuturePaymentActivity.class);
                intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, config);
                getActivity().startActivityForResult(intent, REQUEST_CODE_FUTURE_PAYMENT);
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_paypal_submit", "");
                orderButtonPressed = false;
                return true;
            }
            else if (PaymentTypesData.getCardFlag(mContext) && payment == -1 && orderButtonPressed) {
                PaymentTypesData.setPayImmediately(mContext, true);
                manager.bindCard(UserData.getClientID(mContext));
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "add_card_pressed", "");
                orderButtonPressed = false;
                return true;
            }
            else if (payment == -1) {
                showFlashbar(CompanyData.getAppName(mContext), ApplicationClass.getInstance().getString(R.string.paymentNotInput));
                orderButtonPressed = false;
                return true;
            }

            // Each required additional profile field must have a non-empty stored value. The
            // message names the first missing field.
            AdditionalProfileFields module = (AdditionalProfileFields) ModulesData.getModule(mContext, ModulesData.ADDITIONAL_PROFILE_FIELDS_MODULE);
            if (module != null) {
                final List<com.jalrafen.coffee_automatization.model.module.type4.Group> groups = module.getGroups();

                for (final com.jalrafen.coffee_automatization.model.module.type4.Group group : groups) {
                    List<com.jalrafen.coffee_automatization.model.module.type4.Field> fields = group.getFields();
                    for (final com.jalrafen.coffee_automatization.model.module.type4.Field field : fields) {

                        String data = UserData.getAdditionalField(field.getType(), group.getGroupField(), field.getField(), mContext);

                        if (field.isRequired() && (data == null || data.isEmpty())) {
                            showFlashbar(CompanyData.getAppName(mContext), ApplicationClass.getInstance().getString(R.string.fill_required_fields_in_profile) + ": " + field.getTitle());
                            orderButtonPressed = false;
                            return true;
                        }

                    }
                }
            }


            Log.d("ONEDOUBLE", "vt " + UserData.getVenueTitle(mContext));
            // Venue-based orders need a chosen venue; setUpVenue may have cleared it on purpose
            // when several venues are close.
            if (UserData.getVenueTitle(mContext).equalsIgnoreCase("") && UserData.getDeliveryId(mContext) != 2) {
                showFlashbar(CompanyData.getAppName(mContext), ApplicationClass.getInstance().getString(R.string.choose_venue));
                orderButtonPressed = false;
                return true;
            }

            return false;
        } else {
            showFlashbar(CompanyData.getAppName(mContext), ApplicationClass.getInstance().getString(R.string.choose_smth));
            orderButtonPressed = false;
            return true;
        }
    }

    /**
     * Edits the stored comment in a dialog. Only OK saves the text and redraws the comment row;
     * cancelling only reports analytics.
     */
    private void dialogComment(final View rootView) {
        final AlertDialog dialogBuilder = new AlertDialog.Builder(mContext).create();

        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_popup_show", "");

        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.comment, null);
        final EditText comment = dialogView.findViewById(R.id.editTextComment);
        String c = UserData.getComment(mContext);

        comment.setText(c);
        comment.setSelection(c.length());

        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_popup_closed", "" + comment.getText().toString());
            }
        });
        dialogBuilder.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancelOrderButton), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_popup_canceled", "" + comment.getText().toString());
            }
        });
        dialogBuilder.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String str = comment.getText().toString();
                UserData.setComment(mContext, str);
                setUpComment(rootView);

                dialog.dismiss();
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "comment_popup_ok", "" + str);
            }
        });
        dialogBuilder.show();
        // The dialog buttons exist only after show(), so they are coloured afterwards.
        BaseAppCompatActivity.coloringButtonText(mContext, dialogBuilder.getButton(AlertDialog.BUTTON_POSITIVE), false);
        BaseAppCompatActivity.coloringButtonText(mContext, dialogBuilder.getButton(AlertDialog.BUTTON_NEGATIVE), false);

        comment.requestFocus();
    }

    /**
     * Lists the venues in a dialog. With more than one venue, a map button opens
     * AllVenuesActivity, whose result is handled in onActivityResult.
     */
    private void dialogChooseShop(final View rootView) {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_click", "");
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_popup_show", "");
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.listview_choose_shop_layout, null);
        final ListView listView = dialogView.findViewById(R.id.listView);
        listView.setDrawSelectorOnTop(true);

        final VenuesAdapter adapter = new VenuesAdapter(mContext, venueList, true);
        listView.setAdapter(adapter);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_popup_closed", "");
            }
        });

        if (venueList.size() > 1) {
            dialog.setPositiveButton(getString(R.string.map), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent allVenuesIntent = new Intent(getActivity(), AllVenuesActivity.class);
                    allVenuesIntent.putExtra("show_button", true);
                    OrderFragment.this.startActivityForResult(allVenuesIntent, ACTIVITY_ALL_VENUES_CODE);
                }
            });
        }

        dialog.setCancelable(true).setView(dialogView);
        final AlertDialog alertDialog = dialog.show();
        // The click listener is set after show() because it needs the shown dialog to dismiss it.
        // Picking a venue stores its id and title, then redraws and revalidates through
        // setUpVenue.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                UserData.setShopId(mContext, venueList.get(position).getId());
                UserData.setVenueTitle(mContext, venueList.get(position).getTitle());

                ordersListView.invalidate();
                setUpVenue(rootView);

                alertDialog.dismiss();


                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_popup_selected", "" + venueList.get(position).getId());
            }
        });
    }

    /**
     * Opens the profile dialog, removing any earlier instance with the same tag. Its
     * phone-confirmation callback chains a confirm prompt, an SMS request and a code check, and a
     * correct code marks the phone confirmed and revalidates.
     */
    private void dialogUser(final View rootView) {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "profile_click", "");

        AnalyticsTracker.sendScreen(mContext, R.string.userInfoScreen);

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("UserInfoDialogFragment");

        if (prev != null)
            ft.remove(prev);

        ft.addToBackStack(null);

        DialogFragment dialogFragment = UserInfoDialogFragment.newInstance();
        ((UserInfoDialogFragment) dialogFragment).setCallback(this);
        ((UserInfoDialogFragment) dialogFragment).setOnPhoneConfirm(new UserInfoDialogFragment.PhoneConfirmationCallback() {
            @Override
            public void onPhoneConfirm(String phone) {
                final AskToConfirmDialogFragment dialogFragment = AskToConfirmDialogFragment.newInstance();
                dialogFragment.setOnPhoneConfirm(new AskToConfirmDialogFragment.SendSMSCallback() {
                    @Override
                    public void onSMSSend(String phone) {
                        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", getString(R.string.sms_sending));
                        queue.add(new PhoneVerificationRequest(mContext, phone, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                progressDialog.dismiss();
                                final CheckSMSDialogFragment checkSMSDialogFragment = CheckSMSDialogFragment.newInstance();
                                checkSMSDialogFragment.sendOnCodeEnteredCallback(new CheckSMSDialogFragment.CheckSMSDialogCallbacks() {
                                    @Override
                                    public void onCodeCorrect(String text) {
                                        pushDialogAlert(CompanyData.getAppName(mContext), text);
                                        UserData.setPhoneConfirmed(mContext, true);
                                        requestValidate(rootView);

                                        checkSMSDialogFragment.dismiss();
                                    }

                                    @Override
                                    public void onCodeError(String errorMessage) {
                                        pushDialogAlert(CompanyData.getAppName(mContext), errorMessage);
                                        checkSMSDialogFragment.dismiss();
                                        // A wrong code closes the check dialog and sends a fresh
                                        // SMS to the stored phone.
                                        onSMSSend(UserData.getUserPhone(mContext));
                                    }

                                    @Override
                                    public void onRequestError(VolleyError error) {
                                        pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.internetFailed));
                                    }

                                    @Override
                                    public void onTryAgainPressed() {
                                        onSMSSend(UserData.getUserPhone(mContext));
                                    }
                                });
                                checkSMSDialogFragment.show(getFragmentManager(), "CheckSMSDialogFragment");
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.internetFailed));
                                progressDialog.dismiss();
                            }
                        }));
                    }
                });

                dialogFragment.show(getActivity().getSupportFragmentManager(), "AskToConfirmDialogFragment");
            }
        });

        dialogFragment.show(ft, "UserInfoDialogFragment");
    }

    /**
     * Opens the payment chooser after removing an earlier one. This fragment is both its callback
     * and its target, so the chooser can call requestValidateDialog and getPaymentManager.
     */
    private void dialogPayment(View rootView) {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "payment_popup_show", "");
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
        if (prev != null)
            ft.remove(prev);
        ft.addToBackStack(null);
        PaymentChooseDialogFragment dialogFragment = PaymentChooseDialogFragment.newInstance();
        dialogFragment.setCallback(this);
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(ft, "PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
    }

    /**
     * With no saved addresses, the address screen opens, or an alert appears when no delivery
     * cities are configured. Otherwise the saved-address dialog opens and reports the pick through
     * setUserAddress.
     */
    private void dialogAddress() {
        List<Street> addresses = UserData.getUserAddresses(mContext);

        if (addresses == null || addresses.isEmpty()) {
            if (CompanyData.getDeliveryCities(mContext) == null || CompanyData.getDeliveryCities(mContext).size() < 1) {
                pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.cities_not_set_admin));
            } else {
                Intent deliveryAddressIntent = new Intent(mContext, DeliveryAddressActivity.class);
                startActivityForResult(deliveryAddressIntent, ACTIVITY_DELIVERY_ADDRESS);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
            }
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("UserAddressDialogFragment-tag");
            if (prev != null)
                ft.remove(prev);
            ft.addToBackStack(null);
            DialogFragment dialogFragment = UserAddressDialogFragment.newInstance();
            ((UserAddressDialogFragment) dialogFragment).setCallback(this);
            dialogFragment.setTargetFragment(this, 0);
            dialogFragment.show(ft, "UserAddressDialogFragment-tag");
        }
    }

    /**
     * Central validation step. It skips during rebuilds and stops early with a disabled button
     * when local checks fail. Otherwise it cancels the earlier request, resets prices, and posts a
     * new one whose answer goes to successResponse(Validation) or errorHideProgressBar.
     */
    private void requestValidate(View rootView) {
        if (dontValidate) {
            return;
        }

        dismissFlashbar();
        if (checkOrderForErrors()) {
            orderButton.setEnabled(false);
            return;
        }

        // Only the newest validation answer should update the screen, so pending requests tagged
        // "validation" are cancelled.
        queue.cancelAll("validation");
        // The button stays disabled until the answer arrives and successResponse calls
        // updateOrderButtonState.
        orderButton.setEnabled(false);

        applyExtraOrderFieldRestrictions();
        preValidate(rootView);

        // An empty shared order is created when none exists, so the request and later callbacks
        // always have an order object.
        if (currentOrder == null) {
            currentOrder = new CurrentOrder();
            currentOrder.setGifts(new ArrayList<>());
            currentOrder.setItems(new ArrayList<>());
            currentOrder.setOrderGifts(new ArrayList<>());
            StaticData.getInstance().setOrder(currentOrder);
        }

        progressBar.setVisibility(View.VISIBLE);

        // A request is sent only when a delivery type is set; the enabled-item ids are cleared
        // first and refilled from the answer.
        if (UserData.getDeliveryId(mContext) != -1) {
            List<String> enableIds = new ArrayList<>();
            OrderData.setEnableIds(mContext, enableIds);

            ValidateOrderNewRequest request = new ValidateOrderNewRequest(UserData.getClientID(mContext), currentOrder, CompanyData.getDeliveryTypes(mContext), UserData.getDeliveryId(mContext), PaymentTypesData.getPayment(mContext), UserData.getDeliveryStreet(mContext), UserData.getShopId(mContext), UserData.getSlot(UserData.getDeliveryId(mContext), mContext), UserData.getTimestamp(mContext, UserData.getDeliveryId(mContext)), (AdditionalProfileFields) ModulesData.getModule(mContext, ModulesData.ADDITIONAL_PROFILE_FIELDS_MODULE), extraOrderFieldModuleData, modulesData, getContext(), new Response.Listener<Validation>() {
                @Override
                public void onResponse(Validation response) {
                    Helper.logError("response: " + response.toString());
                    OrderFragment.this.successResponse(response);
                    AnalyticsTracker.sendTime(mContext, R.string.orderScreen, System.currentTimeMillis() - startTime, "price_loaded", UserData.getClientID(mContext));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    orderButton.setEnabled(false);
                    error.printStackTrace();
                    OrderFragment.this.errorHideProgressBar(error);
                }
            });
            // The tag is what the cancelAll call above matches.
            request.setTag("validation");
            queue.add(request);
            startTime = System.currentTimeMillis();
        }

        // While the policy is not accepted, the licence row is forced visible and the button-tap
        // flag is cleared.
        if (UserData.getConfidencePolicyFlag(mContext) && !checkBox.isChecked()) {
            licence.setVisibility(View.VISIBLE);
            orderButtonPressed = false;
        }
    }

    /**
     * Clears the results of the previous validation before a new one: the discounted price, the
     * wallet amount, the bonus row and the enabled ids. The order total is reset to the full price
     * and the gifts balance is recomputed from the basket.
     */
    private void preValidate(View rootView) {
        // priceAfter never gets the strike-through flag in this class, so copying its paint flags
        // removes the strike that setUpSumElements puts on sumLabel.
        sumLabel.setPaintFlags(priceAfter.getPaintFlags());
        sumLabel.setTextColor(mContext.getResources().getColor(R.color.black));

        setUpSum();

        priceAfter.setText("");
        validation = null;
        maxWalletPayment = 0;
        if (currentOrder != null) {
            currentOrder.setTotal(currentOrder.getFullPrice(UserData.getShopId(mContext)));
        }

        layoutBonus.setVisibility(View.GONE);
        List<String> enableIds = new ArrayList<>();
        OrderData.setEnableIds(mContext, enableIds);
        if (currentOrder != null) {
            GiftsData.setGiftsCurrentBalance(mContext, currentOrder.getGiftsBalance());
        }
    }

    /**
     * Offers to swap an order item for a suggested product. On confirm, the first item with the
     * given id is removed, a new item built from the product is appended at the end of the list,
     * and the order is revalidated.
     */
    private void replaceProductDialog(final Product newProduct, String message, final String id) {
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "position_inactivity_view_click", "" + id);

        final String shopID = UserData.getShopId(mContext);
        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.replace_dialog, null);
        ((TextView) view.findViewById(R.id.descriptionTextView)).setText(message);

        // The product image is loaded and cropped to a circle when the product has a picture;
        // otherwise the image view is hidden.
        if (!TextUtils.isEmpty(newProduct.getPic()))
            Glide.with(view.findViewById(R.id.productImageView).getContext())
                    .load(newProduct.getPic())
                    .centerCrop()
                    .transform(new CropCircle(view.findViewById(R.id.productImageView).getContext()))
                    .into(((ImageView) view.findViewById(R.id.productImageView)));
        else
            view.findViewById(R.id.productImageView).setVisibility(View.GONE);

        alertDialog.setCancelable(true);
        alertDialog.setView(view);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.replace), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "position_inactivity_view_replace_click", "" + id);

                List<CurrentOrderItem> list = currentOrder.getItems();
                for (int i = 0; i < list.size(); i++) {
                    final CurrentOrderItem item = list.get(i);
                    if (item.getItemID().equals(id)) {
                        list.remove(i);
                        CurrentOrderItem product = new CurrentOrderItem();
                        product.copyFromProduct(newProduct, shopID);
                        list.add(product);
                        currentOrder.setItems(list);
                        StaticData.getInstance().setOrder(currentOrder);
                        orderAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                requestValidate(rootView);
                dialog.dismiss();
            }
        });

        alertDialog.show();
        BaseAppCompatActivity.coloringButtonText(mContext, alertDialog.getButton(AlertDialog.BUTTON_POSITIVE), false);
    }

    /**
     * Searches the loaded menu's top-level categories for a product with this id and returns null
     * when none matches; subcategories are not searched here.
     */
    private Product findProduct(String id) {
        List<Category> categories = LoadedData.getMenu(mContext).getMenu();
        for (int i = 0; i < categories.size(); i++) {
            Category category = categories.get(i);
            for (int j = 0; j < categories.size(); j++) {
                List<Product> products = category.getItems();
                for (int k = 0; k < products.size(); k++) {
                    Product product = products.get(k);
                    if (product.getId().equals(id))
                        return product;
                }
            }
        }

        return null;
    }

    /**
     * Handles venue picks from the map, PayPal authorization and licence acceptance. Every result
     * is then passed to the payment manager so it can process its own card binding request codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ACTIVITY_ALL_VENUES_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen position indexes venueList and defaults to 0 when the extra is
                // missing.
                int position = data.getIntExtra("selected_venue", 0);

                UserData.setShopId(mContext, venueList.get(position).getId());
                UserData.setVenueTitle(mContext, venueList.get(position).getTitle());

                ordersListView.invalidate();
                setUpVenue(rootView);

                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "venues_popup_selected", "" + venueList.get(position).getId());
            }
        }


        Helper.logError("requestCode", "request code: " + requestCode);

        if (requestCode == REQUEST_CODE_FUTURE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                PayPalAuthorization auth = data.getParcelableExtra(PayPalFuturePaymentActivity.EXTRA_RESULT_AUTHORIZATION);
                if (auth != null) {
                    try {
                        String authorization_code = auth.getAuthorizationCode();
                        progressDialogPayPal = new ProgressDialog(mContext);
                        progressDialogPayPal.setMessage(getString(R.string.paypal_binding));
                        progressDialogPayPal.setCancelable(false);
                        progressDialogPayPal.show();
                        Helper.logError("ex", "PayPal authorization code received");
                        // The PayPal authorization code is sent to the server to bind the account.
                        // PayPalBindRequest reports back through successResponse(boolean,
                        // JSONObject) or errorResponse(boolean, VolleyError), which dismiss the
                        // progress dialog shown here.
                        queue.add(new PayPalBindRequest(mContext, this, authorization_code));
                        requestValidate(rootView);
                    } catch (Exception e) {
                        Helper.logError("ex", "er " + e.getLocalizedMessage());
                        pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.paypalUnknown));
                        progressDialogPayPal.dismiss();
                    }
                }
            } else if (resultCode == PayPalFuturePaymentActivity.RESULT_EXTRAS_INVALID) {
                pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.paypalUnknown));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.paypalCanceled));
            } else {
                Helper.logError("result", "result: " + resultCode);
            }
        }

        // Setting the checkbox fires its listener, which stores the acceptance and revalidates.
        if (requestCode == LICENCE_ACTIVITY_CODE && checkBox != null) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    checkBox.setChecked(true);
                    break;
                case Activity.RESULT_CANCELED:
                    checkBox.setChecked(false);
                    break;
            }
        }

        manager.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Order posting failed. A timeout with no server response shows a connection error. Otherwise
     * a JSON body with "description" is shown to the user as-is, and any other failure falls back
     * to the generic connection message. Card payments also get a separate card-failure event.
     */
    @Override
    public void errorResponse(VolleyError error) {
        if (progressDialog != null)
            progressDialog.dismiss();

        if (error.networkResponse == null && error.getClass().equals(TimeoutError.class)) {
            if (currentOrder.getPayment() != null && currentOrder.getPayment().getTypeID() == PaymentTypesData.CARD_TYPE)
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_failed", UserData.getClientID(mContext) + ", " + getString(R.string.timeout_error));
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_failed", UserData.getClientID(mContext) + ", " + getString(R.string.timeout_error));
            pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.internetFailed));
            return;
        }

        try {
            // The error body is parsed as JSON; parse failures are printed and fall through to the
            // generic handling below.
            JSONObject response = new JSONObject(new String(error.networkResponse.data));
            Helper.logError("" + response.toString());
            if (response.has("description")) {
                pushDialogAlert(CompanyData.getAppName(mContext), response.optString("description"));
                if (currentOrder.getPayment() != null && currentOrder.getPayment().getTypeID() == PaymentTypesData.CARD_TYPE)
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_failed", UserData.getClientID(mContext) + ", " + response.optString("description"));
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_failed", UserData.getClientID(mContext) + ", " + response.optString("description"));
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (currentOrder.getPayment() != null && currentOrder.getPayment().getTypeID() == PaymentTypesData.CARD_TYPE)
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_failed", UserData.getClientID(mContext) + ", " + error.getMessage());
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_failed", UserData.getClientID(mContext) + ", " + error.getMessage());
        pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.internetFailed));
    }

    /**
     * Order posting answered. Without an "order_id" the order counts as failed. With one, the app
     * stores it, subscribes to push topics, refreshes the wallet, writes history, resets gifts and
     * delivery times, opens the history screen and replaces the shared order with an empty one.
     */
    @Override
    public void successResponse(JSONObject response) {
        AnalyticsAWS.EventBuilder orderSubmitted = null;
        if (orderButtonPressed) {
            orderSubmitted = AnalyticsAWS.createEvent("OrderSubmitted");
            orderButtonPressed = false;
        }

        // A missing body or missing order id is treated as a failed order.
        if (response == null || !response.has("order_id")) {
            if (progressDialog != null)
                progressDialog.dismiss();

            if (currentOrder.getPayment().getTypeID() == PaymentTypesData.CARD_TYPE)
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_failed", UserData.getClientID(mContext) + ", response=null");
            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_failed", UserData.getClientID(mContext) + ", response=null");
            pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.order_send_fail));
            if (orderSubmitted != null)
                orderSubmitted.addAttribute("success", "false");
            Helper.toast(mContext, getString(R.string.order_send_fail));
        }
        else {
            // The validated total is read before the order is replaced, for the AppsFlyer revenue
            // below.
            double totalPrice = currentOrder.getTotal();
            String orderId = response.optString("order_id");
            response.optString("message", "");

            UserData.setLastOrder(mContext, orderId);

            // With remote pushes enabled, the app subscribes to Firebase topics built by filling
            // the push templates with the order id and the venue id.
            if (AppConfigData.getRemotePushService(mContext) != 0) {
                if (orderId != null)
                    FirebaseMessaging.getInstance().subscribeToTopic(String.format(PushesData.getPushOrder(mContext), orderId));

                if (currentOrder != null && currentOrder.getVenueID() != null) {
                    Helper.logDebug("PUSHES", String.format(PushesData.getPushVenue(mContext), currentOrder.getVenueID()));
                    FirebaseMessaging.getInstance().subscribeToTopic(String.format(PushesData.getPushVenue(mContext), currentOrder.getVenueID()));
                }
            }

            currentOrder.setOrderID(orderId);

            if (orderSubmitted != null)
                orderSubmitted.addAttribute("order_id", currentOrder.orderID);

            // Refresh the wallet balance after a successful order
            queue.add(new WalletBalanceRequest(mContext));

            Helper.logDebug("Order", "success response order!");

            OrderHistory history = addOrderHistoryToDatabase(response);

            ActivitiesCommunicationData.setChosenOrder(mContext, 0);

            if (progressDialog != null)
                progressDialog.dismiss();

            if (currentOrder.getPayment() != null && currentOrder.getPayment().getTypeID() == PaymentTypesData.CARD_TYPE) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_card_success", orderId + ", " + UserData.getClientID(mContext));
                Helper.logDebug("APPSFLYER", "The order id is " + currentOrder.getOrderID());
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "order_success",
                        orderId + ", " + UserData.getClientID(mContext) + ", " + currentOrder.getPayment().getTypeID());
            }

            // Gifts and the gifts balance are cleared. Each delivery type's stored time is reset
            // to 0, so the next order starts without an old time and mode 1 restarts its ticker.
            currentOrder.setGifts(new ArrayList<>());
            StaticData.getInstance().setOrder(currentOrder);
            GiftsData.setGiftsCurrentBalance(mContext, 0);
            for (DeliveryType deliveryType : CompanyData.getDeliveryTypes(mContext)) {
                UserData.setTimestamp(mContext, deliveryType.getId(), 0);
            }
            setUpSpinnerChooseTimeNewLogic(rootView);

            // When history could not be built, an alert confirms the order and the user stays
            // here. Otherwise HistoryOrderActivity opens with the serialized history, the stored
            // comment is cleared and this activity finishes.
            if (history == null) {
                pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.order_send_success));
            } else {
                Intent intent = new Intent(mContext, HistoryOrderActivity.class);
                intent.putExtra("notification", false);
                intent.putExtra("new_order", true);
                intent.putExtra("message", response.optString("message", ""));
                try {
                    intent.putExtra("order", LoganSquare.serialize(history));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                UserData.setComment(mContext, "");
                intent.putExtra("show_share", response.optBoolean("show_share"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                getActivity().finish();

                AnalyticsTracker.sendTime(mContext, R.string.placeOrderScreen, System.currentTimeMillis() - startTime, "order_placed", UserData.getClientID(mContext) + ", " + orderId + ", " + currentOrder.getPayment().getTypeID());
            }

            if (orderSubmitted != null)
                orderSubmitted.addAttribute("success", "true").addMetric("total_sum", currentOrder.getFullPrice());

            // Clear the current Order
            currentOrder = new CurrentOrder();
            currentOrder.setGifts(new ArrayList<>());
            currentOrder.setItems(new ArrayList<>());
            currentOrder.setOrderGifts(new ArrayList<>());
            StaticData.getInstance().setOrder(currentOrder);

            //track purchase
            if (!TextUtils.isEmpty(AppConfigData.Keys.getAppsflyerKey(getContext()))) {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put(AFInAppEventParameterName.CONTENT_ID, currentOrder.getOrderID());
                eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "orders???");
                eventValue.put(AFInAppEventParameterName.CURRENCY, "RUB");
                eventValue.put(AFInAppEventParameterName.REVENUE, totalPrice);


                AppsFlyerLib.getInstance().trackEvent(getContext(), "af_purchase", eventValue);
            }
            if (orderSubmitted != null)
                orderSubmitted.addAttribute("success", "true").addMetric("total_sum", currentOrder.getFullPrice()).record();
        }

        if (orderSubmitted != null)
            orderSubmitted.record();
    }

    /**
     * Builds an OrderHistory record from the sent order and the server answer and saves it in the
     * history database. Any exception returns null, and the caller then shows a plain success
     * alert.
     */
    private OrderHistory addOrderHistoryToDatabase(JSONObject response) {
        try {
            OrderHistory order = new OrderHistory();
            order.setStatus(OrderData.ORDER_NEW);
            // The stored total includes delivery; a validated total of 500 with a delivery of 100
            // gives 600.
            order.setTotal(currentOrder.getTotal() + currentOrder.getDelivery());
            order.setOrderID(currentOrder.getOrderID());
            order.setPaymentType(currentOrder.getPayment().getTypeID());
            order.setVenueID(currentOrder.getVenueID());

            Helper.logError("return request: " + response.toString());
            order.setNumber(response.optString("number"));
            int deliveryID = UserData.getDeliveryId(mContext);
            SimpleDateFormat formatterShow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date deliveryTime = new Date();
            try {
                // The server's "delivery_time" is parsed as yyyy-MM-dd HH:mm:ss. If parsing fails,
                // the current time is kept.
                deliveryTime = formatterShow.parse(response.optString("delivery_time"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            order.setDeliveryTime(deliveryTime.getTime());
            order.setDeliveryType(deliveryID);
            // A delivery address is stored only for delivery orders (id 2).
            if (deliveryID == 2) {
                Street street = UserData.getDeliveryStreet(mContext);
                order.setAddress(street.toString());
            }

            Helper.logDebug("SOMETHING", currentOrder.getGifts().toString());
            List<CurrentOrderItem> items = new ArrayList<>();

            // Gifts are recorded with price 0 and order gifts with price and points 0. These
            // setters change the items of the current order itself.
            for (CurrentOrderItem item : currentOrder.getGifts()) {
                item.setPrice(0);
            }

            for (CurrentOrderItem item : currentOrder.getOrderGifts()) {
                item.setPoints(0);
                item.setPrice(0);
            }

            items.addAll(currentOrder.getItems());
            items.addAll(currentOrder.getGifts());
            items.addAll(currentOrder.getOrderGifts());

            Helper.logDebug("SOMETHING", "OrderGifts: " + currentOrder.getOrderGifts());

            List<OrderHistoryItem> historyItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                CurrentOrderItem item = items.get(i);
                OrderHistoryItem historyItem = new OrderHistoryItem();
                historyItem.setId(item.getItemID());
                historyItem.setPoints(item.getPoints());
                historyItem.setPrice(item.getPrice());
                historyItem.setQuantity(item.getQuantity());
                historyItem.setTitle(item.getTitle());
                historyItem.setPic(item.getPic());

                // Group and single modifiers are copied as id, quantity and name; each list is set
                // only when the item has one.
                List<OrderHistoryModifier> modifiers = new ArrayList<>();
                List<GroupModifier> groupModifiers = item.getGroupModifiers();
                if (groupModifiers != null) {
                    for (int j = 0; j < groupModifiers.size(); j++) {
                        OrderHistoryModifier modifier = new OrderHistoryModifier();
                        modifier.setId(groupModifiers.get(j).getId());
                        modifier.setQuantity(groupModifiers.get(j).getQuantity());
                        modifier.setName(groupModifiers.get(j).getTitle());
                        modifiers.add(modifier);
                    }
                    historyItem.setGroupModifiers(modifiers);
                }

                modifiers = new ArrayList<>();
                List<SingleModifier> singleModifiers = item.getSingleModifiers();
                if (singleModifiers != null) {
                    for (int j = 0; j < singleModifiers.size(); j++) {
                        OrderHistoryModifier modifier = new OrderHistoryModifier();
                        modifier.setId(singleModifiers.get(j).getModifier_id());
                        modifier.setQuantity(singleModifiers.get(j).getCount());
                        modifier.setName(singleModifiers.get(j).getTitle());
                        modifiers.add(modifier);
                    }
                    historyItem.setSingleModifiers(modifiers);
                }

                historyItems.add(historyItem);
            }

            order.setItems(historyItems);

            OrdersHistoryDataBase.addOrderToHistoryDataBase(order, mContext);
            AnalyticsTracker.sendTransaction(mContext, currentOrder);

            return order;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Applies a validation answer. It sets up selectable gifts and builds promo text when the
     * order is valid. It then handles item errors and substitutes, shows server errors, and
     * computes the shown price with delivery and optional wallet payment, the wallet switch and
     * the order gifts. Finally it rebuilds the basket list.
     */
    @Override
    public void successResponse(final Validation response) {
        try {
            Helper.logError("validation", "validation: " + LoganSquare.serialize(response));
        } catch (IOException e) {
            e.printStackTrace();
        }
        validation = response;

        setUpSelectableGifts(validation.getSelectableGifts());

        String shopID = UserData.getShopId(mContext);

        String toShow = "";
        String errorsText = "";

        // A valid order updates the button state and joins the promo texts with blank lines;
        // promos "A" and "B" give "A\n\nB\n".
        if (response.isValid()) {
            updateOrderButtonState(rootView);

            AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "check_order_success_server_ok", "");
            Helper.logVerbose(OrderFragment.class.getSimpleName(), "check_order_success_server_ok sendEvent() performed");

            List<ValidatePromo> promo = response.getPromos();
            for (int i = 0; i < promo.size(); i++) {
                ValidatePromo toAdd = promo.get(i);
                if (i != promo.size() - 1)
                    toShow += toAdd.getText() + "\n\n";
                else
                    toShow += toAdd.getText() + "\n";
            }
        }

        // Ids of items that have errors are collected and stored as the enabled ids for the basket
        // adapter.
        ArrayList<String> ids = new ArrayList<>();

        List<ValidateItem> items = response.getItems();
        boolean change = false;
        for (int i = 0; i < items.size(); i++) {
            ValidateItem item = items.get(i);
            if (item.getErrors().size() != 0) {
                ids.add(item.getId());
                change = true;
            }


            // An item with an auto-replace substitute is swapped for the substitute's menu product
            // and the order is revalidated. Without auto-replace, the user is asked through
            // replaceProductDialog. Handling a substitute ends this method.
            List<Substitute> substitutes = item.getSubstitutes();
            if (substitutes == null || substitutes.size() == 0) {
                continue;
            } else if (substitutes.size() > 0) {
                Substitute substitute = substitutes.get(0);

                if (substitute.isAutoReplace()) {
                    final Product newProduct = findProduct(substitute.getItemID());

                    List<CurrentOrderItem> list = currentOrder.getItems();
                    for (int j = 0; j < list.size(); j++) {
                        final CurrentOrderItem productItem = list.get(j);
                        if (productItem.getItemID().equals(item.getId())) {
                            list.remove(j);
                            CurrentOrderItem product = new CurrentOrderItem();
                            product.copyFromProduct(newProduct, shopID);
                            list.add(product);
                            currentOrder.setItems(list);
                            StaticData.getInstance().setOrder(currentOrder);
                            orderAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "position_autoreplace", "" + substitute.getItemID());
                    requestValidate(rootView);
                    return;
                } else {
                    final Product newProduct = findProduct(substitute.getItemID());
                    replaceProductDialog(newProduct, substitute.getDescription(), item.getId());
                }
            }
            return;
        }

        OrderData.setEnableIds(mContext, ids);

        if (change) {
            if (orderAdapter != null)
                orderAdapter.notifyDataSetChanged();
        }

        // Server errors are joined with blank lines into one flashbar message, and the button is
        // disabled.
        for (int i = 0; i < response.getErrors().size(); i++) {
            if (i != response.getErrors().size() - 1)
                errorsText += response.getErrors().get(i) + "\n\n";
            else
                errorsText += response.getErrors().get(i) + "\n";

            if (response.getErrors().size() > 0) {
                showFlashbar(CompanyData.getAppName(mContext), errorsText);
                orderButton.setEnabled(false);
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "check_order_success_server_no", toShow);
                Helper.logVerbose(OrderFragment.class.getSimpleName(), "check_order_success_server_no sendEvent() performed");
            }
        }
        Log.e("test", "text: " + toShow);
        // The delivery note is added to the promo text only when the basket has items, separated
        // by a newline when promo text already exists.
        if (!TextUtils.isEmpty(response.getDeliveryString()) && !currentOrder.getItems().isEmpty()) {
            if (TextUtils.isEmpty(toShow)) {
                toShow += response.getDeliveryString() + "\n";
            } else {
                toShow += "\n" +response.getDeliveryString() + "\n";
            }
        }
        if (promoTextView != null) {
            promoTextView.setText(toShow);
        }

        StaticData.getInstance().setOrder(currentOrder);

        if (TextUtils.isEmpty(toShow)) {
            validation = null;
        }

        // The server's full points total becomes the stored gifts balance.
        GiftsData.setGiftsBalance(mContext, response.getFullPoints());

        // A detached fragment stops here, before it touches views or resources that need an
        // activity.
        if (getActivity() == null) {
            return;
        }
        currentOrder.setDelivery(response.getDeliverySum());

        // Shown price = validated sum + delivery, minus the wallet amount when the switch is on.
        // With a sum of 500, delivery of 100 and a wallet amount of 50, it is 550 with the switch
        // on and 600 with it off.
        maxWalletPayment = response.getMaxWalletPayment();
        double priceFromValidation = response.getSum();
        double deliveryPrice = response.getDeliverySum();
        double resultPrice = priceFromValidation + deliveryPrice;

        if (switcher.isChecked())  {
            resultPrice -= maxWalletPayment;
        }

        Helper.logDebug("SwitcherBug", "Total sum from validation: " + priceFromValidation);
        Helper.logDebug("SwitcherBug", "Delivery sum: " + deliveryPrice);
        Helper.logDebug("SwitcherBug", "Max wallet payment: " + maxWalletPayment);

        double fullPrice = currentOrder.getFullPrice(UserData.getShopId(mContext));

        // The validated sum becomes the order total and the price display is updated only when
        // there are items.
        if (!(currentOrder.getItems().isEmpty())) {
            currentOrder.setTotal(priceFromValidation);
            setUpSumElements(sumLabel, priceAfter, fullPrice, resultPrice, true);
        }

        // When the wallet can pay part of the order, the bonus row appears. Its text shows the
        // balance and the allowed amount cut to whole numbers, so 123.7 shows as 123.
        if (maxWalletPayment > 0) {
            layoutBonus.setVisibility(View.VISIBLE);
            switcher.setText(String.format(getString(R.string.youHaveSomeBonus), (int) UserData.getWalletBalance(mContext), (int) maxWalletPayment));
            final double finalFullPrice = fullPrice;
            switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    sumLabel.setPaintFlags(priceAfter.getPaintFlags());
                    sumLabel.setTextColor(mContext.getResources().getColor(R.color.black));

                    priceAfter.setText("");

                    if (isChecked) {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "CashBackSwitchOn", UserData.getClientID(mContext) + "|" + maxWalletPayment + "|" + (response.getWalletBalance() - response.getMaxWalletPayment()));
                        // With the switch on, the shown price subtracts the wallet amount, and the
                        // asterisk appears only when the full price differs from the validated
                        // total.
                        setUpSumElements(sumLabel, priceAfter, finalFullPrice, currentOrder.getTotal() + currentOrder.getDelivery() - maxWalletPayment, currentOrder.getFullPrice() != currentOrder.getTotal());
                    } else {
                        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "CashBackSwitchOff", UserData.getClientID(mContext) + "|" + maxWalletPayment);
                        setUpSumElements(sumLabel, priceAfter, finalFullPrice, currentOrder.getTotal() + currentOrder.getDelivery(), true);
                    }
                }
            });
        } else {
            // Without a wallet offer the switch is turned off, so no wallet amount is sent with
            // the order.
            if (switcher != null)
                switcher.setChecked(false);
        }

        if (TextUtils.isEmpty(toShow)) {
            if (promoLayout != null)
                promoLayout.setVisibility(View.GONE);
        } else {
            if (promoLayout != null)
                promoLayout.setVisibility(View.VISIBLE);
        }

        // Order gifts from the server replace the current ones before the list is rebuilt.
        if (response.getNewOrderGifts() != null)
            currentOrder.setOrderGifts(response.getNewOrderGifts());

        setUpOrderList();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Shows an error bar at the bottom that can be swiped away or dismissed with OK. The previous
     * bar is dismissed first, and builder exceptions are logged instead of thrown.
     */
    private void showFlashbar(String title, String message) {
        dismissFlashbar();
        try {
            flashbar = new Flashbar.Builder(getActivity())
                    .message(message)
                    .primaryActionText("OK")
                    .primaryActionTapListener(new Flashbar.OnActionTapListener() {
                        @Override
                        public void onActionTapped(Flashbar bar) {
                            dismissFlashbar();
                        }
                    })
                    .backgroundColor(Color.parseColor("#ec7847"))
                    .enterAnimation(FlashAnim.with(mContext)
                            .animateBar()
                            .duration(0)
                            .slideFromLeft()
                            .overshoot())
                    .exitAnimation(FlashAnim.with(mContext)
                            .animateBar()
                            .duration(250)
                            .slideFromLeft()
                            .accelerate())
                    .iconAnimation(FlashAnim.with(mContext)
                            .animateIcon()
                            .pulse()
                            .alpha()
                            .duration(750)
                            .accelerate())
                    .gravity(Flashbar.Gravity.BOTTOM)
                    .enableSwipeToDismiss()

                    .build();
            flashbar.show();
        } catch (IllegalArgumentException ex) {
            Log.e("IllegalArgumentExceptio", ex.getLocalizedMessage());
        }
    }

    /**
     * Dismisses the bar that is current when this is called, after 250 ms, which matches the exit
     * animation length. showFlashbar calls this before assigning a new bar, so the new bar is not
     * caught by the delayed dismiss.
     */
    private void dismissFlashbar() {
        final Flashbar flashbarInner = flashbar;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (flashbarInner != null) {
                    flashbarInner.dismiss();
                }
            }
        }, 250);
    }

    /**
     * When the price differs from the full price, the full price is struck through in orange and
     * the price is shown next to it. With equal values only the full price is shown. A full price
     * of 600 and a price of 550 show as 600 struck through next to 550.
     */
    private void setUpSumElements(TextView sumLabel, TextView priceAfter, double fullPrice, double price, boolean showAsterisk) {

        if (price != fullPrice) {
            sumLabel.setPaintFlags(sumLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            sumLabel.setTextColor(mContext.getResources().getColor(R.color.orange));
            priceAfter.setTextColor(mContext.getResources().getColor(R.color.orange));

            setUpSumToTextViewDependsOnType(sumLabel, fullPrice, "");
            setUpSumToTextViewDependsOnType(priceAfter, price, showAsterisk ? "*" : "");
        } else
            setUpSumToTextViewDependsOnType(sumLabel, fullPrice, "");
    }

    /**
     * Writes the price using Helper.getFormattedPrice for the current context.
     */
    private void setUpSumToTextViewDependsOnType(TextView textView, double totalPrice, String symbol) {
        textView.setText(Helper.getFormattedPrice(totalPrice, mContext));
    }

    /**
     * Validation failed. The progress bar is hidden and the failure is reported to analytics as a
     * timeout, as the server's "description" or as the error message. The order button stays
     * disabled, as set by the caller.
     */
    @Override
    public void errorHideProgressBar(VolleyError error) {
        try {
            if (progressBar != null)
                progressBar.setVisibility(View.GONE);

            if (error.networkResponse == null && error.getClass().equals(TimeoutError.class)) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "check_order_fail", UserData.getClientID(mContext) + ", " + getString(R.string.timeout_error));
                return;
            }

            JSONObject response = new JSONObject(new String(error.networkResponse.data));
            if (response.has("description")) {
                AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "check_order_fail", UserData.getClientID(mContext) + ", " + response.optString("description"));
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AnalyticsTracker.sendEvent(mContext, R.string.orderScreen, "check_order_fail", UserData.getClientID(mContext) + ", " + error.getMessage());
    }

    /**
     * Shows a cancelable dialog with the launcher icon, a title and a body.
     */
    private void pushDialog(String head, String body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.push_dialog, null);

        Uri path = Uri.parse("android.resource://" + getResources()
                .getResourcePackageName(R.drawable.ic_launcher)
                + '/' + getResources().getResourceTypeName(R.drawable.ic_launcher)
                + '/' + getResources().getResourceEntryName(R.drawable.ic_launcher) );

        Glide.with(view.findViewById(R.id.app_logo).getContext())
                .load(path)
                .into(((ImageView) view.findViewById(R.id.app_logo)));

        TextView titleTextView = view.findViewById(R.id.head);
        TextView bodyTextView = view.findViewById(R.id.body);

        titleTextView.setText(head);
        bodyTextView.setText(body);

        builder.setCancelable(true)
                .setView(view)
        .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        })
        .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        builder.show();
    }

    /**
     * Shows a non-cancelable alert with a title and a body; only the OK button closes it. Most
     * errors and confirmations on this screen use it.
     */
    private void pushDialogAlert(String head, String body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = this.getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.push_dialog2, null);

        TextView titleTextView = view.findViewById(R.id.head);
        TextView bodyTextView = view.findViewById(R.id.body);

        titleTextView.setText(head);
        bodyTextView.setText(body);

        builder.setCancelable(false)
                .setView(view)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
        builder.show();
    }

    /**
     * PayPal binding failed; only the binding progress dialog is closed.
     */
    @Override
    public void errorResponse(boolean pay, VolleyError error) {
        progressDialogPayPal.dismiss();
    }

    /**
     * PayPal binding answered. A bound account becomes the selected payment and the order is sent
     * if the button started the flow. An unbound account clears a PayPal selection and tells the
     * user.
     */
    @Override
    public void successResponse(boolean paypal, JSONObject response) {
        progressDialogPayPal.dismiss();
        PaymentTypesData.setHavePayPal(mContext, paypal);
        if (paypal) {
            PaymentTypesData.setPayment(mContext, PaymentTypesData.PAYPAL_TYPE);
            setUpPayment(paymentLayout);
            if (PaymentTypesData.getPayImmediately(mContext))
                checkOrderAndSendIfOk();
        } else {
            if (PaymentTypesData.PAYPAL_TYPE == PaymentTypesData.getPayment(mContext)) {
                PaymentTypesData.setPayment(mContext, -1);
                pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.paypalAccountUnbinded));
            }
        }
    }

    /**
     * Called by the payment chooser after a choice; revalidates and redraws the payment row.
     */
    @Override
    public void requestValidateDialog(View rootView) {
        requestValidate(rootView);
        setUpPayment(rootView);
    }

    /**
     * Lets the payment chooser use the same card manager and listener as this screen.
     */
    @Override
    public PaymentManager getPaymentManager() {
        return manager;
    }

    @Override
    public void bindError(String text) {
        Snackbar.make(rootView, text, Snackbar.LENGTH_LONG).setAction("Action", null).setDuration(Snackbar.LENGTH_LONG).show();
    }

    /**
     * Called by the profile dialog after edits; redraws the profile row and revalidates.
     */
    @Override
    public void updateOrderButtonStateDialog() {
        setUpProfile();
        requestValidate(rootView);
    }

    /**
     * Shows the gifts points row in the activity toolbar area the first time, but only when gifts
     * are loaded. Tapping it opens the gifts menu sorted by the products' order field. Later calls
     * only update the balance text.
     */
    private void updateGiftsBalanceTextView() {
        if (pointsLayout == null) {
            final List<Product> giftsList = LoadedData.getGifts(mContext);
            if (!giftsList.isEmpty()) {
                pointsLayout = ((OrderActivity) getActivity()).pointsLayout;
                pointsTextView = ((OrderActivity) getActivity()).pointsTextView;

                pointsLayout.setVisibility(View.VISIBLE);
                pointsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, MenuActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("gifts", true);
                        ArrayList<Product> sortedGiftsList = new ArrayList<Product>(giftsList);

                        // Sorts ascending by the order field, so a product with order 1 comes
                        // before one with order 3.
                        Collections.sort(sortedGiftsList, new Comparator<Product>() {
                            @Override
                            public int compare(Product lhs, Product rhs) {
                                if (lhs.order > rhs.order)
                                    return 1;
                                else if (lhs.order < rhs.order)
                                    return -1;
                                return 0;
                            }
                        });

                        intent.putParcelableArrayListExtra("GIFTS_ARG", sortedGiftsList);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                    }
                });
                // Shows the points still available: a balance of 120 with 40 already used by
                // basket gifts shows 80.
                int giftsBalance = GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext);
                pointsTextView.setText(giftsBalance + "");
            }
        } else {
            int giftsBalance = GiftsData.getGiftsBalance(mContext) - GiftsData.getGiftsCurrentBalance(mContext);
            pointsTextView.setText(giftsBalance + "");
        }
    }

    /**
     * Walks the view tree recursively and gives every non-EditText view a touch listener that
     * hides the keyboard. It returns false so the touch is still handled normally.
     */
    public void setUpUI(View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if(!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(getActivity());
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setUpUI(innerView);
            }
        }
    }

    /**
     * Hides the soft keyboard from the focused view's window; nothing happens without an activity
     * or a focused view.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Called by the saved-address dialog. The picked address is stored, and setUpVenue shows it
     * and revalidates.
     */
    @Override
    public void setUserAddress(Street address) {
        UserData.setDeliveryStreet(mContext, address);
        setUpVenue(rootView);
    }

    /**
     * Called by the basket adapter after a change. Gift changes refresh the points balance, and
     * validation runs only when asked. The order is then stored again, the sum redrawn and the
     * list refreshed.
     */
    @Override
    public void updateOrder(boolean isGift, boolean validate) {
        if (isGift) {
            GiftsData.setGiftsCurrentBalance(mContext, currentOrder.getGiftsBalance());
            updateGiftsBalanceTextView();
        }
        if (validate) {
            requestValidate(rootView);
        }
        StaticData.getInstance().setOrder(currentOrder);
        setUpSum();
        orderAdapter.notifyDataSetChanged();
    }

    /**
     * Cancels Volley requests tagged with this fragment when its view goes away.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (queue != null)
            queue.cancelAll(this);
    }

    /**
     * Collects the products of a category, and recursively of its subcategories, whose ids appear
     * among the selectable gift's items. Within one category, a product is added at most once.
     */
    public List<Product> findAllProductsInCategory(SelectableGift selectableGift, Category category) {
        List<Product> items = new ArrayList<>();
        for (int j = 0; j < category.getItems().size(); j++) {
            Product product = category.getItems().get(j);
            for (int k = 0; k < selectableGift.getItems().size(); k++) {
                if (product.getId().equals(selectableGift.getItems().get(k).getId())) {
                    items.add(product);
                    break;
                }
            }
        }

        if (category.getItems() != null) {
            for (int j = 0; j < category.getCategories().size(); j++) {
                items.addAll(findAllProductsInCategory(selectableGift, category.getCategories().get(j)));
            }
        }

        return items;
    }

    /**
     * Shows the selectable-gifts entry when the server offers an amount above zero with at least
     * one item. The offered items are replaced with the matching full menu products, the icon
     * pulses, and tapping opens a single-choice list. Otherwise the entry is hidden.
     */
    public void setUpSelectableGifts(final SelectableGift selectableGift) {
        if (selectableGift == null)
            return;
        if (selectableGift != null && selectableGift.amount > 0 && selectableGift.getItems().size() > 0) {
            try {
                Helper.logError("selectableGifts", "serialized: " + LoganSquare.serialize(selectableGift));
            } catch (IOException e) {
                e.printStackTrace();
            }
            List<Category> categories = LoadedData.getMenu(mContext).getMenu();
            List<Product> productsFromCategory = new ArrayList<>();

            for (int i = 0; i < categories.size(); i++) {
                Category category = categories.get(i);
                productsFromCategory.addAll(findAllProductsInCategory(selectableGift, category));
            }

            // The server's gift items are replaced with the menu's Product objects so the dialog
            // can show full product data.
            selectableGift.setItems(productsFromCategory);

            RelativeLayout layoutPrice = ((OrderActivity) getActivity()).selectableGiftsLayout;
            TextView textView = ((OrderActivity) getActivity()).selectableGiftsAmountTextView;

            animateGiftsIcon(((OrderActivity) getActivity()).selectableGiftsImageView);

            layoutPrice.setVisibility(View.VISIBLE);
            textView.setText(selectableGift.getAmount() + "");

            layoutPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                    final View rootView = getActivity().getLayoutInflater().inflate(R.layout.selectable_gifts_list, null);
                    RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
                    final MultiselectProductsAdapter adapter = new MultiselectProductsAdapter(selectableGift.getItems(), null, mContext);
                    adapter.setOnItemClickListener(new MultiselectProductsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(Product item, int position) {
                            final int selected = adapter.getSelectedItemIndex();
                            adapter.setSelectedItem(position);
                            adapter.notifyItemChanged(selected);
                            adapter.notifyItemChanged(position);
                        }
                    });
                    recyclerView.setAdapter(adapter);

                    builder.setView(rootView);
                    builder.setPositiveButton(getString(R.string.choose), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A confirmed choice is added to the basket as a new item. The adapter
                            // is rebuilt over the updated lists and the order is revalidated.
                            if (adapter.getSelectedProduct() != null) {
                                CurrentOrderItem currentOrderItem = new CurrentOrderItem();
                                currentOrderItem.copyFromProduct(adapter.getSelectedProduct(), UserData.getShopId(mContext));
                                currentOrder.addItem(currentOrderItem);
                                StaticData.getInstance().setOrder(currentOrder);
                                orderAdapter = new OrderAdapter(mContext, currentOrder.getItems(), currentOrder.getGifts(), currentOrder.getOrderGifts(), priceLayout, OrderFragment.this);
                                ordersListView.setAdapter(orderAdapter);
                                orderAdapter.notifyDataSetChanged();

                                selectedGiftsNumber++;

                                // The entry is hidden when the offered amount is at least the
                                // count of chosen gifts; with an amount of 2, the first choice
                                // (count 1) already hides it.
                                if (selectableGift.amount >= selectedGiftsNumber) {
                                    try {
                                        ((OrderActivity) getActivity()).selectableGiftsLayout.setVisibility(View.GONE);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                requestValidate(rootView);
                            }
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
            });
        } else {
            try {
                ((OrderActivity) getActivity()).selectableGiftsLayout.setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Pulses the gifts icon to twice its size and back, 100 ms per step with deceleration. No new
     * pulse starts while one is running.
     */
    public void animateGiftsIcon(ImageView imageView) {
        if (!newBasketAnimatorSet.isRunning()) {
            ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(imageView, "scaleX", 2f);
            ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(imageView, "scaleY", 2f);

            ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(imageView, "scaleX", 1f);
            ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(imageView, "scaleY", 1f);

            newBasketAnimatorSet.play(scaleUpX).with(scaleUpY);
            newBasketAnimatorSet.play(scaleDownY).after(scaleUpX);
            newBasketAnimatorSet.play(scaleDownY).with(scaleDownX);
            newBasketAnimatorSet.setInterpolator(new DecelerateInterpolator(1.5f));
            newBasketAnimatorSet.setDuration(100);
            newBasketAnimatorSet.start();
        }
    }

    /**
     * Asks the user to confirm the phone by SMS before ordering. The order is sent directly when
     * the phone is empty, already confirmed or 10 characters or shorter. The confirm dialog can
     * also send the order without confirming through its check-order callback.
     */
    public void confirmNumberUponOrder() {
        String userPhone = UserData.getUserPhone(mContext);
        // Only phones longer than 10 characters go through confirmation; "+7 912" has 6 and is
        // sent without it.
        boolean isPhoneCorrect = userPhone.length() > 10;
        if (userPhone.isEmpty() || UserData.getPhoneConfirmed(mContext) || !isPhoneCorrect) {
            checkOrderAndSendIfOk();
            return;
        }
        final AskToConfirmDialogFragment dialogFragment = AskToConfirmDialogFragment.newInstance();
        dialogFragment.setCancelable(false);
        dialogFragment.setOnPhoneConfirm(new AskToConfirmDialogFragment.SendSMSCallback() {
            @Override
            public void onSMSSend(String phone) {
                final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", getString(R.string.sms_sending));
                queue.add(new PhoneVerificationRequest(mContext, phone, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        final CheckSMSDialogFragment checkSMSDialogFragment = CheckSMSDialogFragment.newInstance();
                        checkSMSDialogFragment.sendOnCodeEnteredCallback(new CheckSMSDialogFragment.CheckSMSDialogCallbacks() {
                            @Override
                            public void onCodeCorrect(String text) {
                                pushDialogAlert(CompanyData.getAppName(mContext), text);
                                UserData.setPhoneConfirmed(mContext, true);
                                requestValidate(rootView);

                                checkSMSDialogFragment.dismiss();
                            }

                            @Override
                            public void onCodeError(String errorMessage) {
                                pushDialogAlert(CompanyData.getAppName(mContext), errorMessage);

                                checkSMSDialogFragment.dismiss();
                                // A wrong code closes the check dialog and requests a new SMS to
                                // the stored phone.
                                onSMSSend(UserData.getUserPhone(mContext));
                            }

                            @Override
                            public void onRequestError(VolleyError error) {
                                pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.internetFailed));
                            }

                            @Override
                            public void onTryAgainPressed() {
                                onSMSSend(UserData.getUserPhone(mContext));
                            }
                        });
                        checkSMSDialogFragment.show(getFragmentManager(), "CheckSMSDialogFragment");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pushDialogAlert(CompanyData.getAppName(mContext), getString(R.string.internetFailed));
                        progressDialog.dismiss();
                    }
                }));
            }
        });

        // Lets the confirm dialog go straight to the order checks and sending.
        dialogFragment.setOnSendCheckOrder(new AskToConfirmDialogFragment.SendCheckOrderCallback() {
            @Override
            public void sendCheckOrder() {
                checkOrderAndSendIfOk();
            }
        });

        dialogFragment.show(getActivity().getSupportFragmentManager(), "AskToConfirmDialogFragment");
    }
}
