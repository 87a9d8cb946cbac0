/*
 * Registers the device with a POST that carries the cached client id, the stored phone, the
 * Android ID and the branch share data. On success, the listener stores the returned client id,
 * queues a PromoRequest, subscribes to a Firebase topic when remote push is on, and updates the
 * shared CLIENT_ID_VALUE so later headers carry it. Until the phone-sent flag is set, it also
 * copies name, email and phone into UserData where those are empty. Both the success and error
 * paths end in callback.userRegistered(), so the caller goes on either way.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessaging;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.RegisterCallback;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.util.Helper;
import com.jalrafen.coffee_automatization.util.IIKOConnector;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends PrettyBaseRequest<JSONObject> {
    /**
     * Static, so all instances share it, and the last constructed request decides the phone that
     * getParams sends.
     */
    protected static String                                     phone;

    public RegisterRequest(final Context mContext, final RegisterCallback callback) {
        super(mContext, Method.POST, Constants.REGISTER_URL,

            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try
                    {
                        Helper.logError("REGISTER: " + response.toString());

                        String  client_id   = response.optString("client_id");

                        // An empty client_id stores nothing, queues no promo request and leaves
                        // the shared header value as it was.
                        if(!TextUtils.isEmpty(client_id)){
                            UserData.setClientID(mContext, client_id);

                            VolleyRequestQueue.getInstance(mContext).add(new PromoRequest(mContext));

                            // A push-service value of 0 means no topic; otherwise client id 42
                            // subscribes to "client_42".
                            if(AppConfigData.getRemotePushService(mContext) != 0) {
                                FirebaseMessaging.getInstance().subscribeToTopic("client_" + client_id);
                            }

                            CLIENT_ID_VALUE = client_id;
                        }
                        // The profile fill-in runs only while the phone-sent flag is false. Each
                        // field is written only when the response has a value and the local one is
                        // empty, so values the user already entered are kept. The flag is then set
                        // even if nothing was copied, so this block runs once.
                        if(!UserData.getPhoneSent(mContext))
                        {
                            String  client_name     = response.optString("client_name");

                            if (!TextUtils.isEmpty(client_name) && TextUtils.isEmpty(UserData.getUserName(mContext))) {
                                UserData.setUserName(mContext, client_name);
                            }


                            String  client_email    = response.optString("client_email");

                            if (!TextUtils.isEmpty(client_email) && TextUtils.isEmpty(UserData.getUserMail(mContext))) {
                                UserData.setUserMail(mContext, client_email);
                            }

                            // This is the phone captured by the constructor, the same value that
                            // getParams sent.
                            if(!TextUtils.isEmpty(phone) && TextUtils.isEmpty(UserData.getUserPhone(mContext))) {
                                UserData.setUserPhone(mContext, phone);
                            }

                            UserData.setPhoneSent(mContext, true);
                        }

                        // When the connector reports an update, user data, addresses and cards are
                        // imported from the other app.
                        if(IIKOConnector.isIIKOUpdate(mContext)){
                            IIKOConnector.getUserDataFromIIKOApp(mContext);
                            IIKOConnector.getAddressFromIIKOApp(mContext);
                            IIKOConnector.getCardsFromIIKOApp(mContext);
                        }

                        AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "user_register_success", client_id);
                        Helper.logVerbose(RegisterRequest.class.getSimpleName(), "user_register_success sendEvent() performed");
                    }
                    catch (Exception e)
                    {
                        // Any exception above skips the remaining steps and records a parse-error
                        // event, and the callback below still runs.
                        AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "user_register_parse_error", "sorry :(");
                    }

                    callback.userRegistered();
                }
            },

            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    AnalyticsTracker.sendEvent(mContext, R.string.startScreen, "user_register_failed", error.getLocalizedMessage());

                    callback.userRegistered();
                }
            });


        // Read after super because no statement can come before the super call; getParams runs
        // later, when Volley builds the body.
        phone  = UserData.getUserPhone(mContext);
    }

    @Override
    public Map<String, String> getParams() {
        String  sharedData  = UserData.getBranchInfo(context);
        Map<String, String> params;

        params = new HashMap<>();
        params.put("client_id", CLIENT_ID_VALUE);

        // device_phone is left out when no phone is stored.
        if (phone != null)
        {
            params.put("device_phone", phone);
        }

        params.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        params.put("share_data", sharedData);

        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try
        {
            return Response.success(new JSONObject(new String(response.data)), null);
        }
        catch (JSONException e)
        {
            return Response.error(new VolleyError(e));
        }
    }
}
