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

/**
 * Stores each known module type in ModulesData and delivers the raw "modules" array.
 */
public class ModulesRequest extends PrettyBaseRequest<JSONArray> {

    public ModulesRequest(Context context, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        super(context, Method.GET, Constants.COMPANY_MODULES_URL, responseListener, errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        try {
            // Cleared first so a type the server no longer lists does not stay set. A bad body
            // therefore leaves no modules stored.
            ModulesData.clearModules(context);
            // A reply without "modules" throws in the loop and is delivered as an error, after the
            // clear above.
            JSONArray result = new JSONObject(new String(response.data)).optJSONArray("modules");
            for (int i = 0; i < result.length(); i++) {
                JSONObject module = result.optJSONObject(i);
                // Entries with no type get -1 and are skipped, like any type not listed below.
                int type = module.optInt("type", -1);
                switch (type) {
                    case 0:
                        ModulesData.setModule(context, 0, module.toString());
                        // Types 0 and 2 also queue a follow-up request, added from the network
                        // thread during parsing.
                        VolleyRequestQueue.getInstance(context).add(new AbonementInfoRequest(context));
                        break;
                    case 2:
                        // Type 2 is not stored in ModulesData. Only its share title and
                        // description go to CompanyData.
                        JSONObject jObjAbout = module.optJSONObject("info").optJSONObject("about");
                        CompanyData.setShareTitle(context, jObjAbout.optString("title"));
                        CompanyData.setShareDescription(context, jObjAbout.optString("description"));
                        VolleyRequestQueue.getInstance(context).add(new ShareGetUrlRequest(context));
                        break;
                    case 4:
                        ModulesData.setModule(context, 4, module.toString());
                        break;
                    case 5:
                        // Types 5 and 20 keep only the info object. Types 0, 4, 7 and 11 keep the
                        // whole module.
                        ModulesData.setModule(context, 5, module.optJSONObject("info").toString());
                        break;
                    case 7:
                        ModulesData.setModule(context, 7, module.toString());
                        break;
                    case 10:
                        // Types 10, 12, 13, 15 and 16 store "". Types 21, 24 and 27 store "true".
                        // No module data is kept for them.
                        ModulesData.setModule(context, 10, "");
                        break;
                    case 11:
                        ModulesData.setModule(context, 11, module.toString());
                        break;
                    case 12:
                        ModulesData.setModule(context, 12, "");
                        break;
                    case 13:
                        ModulesData.setModule(context, 13, "");
                        break;
                    case 14:
                        ModulesData.setModule(context, 14, module.optJSONArray("sections").toString());
                        break;
                    case 15:
                        ModulesData.setModule(context, 15, "");
                        break;
                    case 16:
                        ModulesData.setModule(context, 16, "");
                        break;
                    case 17:
                        ModulesData.setModule(context, 17, module.optJSONObject("info").optString("text", ""));
                        break;
                    case 18:
                        ModulesData.setModule(context, 18, module.optJSONObject("info").optJSONArray("fields").toString());
                        break;
                    case 19:
                        ModulesData.setModule(context, 19, module.optJSONObject("info").optString("text", ""));
                        break;
                    case 20:
                        ModulesData.setModule(context, 20, module.optJSONObject("info").toString());
                        break;
                    case 21:
                        ModulesData.setModule(context, 21, Boolean.toString(true));
                        break;
                    case 23:
                        // Stores "true" only when info.about.status is 1. A missing status reads
                        // as 0 and stores "false".
                        ModulesData.setModule(context, 23, Boolean.toString(module.optJSONObject("info").optJSONObject("about").optInt("status") == 1));
                        break;
                    case 24:
                        ModulesData.setModule(context, 24, Boolean.toString(true));
                        break;
                    case 27:
                        ModulesData.setModule(context, 27, Boolean.toString(true));
                        break;
                    default:
                        break;
                }
            }
            return Response.success(result, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a missing info or about object, fails the whole response.
            // Modules stored before the failing entry stay stored.
            return Response.error(new VolleyError(e));
        }
    }
}
