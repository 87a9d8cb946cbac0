/*
 * Offers to share the company's promo text through a chosen social or messaging app, attaching a
 * downloaded picture when one has been saved. onAttach builds a static Glide target. onCreate
 * parses the share info JSON from CompanyData and loads its image URL into that target, which
 * writes the picture once as share_pic.jpg in the app's external pictures folder. Pressing Share
 * calls share(), which opens a second list of matching apps. Picking an app builds the message
 * from the JSON text, a per-network URL and an optional promo code, then hands it to the Facebook
 * SDK for Facebook apps or to a direct ACTION_SEND intent for the rest.
 */
package com.jalrafen.coffee_automatization.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.adapter.ShareIntentListAdapter;
import com.jalrafen.coffee_automatization.cache.CompanyData;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialogFragment extends DialogFragment {

    public final static String TAG = "share-dialog-fragment-tag";

    private Context mContext;
    private JSONObject jsonObject;
    /**
     * String resource id of the analytics screen name. It is chosen in onCreate from the arguments
     * and passed to every analytics event this fragment sends.
     */
    private int shareScreen;

    public static ShareDialogFragment newInstance() {
        ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
        return shareDialogFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The target is static, so each attach replaces it. The application context of the last
        // attached fragment decides where the image is saved.
        createTarget(mContext.getApplicationContext());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the presence of the from_order key matters; its value is never read.
        if (getArguments() != null && getArguments().containsKey("from_order")) {
            shareScreen = R.string.advice_share_screen;
            Helper.logDebug("ShareDialog", "ADVICE");
        } else {
            shareScreen = R.string.share_screen;
            Helper.logDebug("ShareDialog", "NEADVICE");
        }
        //Parse share info
        try {
            Helper.logError("ShareDialog", CompanyData.getShareInfo(getActivity()));
            // If the stored share info is not valid JSON, jsonObject stays null. A later Share
            // press then throws inside the try in onCreateDialog and shows the share_error toast.
            jsonObject = new JSONObject(CompanyData.getShareInfo(getActivity()));

            //Load share image
            Helper.logDebug("SaveShareImage", "Start load image");
            // onAttach has already run, so target is set. A download starts only when image is
            // present and non-empty.
            if (jsonObject.has("image") && !TextUtils.isEmpty(jsonObject.optString("image"))) {
                Glide.with(mContext).asBitmap().load(jsonObject.optString("image")).into(target);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Initialized here, before any pick in share() can reach the Facebook ShareDialog or
        // MessageDialog.
        FacebookSdk.sdkInitialize(mContext, new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                Helper.logDebug("FacebookSDK", "Initialized");
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(CompanyData.getShareTitle(getActivity()))
                .setMessage(CompanyData.getShareDescription(getActivity()))
                .setIcon(R.drawable.ic_launcher)
                .setPositiveButton(getString(R.string.share), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AnalyticsTracker.sendEvent(getActivity(), shareScreen, "share_dialog_click", "");
                        try {
                            // Sharing needs the text key; without it no app list opens.
                            if (jsonObject.has("text")) {
                                share();
                            } else {
                                Toast.makeText(mContext, R.string.share_error, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(mContext, R.string.share_error, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AnalyticsTracker.sendEvent(getActivity(), shareScreen, "share_dialog_dismiss", "");
                    }
                }).setCancelable(true)
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or an outside touch reports the same share_dialog_dismiss event as the cancel
        // listener set on the builder.
        AnalyticsTracker.sendEvent(getActivity(), shareScreen, "share_dialog_dismiss", "");
    }

    public void share() {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        List<ResolveInfo> createList;
        // Lists the apps that accept an image ACTION_SEND and keeps those whose package name
        // contains any of the words below. The kept apps stay in the order the package manager
        // returned.
        List<ResolveInfo> resInfo = mContext.getPackageManager().queryIntentActivities(intent, 0);

        createList = new ArrayList<>();

        for (int i = 0; i < resInfo.size(); i++) {
            ResolveInfo ri = resInfo.get(i);
            Helper.logError("network", ri.activityInfo.packageName + "");
            if (ri.activityInfo.packageName.contains("vk")
                    || ri.activityInfo.packageName.contains("mms")
                    || ri.activityInfo.packageName.contains("sms")
                    || ri.activityInfo.packageName.contains("hangouts")
                    || ri.activityInfo.packageName.contains("facebook")
                    || ri.activityInfo.packageName.contains("twitter")
                    || ri.activityInfo.packageName.contains("telegram")
                    || ri.activityInfo.packageName.contains("whatsapp")
                    || ri.activityInfo.packageName.contains("messaging")
                    || ri.activityInfo.packageName.contains("talk")) {
                createList.add(ri);
            }
        }

        Collections.reverse(resInfo);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The adapter holds the filtered ResolveInfo objects as plain Objects, so the click
        // handler casts each item back.
        final ShareIntentListAdapter adapter = new ShareIntentListAdapter(getActivity(), R.layout.social_adapter, createList.toArray());
        builder.setAdapter(adapter,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        ResolveInfo info;
                        info = (ResolveInfo) adapter.getItem(item);
                        String shareMessage = jsonObject.optString("text");
                        JSONArray shareUrlArray = jsonObject.optJSONArray("urls");
                        Intent viewIntent =
                                new Intent(android.content.Intent.ACTION_SEND);
                        viewIntent.setClassName(info.activityInfo.packageName,
                                info.activityInfo.name);
                        viewIntent.setType("image/*");
                        // Looks up a per-network object in urls under the key
                        // Helper.packageToSNCode returns for the package. A missing array or a
                        // missing entry gives an empty URL.
                        JSONObject shareUrlObject = shareUrlArray == null ? null
                                : shareUrlArray.optJSONObject(Helper.packageToSNCode(info.activityInfo.packageName));
                        String shareUrl = shareUrlObject == null ? "" : shareUrlObject.optString("url");
                        // Example: text "Try us", URL U and promo_code P give "Try us U", then a
                        // new line holding the share_promocode string, a space and P. With no URL
                        // the text still ends in a space.
                        shareMessage += " " + shareUrl;
                        if (jsonObject.has("promo_code")) {
                            shareMessage += "\n" + adapter.getContext().getString(R.string.share_promocode)
                                    + " " + jsonObject.optString("promo_code");
                        }
                        viewIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                        // This is the path the Glide target writes to, so a picture is attached
                        // only if that file already exists at tap time.
                        File shareImage = new File(mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_pic.jpg");
                        if (shareImage.exists()) {
                            Helper.logDebug("SaveShareImage", "Image exists EXTRA STREAM");
                            // Create the URI from the media
                            Uri uri;
                            // Below API 24 a plain file URI is passed. From API 24 on, the
                            // platform rejects file URIs in intents, so a content URI from the
                            // FileProvider with this authority is used instead.
                            if (Build.VERSION.SDK_INT < 24) {
                                uri = Uri.fromFile(shareImage);
                            } else {
                                uri = FileProvider.getUriForFile(mContext, "com.jalrafen.picasso.fileprovider", shareImage);
                            }
                            viewIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                        } else {
                            Helper.logDebug("SaveShareImage", "Image does not exist EXTRA STREAM");
                            // Without a picture the type becomes text/plain, so only the message
                            // is sent.
                            viewIntent.setType("text/plain");
                        }
                        // Facebook packages do not use viewIntent. The message with the URL
                        // removed becomes the description and the quote, and the URL becomes the
                        // link. This branch sends no share_network_choice event and leaves this
                        // fragment open.
                        if (info.activityInfo.packageName.contains("facebook")) {
                            ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder()
                                    .setContentTitle(mContext.getString(R.string.appName))
                                    .setContentDescription(shareMessage.replace(shareUrl, ""))
                                    .setQuote(shareMessage.replace(shareUrl, ""))
                                    .setContentUrl(Uri.parse(shareUrl));
                            String imageUrl = null;
                            try {
                                imageUrl = jsonObject.getString("image");
                                // An image value is attached only when it contains http. A missing
                                // image key throws JSONException, which is caught, and the link is
                                // then shared without an image.
                                if (imageUrl.contains("http")) {
                                    contentBuilder.setImageUrl(Uri.parse(imageUrl)).build();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ShareLinkContent contentMessage = contentBuilder.build();
                            Helper.logDebug("ShareDialog",
                                    contentMessage.getContentTitle() + contentMessage.getContentDescription()
                                            + contentMessage.getImageUrl() + contentMessage.getQuote());
                            // Packages containing katana get ShareDialog, and other Facebook
                            // packages get MessageDialog. Both calls need mContext to be an
                            // Activity.
                            if (info.activityInfo.packageName.contains("katana")) {
                                ShareDialog.show((Activity) mContext, contentMessage);
                            } else {
                                MessageDialog.show((Activity) mContext, contentMessage);
                            }
                        } else {
                            // Logs the chosen package, then launches the app and closes this
                            // fragment.
                            AnalyticsTracker.sendEvent(adapter.getContext(), shareScreen, "share_network_choice",
                                    info.activityInfo.packageName);
                            mContext.startActivity(viewIntent);
                            dismiss();
                        }
                    }
                });
        builder.setOnCancelListener(
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AnalyticsTracker.sendEvent(adapter.getContext(), shareScreen, "share_network_dialog_cancel", "");
                        dialog.dismiss();
                    }
                }
        );
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shared by all instances of the fragment and rebuilt by createTarget on each attach.
     */
    private static SimpleTarget<Bitmap> target;

    /**
     * Captures only the context it is given, which onAttach passes as the application context.
     */
    private static void createTarget(final Context context) {
        target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                Helper.logDebug("SaveShareImage", "onBitmapLoaded");
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_pic.jpg");
                try {
                    // A file that already exists is kept as it is. Only the first downloaded
                    // picture is written, at JPEG quality 100.
                    if (!file.exists()) {
                        file.createNewFile();
                        FileOutputStream ostream = new FileOutputStream(file);
                        Helper.logDebug("SaveShareImage", "New file made");
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                        Helper.logDebug("SaveShareImage", "Compress image");
                        ostream.close();
                        Helper.logDebug("SaveShareImage", "Image saved");
                    } else Helper.logDebug("SaveShareImage", "Image exists");

                } catch (IOException e) {
                    Helper.logError("SaveShareImage", "Image save error");
                    e.printStackTrace();
                }
            }
        };
    }
}
