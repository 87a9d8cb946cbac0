/*
 * Runs the launch sequence: after connectivity, consent and push checks it fetches the app
 * configuration, may hand over to city or company choice, then registers the client and fires
 * parallel requests for menu, company info, modules and venues. Each of those callbacks sets its
 * own flag or the shared error flag and calls checkState, which acts once all four succeed or any
 * one fails. Success ends in loginSuccess, which opens the next screen; failure cancels tagged
 * requests and shows a dialog whose retry resets the flags and calls provideRequests again.
 */
package com.jalrafen.coffee_automatization.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.logansquare.LoganSquare;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.ApplicationClass;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.analytics.AnalyticsAWS;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.GiftsData;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.ProxyData;
import com.jalrafen.coffee_automatization.cache.PushesData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.LoginPostRequestCallback;
import com.jalrafen.coffee_automatization.callback.RegisterCallback;
import com.jalrafen.coffee_automatization.database.ModifiersChoiceDataBase;
import com.jalrafen.coffee_automatization.database.NewsDatabase;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.DeliveryType;
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.model.News;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.model.OrderHistoryItem;
import com.jalrafen.coffee_automatization.model.OrderHistoryModifier;
import com.jalrafen.coffee_automatization.model.Proxy;
import com.jalrafen.coffee_automatization.model.SingleModifier;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.network.iikocard.IikoCardSettingsRequest;
import com.jalrafen.coffee_automatization.network.request.AboutCompanyRequest;
import com.jalrafen.coffee_automatization.network.request.AppConfigRequest;
import com.jalrafen.coffee_automatization.network.request.ClientEmailRequest;
import com.jalrafen.coffee_automatization.network.request.GiftsRequest;
import com.jalrafen.coffee_automatization.network.request.LoginPostValidationRequest;
import com.jalrafen.coffee_automatization.network.request.MenuRequest;
import com.jalrafen.coffee_automatization.network.request.ModulesRequest;
import com.jalrafen.coffee_automatization.network.request.PaymentTypesRequest;
import com.jalrafen.coffee_automatization.network.request.PromoRequest;
import com.jalrafen.coffee_automatization.network.request.ProxyRequest;
import com.jalrafen.coffee_automatization.network.request.RegisterDeviceRequest;
import com.jalrafen.coffee_automatization.network.request.RegisterRequest;
import com.jalrafen.coffee_automatization.network.request.VenuesRequest;
import com.jalrafen.coffee_automatization.network.request.WalletBalanceRequest;
import com.jalrafen.coffee_automatization.service.MyFirebaseMessagingService;
import com.jalrafen.coffee_automatization.util.Helper;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseAppCompatActivity implements RegisterCallback, LoginPostRequestCallback {

    /**
     * Completion flags for the four tracked requests: menuLoaded by the menu, shopsLoaded by
     * venues, deliveryTypesLoaded by company info and modulesLoaded by modules.
     * errorInMenuShopsInfoLoading is raised by any of them failing and takes priority in
     * checkState. They are public so MenuResponseListener and MenuErrorListener can set them too.
     */
    public boolean deliveryTypesLoaded, shopsLoaded, menuLoaded, modulesLoaded, errorInMenuShopsInfoLoading;

    /**
     * Static, so it outlives this activity instance: once the configuration has loaded in this
     * process, provideRequests skips straight to the proxy or register step. Only the auth-code
     * cancel path in this class sets it back to false.
     */
    public static boolean appConfigLoaded;

    /**
     * Assigned in onCreate after the offline shortcut and the consent check. Code reached before
     * that point, such as startingMainActivityWithoutConnection, uses SplashActivity.this instead,
     * and errorMessage treats a null value as nothing to show.
     */
    Context mContext;

    /**
     * Push text and metadata copied from the launch intent in onCreate and forwarded by
     * startingMainActivity; extraData is only filled for push types 2, 3 and 4.
     */
    private String head;
    private String body;
    private int pushType;
    private String analyticsID;
    private String extraData;

    /**
     * Set once checkState takes the success path, or when proxyRequest hands over to company
     * choice, so that later callbacks reaching checkState do nothing. provideRequests and the
     * auth-code cancel path clear it.
     */
    private boolean isReady = false;

    /**
     * Kept so that onPause and onStop can dismiss the error dialog.
     */
    private AlertDialog dialog;

    private VolleyRequestQueue queue;
    /**
     * Holds the message from whichever failure callback ran last; errorMessage shows it.
     */
    String errorDialogMessage;

    /**
     * Set in onStart and used to report the elapsed launch time when the next screen opens.
     */
    private long startTime;

    /**
     * Request code passed to the Play services resolution dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Measured from each start, so restarting the activity restarts the timer.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Replaces the stored intent so that later getIntent calls see the new extras; onCreate,
        // which parses the push extras, does not run again for it.
        setIntent(newIntent);
    }

    /**
     * Returns true whenever the iiko card module is enabled, whatever the network state; otherwise
     * true only if there is an active network that is connected or connecting. The module value is
     * cast to Boolean, so it must be stored as one.
     */
    public boolean isOnlineOrIikocard() {
        if ((Boolean) ModulesData.getModule(this, ModulesData.IIKO_CARD_MODULE)) {
            return true;
        } else {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        ((Boolean) ModulesData.getModule(this, ModulesData.IIKO_CARD_MODULE)).booleanValue();
        // Offline shortcut: with no usable network and no iiko card module, but with a cached
        // menu, every request is skipped and MainActivity opens straight away. Without a cached
        // menu the normal flow continues.
        if (!isOnlineOrIikocard() && LoadedData.getMenu(this) != null) {
            startingMainActivityWithoutConnection();
            return;
        }

        // Crashlytics is set up only on the online path, because the offline shortcut above
        // returns first.
        Fabric.with(this, new Crashlytics());

        // Must run before the extras are read below, because it writes from_push, push_head,
        // push_body and the related extras onto the intent that this method then copies into
        // fields.
        checkIsFromNotification();

        mContext = this;

        // Until the license agreement is accepted, the user is sent to PrivacyPolicyActivity and
        // nothing after this runs.
        if (!UserData.getLicenseAgreementAccepted(mContext)) {
            Intent intent = new Intent(mContext, PrivacyPolicyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        queue = VolleyRequestQueue.getInstance(mContext);

        // Device registration is sent only when both a push token and a client ID are stored.
        if (!TextUtils.isEmpty(UserData.getGcmToken(mContext)) && !TextUtils.isEmpty(UserData.getClientID(mContext))) {
    		queue.add(new RegisterDeviceRequest(getApplicationContext()));
    	}

        menuLoaded = shopsLoaded = deliveryTypesLoaded = errorInMenuShopsInfoLoading = false;

        Helper.logError("from_push: " + getIntent().getBooleanExtra("from_push", false));
        if (getIntent().getBooleanExtra("from_push", false)) {
            Helper.logError("push_head: " + getIntent().getStringExtra("push_head"));
            Helper.logError("push_body: " + getIntent().getStringExtra("push_body"));
            Helper.logError("push_type: " + getIntent().getIntExtra("push_type", -1));
            Helper.logError("analytics_id: " + getIntent().getStringExtra("analytics_id"));
            Helper.logError("extra_data: " + getIntent().getStringExtra("extra_data"));


            head = getIntent().getStringExtra("push_head");
            body = getIntent().getStringExtra("push_body");
            pushType = getIntent().getIntExtra("push_type", -1);
            analyticsID = getIntent().getStringExtra("analytics_id");
            // Only these push types keep extra_data. For type 1 the extra is ignored even when
            // checkIsFromNotification stored an order ID in it.
            if (pushType == 2 || pushType == 3 || pushType == 4) {
                extraData = getIntent().getStringExtra("extra_data");
            }
        }

        // Session state is reset on every online launch: the gift balance goes to 0 and the order
        // error flag is cleared.
        GiftsData.setGiftsCurrentBalance(mContext, 0);
        OrderData.setErrorFlag(mContext, false);

        // Each cached delivery type has its stored timestamp reset to 0. On a first launch no
        // types are cached and the loop is skipped.
        if (CompanyData.getDeliveryTypes(mContext) != null) {
            for (DeliveryType deliveryType : CompanyData.getDeliveryTypes(mContext)) {
                UserData.setTimestamp(mContext, deliveryType.getId(), 0L);
            }
        }

        // The messaging service starts only when Play services is available. Otherwise the user
        // sees a resolution dialog or the activity finishes, and onCreate still goes on to
        // provideRequests.
        if (checkPlayServices()) {
            this.startService(new Intent(this, MyFirebaseMessagingService.class));
        }


        AnalyticsTracker.sendScreen(mContext, R.string.splashScreen);

        AnalyticsTracker.sendEvent(
                mContext
                , R.string.startScreen
                , "app_started"
                , "" + UserData.getClientID(mContext));


        Helper.logVerbose(SplashActivity.class.getSimpleName(),
                "app_started sendEvent() performed");

        // Starts the configuration and data loading chain; everything after this happens in
        // network callbacks.
        provideRequests();
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. A resolvable problem shows Google's error
     * dialog and an unresolvable one finishes the activity; both cases return false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Entry point of the loading chain. It is re-entered after the configuration arrives, after a
     * single company is selected, and from both retry paths. Without a loaded configuration it
     * fetches it. Otherwise it either fetches the company list (cities and companies enabled, list
     * not yet loaded) or registers the client, and the userRegistered callback then starts the
     * four tracked requests.
     */
    private void provideRequests() {
        // Returns at once unless a completion or error flag is still set from an earlier round.
        checkState();

        // Cleared after that check so that the next round of callbacks can take the success path
        // again.
        isReady = false;


        // Runs directly on the calling thread against the previously cached menu, before any new
        // menu is fetched.
        indexAllProductsInOrder();

        if (!appConfigLoaded) {

            AppConfigRequest request = new AppConfigRequest(mContext
                    , new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    // optBoolean reads a missing key as false, so a configuration without these
                    // keys means no cities and no companies.
                    boolean isHaveCompanies = response.optBoolean("has_companies");
                    boolean isHaveCities = response.optBoolean("has_cities");

                    AppConfigData.setHaveCities(mContext, response.optBoolean("has_cities"));
                    AppConfigData.setHaveCompanies(mContext, response.optBoolean("has_companies"));
                    appConfigLoaded = true;


                    // The appearance object must contain android.menu and android.color, because
                    // the results of the chained optJSONObject calls are used directly.
                    AppConfigData.Keys.setKeys(mContext, response.optJSONObject("keys"), response.optInt("remote_push_service"));
                    AppConfigData.setRemotePushService(mContext, response.optInt("remote_push_service"));
                    AppConfigData.setMenuMode(mContext, response.optJSONObject("appearance").optJSONObject("android").optJSONObject("menu").optInt("menu_mode"));
                    AppConfigData.setShowCategoryFragment(mContext, response.optJSONObject("appearance").optJSONObject("android").optJSONObject("menu").optBoolean("show_category_fragment"));

                    AppConfigData.setShowNewsfeed(mContext, response.optJSONObject("appearance").optJSONObject("android").optJSONObject("menu").optBoolean("show_newsfeed"));

                    AppConfigData.PhoneMask.setMask(mContext, response.optJSONObject("phone"));
                    AppConfigData.Colors.setColors(mContext, response.optJSONObject("appearance").optJSONObject("android").optJSONObject("color"));

                    // Firebase is initialised only when remote_push_service is non-zero; the topic
                    // subscriptions in aboutCompanyRequest use the same condition.
                    if (AppConfigData.getRemotePushService(mContext) != 0) {
                        ApplicationClass.initializeFirebase(getApplicationContext());
                    }

                    // Branch starts after the keys are saved, because initBranch reads its key
                    // from AppConfigData.
                    initBranch();

                    // When the app has cities and none has been chosen yet, the user picks a city
                    // first; that screen takes over and this activity finishes.
                    if (AppConfigData.getSavedCity(mContext).isEmpty() && isHaveCities) {
                        Intent intent = new Intent(mContext, CityChooseActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.left, R.anim.stay);
                        return;
                    }

                    // Any company setup goes to proxyRequest, which either opens company choice or
                    // selects the only company and calls provideRequests again. With no companies
                    // and no forced choice, provideRequests is re-entered directly and, because
                    // appConfigLoaded is now true, moves on to its else branch.
                    if (isHaveCompanies || CompanyData.getShowCompanyChoiceEveryStart(mContext)) {
                        proxyRequest();
                    } else if (isHaveCompanies) {
                        updateProxyWithoutShowingChoice();
                    } else {
                        provideRequests();
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    // A configuration failure skips checkState and shows the retry dialog
                    // directly. Retry calls provideRequests, which fetches the configuration again
                    // because appConfigLoaded is still false.
                    errorDialogMessage = Helper.getVolleyErrorMessage(getApplicationContext(), error);
                    errorMessage();
                }
            });
            // Tagging with the activity lets checkState cancel this request through
            // queue.cancelAll(this).
            request.setTag(this);
            queue.add(request);
        } else {

            // The company list is fetched only when both cities and companies are enabled and the
            // list has not been loaded. After proxyRequest marks it loaded, the next pass reaches
            // RegisterRequest, whose userRegistered callback starts the data requests.
            if (AppConfigData.getHaveCities(mContext) && !ProxyData.getProxyLoaded(mContext) && AppConfigData.getHaveCompanies(mContext)) {
                proxyRequest();
            } else {
                queue.add(new RegisterRequest(mContext, this));
            }
        }
    }

    /**
     * Starts a Branch session with the intent's data URI. On success the referring parameters are
     * stored as a JSON string; errors are ignored.
     */
    private void initBranch() {
        Branch branch = Branch.getInstance(mContext, AppConfigData.Keys.getBranchKey(mContext));
        branch.initSession(new Branch.BranchReferralInitListener() {


            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {

                    UserData.setBranchInfo(SplashActivity.this, referringParams.toString());
                }
            }
        }, this.getIntent().getData(), this);
    }

    /**
     * RegisterCallback hook that starts the main load. Menu, company info, modules and venues feed
     * checkState. Gifts, payment types and the optional client e-mail are queued with no listener
     * here, so checkState does not wait for them.
     */
    @Override
    public void userRegistered() {
        ProxyData.setLogin(mContext, false);
        // AWS analytics takes its stream name from the saved configuration keys, so this callback
        // depends on the configuration having loaded first.
        AnalyticsAWS.initAWS(AppConfigData.Keys.getAWSStreamName(mContext), UserData.getClientID(mContext));

        AnalyticsAWS.createEvent("UserRegistered")
                .addAttribute("clientID", UserData.getClientID(mContext)).record();


        menuRequest();

        aboutCompanyRequest();

        modulesRequest();

        venuesRequest();

        queue.add(new GiftsRequest(mContext));

        queue.add(new PaymentTypesRequest(mContext));

        // The e-mail request is sent only while UserData reports the data as not yet sent.
        if (!UserData.getDataSend(mContext)) {
            queue.add(new ClientEmailRequest(mContext));
        }
    }

    /**
     * Called only from the offline shortcut in onCreate. It clears the task so that Back does not
     * return to the splash screen, and it passes no push extras.
     */
    private void startingMainActivityWithoutConnection() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * Final step of a successful load: it updates news counters, opens venue choice or
     * MainActivity with any push data, and reports the launch time.
     */
    private void startingMainActivity() {

        // Fire and forget: the news update runs on a background thread while the next screen
        // opens.
        new UpdateNewsShowTimesAsyncTask().execute();

        Intent intent;
        // Venue choice comes first only if the company requires picking a venue at startup and the
        // user has not saved a choice.
        if (CompanyData.getPickUpVenueAtStartup(mContext) && !UserData.getSaveVenueChoose(mContext)) {
            intent = new Intent(mContext, ChooseVenueActivity.class);
        } else {
            intent = new Intent(mContext, MainActivity.class);
        }
        // Push extras are forwarded only when both head and body are non-empty. extra_data and
        // push_type are added only when extraData was stored, which onCreate does for types 2, 3
        // and 4.
        if (!TextUtils.isEmpty(head) && !TextUtils.isEmpty(body)) {
            intent.putExtra("push_head", head);
            intent.putExtra("push_body", body);
            if (extraData != null) {
                intent.putExtra("extra_data", extraData);
                intent.putExtra("push_type", pushType);
            }

            AnalyticsTracker.sendEvent(
                    mContext
                    , R.string.pushScreen
                    , "push_opened"
                    , body + "|" + analyticsID);

        }

        // Clearing the task removes the splash screen from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        finish();

        // Reports the milliseconds from onStart to this point as the launch time.
        AnalyticsTracker.sendTime(
                mContext
                , R.string.startScreen
                , System.currentTimeMillis() - startTime
                , "app_started"
                , UserData.getClientID(mContext));


        overridePendingTransition(R.anim.left, R.anim.stay);
    }

    /**
     * Builds and shows the error dialog with errorDialogMessage. It does nothing when mContext is
     * still unset or the activity is finishing, which also covers failures that arrive after the
     * activity has moved on.
     */
    private void errorMessage() {
        if (mContext == null || ((Activity) mContext).isFinishing()) {
            return;
        }

        dialog = new AlertDialog.Builder(mContext).create();
        dialog.setCancelable(true);

        dialog.setMessage(errorDialogMessage);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.tryAgain),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.sendEvent(
                                mContext
                                , R.string.splashScreen
                                , "popup_try_again_click"
                                , "" + UserData.getClientID(mContext));
                        // Retry clears all five flags, including modulesLoaded, before restarting
                        // the chain; the configuration is fetched again only if appConfigLoaded is
                        // still false.
                        menuLoaded = shopsLoaded = deliveryTypesLoaded = modulesLoaded = errorInMenuShopsInfoLoading = false;
                        provideRequests();
                    }
                });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.exit),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.sendEvent(
                                mContext
                                , R.string.splashScreen
                                , "popup_exit_click"
                                , "" + UserData.getClientID(mContext));
                        // Exit only finishes this activity, with no further cleanup.
                        finish();
                    }
                });

        dialog.show();

        AnalyticsTracker.sendEvent(
                mContext
                , R.string.splashScreen
                , "popup_show"
                , "" + UserData.getClientID(mContext));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed on both pause and stop. Nothing shows it again afterwards unless
        // errorMessage builds a new one.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Gate for the four tracked requests, called from each of their callbacks. It waits while any
     * flag is unset and no error is flagged. An error always wins, even when all four have
     * succeeded. synchronized together with isReady makes the success path run once. On success it
     * takes the first matching mode: login module, then iiko card, then neither, and each ends in
     * loginSuccess.
     */
    final synchronized void checkState() {

        // Example: menu and venues done, company info and modules pending, no error: this returns
        // here. If modules then fails, the error flag lets the call through.
        if (!(menuLoaded && shopsLoaded && deliveryTypesLoaded && modulesLoaded) && !errorInMenuShopsInfoLoading) {
            return;
        }

        if (isReady) {
            return;
        } else {
            if (errorInMenuShopsInfoLoading) {
                // Cancels every pending request tagged with this activity so that their callbacks
                // are not delivered; the modules request has no tag and is not cancelled.
                queue.cancelAll(this);

                errorMessage();
            } else {
                // Set before the login or iiko request is queued, so a late callback that reaches
                // checkState in the meantime returns at the isReady check.
                isReady = true;
                if (ModulesData.hasModule(mContext, ModulesData.LOGIN_MODULE)) {
                    // LoginPostValidationRequest reports back through loginSuccess, which asks for
                    // an auth code on failure.
                    queue.add(new LoginPostValidationRequest(mContext, this));
                } else if ((Boolean) ModulesData.getModule(mContext, ModulesData.IIKO_CARD_MODULE)) {
                    // The iiko card settings request gets only a success listener here. A response
                    // without success set to true shows the access-rights error instead of
                    // continuing.
                    queue.add(new IikoCardSettingsRequest(mContext, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            if (response.optBoolean("success")) {
                                // The settings are saved before startup continues through
                                // loginSuccess.
                                AppConfigData.IikoCardSettings.setConfig(mContext, response);
                                Helper.logDebug("IIKOCARD", "Got config");
                                loginSuccess(true, "");
                            } else {
                                errorDialogMessage = getResources().getString(R.string.iiko_card_access_rights_error);
                                errorMessage();
                            }
                        }
                    }));
                } else {
                    loginSuccess(true, "");
                }
            }
        }
    }

    /**
     * LoginPostRequestCallback result, also called directly by checkState. Success opens the next
     * screen and preselects the first venue on a first run. Failure prompts for an auth code, then
     * either validates it again or restarts the whole chain.
     */
    @Override
    public void loginSuccess(boolean success, String error) {
        if (success) {

            // The first-run flag is cleared before the venue preselection, so this branch runs
            // once, until the auth-code cancel path sets the flag again.
            if (!UserData.getFirstRunLoadingFlag(mContext)) {

                Helper.logError("splash_android", "splash_android not first time");

                startingMainActivity();

            } else {

                Helper.logError("splash_android", "splash_android first time");

                UserData.setFirstRunLoadingFlag(mContext, false);

                Helper.logError("splash_android", "set first run flag false");

                List<Venue> venues = LoadedData.getVenues(mContext);

                // Example: two venues cached and no venue choice required at startup, so the first
                // venue's ID and title become the saved shop. An empty or missing list, or a
                // required venue choice, leaves the shop unset.
                if (venues != null && !venues.isEmpty()
                        && !CompanyData.getPickUpVenueAtStartup(mContext)) {
                    UserData.setShopId(mContext, venues.get(0).getId());
                    UserData.setVenueTitle(mContext, venues.get(0).getTitle());
                }

                startingMainActivity();

            }
        } else {

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.input_code));

            final View input = LayoutInflater.from(mContext).inflate(R.layout.view_auth_code, null, false);
            builder.setView(input);
            builder.setCancelable(false);

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The entered code is lowercased before saving, and validation is sent again
                    // with this activity as callback, so a rejected code brings this dialog back.
                    String authCode = ((EditText) input.findViewById(R.id.view_auth_code)).getText().toString().toLowerCase();
                    UserData.setAuthCode(mContext, authCode);
                    queue.add(new LoginPostValidationRequest(mContext, SplashActivity.this));
                }
            });

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel drops the code, the selected company and the loaded configuration,
                    // marks the next success as a first run, and restarts from the configuration
                    // request.
                    UserData.setAuthCode(mContext, "");
                    ProxyData.setProxyLoaded(mContext, false);
                    ProxyData.setSelectedCompany(mContext, "");
                    UserData.setFirstRunLoadingFlag(mContext, true);
                    appConfigLoaded = false;
                    menuLoaded = shopsLoaded = deliveryTypesLoaded = errorInMenuShopsInfoLoading = false;
                    isReady = false;
                    provideRequests();
                }
            });

            // The dialog is shown only while the activity is not finishing.
            if (!isFinishing()) {
                builder.create().show();
            }
        }
    }

    /**
     * Transitions are skipped on any device whose manufacturer name contains asus in any letter
     * case; every call in this class goes through this override.
     */
    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        if (!Build.MANUFACTURER.toLowerCase().contains("asus")) {
            super.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes the splash screen through the default handling, and the event is reported
        // afterwards.
        super.onBackPressed();

        AnalyticsTracker.sendEvent(mContext,
                R.string.splashScreen,
                "back_pressed",
                "");
    }

    /**
     * One-off pass guarded by UserData's indexing flag. For every item in every stored order it
     * rebuilds group and single modifier objects from the cached menu and saves them under the
     * item ID in ModifiersChoiceDataBase.
     */
    private void indexAllProductsInOrder() {
        if (!UserData.getIndexingFlag(mContext)) {


            Menu responseMenu = LoadedData.getMenu(mContext);

            // With no cached menu the flag is still set, so a later launch will not index either.
            if (responseMenu == null) {
                UserData.setIndexingFlag(mContext, true);
                return;
            }

            List<OrderHistory> orders = OrdersHistoryDataBase.readHistoryFromDataBase(mContext);

            for (int i = 0; i < orders.size(); i++) {


                List<OrderHistoryItem> items = orders.get(i).getItems();

                for (int j = 0; j < items.size(); j++) {

                    List<OrderHistoryModifier> groupModifiersList = items.get(j).getGroupModifiers();
                    List<OrderHistoryModifier> singleModifiersList = items.get(j).getSingleModifiers();

                    List<GroupModifier> listGroupModifier = new ArrayList<>();
                    List<SingleModifier> listSingleModifier = new ArrayList<>();

                    // A null modifier list counts as empty; each entry is resolved against the
                    // menu using the item ID.
                    if (groupModifiersList != null) {
                        for (int k = 0; k < groupModifiersList.size(); k++) {
                            listGroupModifier.add(groupModifiersList.get(k).getGroupModifier(mContext, items.get(j).getId(), responseMenu.getMenu()));
                        }
                    }

                    if (singleModifiersList != null) {
                        for (int k = 0; k < singleModifiersList.size(); k++) {
                            listSingleModifier.add(singleModifiersList.get(k).getSingleModifier(mContext, items.get(j).getId(), responseMenu.getMenu()));
                        }
                    }

                    // Called once per item, even when both lists are empty.
                    ModifiersChoiceDataBase.addChoiceDataBase(items.get(j).getId()
                            , listGroupModifier, listSingleModifier, mContext);
                }
            }

            // Set only after all orders are processed, so an exception midway leaves the flag
            // false and the next launch repeats the whole pass.
            UserData.setIndexingFlag(mContext, true);

        }
    }

    /**
     * Fetches the company settings and caches them in CompanyData, PushesData and OrderData. It
     * subscribes to push topics, may queue a wallet balance request, and finally sets
     * deliveryTypesLoaded for checkState.
     */
    private void aboutCompanyRequest() {

        AboutCompanyRequest aboutCompanyRequest = new AboutCompanyRequest(mContext
                , new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Helper.logError("splash_android", "about_company_success " + response.toString());
                String description = response.optString("description");
                String appName = response.optString("app_name");
                String phone = response.optString("phone");
                String site = response.optString("site");
                // The response must contain currency, share_invitation, share_gift, wallet,
                // push_channels, colors, cities, emails and behavior.android, because the results
                // of optJSONObject and optJSONArray are used directly.
                String currency = response.optJSONObject("currency").optString("pattern_android");
                // Both promo code and venue-at-startup default to false when absent.
                Boolean promoActive = response.optBoolean("promo_code_active", false);
                Boolean pickUpVenueAtStartup = response.optBoolean("pick_venue_at_startup", false);
                CompanyData.setCurrency(mContext, currency);

                CompanyData.setPickUpVenueAtStartup(mContext, pickUpVenueAtStartup);
                CompanyData.setPromoCodeActive(mContext, promoActive);

                CompanyData.setBackEnd(mContext, response.optInt("back_end", 0));

                Boolean shareInvitationFlag = response.optJSONObject("share_invitation").optBoolean("enabled");
                CompanyData.setShareInvitationFlag(mContext, shareInvitationFlag);

                Boolean shareGiftFlag = response.optJSONObject("share_gift").optBoolean("enabled");
                CompanyData.setShareGiftFlag(mContext, shareGiftFlag);

                Boolean walletFlag = response.optJSONObject("wallet").optBoolean("enabled");

                // Wallet balance is requested only when the wallet feature is enabled. That
                // request is not tracked and does not affect checkState.
                if (walletFlag) {
                    VolleyRequestQueue
                            .getInstance(mContext)
                            .add(new WalletBalanceRequest(mContext));
                }

                CompanyData.setWalletFlag(mContext, walletFlag);

                JSONObject pushchannels = response.optJSONObject("push_channels");

                // Strips the first two characters and prepends '#', so the value needs at least
                // two characters.
                String instead = response.optJSONObject("colors").optString("action");// FF1E1E1E
                instead = "#" + instead.substring(2, instead.length());//1E1E1E
                Helper.logError("color: " + instead);
                CompanyData.setActionColor(mContext, instead);

                String pushCompany = pushchannels.optString("company");
                String pushClient = pushchannels.optString("client");
                String pushVenue = pushchannels.optString("venue");
                String pushOrder = pushchannels.optString("order");

                PushesData.setPushCompany(mContext, pushCompany);
                PushesData.setPushClient(mContext, pushClient);
                PushesData.setPushVenue(mContext, pushVenue);
                PushesData.setPushOrder(mContext, pushOrder);

                // The company topic is subscribed only for a non-empty channel and a non-zero push
                // service; any exception is logged and loading continues.
                try {
                    if (!TextUtils.isEmpty(pushCompany) && AppConfigData.getRemotePushService(mContext) != 0) {
                        FirebaseMessaging.getInstance().subscribeToTopic(pushCompany);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String clientId = UserData.getClientID(mContext);

                // pushClient is a format pattern filled with the client ID, so a pattern client_%s
                // with ID 17 gives the topic client_17.
                if (!clientId.isEmpty() && AppConfigData.getRemotePushService(mContext) != 0) {
                    FirebaseMessaging.getInstance().subscribeToTopic(String.format(pushClient, clientId));
                }

                JSONArray cities = response.optJSONArray("cities");
                List<String> cityList = new ArrayList<>();

                for (int i = 0; i < cities.length(); i++) {
                    cityList.add(cities.optString(i));
                }

                JSONArray emails = response.optJSONArray("emails");
                List<String> emailList = new ArrayList<>();

                for (int i = 0; i < emails.length(); i++) {
                    emailList.add(emails.optString(i));
                }

                // These four fields overwrite the cache only when non-empty, so earlier values
                // survive a response that leaves them out.
                if (!TextUtils.isEmpty(description)) {
                    CompanyData.setDescription(mContext, description);
                }

                if (!TextUtils.isEmpty(phone)) {
                    CompanyData.setPhone(mContext, phone);
                }

                if (!TextUtils.isEmpty(site)) {
                    CompanyData.setSite(mContext, site);
                }

                if (!TextUtils.isEmpty(appName)) {
                    CompanyData.setAppName(mContext, appName);
                }

                CompanyData.setDeliveryCities(mContext, cityList);
                CompanyData.setEmails(mContext, emailList);
                // Delivery types are stored as the raw string. On the next launch onCreate reads
                // them back from CompanyData to reset timestamps.
                CompanyData.setDeliveryTypes(mContext, response.optString("delivery_types"));
                JSONObject orderSettings = response.optJSONObject("order");
                // Without an order object the cached enabled state stays as it was; with one, a
                // missing enabled key counts as true.
                if (orderSettings != null) {
                    boolean orderEnabled = orderSettings.optBoolean("enabled", true);
                    OrderData.setOrderEnabled(SplashActivity.this.mContext, orderEnabled);
                }

                CompanyData.setStretchCompanyChoice(
                        mContext
                        , response.optJSONObject("behavior").
                                optJSONObject("android").
                                optBoolean("stretch_company_choice"));

                CompanyData.setShowCompanyChoiceEveryEnter(
                        mContext
                        , response.optJSONObject("behavior").
                                optJSONObject("android").
                                optBoolean("show_company_choice_every_enter"));


                // Set last, after every value is cached, so checkState sees complete company data.
                deliveryTypesLoaded = true;
                checkState();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("splash_android"
                        , "about_company_failure " + (error != null ? error.toString() : "")
                );
                // A failure raises the shared error flag and lets checkState cancel the rest and
                // show the dialog.
                errorDialogMessage = Helper.getVolleyErrorMessage(getApplicationContext(), error);
                errorInMenuShopsInfoLoading = true;
                if(error!=null) {
                    error.printStackTrace();
                }
                checkState();
            }
        });
        aboutCompanyRequest.setTag(this);
        queue.add(aboutCompanyRequest);

        Helper.logError("splash_android", "about_company_send");
    }

    /**
     * Raw AsyncTask run from startingMainActivity. It counts one more app start for every stored
     * news item, clears its shown-this-session mark, and writes the whole list back in one update.
     */
    class UpdateNewsShowTimesAsyncTask extends AsyncTask

    {
        @Override
        protected Object doInBackground(Object[] objects) {
            List<News> newsList = NewsDatabase.readAllNews(getApplicationContext());
            for (int i = 0; i < newsList.size(); i++) {
                Log.e("startCount", "before: " + newsList.get(i).getStartCount());
                newsList.get(i).increaseStartCount();
                Log.e("startCount", "after: " + newsList.get(i).getStartCount());
                newsList.get(i).setShowedInThisSession(false);
            }
            NewsDatabase.updateNews(newsList, getApplicationContext());
            return null;
        }
    }

    /**
     * Requests venues with coordinates 0.0, 0.0, then caches the list and its size before setting
     * shopsLoaded.
     */
    private void venuesRequest() {

        Request<List<Venue>> shopsRequest = new VenuesRequest(mContext,
                0.0d,
                0.0d,
                new Response.Listener<List<Venue>>() {
                    @Override
                    public void onResponse(List<Venue> responseObject) {
                        // This serialization only feeds the log line; if it fails, the error is
                        // printed and the venues are still cached.
                        try {
                            Helper.logError("splash_android", "venues_success " + LoganSquare.serialize(responseObject, Venue.class).toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        LoadedData.setVenues(mContext, responseObject);
                        LoadedData.setVenuesSize(mContext, responseObject.size());

                        AnalyticsTracker.sendEvent(
                                mContext
                                , R.string.startScreen
                                , "venues_load_success"
                                , "");


                        shopsLoaded = true;
                        checkState();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("splash_android", "venues_failure " + (error != null ? error.toString() : ""));
                error.printStackTrace();

                // The error flag is raised before checkState runs, so checkState takes the
                // cancel-and-dialog path.
                errorInMenuShopsInfoLoading = true;
                errorDialogMessage = Helper.getVolleyErrorMessage(getApplicationContext(), error);

                AnalyticsTracker.sendEvent(
                        mContext
                        , R.string.startScreen
                        , "venues_load_failed"
                        , error.getLocalizedMessage());

                checkState();
            }
        }
        );
        shopsRequest.setTag(this);
        queue.add(shopsRequest);

        Helper.logError("splash_android", "venues_send");
    }

    /**
     * Only logs the response and sets modulesLoaded. The request is not tagged, so checkState's
     * cancelAll does not reach it.
     */
    private void modulesRequest() {
        queue.add(new ModulesRequest(
                mContext
                , new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Helper.logError("splash_android", "modules_success " + response.toString());
                modulesLoaded = true;

                checkState();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("splash_android", "modules_failure " + (error != null ? error.toString() : ""));
                errorDialogMessage = Helper.getVolleyErrorMessage(getApplicationContext(), error);
                errorInMenuShopsInfoLoading = true;
                checkState();
            }
        }));

        Helper.logError("splash_android", "modules_send");
    }

    /**
     * Caches the menu as a LoganSquare JSON string. indexAllProductsInOrder and the offline
     * shortcut in onCreate read it back through LoadedData.getMenu on later launches.
     */
    private void menuRequest() {
        Request<Menu> menuRequest = new MenuRequest(mContext,
                new Response.Listener<Menu>() {
                    @Override
                    public void onResponse(Menu responseMenu) {
                        Helper.logError("splash_android", "menu_success " + responseMenu.toString());

                        try {
                            LoadedData.setMenu(mContext, LoganSquare.serialize(responseMenu));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A serialization failure raises the error flag, yet menuLoaded is
                            // still set below; checkState then takes the error path because the
                            // error flag wins.
                            errorInMenuShopsInfoLoading = true;
                        }

                        // Reports -1 as the duration, not a measured time.
                        AnalyticsTracker.sendTime(
                                mContext
                                , R.string.loadMenuScreen
                                , -1L
                                , "menu_loading"
                                , UserData.getClientID(mContext));


                        menuLoaded = true;

                        AnalyticsTracker.sendEvent(
                                mContext
                                , R.string.startScreen
                                , "menu_load_success"
                                , "");

                        checkState();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logError("splash_android", "menu_failure " + (error != null ? error.toString() : ""));
                errorDialogMessage = Helper.getVolleyErrorMessage(getApplicationContext(), error);
                errorInMenuShopsInfoLoading = true;
                // Analytics gets the localized message when an error object exists, and the
                // literal text error otherwise.
                if(error!=null) {
                    error.printStackTrace();
                    AnalyticsTracker.sendEvent(
                            mContext
                            , R.string.startScreen
                            , "menu_load_failed"
                            , error.getLocalizedMessage());
                }
                else{

                    AnalyticsTracker.sendEvent(
                            mContext
                            , R.string.startScreen
                            , "menu_load_failed"
                            , "error");
                }
                checkState();
            }
        }
        );
        menuRequest.setTag(this);
        queue.add(menuRequest);

        Helper.logError("splash_android", "menu_send");

    }

    /**
     * Requests the company list again. Its success listener is empty, so nothing continues from
     * the response, while a failure still opens the retry dialog.
     */
    private void updateProxyWithoutShowingChoice() {
        Request<Integer> proxyRequest = new ProxyRequest(mContext, new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer responseArraySize) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logDebug("DEBUG", error.getMessage() + "in proxyrequest()");
                errorDialogMessage = Helper.getVolleyErrorMessage(getApplicationContext(), error);
                errorMessage();
            }
        });
        proxyRequest.setTag(this);
        queue.add(proxyRequest);

        Helper.logError("splash_android", "proxy_send");
    }

    /**
     * Loads the company list, of which ProxyRequest delivers only the size to this listener.
     */
    private void proxyRequest() {

        Request<Integer> proxyRequest = new ProxyRequest(mContext, new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer responseArraySize) {

                /**
                 *  Если запрос компаний вернул более одной компании
                 *  нужно инициализировать активити выбора компании
                 *
                 *  Иначе выбираем первую компанию из списка
                 *  и продолжаем загрузку
                 */
                if (responseArraySize > 1) {
                    // isReady is set so that any callback still reaching checkState stops there
                    // while the company choice screen takes over.
                    ProxyData.setProxyLoaded(mContext, true);
                    isReady = true;
                    Intent intent = new Intent(mContext, ProxyActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                    AnalyticsTracker.sendTime(
                            mContext
                            , R.string.startScreen
                            , System.currentTimeMillis() - startTime
                            , "app_started"
                            , UserData.getClientID(mContext));

                    if (!Build.MANUFACTURER.toLowerCase().contains("asus")) {
                        overridePendingTransition(R.anim.left, R.anim.stay);
                    }

                } else {
                    // One company or none: the list is marked loaded, so the next provideRequests
                    // pass goes to registration, and the first proxy's namespace is selected when
                    // present.
                    ProxyData.setProxyLoaded(mContext, true);
                    List<Proxy> proxies = ProxyData.getProxyList(mContext);

                    if (proxies.size() != 0 && proxies != null && proxies.get(0) != null && proxies.get(0).getNamespace() != null) {
                        ProxyData.setSelectedCompany(SplashActivity.this, proxies.get(0).getNamespace());
                    }

                    provideRequests();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Helper.logDebug("DEBUG", error.getMessage() + "in proxyrequest()");
                // Errors bypass checkState and show the retry dialog directly. Retry re-enters
                // provideRequests, which asks for the list again only when cities and companies
                // are both enabled.
                errorDialogMessage = Helper.getVolleyErrorMessage(getApplicationContext(), error);
                errorMessage();
            }
        });
        proxyRequest.setTag(this);
        queue.add(proxyRequest);

        Helper.logError("splash_android", "proxy_send");

    }

    /**
     * Turns raw push extras into the intent extras that onCreate reads. It needs type, head and
     * text, applies side effects according to the type, then writes from_push, the push text,
     * extra_data and push_type back onto the intent.
     */
    private void checkIsFromNotification() {

        Map<String, String> data = new HashMap<>();

        // Every non-null extra is stored through toString, so numbers and booleans from the push
        // arrive as text.
        if (getIntent().getExtras() != null) {
            for (String key : getIntent().getExtras().keySet()) {
                Object value = getIntent().getExtras().get(key);
                if (value != null) {
                    data.put(key, value.toString());
                }
            }
        }

        // A launch without all three keys is not treated as a push open and leaves the intent
        // unchanged.
        if (data.get("type") == null || data.get("head") == null || data.get("text") == null) {
            return;
        }

        VolleyRequestQueue queue = VolleyRequestQueue.getInstance(getApplicationContext());

        // type must be a decimal integer string; anything else makes parseInt throw.
        int type = Integer.parseInt(data.get("type"));
        String head = data.get("head");
        String body = data.get("text");

        String analyticsID = data.get("analytics_id");
        if (analyticsID == null)
            analyticsID = "";


        // parseBoolean gives false for a missing value or any value other than true.
        boolean shouldPopup = Boolean.parseBoolean(data.get("should_popup"));

        AnalyticsTracker.sendScreen(getApplicationContext(), R.string.pushScreen);

        AnalyticsTracker.sendEvent(
                getApplicationContext()
                , R.string.pushScreen
                , "push_received"
                , body + "|" + analyticsID);



        String id = "";

        // The case decides extra_data: the order ID for type 1, full_text for 2, the review's
        // order ID for 3, the news text for 4, and an empty string for any other type.
        switch (type) {
            /** если сообщение для изменения статуса **/
            case 1:
                id = data.get("order_id");

                // A status push without an order ID still opens as a push, but without extra_data
                // or push_type.
                if (TextUtils.isEmpty(id)) {

                    getIntent().putExtra("from_push", true);
                    getIntent().putExtra("push_body", body);
                    getIntent().putExtra("analytics_id", analyticsID);
                    getIntent().putExtra("push_head", head);

                    return;
                }

                // order_status must be present and numeric.
                int status = Integer.parseInt(data.get("order_status"));
                OrderHistory orderHistory = new OrderHistory();
                // The order is matched by ID in local history. When none matches, a fresh
                // OrderHistory carries just the ID and status into the update.
                List<OrderHistory> orderHistoryList = OrdersHistoryDataBase.readHistoryFromDataBase(getApplicationContext());
                for (OrderHistory order : orderHistoryList) {
                    if (order.getOrderID().equals(id)) {
                        orderHistory = order;
                        break;
                    }
                }

                orderHistory.setOrderID(id);
                orderHistory.setStatus(status);

                //Уведомление со статусом WAITING содержит в себе дату доставки
                switch (status) {
                    case -2:
                        break;
                    case -1:
                        break;
                    case 0://Waiting
                        if (data.containsKey("time_str")) {
                            try {
                                // Parsed in the device's default time zone; a malformed time is
                                // logged and the stored time is left unchanged.
                                orderHistory.setDeliveryTime(
                                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                                        parse(data.get("time_str").toString()).getTime()
                                );
                                OrdersHistoryDataBase.updateTimeHistoryDataBase(orderHistory, getApplicationContext());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case 1://Confirmed

                        // Confirmed and accomplished orders refresh the wallet balance and promos;
                        // other statuses only update the stored status.
                        queue.add(new WalletBalanceRequest(getApplicationContext()));
                        queue.add(new PromoRequest(getApplicationContext()));

                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                    case 4:
                        break;
                    case 5://Accomplished

                        queue.add(new WalletBalanceRequest(getApplicationContext()));
                        queue.add(new PromoRequest(getApplicationContext()));

                        break;
                }

                OrdersHistoryDataBase.updateStatusHistoryDataBase(
                        orderHistory
                        , getApplicationContext());
                break;
            /** если сообщение для показа разовых уведомлений**/
            case 2:
                id = data.get("full_text");
                break;
            /** если отзыв можно будет оставить**/
            case 3:
                try {
                    // Example: a review value of {"order_id":"42"} gives extra_data 42; JSON that
                    // does not parse is logged and extra_data stays empty.
                    JSONObject jsonId = new JSONObject(data.get("review"));
                    id = jsonId.optString("order_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            /** если пришла новость с флагом шоу в попапе**/
            case 4:
                News news = null;

                try {
                    news = LoganSquare.parse(data.get("news_data"), News.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If the news payload cannot be parsed, the method returns before marking the
                // intent, so the launch is handled as a normal one.
                if (news == null) {
                    return;
                }
                id = news.getText();
                NewsDatabase.updateOneNews(news, getApplicationContext());
                break;
        }

        // onCreate reads these extras back right after this method returns.
        getIntent().putExtra("from_push", true);
        getIntent().putExtra("push_body", body);
        getIntent().putExtra("push_head", head);
        getIntent().putExtra("extra_data", id);
        getIntent().putExtra("analytics_id", analyticsID);
        getIntent().putExtra("push_type", type);
        getIntent().putExtra("should_popup", shouldPopup);

    }

}
