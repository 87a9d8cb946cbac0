// Stand-in for Fabric's Kit (service SDK not run here): a Fabric component such as Crashlytics.
package io.fabric.sdk.android;

public abstract class Kit {
}
