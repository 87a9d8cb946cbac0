/*
 * Builds an information menu as a ListView of SettingsMenuItem rows. The fixed rows are payment
 * rules, privacy policy, about app and about company, followed by one row per link section when
 * module 14 is present. Each row carries its own click listener, and the list's item click handler
 * simply forwards to it, so the action lives with the item. Web-page rows open in a WebView dialog
 * and log an analytics event, while the company row starts AboutCompanyActivity.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.AboutCompanyActivity;
import com.jalrafen.coffee_automatization.adapter.SettingsAdapter;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.model.SettingsMenuItem;
import com.jalrafen.coffee_automatization.model.module.type14.Section;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class ReferenceFragment extends Fragment {
    private View rootView;
    private Toolbar toolbar;
    private ListView listViewSettings;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_reference, null);
        return rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.toolbar);
        listViewSettings = view.findViewById(R.id.listView);

        TextView clientIdTextView = view.findViewById(R.id.client_id_text_view);
        clientIdTextView.setVisibility(View.GONE);
        // Only the list is wanted from this layout, so the toolbar and client id label are hidden.
        toolbar.setVisibility(View.GONE);

        // Starts empty and is filled once through addAll after all rows are built, with the fixed
        // rows first so module sections always follow them.
        final SettingsAdapter adapter = new SettingsAdapter(getContext(), new ArrayList<SettingsMenuItem>());

        List<SettingsMenuItem> menuItemList = new ArrayList<>();

        // The 0 passed here is the same for every row; rows differ only in title, icon and click
        // action.
        menuItemList.add(new SettingsMenuItem(
                getString(R.string.paymentRules),
                0,
                R.drawable.ic_cash_black_24dp,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.dialogWebView(getContext(), Constants.PAYMENT_RULES_URL, getLayoutInflater());
                        // The event action string identifies which page was opened; the fourth
                        // argument is left empty.
                        AnalyticsTracker.sendEvent(getContext(), R.string.settingsScreen, "payment_rules_show", "");
                    }
                }
        ));
        // Конфиденциальность
        menuItemList.add(new SettingsMenuItem(
                getString(R.string.confidencePolicy),
                0,
                R.drawable.ic_info_black_24dp,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.dialogWebView(getContext(), Constants.LICENCE_AGREEMENT_URL, getLayoutInflater());
                        AnalyticsTracker.sendEvent(getContext(), R.string.settingsScreen, "licence_agreement_show", "");
                    }
                }
        ));
        // О приложении
        menuItemList.add(new SettingsMenuItem(
                getString(R.string.aboutApp),
                0,
                R.drawable.ic_info_black_24dp,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Helper.dialogWebView(getContext(), Constants.ABOUT_URL, getLayoutInflater());
                        AnalyticsTracker.sendEvent(getContext(), R.string.settingsScreen, "about_app_show", "");
                    }
                }
        ));
        // О компании
        menuItemList.add(new SettingsMenuItem(
                getString(R.string.about_company),
                0,
                R.drawable.ic_info_black_24dp,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), AboutCompanyActivity.class);
                        // Unlike the other fixed rows, this one opens a separate activity instead
                        // of a WebView dialog.
                        startActivity(intent);
                        AnalyticsTracker.sendEvent(getContext(), R.string.settingsScreen, "about_company_show", "");
                    }
                }
        ));
        // Module 14 adds extra link sections
        if (ModulesData.hasModule(getContext(), 14)) {
            // The module 14 value is cast unchecked to a list of Section. Each section becomes a
            // row whose title serves as both the menu label and the analytics action.
            List<Section> links = (List<Section>) ModulesData.getModule(getContext(), 14);
            // section is final so each anonymous listener captures its own section's URL and
            // title.
            for (final Section section : links) {
                menuItemList.add(new SettingsMenuItem(
                        section.getTitle(),
                        0,
                        R.drawable.ic_info_black_24dp,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Helper.dialogWebView(getContext(), section.getUrl(), getLayoutInflater());
                                AnalyticsTracker.sendEvent(getContext(), R.string.settingsScreen, section.getTitle(), "");
                            }
                        }
                ));
            }
        }

        adapter.addAll(menuItemList);

        listViewSettings.setAdapter(adapter);

        listViewSettings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the SettingsMenuItem at the tapped position. Its stored listener
                // is run with the tapped row view, so tapping anywhere on a row triggers that
                // item's own action.
                SettingsMenuItem menuItem = (SettingsMenuItem) parent.getAdapter().getItem(position);
                menuItem.getOnClickListener().onClick(view);
            }
        });
    }
}
