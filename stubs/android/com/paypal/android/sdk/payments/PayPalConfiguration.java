// Stand-in for the PayPal Android SDK's PayPalConfiguration (billing SDK not run here): the merchant's PayPal settings.
package com.paypal.android.sdk.payments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.UUID;

/**
 * Only five settings exist in this stub, while the real configuration also has settings such as
 * accepting credit cards or remembering the user.
 */
public final class PayPalConfiguration implements Parcelable {

    public static final String ENVIRONMENT_LIVE = "live";

    private static final String PREFERENCES = "paypal_stand_in";
    private static final String KEY_CLIENT_METADATA_ID = "client_metadata_id";

    private String environment;
    private String clientId;
    private String merchantName;
    private Uri merchantPrivacyPolicyUri;
    private Uri merchantUserAgreementUri;

    public PayPalConfiguration() {
    }

    private PayPalConfiguration(Parcel in) {
        environment = in.readString();
        clientId = in.readString();
        merchantName = in.readString();
        merchantPrivacyPolicyUri = in.readParcelable(Uri.class.getClassLoader());
        merchantUserAgreementUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public PayPalConfiguration environment(String environment) {
        this.environment = environment;
        return this;
    }

    public PayPalConfiguration clientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public PayPalConfiguration merchantName(String merchantName) {
        this.merchantName = merchantName;
        return this;
    }

    public PayPalConfiguration merchantPrivacyPolicyUri(Uri uri) {
        this.merchantPrivacyPolicyUri = uri;
        return this;
    }

    public PayPalConfiguration merchantUserAgreementUri(Uri uri) {
        this.merchantUserAgreementUri = uri;
        return this;
    }

    /**
     * The id PayPal uses to recognise this device in future payments: made once per install and
     * kept, as the SDK does.
     */
    public static synchronized String getClientMetadataId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_CLIENT_METADATA_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_CLIENT_METADATA_ID, id).apply();
        }
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(environment);
        dest.writeString(clientId);
        dest.writeString(merchantName);
        dest.writeParcelable(merchantPrivacyPolicyUri, flags);
        dest.writeParcelable(merchantUserAgreementUri, flags);
    }

    public static final Creator<PayPalConfiguration> CREATOR = new Creator<PayPalConfiguration>() {
        @Override
        public PayPalConfiguration createFromParcel(Parcel in) {
            return new PayPalConfiguration(in);
        }

        @Override
        public PayPalConfiguration[] newArray(int size) {
            return new PayPalConfiguration[size];
        }
    };
}
