/*
 * Holds one analytics event and turns it into a flat JSON object for the Kinesis stream. The
 * constructors fix the event type, client id, session start and optional session end, and the
 * timestamp is taken when the object is created. Callers then add string attributes and numeric
 * metrics. toJSONObject writes the fixed session, device and app fields first, then each stored
 * attribute and metric under its own key. It reads the device and app details directly, so both
 * must be non-null by then.
 */
package com.jalrafen.coffee_automatization.analytics;

import com.amazonaws.mobileconnectors.pinpoint.internal.core.system.AndroidAppDetails;
import com.amazonaws.mobileconnectors.pinpoint.internal.core.system.AndroidDeviceDetails;
import com.amazonaws.mobileconnectors.pinpoint.internal.core.util.JSONBuilder;
import com.amazonaws.mobileconnectors.pinpoint.internal.core.util.JSONSerializable;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class Event implements JSONSerializable {

    private final String eventType;
    private final Long sessionStart;
    private final Long sessionEnd;
    private final AndroidAppDetails appDetails;
    private final AndroidDeviceDetails deviceDetails;
    private final String clientId;
    private final Map<String, String> attributes = new ConcurrentHashMap<String, String>();
    private final Map<String, Double> metrics = new ConcurrentHashMap<String, Double>();
    /**
     * Set once at construction, so the recorded time is when the event was built, not when it was
     * serialized or sent.
     */
    private final Long timestamp = System.currentTimeMillis();

    public Event(final String eventType, final String clientId, final Long sessionStart, final AndroidAppDetails appDetails, final AndroidDeviceDetails deviceDetails) {
        this.clientId = clientId;
        this.sessionStart = sessionStart;
        this.eventType = eventType;
        this.appDetails = appDetails;
        this.deviceDetails = deviceDetails;
        // Without an end time, the session_end field is left out of the JSON.
        this.sessionEnd = null;
    }

    public Event(final String eventType, final String clientId, final Long sessionStart, final Long sessionEnd, final AndroidAppDetails appDetails, final AndroidDeviceDetails deviceDetails) {
        this.clientId = clientId;
        this.sessionStart = sessionStart;
        this.eventType = eventType;
        this.appDetails = appDetails;
        this.deviceDetails = deviceDetails;
        this.sessionEnd = sessionEnd;
    }

    /**
     * Adds an attribute to the event.
     * @param key The key of the attribute.
     * @param value The value of the attribute.
     */
    public void addAttribute(final String key, final String value) {
        // Pairs with a null key or value are dropped quietly; the ConcurrentHashMap behind them
        // would throw on a null. A repeated key replaces the earlier value.
        if (value != null && key != null) {
            attributes.put(key, value);
        }
    }

    /**
     * Adds a metric to the event.
     * @param key The key of the metric.
     * @param value The value of the metric.
     */
    public void addMetric(final String key, final Double value) {
        // The same null rule as for attributes applies; metrics are kept in a separate map but
        // written into the same flat JSON object.
        if (value != null && key != null) {
            metrics.put(key, value);
        }
    }

    /**
     * Serializes the event to JSON.
     *
     * @return A JSONObject
     */
    @Override
    public JSONObject toJSONObject() {
        final Locale locale = deviceDetails.locale();
        // A device without a locale is written as the literal text UNKNOWN instead of being left
        // out.
        final String localeString = locale != null ? locale.toString() : "UNKNOWN";

        final JSONBuilder builder = new JSONBuilder(this);
        builder.withAttribute("client_id", this.clientId);
        // The session id is plain string concatenation: client id c7 with start 1500 gives c71500,
        // and a null part appears as the text null.
        builder.withAttribute("session_id", this.clientId+this.sessionStart);
        builder.withAttribute("session_start", this.sessionStart);
        if(this.sessionEnd != null)
            builder.withAttribute("session_end", this.sessionEnd);
        builder.withAttribute("timestamp", this.timestamp);
        builder.withAttribute("namespace", "com.jalrafen.picasso");
        builder.withAttribute("event_type", this.eventType);
        builder.withAttribute("platform", deviceDetails.platform());
        builder.withAttribute("platform_version", deviceDetails.platformVersion());
        builder.withAttribute("make", deviceDetails.manufacturer());
        builder.withAttribute("model", deviceDetails.model());
        builder.withAttribute("locale", localeString);
        builder.withAttribute("carrier", deviceDetails.carrier());
        builder.withAttribute("app_version_name", appDetails.versionName());
        // Custom attributes and metrics come after the fixed fields under their own keys, and
        // ConcurrentHashMap gives no fixed iteration order among them.
        for (final Map.Entry<String, String> entry : attributes.entrySet()) {
            builder.withAttribute(entry.getKey(), entry.getValue());
        }
        for (final Map.Entry<String, Double> entry : metrics.entrySet()) {
            builder.withAttribute(entry.getKey(), entry.getValue());
        }

        return builder.toJSONObject();
    }
}
