/*
 * Cancels an order with a POST of its order id and reason. The success listener treats a body
 * whose "error" is 0 or missing as a cancellation: it marks the order canceled by the client,
 * refreshes the activity, hides the cancel button, saves the status in the history database and
 * sends an analytics event; any other value shows a failure toast. The error listener handles
 * network errors with a connection toast and otherwise parses the error body, which can still
 * report success. Only the order, reasonID and reasonText fields are read, by getParams; the
 * listeners use the values captured from the constructor.
 */
package com.jalrafen.coffee_automatization.network.request;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.Constants;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.HistoryOrderActivity;
import com.jalrafen.coffee_automatization.cache.OrderData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.database.OrdersHistoryDataBase;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.network.VolleyRequestQueue;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnRequest extends PrettyBaseRequest<JSONObject>{

    private  static final String ORDER_ID = "order_id";
    private  static final String REASON_ID = "reason_id";
    private  static final String REASON_TEXT = "reason_text";
    private  static final String ERROR = "error";

    private OrderHistory order;
    private ProgressDialog progressDialog;
    private Button buttonCancel;
    private HistoryOrderActivity historyOrderActivity;
    private int reasonID;
    private String reasonText;


    public ReturnRequest(final Context mContext, final OrderHistory order, final ProgressDialog progressDialog,
                         final Button buttonCancel, final HistoryOrderActivity historyOrderActivity,
                         final int reasonID, final String reasonText) {
        super(mContext, Method.POST, Constants.RETURN_URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress dialog is dismissed first, whatever the response says.
                progressDialog.dismiss();
                // optInt defaults to 0, so a JSON body without "error" counts as a successful
                // cancellation.
                if (response.optInt(ERROR, 0) == 0) {
                    order.setStatus(OrderData.ORDER_CANCELED_CLIENT);
                    historyOrderActivity.updateData();
                    Helper.toast(mContext, mContext.getString(R.string.orderCanceled));
                    buttonCancel.setVisibility(View.GONE);
                    OrdersHistoryDataBase.updateStatusHistoryDataBase(order, mContext);
                    AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "cancel_order_success", order.getOrderID() + ", " + UserData.getClientID(mContext));

                } else {
                    Helper.toast(mContext, mContext.getString(R.string.cancelFailed));
                    AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "cancel_order_failed", order.getOrderID() + ", " + UserData.getClientID(mContext));
                }
                // The refresh request is queued on both the success and failure branches.
                VolleyRequestQueue.getInstance(mContext).add(new AbonementInfoRequest(mContext));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A NetworkError has no server body to read, so only the connection-failure toast
                // is shown.
                if(error!=null && error instanceof NetworkError){
                    error.printStackTrace();
                    progressDialog.dismiss();
                    AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "cancel_order_failed", order.getOrderID() + ", " + UserData.getClientID(mContext) + ", " + error.toString());
                    Helper.toast(mContext, mContext.getString(R.string.internetFailed));
                }else{
                    // Other errors are expected to carry a server response. Its body is decoded
                    // with the charset from its headers; an error without a response, such as a
                    // ParseError from parseNetworkResponse, throws and ends in the
                    // impossibleToCancel toast.
                    try {
                        progressDialog.dismiss();
                        String jsonString = new String(error.networkResponse.data,
                                HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        JSONObject obj;
                        try{
                            obj = new JSONObject(jsonString);
                        }catch (JSONException e){
                            // If the body is not pure JSON, parsing retries from the first "{". For
                            // example, "x{"error":1}" parses as {"error":1}.
                            obj = new JSONObject(jsonString.substring(jsonString.indexOf("{")));
                        }
                        // Here the key must be present and 0, unlike the success listener. A body
                        // of {"error":0} counts as cancelled, while {} takes the else branch and
                        // shows the description, which optString turns into an empty string when
                        // it is missing.
                        if (obj.has(ERROR) && obj.optInt(ERROR, 0) == 0) {
                            order.setStatus(OrderData.ORDER_CANCELED_CLIENT);
                            historyOrderActivity.updateData();
                            Helper.toast(mContext, mContext.getString(R.string.orderCanceled));
                            AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "cancel_order_success", order.getOrderID() + ", " + UserData.getClientID(mContext));
                            buttonCancel.setVisibility(View.GONE);
                            OrdersHistoryDataBase.updateStatusHistoryDataBase(order, mContext);
                        } else {
                            Helper.toast(mContext, "" + obj.optString("description"));
                            AnalyticsTracker.sendEvent(mContext, R.string.orderHistoryScreen, "cancel_order_failed", order.getOrderID() + ", " + UserData.getClientID(mContext) + ", " + obj.optString("description"));
                        }
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                        Helper.toast(mContext, mContext.getString(R.string.internetFailed));
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        Helper.toast(mContext, mContext.getString(R.string.internetFailed));
                    } catch (Exception e3){
                        e3.printStackTrace();
                        Helper.toast(mContext, mContext.getString(R.string.impossibleToCancel));
                    }
                }
            }

        });
        this.order = order;
        this.progressDialog = progressDialog;
        this.buttonCancel = buttonCancel;
        this.historyOrderActivity = historyOrderActivity;
        this.reasonID = reasonID;
        this.reasonText = reasonText;

    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> defaultParams = new HashMap<>();
        defaultParams.put(ORDER_ID, order.getOrderID());
        defaultParams.put(REASON_ID, "" + reasonID);
        // reason_text is sent only with reason id 3; any other reason sends only the id.
        if (reasonID == 3) defaultParams.put(REASON_TEXT, "" + reasonText);

        return defaultParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {

            return Response.success(new JSONObject(new String(response.data)), null);

        } catch (JSONException e) {
            // A body that is not JSON becomes a ParseError, which has no network response, so the
            // error listener ends in the impossibleToCancel toast.
            return Response.error(new ParseError(e));
        }
    }
}
