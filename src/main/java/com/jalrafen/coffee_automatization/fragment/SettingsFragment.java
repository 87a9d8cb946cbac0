package com.jalrafen.coffee_automatization.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.activity.CardsActivity;
import com.jalrafen.coffee_automatization.activity.CityChooseActivity;
import com.jalrafen.coffee_automatization.adapter.SettingsAdapter;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.PayPalCallback;
import com.jalrafen.coffee_automatization.model.SettingsMenuItem;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.paypal.PayPalUnbindRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen on the activity_reference layout: a change-city row when the app works with
 * cities, an unlink row while a PayPal account is linked, and the client id below the list.
 */
public class SettingsFragment extends Fragment implements PayPalCallback {

    private Context mContext;
    private SettingsAdapter adapter;
    private SettingsMenuItem payPalItem;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_reference, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AnalyticsTracker.sendScreen(mContext, R.string.settingsScreen);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);
        ListView listView = view.findViewById(R.id.listView);

        TextView clientIdTextView = view.findViewById(R.id.client_id_text_view);
        String clientId = UserData.getClientID(mContext);
        if (TextUtils.isEmpty(clientId)) {
            clientIdTextView.setVisibility(View.GONE);
        } else {
            clientIdTextView.setText(getString(R.string.settings_client_id, clientId));
            BaseAppCompatActivity.coloringAdditionalText(mContext, clientIdTextView);
        }

        List<SettingsMenuItem> items = new ArrayList<>();
        if (AppConfigData.getHaveCities(mContext)) {
            items.add(new SettingsMenuItem(
                    getString(R.string.settings_change_city),
                    SettingsMenuItem.SIMPLE_ITEM,
                    R.drawable.ic_info_black_24dp,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsTracker.sendEvent(mContext, R.string.settingsScreen, "change_city_pressed", "");
                            startActivity(new Intent(mContext, CityChooseActivity.class));
                            getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                        }
                    }
            ));
        }
        if (PaymentTypesData.getCardFlag(mContext)) {
            items.add(new SettingsMenuItem(
                    getString(R.string.settings_cards),
                    SettingsMenuItem.SIMPLE_ITEM,
                    R.drawable.ic_credit_card_black_24dp,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(mContext, CardsActivity.class));
                            getActivity().overridePendingTransition(R.anim.left, R.anim.stay);
                        }
                    }
            ));
        }
        if (PaymentTypesData.getHavePayPal(mContext)) {
            payPalItem = new SettingsMenuItem(
                    getString(R.string.settings_paypal_unbind),
                    SettingsMenuItem.PAYPAL_ITEM,
                    R.drawable.paypal,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsTracker.sendEvent(mContext, R.string.settingsScreen, "paypal_unbind_pressed", "");
                            PayPalUnbindRequest request = new PayPalUnbindRequest(mContext, SettingsFragment.this);
                            request.setTag(SettingsFragment.this);
                            VolleyRequestQueue.getInstance(mContext).add(request);
                        }
                    }
            );
            items.add(payPalItem);
        }

        adapter = new SettingsAdapter(mContext, new ArrayList<SettingsMenuItem>());
        adapter.addAll(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SettingsMenuItem item = (SettingsMenuItem) parent.getAdapter().getItem(position);
                item.getOnClickListener().onClick(view);
            }
        });
    }

    @Override
    public void successResponse(boolean paypal, JSONObject response) {
        PaymentTypesData.setHavePayPal(mContext, false);
        if (PaymentTypesData.getPayment(mContext) == PaymentTypesData.PAYPAL_TYPE) {
            PaymentTypesData.setPayment(mContext, -1);
        }
        if (adapter != null && payPalItem != null) {
            adapter.remove(payPalItem);
            payPalItem = null;
        }
        Helper.toast(mContext, getString(R.string.paypalAccountUnbinded));
    }

    @Override
    public void errorResponse(boolean paypal, VolleyError error) {
        // PayPalUnbindRequest already shows the server's description or the network error.
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        VolleyRequestQueue.getInstance(mContext).cancelAll(this);
        adapter = null;
        payPalItem = null;
    }
}
