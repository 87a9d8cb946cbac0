/*
 * Shows a loyalty-card screen that adapts to whether the user has signed in to the card service.
 * Views and colors are bound in onCreateView, and onViewCreated installs a masked code field and
 * loads the configured images. Each time the fragment resumes, the greeting, the visible entry
 * views and the promo list are rebuilt from cached config and user data. Submitting a full code
 * sends a check-in request through the shared queue under TAG; success opens a check-in result
 * fragment, failure shows a toast. The login dialog reports back through loggedIn, which reruns
 * the resume refresh so the signed-in layout appears.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.MainActivity;
import com.jalrafen.coffee_automatization.adapter.PromosAdapter;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.fragment.dialog.IikoCardLoginDialogFragment;
import com.jalrafen.coffee_automatization.model.Promo;
import com.jalrafen.coffee_automatization.model.iikocard.Guest;
import com.jalrafen.coffee_automatization.model.iikocard.IikoCardCheckinResponse;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.iikocard.IikoCardCheckinRequest;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.LetterValidator;
import com.jalrafen.coffee_automatization.view.VerticalSpaceItemDecoration;
import com.jalrafen.coffee_automatization.view.transformations.CropCircle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.tinkoff.decoro.FormattedTextChangeListener;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.slots.Slot;
import ru.tinkoff.decoro.slots.SlotValidatorSet;
import ru.tinkoff.decoro.slots.SlotValidators;
import ru.tinkoff.decoro.watchers.FormatWatcher;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

public class IikoCardFragment extends Fragment implements IikoCardLoginDialogFragment.IikoCardLoginCallback {

    /**
     * Tags every check-in request on the shared queue so that onDestroy can cancel only this
     * fragment's pending requests.
     */
    private final String TAG = "iikocardfragment";
    /**
     * Saved in onAttach and cast to MainActivity in onResume and on check-in success, so the host
     * activity must be a MainActivity.
     */
    private Context context;
    private ProgressDialog progressDialog;
    private AppCompatEditText code;
    private AppCompatTextView welcomeName, welcomeRest, promoTitle;
    private AppCompatButton confirmCodeButton, authorizeButton;
    private RecyclerView promoRecyclerView;
    private PromosAdapter adapter;
    /**
     * The adapter holds this same list; loadPromos refills it in place and notifies, so the list
     * must not be swapped for a new object.
     */
    private List<Promo> promos = new ArrayList<>();
    private ImageView barcode, restPhoto, logo;
    private TextView codeTitle, orDividerTextView, promocodeTitleTextView;
    private LinearLayout barcodeLayout, codeLayout;
    private View rootView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_iiko_card, container, false);
        code = rootView.findViewById(R.id.iiko_card_code);
        confirmCodeButton = rootView.findViewById(R.id.iiko_card_code_ok);
        welcomeName = rootView.findViewById(R.id.iiko_card_welcome_name);
        welcomeRest = rootView.findViewById(R.id.iiko_card_welcome_rest);
        promoTitle = rootView.findViewById(R.id.iiko_card_promos_title);
        promoRecyclerView = rootView.findViewById(R.id.iiko_card_promos);
        barcode = rootView.findViewById(R.id.iiko_card_barcode);
        codeTitle = rootView.findViewById(R.id.iiko_card_barcode_title);
        orDividerTextView = rootView.findViewById(R.id.iiko_card_or_divider);
        promocodeTitleTextView = rootView.findViewById(R.id.iiko_card_promocode_title);
        authorizeButton = rootView.findViewById(R.id.button_authorize);
        barcodeLayout = rootView.findViewById(R.id.iiko_card_barcode_layout);
        codeLayout = rootView.findViewById(R.id.iiko_card_code_layout);
        restPhoto = rootView.findViewById(R.id.iiko_card_restaurant_photo);
        logo = rootView.findViewById(R.id.iiko_card_logo);

        confirmCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkIn();
            }
        });

        authorizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authenticate();
            }
        });

        // The active-element color is optional: an empty value leaves the default button colors,
        // while any other value must be a color string that Color.parseColor accepts or it throws.
        if(!AppConfigData.IikoCardSettings.getActiveElementsColor(context).isEmpty()) {
            authorizeButton.setTextColor(Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)));
            confirmCodeButton.setTextColor(Color.parseColor(AppConfigData.IikoCardSettings.getActiveElementsColor(context)));
        }

        adapter = new PromosAdapter(context, promos);
        promoRecyclerView.setAdapter(adapter);
        // The layout manager reports that it cannot scroll vertically, so the promo list never
        // scrolls on its own.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        promoRecyclerView.setLayoutManager(layoutManager);
        promoRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(8));
        promoRecyclerView.setHasFixedSize(true);
        // Unlike the button color, the background color is parsed with no empty check, so the
        // setting must always hold a valid color string.
        rootView.setBackgroundColor(Color.parseColor(AppConfigData.IikoCardSettings.getBackgroundColor(context)));

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Code mask: four letters or digits, a fixed dash, four letters or digits
        final Slot[] slots =
                {
                        new Slot(null,
                                SlotValidatorSet.setOf(new LetterValidator(true, false), new SlotValidators.DigitValidator())),
                        new Slot(null,
                                SlotValidatorSet.setOf(new LetterValidator(true, false), new SlotValidators.DigitValidator())),
                        new Slot(null,
                                SlotValidatorSet.setOf(new LetterValidator(true, false), new SlotValidators.DigitValidator())),
                        new Slot(null,
                                SlotValidatorSet.setOf(new LetterValidator(true, false), new SlotValidators.DigitValidator())),
                        new Slot(3, '-', null),
                        new Slot(null,
                                SlotValidatorSet.setOf(new LetterValidator(true, false), new SlotValidators.DigitValidator())),
                        new Slot(null,
                                SlotValidatorSet.setOf(new LetterValidator(true, false), new SlotValidators.DigitValidator())),
                        new Slot(null,
                                SlotValidatorSet.setOf(new LetterValidator(true, false), new SlotValidators.DigitValidator())),
                        new Slot(null,
                                SlotValidatorSet.setOf(new LetterValidator(true, false), new SlotValidators.DigitValidator()))
                };
        // A terminated mask stops taking input after the last slot, so the field holds at most
        // eight characters plus the fixed dash.
        FormatWatcher watcher = new MaskFormatWatcher(MaskImpl.createTerminated(slots));
        watcher.setCallback(new FormattedTextChangeListener() {
            @Override
            public void onTextFormatted(FormatWatcher formatWatcher, String s) {
                // The button is enabled only when eight characters remain after dashes are
                // stripped: "AB12-CD3" leaves 7 and disables it, "AB12-CD34" leaves 8 and enables
                // it.
                confirmCodeButton.setEnabled(s.replace("-", "").length() == 8);
            }

            @Override
            public boolean beforeFormatting(String s, String s1) {
                return false;
            }
        });
        watcher.installOn(code);
        code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The Done key submits only a complete code, since it acts only while the button
                // is enabled; returning false leaves the editor's default Done handling in place.
                if(i == EditorInfo.IME_ACTION_DONE && confirmCodeButton.isEnabled()) {
                    confirmCodeButton.performClick();
                }
                return false;
            }
        });

        // The dialog cannot be cancelled by the user and is dismissed only by the check-in
        // response and error listeners.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);

        // A literal "null" string is treated the same as an empty URL, so no load is started and
        // the placeholder image stays.
        if (!TextUtils.isEmpty(AppConfigData.IikoCardSettings.getImageUrl(getActivity())) &&
                !AppConfigData.IikoCardSettings.getImageUrl(getActivity()).equalsIgnoreCase("null")) {
            Glide.with(this).load(AppConfigData.IikoCardSettings.getImageUrl(getActivity())).into(restPhoto);
        }

        if (!TextUtils.isEmpty(AppConfigData.IikoCardSettings.getLogoImageUrl(getActivity())) &&
                !AppConfigData.IikoCardSettings.getLogoImageUrl(getActivity()).equalsIgnoreCase("null")) {
            Glide.with(this).load(AppConfigData.IikoCardSettings.getLogoImageUrl(getActivity()))
                    .transform(new CropCircle(context))
                    .into(logo);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the manual call from loggedIn, so the screen matches the
        // current login and config state.
        welcomeRest.setText(String.format(getString(R.string.iiko_card_rest), AppConfigData.IikoCardSettings.getOrganizationTitle(context)));
        initViews();
        loadPromos();
        ((MainActivity) context).toggleArrowToHamburger();
    }

    /**
     * Encodes the user's phone number as a Code 128 barcode as wide as the screen and 130 dp tall.
     */
    private void drawBarcode() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Bitmap bitmap = null;
        try {
            // If encoding throws a WriterException, the image view is not updated and keeps
            // whatever it showed before.
            bitmap = Helper.encodeAsBitmap(UserData.getUserPhone(context), BarcodeFormat.CODE_128, displayMetrics.widthPixels, Helper.dpToPx(130.0F));
            barcode.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Signed-out users see only the authorize button, because every code and barcode view is
     * hidden; signed-in users get the layout chosen by the configured service type.
     */
    private void initViews() {
        if (!UserData.isIikoCardAuthenticated(context)) {
            authorizeButton.setVisibility(View.VISIBLE);
            barcodeLayout.setVisibility(View.GONE);
            orDividerTextView.setVisibility(View.GONE);
            promocodeTitleTextView.setVisibility(View.GONE);
            codeLayout.setVisibility(View.GONE);
        } else {
            authorizeButton.setVisibility(View.GONE);
            serviceTypeViewSetup(AppConfigData.IikoCardSettings.getServiceType(context));
        }
        welcomeName.setText(getGuestName());
    }

    // 0: code entry only, 1: barcode only, 2: barcode and code entry
    private void serviceTypeViewSetup(int serviceType) {
        // A service type other than 0, 1 or 2 matches no case, so the code and barcode views keep
        // the visibility they already had.
        switch (serviceType) {
            case 0:
                barcodeLayout.setVisibility(View.GONE);
                promocodeTitleTextView.setVisibility(View.VISIBLE);
                codeLayout.setVisibility(View.VISIBLE);
                orDividerTextView.setVisibility(View.GONE);
                break;
            case 1:
                barcodeLayout.setVisibility(View.VISIBLE);
                codeLayout.setVisibility(View.GONE);
                orDividerTextView.setVisibility(View.GONE);
                promocodeTitleTextView.setVisibility(View.GONE);
                drawBarcode();
                break;
            case 2:
                barcodeLayout.setVisibility(View.VISIBLE);
                drawBarcode();
                orDividerTextView.setVisibility(View.VISIBLE);
                promocodeTitleTextView.setVisibility(View.VISIBLE);
                codeLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Picks the greeting in order: the card guest's name, then the app user name if the user is
     * signed in, then a generic welcome. Null, empty and the text "null" count as missing.
     */
    private String getGuestName() {
        Guest guest = UserData.getIikoCardGuest(context);
        // The guest name wins whether or not the user is signed in; only the app user-name
        // fallback requires authentication.
        if (guest != null && guest.getName() != null && !TextUtils.isEmpty(guest.getName()) && !guest.getName().equalsIgnoreCase("null")) {
            return String.format(getString(R.string.iiko_card_welcome_guest), guest.getName());
        } else if (UserData.isIikoCardAuthenticated(context) && UserData.getUserName(context) != null &&
                !TextUtils.isEmpty(UserData.getUserName(context)) && !UserData.getUserName(context).equalsIgnoreCase("null")) {
            return String.format(getString(R.string.iiko_card_welcome_guest), UserData.getUserName(context));
        }
        return getString(R.string.iiko_card_welcome);
    }

    /**
     * Rebuilds the promo list from cached config on each resume, clearing first so entries are not
     * added twice.
     */
    private void loadPromos() {
        try {
            promos.clear();
            promos.addAll(AppConfigData.IikoCardSettings.getPromos(context));
            Helper.logDebug("PROMOS_IIKO", "Is promos empty: " + promos.isEmpty());
            adapter.notifyDataSetChanged();
            // An empty list leaves the title and list with their current visibility, so they are
            // not hidden here when the promos run out.
            if ((!promos.isEmpty())) {
                promoTitle.setVisibility(View.VISIBLE);
                promoRecyclerView.setVisibility(View.VISIBLE);
            }
        } catch (IOException e){
            adapter.notifyDataSetChanged();
            promoTitle.setVisibility(View.GONE);
            promoRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the login dialog, first removing any dialog already shown under the same tag in the
     * same transaction so that two never stack.
     */
    private void authenticate() {
        final FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("IikoCardLoginDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }

        // Putting the transaction on the back stack lets Back close the dialog.
        ft.addToBackStack(null);
        IikoCardLoginDialogFragment dialogFragment = IikoCardLoginDialogFragment.newInstance();
        // Registering this fragment as the callback is what routes a successful login to loggedIn.
        dialogFragment.setCallback(this);

        dialogFragment.show(ft, "IikoCardLoginDialogFragment");
    }

    /**
     * Sends the entered code in upper case with its dash included, for example "ab12-cd34" is sent
     * as "AB12-CD34".
     */
    public void checkIn() {
        progressDialog.show();
        IikoCardCheckinRequest request = new IikoCardCheckinRequest(context, code.getText().toString().toUpperCase(), new Response.Listener<IikoCardCheckinResponse>() {
            @Override
            public void onResponse(IikoCardCheckinResponse response) {
                // On success the check-in result fragment is shown and the keyboard is hidden, the
                // latter only if this fragment still has a view.
                if (response.getSuccess()) {
                    IikoCardCheckinFragment secondFragment = IikoCardCheckinFragment.newInstance(response);
                    ((MainActivity) context).beginFragmentManagerTransaction(secondFragment, true, true);
                    if (getView() != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                } else {
                    Toast.makeText(context, response.getDescription(), Toast.LENGTH_SHORT).show();
                }

                // Dismissed after both the success and the failure branch, so the blocking dialog
                // always closes once a response arrives.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server failure shows the same generic message; the error details
                // are not shown.
                Toast.makeText(context, "Server error", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });
        VolleyRequestQueue.getInstance(context).add(request, TAG);
        // The field is cleared as soon as the request is queued, since the request already holds
        // the code; clearing also runs the mask callback, which disables the button until a new
        // full code is typed.
        code.setText("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling by TAG stops pending check-in callbacks from touching the dialog or context
        // after the fragment is destroyed.
        VolleyRequestQueue.getInstance(context).cancelAll(TAG);
    }

    @Override
    public void loggedIn() {
        // Calling onResume directly re-reads the login state, shows the barcode or code views in
        // place of the authorize button and updates the greeting.
        this.onResume();
    }
}
