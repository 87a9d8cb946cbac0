/*
 * Shows the user's cached profile (name, phone, email, photo), marks which social networks are
 * linked, and pages through payment cards. Profile values are read from UserData and written back
 * to it, and SocialNetworksData holds the link state. A profile edit or a Facebook login writes to
 * those caches and then calls loadUserInfo to refresh the views. Card binding and unbinding go
 * through PaymentManager, whose listener rebuilds the card pager and shows toasts.
 * onActivityResult passes results to PaymentManager and to the Facebook CallbackManager, so
 * setUpPayment, run from onViewCreated, must come before any result arrives. Objects created in
 * onCreate and setUpPayment are released in onDestroy.
 */
package com.jalrafen.coffee_automatization.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.jalrafen.alfabankpayment.PaymentManager;
import com.jalrafen.alfabankpayment.model.Card;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.adapter.PaymentCardsPagerAdapter;
import com.jalrafen.coffee_automatization.cache.PaymentTypesData;
import com.jalrafen.coffee_automatization.cache.SocialNetworksData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.request.PrettyBaseRequest;
import com.jalrafen.coffee_automatization.util.Helper;

import java.text.DecimalFormat;
import java.util.Arrays;

public class ProfileFragment extends Fragment implements View.OnClickListener {

    private ImageView photo;
    private TextView name;
    private TextView email;
    private TextView phone;
    private TextView bonus;

    private ProgressDialog progressDialog;
    private PaymentManager manager;
    private TextView cardType;
    private TextView pan;
    private TextView cardholderName;
    private AnalyticsTracker tracker;

    private ViewPager mPager;

    private ProgressBar progressBar;

    private ImageView fb;
    private ImageView vk;
    private ImageView insta;
    /**
     * Created when the fragment is constructed. setUpFb registers it with LoginManager, and
     * onActivityResult feeds it, which is how Facebook login results reach the registered
     * callback.
     */
    private CallbackManager callbackManager = CallbackManager.Factory.create();
    private VolleyRequestQueue queue;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized first because the AccessTokenTracker and ProfileTracker built
        // below start tracking as soon as they are constructed.
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

            }
        };

        // Runs whenever the Facebook SDK's current profile changes, for example after a login
        // started from the fb icon. A null profile returns at once and leaves the stored data and
        // views as they are.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile profile) {
                if (profile == null) {
                    return;
                }
                // The same 500x500 picture URI is saved both as the FB network picture and as the
                // user's profile picture, so the header photo switches to the Facebook one.
                SocialNetworksData.auth(SocialNetworksData.Network.FB,
                        profile.getFirstName(),
                        profile.getLastName(),
                        profile.getProfilePictureUri(500, 500).toString(),
                        getActivity());
                SocialNetworksData.setDefaulthNetwork(SocialNetworksData.Network.FB, getActivity());
                UserData.setUserPic(getActivity(), profile.getProfilePictureUri(500, 500).toString());
                // The Facebook name is only a fallback. A name already saved, for example from the
                // edit dialog, is never overwritten.
                if (TextUtils.isEmpty(UserData.getUserName(getActivity()))) {
                    UserData.setUserName(getActivity(), profile.getFirstName()+" "+profile.getLastName());
                }
                // After the cache writes, the views are refreshed and the icons re-evaluated, so
                // the fb icon changes from 127 to 255 alpha.
                loadUserInfo();
                setNetworkIcons();
                addSocialNetwork("fb", profile.getId());
            }
        };
        queue = VolleyRequestQueue.getInstance(getActivity());
        progressDialog =new ProgressDialog(getActivity());
    }

    /**
     * Both are assigned in onCreate and stopped in onDestroy, so they track only while the
     * fragment exists.
     */
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        photo = view.findViewById(R.id.photo);
        name = view.findViewById(R.id.name);
        email = view.findViewById(R.id.email);
        phone = view.findViewById(R.id.phone);
        bonus = view.findViewById(R.id.bonus);
        progressBar = view.findViewById(R.id.progress_bar);
        vk = view.findViewById(R.id.vk);
        fb = view.findViewById(R.id.fb);
        insta = view.findViewById(R.id.insta);
        // Each call to setUpCards gives this pager a new adapter.
        mPager = view.findViewById(R.id.pager);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The picture is loaded with Glide only when a stored URI exists. Otherwise the layout's
        // own image stays in place.
        if(!UserData.getUserPic(getActivity()).isEmpty()) {
            Glide.with(photo.getContext()).load(UserData.getUserPic(getActivity())).into(photo);
        }
        // Tapping any of the three fields runs the same onClick, which opens one dialog for
        // editing all of them.
        name.setOnClickListener(this);
        email.setOnClickListener(this);
        phone.setOnClickListener(this);
        // setUpPayment must run before setUpCards, because the add-card click handler created
        // there calls manager.bindCard.
        setUpFb();
        setNetworkIcons();
        loadUserInfo();
        setUpPayment();
        setUpCards();
    }

    @Override
    public void onDetach(){
        super.onDetach();
    }

    private void setUpFb(){

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException error) {

                    }
                });

    }

    private void addSocialNetwork(String type, String identifier){
    }

    /**
     * A network that is not authenticated is dimmed to alpha 127 of 255. Only FB has a branch back
     * to 255, because the ProfileTracker calls this method again after a Facebook login.
     */
    private void setNetworkIcons(){
        if(!SocialNetworksData.isAuth(SocialNetworksData.Network.VK, getActivity())){
            vk.setAlpha(127);
        }
        if(!SocialNetworksData.isAuth(SocialNetworksData.Network.FB, getActivity())){
            fb.setAlpha(127);
        } else {
            fb.setAlpha(255);
        }
        if(!SocialNetworksData.isAuth(SocialNetworksData.Network.INSTA, getActivity())){
            insta.setAlpha(127);
        }
        vk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Requests only the public_profile permission. The login result returns through
        // onActivityResult to callbackManager, and the profile data arrives through
        // profileTracker.
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    LoginManager.getInstance().logInWithReadPermissions(getActivity(),
                            Arrays.asList("public_profile"));
            }
        });
    }

    private void loadUserVK(){
    }

    /**
     * Reads every value fresh from UserData, so it can be called again after any cache write to
     * refresh the header.
     */
    private void loadUserInfo(){
        name.setText(UserData.getUserName(getActivity()));
        phone.setText(UserData.getUserPhone(getActivity()));
        email.setText(UserData.getUserMail(getActivity()));
        if(!UserData.getUserPic(getActivity()).isEmpty()) {
            Glide.with(photo.getContext()).load(UserData.getUserPic(getActivity())).into(photo);
        }

    }

    /**
     * Builds an edit dialog with name, phone and email rows inflated into empty_layout. That
     * layout's root must be a LinearLayout because of the casts below.
     */
    @Override
    public void onClick(View v) {
        AnalyticsTracker.sendEvent(getActivity(), R.string.orderScreen, "profile_click", "");
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        AnalyticsTracker.sendScreen(getActivity(), R.string.userInfoScreen);
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.empty_layout, null);
        View nameLayout = getActivity().getLayoutInflater().inflate(R.layout.profile_item_name, null);
        View phoneLayout = getActivity().getLayoutInflater().inflate(R.layout.profile_item_phone, null);
        View emailLayout = getActivity().getLayoutInflater().inflate(R.layout.profile_item_email, null);

        ((LinearLayout)dialogView).addView(nameLayout);
        ((LinearLayout)dialogView).addView(phoneLayout);
        ((LinearLayout)dialogView).addView(emailLayout);

        final EditText nameEdit = nameLayout.findViewById(R.id.editText);
        final EditText phoneEdit = phoneLayout.findViewById(R.id.editText);
        final EditText emailEdit = emailLayout.findViewById(R.id.editText);
        phoneEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        String userName = UserData.getUserName(getActivity());
        nameEdit.setText(userName);
        // Moves the cursor to the end of the prefilled text. This requires getUserName to return a
        // non-null string, as the phone and email lines below require for their values.
        nameEdit.setSelection(userName.length());
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        String phone = UserData.getUserPhone(getActivity());
        phoneEdit.setText(phone);
        phoneEdit.setSelection(phone.length());
        phoneEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher(){

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            @Override
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
            }
        });
        String mail = UserData.getUserMail(getActivity());
        emailEdit.setText(mail);
        emailEdit.setSelection(mail.length());
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(true);
        // Cancelling with back or an outside tap only logs an analytics event. Any edits are
        // dropped.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                AnalyticsTracker.sendEvent(getActivity(), R.string.userInfoScreen, "popup_closed", "");
            }
        });
        // OK saves all three strings exactly as typed, empty ones included, then reloads the
        // header so it shows the new values.
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String textPhone = phoneEdit.getText().toString();
                String textName = nameEdit.getText().toString();
                String textEmail = emailEdit.getText().toString();
                UserData.setUserName(getActivity(), textName);
                UserData.setUserPhone(getActivity(), textPhone);
                UserData.setUserMail(getActivity(), textEmail);
                dialog.dismiss();
                loadUserInfo();
            }
        });
        alertDialog.show();
        // The button is coloured after show() because AlertDialog.getButton returns null until the
        // dialog has been shown.
        BaseAppCompatActivity.coloringButtonText(getContext(), alertDialog.getButton(DialogInterface.BUTTON_POSITIVE),
                false);
        // Focus goes to the first empty field in the order name, phone, email. For example, with a
        // name but no phone, the phone field gets focus. When all three are filled, focus goes to
        // the name.
        if(TextUtils.isEmpty(userName)){
            nameEdit.requestFocus();
        }else if(TextUtils.isEmpty(phone)){
            phoneEdit.requestFocus();
        }else if(TextUtils.isEmpty(mail)){
            emailEdit.requestFocus();
        }else{
            nameEdit.requestFocus();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A public hook that reloads the header from UserData, for callers outside this fragment.
     */
    public void onDismiss(){
        loadUserInfo();
    }

    /**
     * The "#0.00" pattern always prints two decimals and at least one integer digit. For example,
     * 5 becomes "5.00", 0.5 becomes "0.50" and 1234.567 becomes "1234.57".
     */
    private void setUpBonusBalance(double bonusBalance) {
        DecimalFormat decim = new DecimalFormat("#0.00");
        bonus.setText(decim.format(bonusBalance));
        bonus.setVisibility(View.VISIBLE);
    }


    /**
     * A single result is passed to both PaymentManager (card binding) and CallbackManager
     * (Facebook login), and each handles its own result. manager must already be set by
     * setUpPayment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Helper.logError("profile fragment", "on activity result");
        manager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void setUpPayment(){
        // Configures the payment manager with the register, status, reverse and unbind request
        // constants, a user-agent value and the request namespace.
        manager = PaymentManager.getInstance(Constants.REQUEST_REGISTER,
                Constants.REQUEST_STATUS,
                Constants.REQUEST_REVERSE,
                Constants.REQUEST_UNBIND,
                "User-agent",
                getActivity(),
                PrettyBaseRequest.NAMESPACE_AGENT);
        // Every success rebuilds the card pager and every failure shows a toast. Network failures
        // are split into TimeoutError, NetworkError and any other error, each with its own
        // message.
        manager.setAlfaBankListener(new PaymentManager.AlfaBankListener() {
            @Override
            public void onBindSuccess(Card card) {
                setUpCards();
                AnalyticsTracker.sendEvent(getActivity(), R.string.cardsScreen, "add_card_success", card.getCardType() + "");
                Toast.makeText(getActivity().getApplicationContext(), getString(R.string.card_bind_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBindError(String errorMsg) {
                AnalyticsTracker.sendEvent(getActivity(), R.string.cardsScreen, "add_card_failed", UserData.getClientID(getActivity()) + ", " +  errorMsg);
                Toast.makeText(getActivity(), getString(R.string.card_bind_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onBindNetworkError(VolleyError error) {
                AnalyticsTracker.sendEvent(getActivity(), R.string.cardsScreen, "add_card_failed", UserData.getClientID(getActivity()) + ", " + error.toString());
                if (error instanceof TimeoutError) {
                    Toast.makeText(getActivity(), getString(R.string.timeout_card_error), Toast.LENGTH_SHORT).show();
                }else if(error instanceof NetworkError){
                    Toast.makeText(getActivity(), getString(R.string.internet_card_error), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getActivity(), getString(R.string.card_bind_error), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUnbindSuccess(Card card) {
                setUpCards();
                AnalyticsTracker.sendEvent(getActivity(), R.string.cardsScreen, "remove_card_success", card.getCardType() + "");
                // After a card is removed, the stored payment selection is reset to -1.
                PaymentTypesData.setPayment(getActivity(), -1);
                Toast.makeText(getActivity(), getString(R.string.card_unbind_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindError(String errorMsg) {
                AnalyticsTracker.sendEvent(getActivity(), R.string.cardsScreen, "remove_card_failed", errorMsg + "");
                Toast.makeText(getActivity(), getString(R.string.card_unbind_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnbindNetworkError(VolleyError error) {
                AnalyticsTracker.sendEvent(getActivity(), R.string.cardsScreen, "remove_card_failed", error.toString() + "");
                if (error instanceof TimeoutError) {
                    Toast.makeText(getActivity(), getString(R.string.timeout_card_error), Toast.LENGTH_SHORT).show();
                }else if(error instanceof NetworkError){
                    Toast.makeText(getActivity(), getString(R.string.internet_card_error), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getActivity(), getString(R.string.card_unbind_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The payment manager is released and both Facebook trackers stop before the fragment is
        // destroyed, so their callbacks no longer reach it.
        manager.onDestroy();
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
        super.onDestroy();
    }

    /**
     * Builds a fresh adapter and replaces the pager's adapter, which makes the pager show the
     * current card list. The first listener, used for adding a card, starts binding for the stored
     * client ID.
     */
    private void setUpCards(){
        PaymentCardsPagerAdapter adapter = new PaymentCardsPagerAdapter(getActivity(),
                getActivity().getLayoutInflater(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manager.bindCard(UserData.getClientID(getActivity()));
            }
        }, new PaymentCardsPagerAdapter.onCardClickListener() {
            @Override
            public void onCardClick(Card card) {

            }
        });
        adapter.notifyDataSetChanged();
        // The gap between card pages is 20 pixels.
        mPager.setPageMargin(20);
        mPager.setAdapter(adapter);
    }
}
