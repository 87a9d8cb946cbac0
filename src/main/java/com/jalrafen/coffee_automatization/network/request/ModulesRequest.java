/*
 * Fetches the company's module list and records in ModulesData which modules are on, with each
 * one's settings. parseNetworkResponse runs on a worker thread. It clears the stored modules,
 * walks the "modules" array and dispatches on each item's type. For the subscription and share
 * types it also enqueues a follow-up request on the shared queue. The listener receives the raw
 * array afterwards, so by then the stored modules already match the reply.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.cache.ModulesData;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModulesRequest extends PrettyBaseRequest<JSONArray> {

    public ModulesRequest(Context context, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.COMPANY_MODULES_URL, responseListener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // Clearing first drops modules the server no longer returns. It is not undone if a
            // later step throws, so a malformed reply can leave only some modules stored.
            ModulesData.clearModules(context);
            // A reply without a "modules" array leaves result null, and the length call below
            // throws into the catch.
            JSONArray result = new JSONObject(new String(response.data)).optJSONArray("modules");
            for (int i = 0; i < result.length(); i++) {
                JSONObject module = result.optJSONObject(i);
                // A module with no type reads as -1 and, like any unknown type, goes to the
                // default branch.
                int type = module.optInt("type", -1);
                switch (type) {
                    case ModulesData.SUBSCRIPTION_MODULE:
                        ModulesData.setModule(context, ModulesData.SUBSCRIPTION_MODULE, module.toString());
                        // The whole module is stored first, then an AbonementInfoRequest is
                        // enqueued.
                        VolleyRequestQueue.getInstance(context).add(new AbonementInfoRequest(context));
                        break;
                    case ModulesData.SHARE_INFO_MODULE:
                        // The share module is not put in ModulesData; its about title and
                        // description go to CompanyData before a ShareGetUrlRequest is enqueued. A
                        // repeated subscription or share module enqueues its request again.
                        JSONObject jObjAbout = module.optJSONObject("info").optJSONObject("about");
                        CompanyData.setShareTitle(context, jObjAbout.optString("title"));
                        CompanyData.setShareDescription(context, jObjAbout.optString("description"));
                        VolleyRequestQueue.getInstance(context).add(new ShareGetUrlRequest(context));
                        break;
                    case ModulesData.ADDITIONAL_PROFILE_FIELDS_MODULE:
                        // Stored values differ by type: the whole module, only its info object, a
                        // sections or fields array, a text defaulting to "", or a flag. Each
                        // reader must parse the form its type was given.
                        ModulesData.setModule(context, ModulesData.ADDITIONAL_PROFILE_FIELDS_MODULE, module.toString());
                        break;
                    case ModulesData.GEOPUSH_INFO_MODULE:
                        // A module of a type that reads "info" but arrives without it throws here
                        // or in the similar cases below. The whole reply then goes to the error
                        // listener.
                        ModulesData.setModule(context, ModulesData.GEOPUSH_INFO_MODULE, module.optJSONObject("info").toString());
                        break;
                    case ModulesData.MIVAKO_GIFT_MODULE:
                        ModulesData.setModule(context, ModulesData.MIVAKO_GIFT_MODULE, module.toString());
                        break;
                    case ModulesData.REMAINDERS_MODULE:
                        // Like the other empty-string cases, this records only that the module is
                        // present.
                        ModulesData.setModule(context, ModulesData.REMAINDERS_MODULE, "");
                        break;
                    case ModulesData.ADDITIONAL_ORDER_FIELDS_MODULE:
                        ModulesData.setModule(context, ModulesData.ADDITIONAL_ORDER_FIELDS_MODULE, module.toString());
                        break;
                    case ModulesData.PEOPLE_NUMBER_MODULE:
                        ModulesData.setModule(context, ModulesData.PEOPLE_NUMBER_MODULE, "");
                        break;
                    case ModulesData.CASH_CHANGE_MODULE:
                        ModulesData.setModule(context, ModulesData.CASH_CHANGE_MODULE, "");
                        break;
                    case ModulesData.CUSTOM_PAGES_MODULE:
                        ModulesData.setModule(context, ModulesData.CUSTOM_PAGES_MODULE, module.optJSONArray("sections").toString());
                        break;
                    case ModulesData.PLATIUS_WHITE_LABEL_MODULE:
                        ModulesData.setModule(context, ModulesData.PLATIUS_WHITE_LABEL_MODULE, "");
                        break;
                    case ModulesData.CONFIRM_SMS_MODULE:
                        ModulesData.setModule(context, ModulesData.CONFIRM_SMS_MODULE, "");
                        break;
                    case ModulesData.CLIENT_TIP_MODULE:
                        ModulesData.setModule(context, ModulesData.CLIENT_TIP_MODULE, module.optJSONObject("info").optString("text", ""));
                        break;
                    case ModulesData.CUSTOM_ADDRESS_FIELDS_MODULE:
                        ModulesData.setModule(context, ModulesData.CUSTOM_ADDRESS_FIELDS_MODULE, module.optJSONObject("info").optJSONArray("fields").toString());
                        break;
                    case ModulesData.CUSTOM_ORDER_BUTTON_TEXT:
                        ModulesData.setModule(context, ModulesData.CUSTOM_ORDER_BUTTON_TEXT, module.optJSONObject("info").optString("text", ""));
                        break;
                    case ModulesData.SOCIAL_NETWORKS_MODULE:
                        ModulesData.setModule(context, ModulesData.SOCIAL_NETWORKS_MODULE, module.optJSONObject("info").toString());
                        break;
                    case ModulesData.PHONE_VERIFICATION_MODULE:
                        // PHONE_VERIFICATION, LOGIN and ELEPHANT store "true" as a plain flag.
                        ModulesData.setModule(context, ModulesData.PHONE_VERIFICATION_MODULE, Boolean.toString(true));
                        break;
                    case ModulesData.IIKO_CARD_MODULE:
                        // Stores "true" only when info.about.status is 1. Status 0 or a missing
                        // status stores "false", so the key is written either way.
                        ModulesData.setModule(context, ModulesData.IIKO_CARD_MODULE, Boolean.toString(module.optJSONObject("info").optJSONObject("about").optInt("status") == 1));
                        break;
                    case ModulesData.LOGIN_MODULE:
                        ModulesData.setModule(context, ModulesData.LOGIN_MODULE, Boolean.toString(true));
                        break;
                    case ModulesData.ELEPHANT_MODULE:
                        ModulesData.setModule(context, ModulesData.ELEPHANT_MODULE, Boolean.toString(true));
                        break;
                    default:
                        break;
                }
            }
            // result is the array exactly as it came in the reply, including types that were
            // skipped.
            return Response.success(result, null);
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new VolleyError(e));
        }
    }
}
