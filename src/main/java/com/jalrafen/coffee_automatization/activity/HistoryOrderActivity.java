/*
 * Shows the details of one past coffee order and lets the user cancel it, repeat it, call the
 * venue or go back. getOrder loads the order once, from a JSON "order" extra parsed with
 * LoganSquare or, failing that, from the local history database at the chosen index. onCreate
 * fills the header, status, payment, item list, total, ready time, venue, phone and map from that
 * single order field. Cancelling shows a reason dialog that queues a ReturnRequest carrying a
 * reason code and the progress dialog made in onResume. Repeating builds a CurrentOrder and opens
 * OrderActivity. The map callback reads the venue that setUpMap stored before requesting the map.
 */
package com.jalrafen.coffee_automatization.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bluelinelabs.logansquare.LoganSquare;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.HistoryAdapter;
import com.jalrafen.coffee_automatization.cache.ActivitiesCommunicationData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.fragment.dialog.ShareDialogFragment;
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.OrderHistoryItem;
import com.jalrafen.coffee_automatization.model.StaticData;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.ReturnRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.view.CustomAlertDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistoryOrderActivity extends BaseAppCompatActivity implements OnMapReadyCallback {

    /**
     * Colored in onCreate after it becomes the support action bar.
     */
    private Toolbar toolbar;
    private ListView listViewOrder;
    private TextView sumLabel;

    private TextView orderNumber;
    private TextView phoneLabel;
    private TextView venueView;
    private TextView timeView;
    private View phoneLayout;
    /**
     * Kept from onCreateOptionsMenu so the repeat action can hide its own item when tapped.
     */
    private Menu menu;
    private Context mContext;
    /**
     * Set once by getOrder; later getOrder calls from onResume keep this instance instead of
     * reloading it.
     */
    private OrderHistory order;
    /**
     * Loaded once in onCreate. Its size decides whether the map is set up and which cancel dialog
     * layout is used.
     */
    private List<Venue> venuesList;
    /**
     * Shared request queue for cancel requests; cancelAll is called on it in onDestroy.
     */
    private VolleyRequestQueue queue;
    /**
     * Created lazily in onResume and shown by the cancel dialog handlers, so it exists before any
     * cancel tap can happen.
     */
    private ProgressDialog progressDialog;
    /**
     * Passed to each ReturnRequest along with the progress dialog.
     */
    private Button buttonCancel;

    /**
     * Written by setUpMap just before getMapAsync and read in onMapReady to place the marker.
     */
    private Venue venue;
    private RelativeLayout mapLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_history);

        orderNumber = findViewById(R.id.orderNumber);
        listViewOrder = findViewById(R.id.listViewOrder);
        sumLabel = findViewById(R.id.totalSumLabel);
        timeView = findViewById(R.id.clockTitle);
        phoneLayout = findViewById(R.id.phoneLayout);
        phoneLabel = findViewById(R.id.phoneTitle);


        mContext = this;
        queue = VolleyRequestQueue.getInstance(mContext);
        venuesList = LoadedData.getVenues(mContext);

        AnalyticsTracker.sendScreen(mContext, R.string.orderHistoryScreen);

        // Must run before anything below, since every later step reads the order field.
        getOrder();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Title uses the order number when present, otherwise the order ID, otherwise the "not
        // detected" text.
        if (TextUtils.isEmpty(order.getNumber()))
        {
            if (order.getOrderID() != null)
                getSupportActionBar().setTitle(getString(R.string.order) + "#" + order.getOrderID());
            else
                getSupportActionBar().setTitle(getString(R.string.order) + "#" + mContext.getString(R.string.notDetected));
        }
        else
            getSupportActionBar().setTitle(getString(R.string.order) + "#" + order.getNumber());

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Helper.logError("orderHistory: " + order.toString());

        // Same choice as the title, but the number is shown with just "#". Only the fallback case
        // repeats the order word.
        if (TextUtils.isEmpty(order.getNumber()))
        {
            if (order.getOrderID() != null)
                orderNumber.setText("#" + order.getOrderID());
            else
                orderNumber.setText(getString(R.string.order) + "#" + mContext.getString(R.string.notDetected));
        }
        else
            orderNumber.setText("#" + order.getNumber());

        orderNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Fills the status and payment rows; it needs order and mContext, which are both set
        // above.
        updateData();

        // A new list is built so that gifts and the delivery line are not added to the order's own
        // items list. getItems() must not be null here, while a null gift list counts as empty.
        List<OrderHistoryItem> joinedList = new ArrayList<OrderHistoryItem>(order.getItems());
        joinedList.addAll((order.getGifts() == null ? new ArrayList<OrderHistoryItem>() : order.getGifts()));
        addDeliveryPriceItem(joinedList);

        listViewOrder.setAdapter(new HistoryAdapter(mContext, joinedList));
        // Sizes the list to all its rows, presumably so it sits fully inside the outer ScrollView
        // without scrolling on its own.
        Helper.setListViewHeightBasedOnChildren(listViewOrder, true);
        // Shown as the amount left after wallet payment, never below zero.
        sumLabel.setText(getFinalSum(order));

        Helper.logError("delivery time", "time: " + order.getDeliveryTime());
        Helper.logError("delivery_time_str", "time: " + order.getDeliveryTimeStr());

        Date date = new Date(order.getDeliveryTime());

        // getYear() counts from 1900, so 70 means the epoch year. A seconds value read as
        // milliseconds lands in that year, e.g. 1,000,000 is only about 17 minutes after the
        // epoch.
        Helper.logError("year", "year: " + date.getYear());

        // the delivery time may come in seconds instead of milliseconds
        if (date.getYear() == 70 || date.getYear() == 1970)
            date = new Date(order.getDeliveryTime()*1000L);

        // The format and time are formatted with the device's default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy, HH:mm");
        timeView.setText(String.format(Locale.US, getResources().getString(R.string.readyAt), sdf.format(date)));

        // Looks up the order's venue by ID in a freshly loaded venue list. If no ID matches,
        // findVenue stays null, and that hides the phone and the map.
        Venue findVenue = null;
        for (Venue venue : LoadedData.getVenues(mContext))
        {
            if (venue.getId().equals(order.getVenueID()))
            {
                findVenue = venue;
                break;
            }
        }
        final Venue finalFindVenue = findVenue;

        // The call row appears only for a known venue with a non-empty phone.
        if (finalFindVenue == null || TextUtils.isEmpty(finalFindVenue.getCalledPhone()))
            phoneLayout.setVisibility(View.GONE);
        else
        {
            phoneLabel.setText(finalFindVenue.getCalledPhone());
            phoneLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View button) {

                    AnalyticsTracker.sendEvent(HistoryOrderActivity.this, R.string.orderHistoryScreen, "call_click", finalFindVenue.getCalledPhone() + "");

                    try {
                        Intent call_intent = new Intent(Intent.ACTION_DIAL);

                        // A "+" is added only when the number holds none, so "123" dials
                        // "tel:+123" and "+123" dials unchanged.
                        if (finalFindVenue.getCalledPhone().contains("+"))
                            call_intent.setData(Uri.parse("tel:" + finalFindVenue.getCalledPhone()));
                        else
                            call_intent.setData(Uri.parse("tel:+" + finalFindVenue.getCalledPhone()));

                        startActivity(call_intent);

                        overridePendingTransition(R.anim.stay, R.anim.right);
                    } catch (Exception exception) {
                        Toast.makeText(HistoryOrderActivity.this, String.format(getString(R.string.cantCall),
                                finalFindVenue.getCalledPhone()), Toast.LENGTH_LONG).show();
                    }
                }
            });

            phoneLayout.setVisibility(View.VISIBLE);
        }

        venueView = findViewById(R.id.venueTitle);
        // Delivery type 2 shows the customer's delivery address, empty if missing, instead of a
        // venue address.
        if (order.getDeliveryType() == 2)
        {
            if (order.getAddress() != null)
                venueView.setText(order.getAddress());
            else
                venueView.setText("");
        }
        else if (findVenue == null)
        {
            venueView.setText(getString(R.string.not_found));
            // Hides the phone row again, although the check above already hid it when no venue was
            // found.
            findViewById(R.id.phoneLayout).setVisibility(View.GONE);
        }
        else
            venueView.setText(findVenue.getAddress());

        // The map is considered only when there are at least two venues and this order's venue was
        // found. setUpMap can still hide it.
        if (venuesList.size() <= 1 || findVenue == null)
        {
            mapLayout = findViewById(R.id.inviteLayout);
            mapLayout.setVisibility(View.GONE);
        }
        else
            setUpMap(findVenue);


        buttonCancel = findViewById(R.id.cancelButton);
        // Cancelling is offered only for new orders and when the company backend is not 1.
        // Otherwise the button is hidden. The dialog variant depends on whether there is a single
        // venue.
        if (order.getStatus() == OrderData.ORDER_NEW && CompanyData.getBackEnd(mContext) != 1)
        {
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelDialog(venuesList.size() <= 1);
                }
            });
        }
        else
            buttonCancel.setVisibility(View.GONE);

        coloringToolbar(mContext, toolbar);
        coloringTextToBase(mContext, orderNumber);
        coloringTextToBase(mContext, findViewById(R.id.totalLabel));
        coloringText(mContext, findViewById(R.id.totalSumLabel));
        coloringText(mContext, findViewById(R.id.order));
        coloringText(mContext, findViewById(R.id.inviteTextView));

        coloringAdditionalText(mContext, venueView);
        coloringAdditionalText(mContext, timeView);
        coloringAdditionalText(mContext, phoneLabel);

    }

    /**
     * Appends a row with only a title and price when the delivery price is non-zero. A zero price
     * adds no row.
     */
    private void addDeliveryPriceItem(List<OrderHistoryItem> joinedList) {

        if (order.getDeliveryPrice() != 0)  {
            OrderHistoryItem item = new OrderHistoryItem();
            item.setPrice(order.getDeliveryPrice());
            item.setTitle(getString(R.string.deliveryCapitalized));
            joinedList.add(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        mContext = this;

        // Has no effect after onCreate because order is already set. It keeps the guard in one
        // place.
        getOrder();

        // Created once and not cancelable by the user, so a cancel request in flight cannot be
        // dismissed by back or outside taps.
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.cancelingOrder));
            progressDialog.setCancelable(false);
        }

        // Protects against resume paths where the field was not assigned.
        if (buttonCancel == null)
            buttonCancel = findViewById(R.id.cancelButton);

        // These extras are removed from the intent once read, so the share dialog and the message
        // show only on the first resume.
        if (getIntent().getBooleanExtra("show_share", false))
            shareDialog();
        getIntent().removeExtra("show_share");

        // Like show_share, the message is consumed on the first resume. It is shown only when
        // non-empty, titled with the app name.
        String message = getIntent().getStringExtra("message");
        getIntent().removeExtra("message");
        if (message != null && !message.isEmpty())
            pushDialogAlert(CompanyData.getAppName(this), message);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Sets the status text and the paid or unpaid icon from the order's status and payment type.
     * Only the two cancelled states turn the status red. An unknown status leaves the layout's
     * default text.
     */
    public void updateData() {

        TextView textViewStatus = findViewById(R.id.orderStatus);

        int status = order.getStatus();

        // process status.
        if (status == OrderData.ORDER_NEW)
            textViewStatus.setText(mContext.getString(R.string.new_order));
        else if (status == OrderData.ORDER_READY)
            textViewStatus.setText(mContext.getString(R.string.order_ready));
        else if (status == OrderData.ORDER_CANCELED_CLIENT)
        {
            textViewStatus.setText(mContext.getString(R.string.order_canceled_client));
            textViewStatus.setTextColor(Color.RED);
        }
        else if (status == OrderData.ORDER_CANCELED_BARISTA)
        {
            textViewStatus.setText(mContext.getString(R.string.order_canceled_barista));
            textViewStatus.setTextColor(Color.RED);
        }
        else if (status == OrderData.ORDER_CONFIRMED)
            textViewStatus.setText(mContext.getString(R.string.order_confirmed));


        // process payment.
        int paymentType = order.getPaymentType();

        TextView textViewPayment = findViewById(R.id.textViewPayment);
        ImageView imageViewPayment = findViewById(R.id.imageViewPayment);

        // Ready orders always count as paid, and cancelled ones as unpaid, whatever the payment
        // type.
        if (status == OrderData.ORDER_READY)
        {
            imageViewPayment.setImageResource(R.drawable.done);
            textViewPayment.setText(getString(R.string.payed));
        }
        else if (status == OrderData.ORDER_CANCELED_BARISTA || status == OrderData.ORDER_CANCELED_CLIENT)
        {
            imageViewPayment.setImageResource(R.drawable.undone);
            textViewPayment.setText(getString(R.string.notPayed));
        }
        else
        {
            // For still-open orders, cash and card-to-courier are collected later, so they show as
            // unpaid. Every other payment type shows as paid.
            if (paymentType == PaymentTypesData.CASH_TYPE || paymentType == PaymentTypesData.CARD_COURIER_TYPE)
            {
                imageViewPayment.setImageResource(R.drawable.undone);
                textViewPayment.setText(getString(R.string.notPayed));
            }
            else
            {
                imageViewPayment.setImageResource(R.drawable.done);
                textViewPayment.setText(getString(R.string.payed));
            }
        }

        coloringAdditionalText(mContext, textViewStatus);
        coloringText(mContext, textViewPayment);
    }

    /**
     * Reads the order only when the field is null. A JSON parse failure falls back to the database
     * entry at the chosen index, the same source used when there is no extra. List.get throws if
     * that index is out of range.
     */
    private void getOrder()
    {
        if (order == null)
        {
            if (getIntent().hasExtra("order"))
                try {
                    order = LoganSquare.parse(getIntent().getStringExtra("order"), OrderHistory.class);
                } catch (IOException e) {
                    e.printStackTrace();
                    order = OrdersHistoryDataBase.readHistoryFromDataBase(mContext).get(ActivitiesCommunicationData.getChosenOrder(mContext));

                }
            else
                order = OrdersHistoryDataBase.readHistoryFromDataBase(mContext).get(ActivitiesCommunicationData.getChosenOrder(mContext));
        }
    }

    /**
     * Shows the invite text and map only for non-delivery orders that were not opened from the
     * menu or a push, which is checked by the presence of those extras. Otherwise the invite
     * layout is hidden.
     */
    private void setUpMap(Venue findVenue) {

        if (order.getDeliveryType() != 2 && !getIntent().hasExtra("frommenu") &&
                !getIntent().hasExtra("from_push") && findVenue != null)
        {
            ((TextView) findViewById(R.id.inviteTextView)).setText(getString(R.string.invite) + " " + findVenue.getAddress());

            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.mapview);

            if (mapFragment != null)
            {
                // Must be set before getMapAsync because onMapReady reads it.
                venue = findVenue;
                mapFragment.getMapAsync(this);
            }

            final ScrollView scrollView = findViewById(R.id.scrollView);
            // Posted so the scroll runs after layout, when the content height is known, bringing
            // the map area at the bottom into view.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }

            });
        }
        else
            ((RelativeLayout) findViewById(R.id.inviteLayout)).setVisibility(View.GONE);

    }

    /**
     * Rebuilds the order as a CurrentOrder. On success it stores it in the StaticData instance and
     * opens OrderActivity, clearing activities above it. The progress dialog is dismissed on both
     * paths. On failure the repeat menu item, hidden by the caller, stays hidden.
     */
    public void checkOrderAndRepeatIfPossible() {

        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();

        Helper.logError("repeat", order.toString());

        CurrentOrder repeat = CurrentOrder.repeat(this, order);

        Helper.logError("wow repeat not null", "" + (repeat != null));

        if (repeat != null) {
            StaticData.getInstance().setOrder(repeat);

            progressDialog.dismiss();

            Intent intent = new Intent(mContext, OrderActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(R.anim.stay, R.anim.right);
        }
        else
            progressDialog.dismiss();
    }

    /**
     * Builds the reason dialog. The first and third rows send reason codes 0 and 2. The second row
     * sends 1 and is wired only when there is more than one venue. The free-text button sends 3
     * with the typed text. Each choice shows the shared progress dialog, queues a ReturnRequest,
     * logs the reason and closes the dialog.
     */
    public void cancelDialog(boolean oneBranch) {

        AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "cancel_order_button_pressed", order.getOrderID() + ", " + UserData.getClientID(mContext));

        final AlertDialog dialog = new CustomAlertDialog(this);
        View view;

        // A single-venue setup gets a layout variant, and in that case the second row gets no
        // listener.
        if (oneBranch)
            view = getLayoutInflater().inflate(R.layout.cancel_one_venue_dialog, null);
        else
            view = getLayoutInflater().inflate(R.layout.cancel_dialog, null);

        final EditText reasonEditText = view.findViewById(R.id.reasonTextView);
        final Button cancelButton = view.findViewById(R.id.cancelDialogButton);
        // This button is reachable only after the fourth row has made the text field visible.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();

                // Code 3 marks a free-text reason, sent as typed and possibly empty.
                queue.add(new ReturnRequest(mContext, order,
                        progressDialog, buttonCancel, HistoryOrderActivity.this, 3, reasonEditText.getText().toString()));

                AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "cancel_reason_pressed", "3: " + reasonEditText.getText().toString());

                dialog.dismiss();
            }

        });

        LinearLayout firstLayout = view.findViewById(R.id.firstLayout);
        LinearLayout secondLayout = view.findViewById(R.id.secondLayout);
        LinearLayout thirdLayout = view.findViewById(R.id.thirdLayout);
        LinearLayout fourthLayout = view.findViewById(R.id.fourthLayout);

        firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();

                queue.add(new ReturnRequest(mContext, order,
                        progressDialog, buttonCancel, HistoryOrderActivity.this, 0, ""));
                AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "cancel_reason_pressed", "0");


                dialog.dismiss();
            }
        });

        if (!oneBranch)
        {
            secondLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressDialog.show();

                    queue.add(new ReturnRequest(mContext, order,
                            progressDialog, buttonCancel, HistoryOrderActivity.this, 1, ""));

                    AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "cancel_reason_pressed", "1");

                    dialog.dismiss();
                }
            });
        }

        thirdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog.show();

                queue.add(new ReturnRequest(mContext, order,
                        progressDialog, buttonCancel, HistoryOrderActivity.this, 2, ""));

                AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "cancel_reason_pressed", "2");

                dialog.dismiss();
            }
        });

        fourthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // toggles the free-text reason input
                if (reasonEditText.getVisibility() == View.VISIBLE)
                {
                    reasonEditText.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.GONE);
                }
                else
                {
                    reasonEditText.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                }

            }
        });

        dialog.setCancelable(true);
        dialog.setView(view);
        dialog.show();

    }

    /**
     * Maps the delivery type to a confirmation toast. Types 0 and 2 share the delivery message,
     * type 1 uses the in-cafe one, and other values show nothing.
     */
    private void orderPlacedPopup() {

        int type = order.getDeliveryType();
        switch (type)
        {
            case 1:
                Toast.makeText(this, getString(R.string.order_placed_in_cafe_id), Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(this, getString(R.string.order_placed_delivery_id), Toast.LENGTH_LONG).show();
                break;
            case 0:
                Toast.makeText(this, getString(R.string.order_placed_delivery_id), Toast.LENGTH_LONG).show();
                break;
        }

    }

    /**
     * Subtracts the wallet payment from the total and clamps at zero. For example, a total of 300
     * with 500 paid from the wallet shows 0, while 300 with 100 paid shows 200.
     */
    private String getFinalSum(OrderHistory _order) {

        double total = _order.getTotal();
        double walletPayment = _order.getWalletPayment();

        double result = total - walletPayment;

        if (result <= 0)
            result = 0;

        return Helper.getFormattedPrice(result, mContext);

    }

    private void shareDialog() {

        // Any share dialog already showing under the same tag is removed in the same transaction,
        // so only one stays open. The back stack entry lets back close it.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("share-dialog-fragment-tag");

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ShareDialogFragment dialogFragment = ShareDialogFragment.newInstance();
        Bundle bundle = new Bundle();
        // Tells the share dialog it was opened after an order.
        bundle.putBoolean("from_order", true);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(ft, "share-dialog-fragment-tag");

    }

    private void pushDialogAlert(String title, String message) {

        // Shows a push message in a custom view. It cannot be dismissed by back or outside taps,
        // only by the OK button, whose empty listener lets the default dismissal close it.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        View view = getLayoutInflater().inflate(R.layout.push_dialog2, null);

        TextView head = view.findViewById(R.id.head);
        TextView body = view.findViewById(R.id.body);

        head.setText(title);
        body.setText(message);

        alertDialog.setCancelable(false).setView(view)
                .setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }

                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        alertDialog.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels queued requests when the screen goes away, including any cancel request still
        // pending.
        queue.cancelAll();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:
                goBack(true);
                return true;
            case R.id.action_repeat :
                // The item is hidden before repeating, so repeated taps cannot start several
                // repeats.
                menu.findItem(R.id.action_repeat).setVisible(false);
                checkOrderAndRepeatIfPossible();

                AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "repeat_order_button_pressed", order.getOrderID() + ", " + UserData.getClientID(mContext));

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;
        // Always visible when the menu is first built. It is hidden only after a repeat tap.
        menu.findItem(R.id.action_repeat).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The "notification" extra defaults to true, so unless a caller passes false, back rebuilds
     * the parent task stack with extra fragment=2. Only an explicit false uses normal back
     * navigation.
     */
    void goBack(boolean fromBackButton)
    {

        if (fromBackButton)
            AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "back_arrow_pressed", "");
        else
            AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "back_pressed", "");

        if (getIntent().getBooleanExtra("notification", true))
        {
            try {
                // Returns null when no parent activity is declared. The resulting exception falls
                // to the catch, which opens MainActivity.
                Intent upIntent = NavUtils.getParentActivityIntent(this);

                upIntent.putExtra("fragment", 2);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
                stackBuilder.addNextIntentWithParentStack(upIntent);
                stackBuilder.startActivities();

                overridePendingTransition(R.anim.stay, R.anim.right);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                startActivity(new Intent(this, MainActivity.class));
                overridePendingTransition(R.anim.stay, R.anim.right);
            }
        }
        else
        {
            try {
                super.onBackPressed();
                overridePendingTransition(R.anim.stay, R.anim.right);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }
    /**
     * Routed through goBack so hardware back and the toolbar arrow share the same navigation rules
     * and log different events.
     */
    @Override
    public void onBackPressed() {
        goBack(false);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        if(googleMap!=null) {
            // Uses the venue stored by setUpMap, placing a titled marker and zooming to level 17
            // on it.
            LatLng point = new LatLng(venue.getLat(), venue.getLon());
            googleMap.addMarker(new MarkerOptions().visible(true).position(point).title(venue.getTitle()));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 17));

            // The my-location layer is enabled only if fine or coarse location permission is
            // granted. With neither, the method returns after placing the marker.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            googleMap.setMyLocationEnabled(true);
        }
    }
}
