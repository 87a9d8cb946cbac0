// Stand-in for Crashlytics (service SDK not run here): the crash-reporting kit; crashes are not reported anywhere.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
