// Stand-in for Google Play services' ResultCallback (device SDK not run here): receives a call's result.
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

public interface ResultCallback<R extends Result> {

    void onResult(@NonNull R result);
}
