/*
 * Shows a loyalty balance and its history list, in cashback mode or the other mode according to
 * one flag. The factory method instance packs the flag and a parcelable LoyaltyHistoryData into
 * the argument bundle. onCreate reads them back, onCreateView finds the text view and the list,
 * and onViewCreated fills both. onViewCreated uses state set by the two earlier callbacks, so the
 * fragment must be built through instance or given arguments under the same keys.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.LoyaltyHistoryRecyclerViewAdapter;
import com.jalrafen.coffee_automatization.model.LoyaltyHistoryData;
import com.jalrafen.coffee_automatization.model.LoyaltyHistoryItem;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.List;

public class LoyaltyHistoryFragment extends Fragment {
    private static String TAG = LoyaltyHistoryFragment.class.getSimpleName();
    private TextView quantityTextView;
    private static String DATA = "data";
    private static String IS_CASHBACK = "is_cashback";
    private RecyclerView recyclerView;
    private List<LoyaltyHistoryItem> items;
    private boolean isCashback;
    private LoyaltyHistoryData data;

    /**
     * The flag and data go into the argument Bundle rather than plain fields so the framework can
     * hand them back when it recreates the fragment. This is why data must be Parcelable.
     */
    public static LoyaltyHistoryFragment instance(boolean isCashback, LoyaltyHistoryData data) {
        LoyaltyHistoryFragment fragment = new LoyaltyHistoryFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_CASHBACK, isCashback);
        args.putParcelable(DATA, data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // The keys match those written by instance. A missing boolean reads as false, which
        // selects the non-cashback mode.
        isCashback = b.getBoolean(IS_CASHBACK);
        data = b.getParcelable(DATA);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_loyalty_history, container, false);
        quantityTextView = rootView.findViewById(R.id.ch_textview);
        recyclerView = rootView.findViewById(R.id.ch_recyclerview);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both the balance text and the adapter receive isCashback, so the single flag drives the
        // header and every row alike.
        quantityTextView.setText(Helper.rubConverter(getActivity(), data.getBalance(), isCashback));
        LoyaltyHistoryRecyclerViewAdapter adapter = new LoyaltyHistoryRecyclerViewAdapter(getActivity(), data.getHistoryItems(), isCashback);
        // The vertical, non-reversed layout lists history items top to bottom in the order
        // getHistoryItems returns them.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
