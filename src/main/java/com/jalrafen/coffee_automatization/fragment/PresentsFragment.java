/*
 * Lets the user send a gift product to another person: pick the gift, enter or pick the
 * recipient's name and phone, choose a payment method, then send the order and hand the returned
 * SMS text to a messaging app. The gift is held in the shared field item, which is filled either
 * from SharedItemsActivity's result or by loadGifts; setUpItem and setUpCard redraw the screen
 * from it. onViewCreated must run setUpPayment before any activity result arrives, because
 * onActivityResult passes every result to the PaymentManager stored there. Payment choices go
 * through PaymentChooseDialogFragment, which calls back through RequestValidateListener. The send
 * goes through SendGiftPostRequest, with this fragment as both its success and error listener.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.SharedItemsActivity;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.PaymentChooseDialogFragment;
import com.jalrafen.coffee_automatization.model.CurrentOrderItem;
import com.jalrafen.coffee_automatization.model.GiftResponse;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.network.request.SendGiftPostRequest;
import com.jalrafen.coffee_automatization.network.request.SharedItemsRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.Arrays;
import java.util.List;

/**
 * Acts as the Volley listener pair for the gift-sending request and as the payment dialog's
 * callback, so those three roles share this fragment's views and state.
 */
public class PresentsFragment extends Fragment implements Response.ErrorListener,Response.Listener<GiftResponse>,PaymentChooseDialogFragment.RequestValidateListener{

    private View rootView;
    private Toolbar toolbar;
    private ImageView phonebook;
    private TextView screenTitle;
    private EditText name;
    private EditText phone;
    private TextView payment;
    private Button button;
    /**
     * One progress dialog created in onCreate and reused for every send; it is hidden after each
     * response and only dismissed in onDestroy.
     */
    private ProgressDialog dialog;
    private Context mContext;
    private VolleyRequestQueue queue;
    private View itemView;
    private ProgressBar progressBar;

    /**
     * Created in setUpPayment; until onViewCreated runs it is null, and onActivityResult and
     * getPaymentManager depend on it being set.
     */
    private PaymentManager manager;
    private static int[] paymentTypes = new int[]{1};/** Привязка к конкретным типам системы оплаты.*/

    private TextView orderElementTitle;
    private TextView orderElementQuantity;
    private TextView orderElementPrice;
    private TextView orderElementModifiers;
    private ImageView orderElementPic;
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the contact picker
     * and the gift chooser apart by these values.
     */
    private static final int PICK_CONTACT = 190;
    private static final int SHARED_ITEMS = 191;
    /**
     * The selected gift; null means nothing is chosen yet, which switches the main button from
     * sending to opening the chooser.
     */
    private CurrentOrderItem item = null;
    /**
     * Remembers which name EditText already has the analytics watchers, so repeated setUpItem
     * calls don't stack duplicate listeners on the same view.
     */
    private EditText watchedName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Queue, progress dialog and context are taken here, before any view exists, because later
        // callbacks and requests use them.
        super.onCreate(savedInstanceState);
        queue = VolleyRequestQueue.getInstance(getActivity());
        dialog = new ProgressDialog(getActivity());
        mContext = getActivity();
        getActivity().findViewById(R.id.shadow).setVisibility(View.VISIBLE);//показываем затемнение
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_presents, container, false);
        // The toolbar belongs to the host activity, not to this fragment's layout, so it is looked
        // up on the activity.
        toolbar = getActivity().findViewById(R.id.toolbar);
        phonebook = rootView.findViewById(R.id.phonebook_icon);
        screenTitle = rootView.findViewById(R.id.screen_title);
        name = rootView.findViewById(R.id.name);
        phone = rootView.findViewById(R.id.phone);
        payment = rootView.findViewById(R.id.payment);
        button = rootView.findViewById(R.id.continueButton);
        itemView = rootView.findViewById(R.id.item_view);

        progressBar = rootView.findViewById(R.id.progress_bar_load_gifts);
        orderElementTitle = rootView.findViewById(R.id.order_element_title);
        orderElementQuantity = rootView.findViewById(R.id.order_element_quantity);
        orderElementPrice = rootView.findViewById(R.id.order_element_price);
        orderElementModifiers = rootView.findViewById(R.id.order_element_modifiers);
        orderElementPic = rootView.findViewById(R.id.order_element_pic);

        BaseAppCompatActivity.coloringProgressBar(mContext,progressBar);//method set color progressbar

        // Unlike onCreate, this checks for null first, so a host without the shadow view does not
        // crash here.
        if (getActivity().findViewById(R.id.shadow) != null) {
            getActivity().findViewById(R.id.shadow).setVisibility(View.VISIBLE);
        }
        phonebook.setVisibility(View.VISIBLE);
        return rootView;
    }

    /**
     * Switches the button label and the visibility of the gift row on whether a gift is chosen;
     * setUpCard does the same work.
     */
    private void setUpButtonTitle(){
        if(item != null){
            button.setText(getString(R.string.PRESENT));
            itemView.setVisibility(View.VISIBLE);
        }else{
            button.setText(getString(R.string.CHOOSE_GIFT));
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the gift row from item, so item must be non-null. A null item would throw on the first
     * getter.
     */
    private void setUpItem(){
        itemView.setVisibility(View.VISIBLE);
        orderElementTitle.setText(item.getTitle());
        String price = String.valueOf(item.getPrice());
        int ost = price.indexOf(".");
        // The price shown comes from Helper.getFormattedPrice, not from the raw string built above
        // it.
        orderElementPrice.setText(Helper.getFormattedPrice(item.getPrice(), mContext));
        orderElementQuantity.setText("x"+Integer.toString(item.getQuantity()));

        String singleStr = item.singleModifiersToString();
        String groupStr = item.groupModifiersToString();
        // Single modifiers come first, followed directly by group modifiers with no separator; if
        // both are empty the modifiers line is hidden rather than shown blank.
        String result = "";
        if(!singleStr.equals("")){
            result += "" + singleStr;
        }
        if(!groupStr.equals("")){
            result += groupStr;
        }

        if(!result.equals("")) {
            orderElementModifiers.setText(result);
            orderElementModifiers.setVisibility(View.VISIBLE);
        } else{
            orderElementModifiers.setVisibility(View.GONE);
        }

        // A null or empty picture URL hides the image view; otherwise Glide loads it
        // centre-cropped.
        if(item.getPic() != null && !TextUtils.isEmpty(item.getPic())) {
            Glide.with(getActivity()).load(item.getPic()).centerCrop().into(orderElementPic);
            orderElementPic.setVisibility(View.VISIBLE);
        } else{
            orderElementPic.setVisibility(View.GONE);
        }
        setUpButtonTitle();

        // After the view is recreated, name is a new EditText, so the check fails and watchers are
        // attached to the new name and phone fields. On the same view they are attached only once.
        if (watchedName != name) {
        watchedName = name;
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, so each keystroke sends an event carrying the whole current
                // text.
                AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_name_entered", s.toString());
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
                AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_phone_entered", s.toString());
            }
        });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opens the system contact picker limited to phone entries; the chosen row comes back to
        // onActivityResult under PICK_CONTACT.
        phonebook.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "friend_contacts_click", "");
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, PICK_CONTACT);
            }
        });

        // Shows the remembered card as type plus the last four PAN characters, found by matching
        // the stored PAN against the saved cards. This assumes the PAN has at least four
        // characters; for example a PAN ending in 1234 shows as "VISA ...1234" if its type is
        // VISA.
        String lastCard = PaymentTypesData.getLastCard(getActivity());
        List<Card> list = PaymentManager.getCards(getActivity());
        for (int j = 0; j < list.size(); j++)
            if (list.get(j).getPan().equals(lastCard)) {
                String lastDigits = lastCard.substring(lastCard.length() - 4, lastCard.length());
                payment.setText(list.get(j).getCardType() + " ..." + lastDigits);
            }

        payment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialogPayment();
            }
        });

        // On first display item is normally null, so the screen opens in "choose gift" mode; a
        // kept item (for example after the view is recreated) is redrawn at once.
        if(item != null){
            button.setText(getString(R.string.PRESENT));
            setUpItem();
            itemView.setVisibility(View.VISIBLE);
        }else{
            button.setText(getString(R.string.CHOOSE_GIFT));
            itemView.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openSharedItemsActivity();
            }
        });

        // One button does two jobs: with a gift chosen it sends the order, otherwise it opens the
        // gift chooser.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(item != null) {
                    AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_payment_click", "");
                    sendGift();
                }else
                {
                    AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_select_click", "");
                    openSharedItemsActivity();
                }
            }
        });
        // The manager must exist before setUpPaymentTitle and before any activity result is passed
        // to it, so setUpPayment runs first.
        setUpPayment();
        setUpPaymentTitle();
    }

    /**
     * Started for a result so the chosen gift comes back to onActivityResult under SHARED_ITEMS in
     * the "item" extra.
     */
    private void openSharedItemsActivity(){
        Intent intent = new Intent(getActivity(),SharedItemsActivity.class);
        startActivityForResult(intent,SHARED_ITEMS);
    }

    /**
     * Builds the gift from the first product returned; an empty or null list leaves item unchanged
     * and only hides the progress bar.
     */
    private void loadGifts(){
        SharedItemsRequest request = new SharedItemsRequest(new Response.Listener<List<Product>>() {
            @Override
            public void onResponse(List<Product> response) {
                if(response != null){
                    if(response.size() > 0) {
                        String shopId = UserData.getShopId(mContext);
                        Product product = response.get(0);
                        item = new CurrentOrderItem();
                        item.setPic(product.getPic());
                        item.setTitle(product.getTitle());
                        item.setQuantity(1);
                        item.setItemID(product.getId());
                        // The price is looked up for the user's stored shop id, so the same
                        // product can carry a different price per shop.
                        item.setPrice(product.getPrice(shopId));
                        item.setPoints(product.getPoints());
                        item.setGroupModifiers(product.getGroupModifiers());
                        item.setSingleModifiers(product.getSingleModifiers());

                        setUpItem();
                        setUpCard();
                    }
                }
                progressBar.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the snackbar's retry action shows the progress bar again and issues a
                // new request, so the user can retry any number of times.
                Snackbar.make(getView(), getString(R.string.gift_loading_error), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.again), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                progressBar.setVisibility(View.VISIBLE);
                                loadGifts();
                            }
                        }).setDuration(Snackbar.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
            }
        },mContext);
        // Tagging with the fragment marks this request as belonging to this screen within the
        // shared queue.
        request.setTag(this);
        queue.add(request);
    }

    private void dialogPayment() {
        AnalyticsTracker.sendEvent(mContext, R.string.presentsScreen, "payment_popup_show", "");
        // Any dialog still shown under the same tag is removed first, so only one chooser is on
        // screen; adding to the back stack lets Back close it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        int typeCount = 0;
        // Each configured payment type expands to one or two codes for the chooser. Five slots fit
        // all three cases at once (2 + 2 + 1). With paymentTypes {1}, typeCount ends at 2, and copyOf
        // passes exactly {0, 2}.
        int types[] = new int[5];
        for (int el : paymentTypes) {
            switch (el) {
                case PaymentTypesData.CARD_TYPE:
                    types[typeCount++] = 0;types[typeCount++]=2;
                    break;
                case PaymentTypesData.PAYPAL_TYPE:
                    types[typeCount++] = 4;types[typeCount++]=3;
                    break;
                case PaymentTypesData.CASH_TYPE:
                    types[typeCount++] = 1;
                    break;
            }
        }

        PaymentChooseDialogFragment dialogFragment = PaymentChooseDialogFragment.newInstance(Arrays.copyOf(types, typeCount));
        // The dialog calls back into this fragment to refresh the payment label, fetch the
        // PaymentManager and report bind errors.
        dialogFragment.setCallback(this);
        dialogFragment.show(ft, "PAYMENT_CHOOSE_DIALOG_FRAGMENT_TAG");
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Every result, whatever its request code, is passed to the payment manager first so
        // card-binding flows it started can finish.
        manager.onActivityResult(reqCode, resultCode, data);
        if (resultCode == getActivity().RESULT_OK) {
            switch (reqCode) {
                case PICK_CONTACT:
                    Uri contactData = data.getData();
                    // Reads only the display name and number of the picked phone row; an empty
                    // value keeps whatever the user already typed.
                    String selection[] = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
                    Cursor c = getActivity().getContentResolver().query(contactData, selection, null, null, null);
                    if (c != null && c.moveToFirst()) {
                        String name_cursor = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        if (!TextUtils.isEmpty(name_cursor)) {
                            name.setText(name_cursor);
                        }
                        String  phone_cursor = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        if (!TextUtils.isEmpty(phone_cursor)) {
                            phone.setText(phone_cursor);
                        }
                    }
                    // The cursor is closed whether or not a row was read; a null cursor simply
                    // skips filling the fields.
                    if (c != null) {
                        c.close();
                    }
                    // The event carries the current contents of both fields, so with an empty
                    // contact it still reports the text already present.
                    AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "friend_contact_selected", String.format("%s,%s", name.getText().toString(), phone.getText().toString()));
                    break;
                case SHARED_ITEMS:
                    // Assumes the chooser always returns an "item" extra on RESULT_OK; setUpItem
                    // then redraws the row from it.
                    item = data.getParcelableExtra("item");
                    setUpItem();
                    setUpCard();
                    AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_selected", String.valueOf(item.getItemID()));
                    break;
                default:
                    break;
            }
        } else if (reqCode == PICK_CONTACT) {
            AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "friend_contact_cancelled", "");
        }
    }

    private void setUpCard(){
        if(item != null){
            button.setText(getString(R.string.PRESENT));
            itemView.setVisibility(View.VISIBLE);
        }else{
            button.setText(getString(R.string.CHOOSE_GIFT));
            itemView.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the stored last card if it is among the saved cards, otherwise a Card built from four
     * empty strings; the request then carries the gift, the recipient fields and that card.
     */
    private void sendGift(){
        dialog.setMessage(getString(R.string.sending_gift));
        dialog.show();
        Card card = new Card("","","","");
        List<Card> list = PaymentManager.getCards(getActivity());
        for (int j = 0; j < list.size(); j++)
            if (list.get(j).getPan().equals(PaymentTypesData.getLastCard(getActivity())))
                card = list.get(j);

        SendGiftPostRequest postRequest = new SendGiftPostRequest(getActivity(),item,name.getText().toString(),phone.getText().toString(),card,this,this);
        // Volley's DefaultRetryPolicy with a 15000 ms timeout, one retry and multiplier 1 gives at
        // most two attempts: 15 s, then 15000 + 15000 × 1 = 30 s.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(15000,1, 1f));
        queue.add(postRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_payment_failure", "");
        // Hidden rather than dismissed so the same dialog can be shown again by the next sendGift.
        dialog.hide();
        Toast.makeText(getActivity(), getString(R.string.error_occur_later), Toast.LENGTH_LONG).show();
        error.printStackTrace();

    }

    @Override
    public void onResponse(GiftResponse response) {
        dialog.hide();
        // A response can arrive without transport errors yet report failure; its own description
        // is then shown to the user.
        if(response.isSuccess()){
            AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_payment_success", "");
            Toast.makeText(getActivity(), getString(R.string.only_send_link_left), Toast.LENGTH_LONG).show();
            // The server's SMS text is what delivers the gift link, so the user is sent on to a
            // messaging app.
            sendSMS(response.getSmsText());
        }else{
            Toast.makeText(getActivity(), response.getDescription(), Toast.LENGTH_LONG).show();
            AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_payment_failure", "");
        }
    }

    private void sendSMS(String smsText) {
        // On KitKat and later the text is shared as plain text and sent to the default SMS app's
        // package when one is reported; if none is reported, any app that handles ACTION_SEND may
        // take it. No recipient is set in this branch.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
            String defaultApplication = Telephony.Sms.getDefaultSmsPackage(getActivity().getApplicationContext());
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, smsText);
            if (defaultApplication != null)
                sendIntent.setPackage(defaultApplication);
            startActivity(sendIntent);
        } else {
            // On older versions the messaging app is opened with the phone field as the address
            // and the text as the body; a missing app is caught and reported with a toast.
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("smsto:"));
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("address", phone.getText().toString());
            smsIntent.putExtra("sms_body", smsText);
            try {
                startActivity(smsIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getActivity(), getString(R.string.fail_sms_send),  Toast.LENGTH_LONG).show();
            }
        }
    }

    private void setUpPayment() {
        // Builds the payment manager from the app's request constants and sets the listener below,
        // whose callbacks report each card bind and unbind result.
        manager = PaymentManager.getInstance(Constants.REQUEST_REGISTER, Constants.REQUEST_STATUS, Constants.REQUEST_REVERSE, Constants.REQUEST_UNBIND, "User-agent", getActivity(), PrettyBaseRequest.NAMESPACE_AGENT);

        manager.setAlfaBankListener(new PaymentManager.AlfaBankListener() {
            @Override
            public void onBindSuccess(Card card) {
                // After a successful bind, card becomes the stored payment type and the last entry
                // of the saved card list is stored as the current card, so that entry is taken to
                // be the new one.
                PaymentTypesData.setPayment(mContext, PaymentTypesData.CARD_TYPE);
                List<Card> cards = PaymentManager.getCards(mContext);
                PaymentTypesData.setLastCard(mContext, cards.get(cards.size()-1).getPan());
                AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_add_card_success", card.getCardType().toString());
                Toast.makeText(mContext, getString(R.string.card_bind_success),Toast.LENGTH_SHORT).show();
                setUpPaymentTitle();
            }

            @Override
            public void onBindError(String s) {
                AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_add_card_failed", UserData.getClientID(mContext) + ", " + s);
                Toast.makeText(mContext, getString(R.string.card_bind_error),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBindNetworkError(VolleyError error) {
                AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_add_card_failed", UserData.getClientID(mContext) + ", " + error.getMessage());
                // Network failures are split into timeouts, connectivity errors and everything
                // else, each with its own message; unbind failures below are split the same way.
                if (error instanceof TimeoutError)
                    Toast.makeText(mContext, getString(R.string.timeout_card_error), Toast.LENGTH_SHORT).show();
                else if (error instanceof NetworkError) {
                    Toast.makeText(mContext, getString(R.string.internet_card_error), Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(mContext, getString(R.string.card_bind_error),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindSuccess(Card card) {
                Toast.makeText(mContext, getString(R.string.card_unbind_success),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindError(String s) {
                Toast.makeText(mContext, getString(R.string.card_unbind_error),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindNetworkError(VolleyError error) {
                if (error instanceof TimeoutError)
                    Toast.makeText(mContext, getString(R.string.timeout_card_error), Toast.LENGTH_SHORT).show();
                else if (error instanceof NetworkError) {
                    Toast.makeText(mContext, getString(R.string.internet_card_error), Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(mContext, getString(R.string.card_unbind_error),Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setUpPaymentTitle() {
        // The colour is reset to black first because earlier calls may have left it orange.
        payment.setTextColor(getResources().getColor(R.color.black));
        int payment_ = PaymentTypesData.getPayment(mContext);

        // A stored payment type that this screen does not offer (for example cash, when
        // paymentTypes lacks it) is shown as unselected in orange.
        boolean contains = false;
        for (int type : paymentTypes)
            if (type == payment_)
                contains = true;

        if (!contains) {
            payment.setTextColor(getResources().getColor(R.color.orange));
            payment.setText(getString(R.string.payment_unselected));
            return;
        }

        switch (payment_) {
            case PaymentTypesData.CASH_TYPE:
                payment.setText(getString(R.string.cash_type));
                break;
            case PaymentTypesData.CARD_TYPE:
                // For the card type the label needs a saved card whose PAN matches the stored last
                // card; with no match, for example after that card was unbound, it falls back to
                // unselected.
                String last_card = PaymentTypesData.getLastCard(mContext);
                List<Card> cards = PaymentManager.getCards(mContext);
                for (int i = 0; i < cards.size(); i++)
                if (cards.get(i).getPan().equals(last_card)) {
                    String lastDigits = last_card.substring(last_card.length() - 4, last_card.length());
                    String str = cards.get(i).getCardType() + " ..." + lastDigits;
                    payment.setText(str);
                    return;
                }
                payment.setTextColor(getResources().getColor(R.color.orange));
                payment.setText(getString(R.string.payment_unselected));
                break;
            case PaymentTypesData.PAYPAL_TYPE:
                payment.setText(getString(R.string.paypal));
                break;
            default:
                payment.setTextColor(getResources().getColor(R.color.orange));
                payment.setText(getString(R.string.payment_unselected));
                break;
        }
    }

    @Override
    public void requestValidateDialog(View bt) {
        setUpPaymentTitle();
    }

    @Override
    public PaymentManager getPaymentManager() {
        return manager;
    }

    @Override
    public void bindError(String error){
        AnalyticsTracker.sendEvent(mContext, R.string.giftScreen, "gift_bind_card_failure", error);
        // Shows the dialog's bind error text directly; the action button is labelled but has no
        // click handler.
        Snackbar.make(getView(), error, Snackbar.LENGTH_LONG)
                .setAction("Action", null).setDuration(Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        // The progress dialog is dismissed and the queue's requests cancelled before the fragment
        // goes away, so no response callback reaches views of a destroyed screen.
        dialog.dismiss();
        queue.cancelAll();
        super.onDestroy();
    }
}
