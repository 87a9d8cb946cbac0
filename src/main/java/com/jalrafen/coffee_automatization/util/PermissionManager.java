/*
 * Wraps Android runtime permission checks and requests. It remembers in UserData whether the
 * explanation dialog was already shown for location, contacts or storage permissions.
 * askPermission takes one of three paths: a direct system request, the one-time explanation
 * dialog, or an immediate onPermissionNotAsked callback.
 */
package com.jalrafen.coffee_automatization.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.callback.PermissionCallback;
import com.jalrafen.coffee_automatization.fragment.dialog.PermissionDialogFragment;

/**
 * Runtime permission checks and requests. When the system says a rationale should be shown,
 * the reason is explained once in PermissionDialogFragment, whose button asks again; after that
 * the permission is not asked any more and the callback hears onPermissionNotAsked.
 */
public class PermissionManager {

    /**
     * True when the permission is not granted yet, so it must be asked for.
     */
    public static boolean checkSelfPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The result of a request arrives in the activity's onRequestPermissionsResult with
     * requestCode.
     */
    public static void askPermission(Activity activity, int requestCode, String permission, String reason,
                                     PermissionCallback callback) {
        String[] permissions = new String[]{permission};
        // The system reports no rationale on a first request and also after the user chose not to
        // be asked again, so both cases go straight to the system request.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
            return;
        }
        // The rationale is wanted but was already explained once, so no request is made and the
        // caller is told instead.
        if (isReasonShowed(activity, permission)) {
            callback.onPermissionNotAsked(requestCode);
            return;
        }
        // The dialog needs a FragmentActivity for its fragment manager and an IAskPermission
        // activity to ask again from its button. Any other activity falls back to a plain request.
        if (activity instanceof FragmentActivity && activity instanceof PermissionDialogFragment.IAskPermission) {
            // The flag is stored before the dialog appears. Even if the user dismisses it without
            // pressing the button, the next call that needs a rationale ends in
            // onPermissionNotAsked.
            setReasonShowed(activity, permission);
            PermissionDialogFragment dialog = PermissionDialogFragment.instance(reason);
            dialog.setCallback((PermissionDialogFragment.IAskPermission) activity, permissions, requestCode);
            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), PermissionDialogFragment.TAG);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    private static boolean isReasonShowed(Context context, String permission) {
        if (isLocation(permission)) {
            return UserData.getLocationPermissionReasonShowed(context);
        }
        if (isContacts(permission)) {
            return UserData.getContactsReasonShowed(context);
        }
        if (isStorage(permission)) {
            return UserData.getSDCardReasonShowed(context);
        }
        // Permissions outside the three groups never count as explained, and setReasonShowed
        // stores nothing for them, so their dialog can appear on every call that needs a
        // rationale.
        return false;
    }

    private static void setReasonShowed(Context context, String permission) {
        if (isLocation(permission)) {
            UserData.setLocationPermissionReasonShowed(context, true);
        } else if (isContacts(permission)) {
            UserData.setContactsReasonShowed(context, true);
        } else if (isStorage(permission)) {
            UserData.setSDCardReasonShowed(context, true);
        }
    }

    private static boolean isLocation(String permission) {
        // Fine and coarse location share one flag, so explaining either counts for both; read and
        // write storage likewise share one.
        return Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission);
    }

    private static boolean isContacts(String permission) {
        return Manifest.permission.READ_CONTACTS.equals(permission);
    }

    private static boolean isStorage(String permission) {
        return Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission);
    }
}
