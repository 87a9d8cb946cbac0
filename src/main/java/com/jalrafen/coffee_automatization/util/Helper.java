package com.jalrafen.coffee_automatization.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.activity.BaseAppCompatActivity;
import com.jalrafen.coffee_automatization.cache.AppConfigData;
import com.jalrafen.coffee_automatization.cache.CompanyData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the whole app: logging, toasts, unit and price formatting, server
 * error messages, venue schedules, barcodes and the company colours.
 */
public class Helper {

    private static final String TAG = "coffee_automatization";

    /**
     * Company colours, filled by hasColors from AppConfigData.Colors. They hold meaningful values
     * only after hasColors returned true.
     */
    public static int statusBarColor;
    public static int navigationBarColor;
    public static int toolbarTextColor;
    public static int toolbarColor;
    public static int baseColor;
    public static int baseTextColor;
    public static int errorColor;
    public static int additionalTextColor;

    /**
     * Codes of the share targets; ShareDialogFragment picks the entry of the server's "urls"
     * array at this index.
     */
    public static final int SN_VK = 0;
    public static final int SN_FACEBOOK = 1;
    public static final int SN_TWITTER = 2;
    public static final int SN_SMS = 3;
    public static final int SN_MESSENGER = 4;

    private static final int[] WEEK_DAYS_ISO = {R.string.mon, R.string.tue, R.string.wed, R.string.thr,
            R.string.fri, R.string.sat, R.string.sun};

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logVerbose(String message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void logVerbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Reads the company colours stored by AppConfigData.Colors.setColors into the public colour
     * fields. Returns false while any of them is missing or not a colour, so the callers keep the
     * theme colours.
     */
    public static boolean hasColors(Context context) {
        try {
            baseColor = Color.parseColor(AppConfigData.Colors.getBaseColor(context));
            toolbarTextColor = Color.parseColor(AppConfigData.Colors.getToolbarTextColor(context));
            toolbarColor = Color.parseColor(AppConfigData.Colors.getToolbarColor(context));
            additionalTextColor = Color.parseColor(AppConfigData.Colors.getAdditionalTextColor(context));
            statusBarColor = Color.parseColor(AppConfigData.Colors.getStatusBarColor(context));
            navigationBarColor = Color.parseColor(AppConfigData.Colors.getNavigationBarColor(context));
            errorColor = Color.parseColor(AppConfigData.Colors.getErrorColor(context));
            baseTextColor = Color.parseColor(AppConfigData.Colors.getBaseTextColor(context));
            return true;
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return false;
        }
    }

    /**
     * Formats a price with the company's currency pattern (about-company "pattern_android", e.g.
     * "%s ₽"), or R.string.rubles_short when none is stored. Whole amounts have no decimals:
     * 150.0 gives "150 ₽" and 45.5 gives "45.50 ₽".
     */
    public static String getFormattedPrice(double price, Context context) {
        String pattern = CompanyData.getCurrency(context);
        if (TextUtils.isEmpty(pattern)) {
            pattern = context.getString(R.string.rubles_short);
        }
        return String.format(pattern.replace("%d", "%s"), formatNumber(price));
    }

    private static String formatNumber(double value) {
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Loyalty amounts: cashback is money ("12.50 ₽"), points are a count ("12 points").
     */
    public static String rubConverter(Context context, double value, boolean isCashback) {
        if (isCashback) {
            return String.format(Locale.US, "%.2f \u20BD", value);
        }
        return context.getString(R.string.loyalty_points_amount, formatNumber(value));
    }

    /**
     * Venue distance, given in kilometres: below one kilometre in whole metres ("350 m"), else
     * in kilometres with one decimal ("2.4 km").
     */
    public static String calculateDistance(double distanceKm, Context context) {
        if (distanceKm < 1) {
            return context.getString(R.string.distance_meters, (int) Math.round(distanceKm * 1000));
        }
        return context.getString(R.string.distance_kilometers, String.format(Locale.US, "%.1f", distanceKm));
    }

    public static String dateString(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * The text to show for a failed request: the "description" of a JSON error body when the
     * server sent one, otherwise a message for a timeout, a missing connection or any other
     * failure.
     */
    public static String getVolleyErrorMessage(Context context, VolleyError error) {
        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
            try {
                JSONObject body = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
                String description = body.optString("description");
                if (!TextUtils.isEmpty(description)) {
                    return description;
                }
            } catch (Exception e) {
                logError("getVolleyErrorMessage", "error body is not JSON: " + e.getMessage());
            }
        }
        if (error instanceof TimeoutError) {
            return context.getString(R.string.timeoutError);
        }
        if (error instanceof NetworkError) {
            return context.getString(R.string.internetFailed);
        }
        return context.getString(R.string.error_occur_later);
    }

    /**
     * Turns the server's venue schedule into display text, one line per entry. Each entry is
     * {"days":[1..7],"hours":"08:00-22:00"} with 1 = Monday and 7 = Sunday; consecutive days are
     * joined, e.g. "Mon-Fri 08:00-22:00\nSat, Sun 10:00-20:00". A missing schedule gives "".
     */
    public static String parsingSchedule(Context context, JSONArray schedule) {
        if (schedule == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < schedule.length(); i++) {
            JSONObject entry = schedule.optJSONObject(i);
            if (entry == null) {
                continue;
            }
            JSONArray days = entry.optJSONArray("days");
            List<Integer> dayList = new ArrayList<>();
            if (days != null) {
                for (int j = 0; j < days.length(); j++) {
                    int day = days.optInt(j);
                    if (day >= 1 && day <= 7) {
                        dayList.add(day);
                    }
                }
            }
            if (result.length() > 0) {
                result.append("\n");
            }
            String daysText = daysToString(context, dayList);
            result.append(daysText);
            if (daysText.length() > 0) {
                result.append(" ");
            }
            result.append(entry.optString("hours"));
        }
        return result.toString();
    }

    private static String daysToString(Context context, List<Integer> days) {
        StringBuilder text = new StringBuilder();
        int i = 0;
        while (i < days.size()) {
            int start = days.get(i);
            int end = start;
            while (i + 1 < days.size() && days.get(i + 1) == end + 1) {
                end = days.get(++i);
            }
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(dayName(context, start));
            if (end - start >= 2) {
                text.append("-").append(dayName(context, end));
            } else if (end != start) {
                text.append(", ").append(dayName(context, end));
            }
            i++;
        }
        return text.toString();
    }

    private static String dayName(Context context, int isoDay) {
        return context.getString(WEEK_DAYS_ISO[isoDay - 1]);
    }

    /**
     * Shows the page at url in a dialog with a WebView and an OK button.
     */
    public static void dialogWebView(Context context, String url, LayoutInflater inflater) {
        WebView webView = new WebView(inflater.getContext());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(webView)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        dialog.show();
        BaseAppCompatActivity.coloringButtonText(context, dialog.getButton(AlertDialog.BUTTON_POSITIVE), false);
    }

    /**
     * Colours the selection lines of a NumberPicker with the company colour. The platform has no
     * setter for them, so the private drawable field is replaced.
     */
    public static void setDividerColor(NumberPicker picker, Context context) {
        int color = hasColors(context) ? baseColor : Color.parseColor(CompanyData.getActionColor(context));
        try {
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(picker, new ColorDrawable(color));
            picker.invalidate();
        } catch (NoSuchFieldException | IllegalAccessException e) {
            logError("setDividerColor", e.toString());
        }
    }

    /**
     * Sets the ListView's height to the sum of its rows, so it can sit inside a ScrollView.
     * With includeDividers the dividers between rows are added too.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, boolean includeDividers) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int widthSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                listView.getWidth() > 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            if (item.getLayoutParams() == null) {
                item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        if (includeDividers && adapter.getCount() > 1) {
            totalHeight += listView.getDividerHeight() * (adapter.getCount() - 1);
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + listView.getPaddingTop() + listView.getPaddingBottom();
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Draws contents as a black-on-white barcode bitmap of the given size. Returns null for null
     * contents.
     */
    public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                hints = new EnumMap<>(EncodeHintType.class);
                hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
                break;
            }
        }
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height, hints);
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int[] pixels = new int[matrixWidth * matrixHeight];
        for (int y = 0; y < matrixHeight; y++) {
            int offset = y * matrixWidth;
            for (int x = 0; x < matrixWidth; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }

    /**
     * Maps a share target's package to its code (SN_*): vk, facebook, twitter, SMS apps, and
     * every other messenger.
     */
    public static int packageToSNCode(String pkgName) {
        if (pkgName.contains("vk")) {
            return SN_VK;
        }
        if (pkgName.contains("facebook")) {
            return SN_FACEBOOK;
        }
        if (pkgName.contains("twitter")) {
            return SN_TWITTER;
        }
        if (pkgName.contains("mms") || pkgName.contains("sms") || pkgName.contains("messaging")) {
            return SN_SMS;
        }
        return SN_MESSENGER;
    }
}
