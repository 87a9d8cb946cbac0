/*
 * Sends app analytics events to an Amazon Kinesis stream through one enum instance that holds the
 * recorder, stream name, client id, session start time and device and app details. startSession
 * must run first, because every recording path uses the recorder it builds. That recorder stores
 * records in the app cache directory, using Cognito credentials for EU_CENTRAL_1. initAWS then
 * sets the stream and client id and saves a SessionStart event, and createEvent hands out builders
 * for custom events. stopSession saves a SessionEnd event and submits everything saved so far.
 */
package com.jalrafen.coffee_automatization.analytics;

import android.os.Build;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.mobileconnectors.pinpoint.internal.core.system.AndroidAppDetails;
import com.amazonaws.mobileconnectors.pinpoint.internal.core.system.AndroidDeviceDetails;
import com.amazonaws.mobileconnectors.pinpoint.internal.core.system.AndroidSystem;
import com.amazonaws.regions.Regions;
import com.jalrafen.coffee_automatization.ApplicationClass;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.UserData;

import java.io.File;

public enum  AnalyticsAWS {
    ANALYTICS_AWS();
    private KinesisRecorder recorder = null;
    private String clientId;
    private String streamName = null;
    private Long sessionStart;
    private AndroidAppDetails appDetails;
    private AndroidDeviceDetails deviceDetails;
    private AnalyticsAWS(){

    }

    /**
     * A null argument keeps the earlier value, so a later call can change only one of the two. The
     * SessionStart event is built after both are set, so it carries them.
     */
    public static void initAWS(String streamName, String clientId){

        if(streamName != null) {
            ANALYTICS_AWS.streamName = streamName;
        }
        if(clientId != null) {
            ANALYTICS_AWS.clientId = clientId;
        }

        record(ANALYTICS_AWS.getEvent("SessionStart"));

    }

    public static void startSession(final ApplicationClass ac){
        CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                ac, // context
                ac.getString(R.string.idntity_pool_id), // Identity Pool ID
                Regions.EU_CENTRAL_1 // Region
        );
        File cacheDir = ac.getCacheDir();
        ANALYTICS_AWS.recorder = new KinesisRecorder(cacheDir, Regions.EU_CENTRAL_1, credentialsProvider);
        // This time dates the session and, joined to the client id, forms the session id of every
        // event built until stopSession clears it.
        ANALYTICS_AWS.sessionStart = System.currentTimeMillis();
        final AndroidSystem system = new AndroidSystem(ac, Build.ID);
        ANALYTICS_AWS.appDetails = system.getAppDetails();
        ANALYTICS_AWS.deviceDetails = system.getDeviceDetails();
    }

    /**
     * The end event is built before sessionStart is cleared, so it still carries the start time.
     * Events built afterwards carry a null start until startSession runs again.
     */
    public static void stopSession(final ApplicationClass ac){
        record(ANALYTICS_AWS.getEndEvent(ac));
        ANALYTICS_AWS.sessionStart = null;
        ANALYTICS_AWS.recorder.submitAllRecords();
    }

    public static EventBuilder createEvent(final String eventName){
        return ANALYTICS_AWS.new EventBuilder(eventName);
    }
    /**
     * The event is stored as the bytes of its JSON text under the current stream name. Only
     * IllegalArgumentException is caught, and it is just logged, so that event is lost.
     */
    private static void record(Event ev){
        try{
            ANALYTICS_AWS.recorder.saveRecord(ev.toJSONObject().toString().getBytes(), ANALYTICS_AWS.streamName);
        }catch(IllegalArgumentException e){
            Log.e(AnalyticsAWS.class.getSimpleName(),"could be exception in record: "+e.getMessage());
        }
    }

    private Event getEvent(final String eventName){
        return new Event(eventName, this.clientId, this.sessionStart, this.appDetails, this.deviceDetails);
    }
    private Event getEndEvent(final ApplicationClass ac){
        final Event ev = new Event("SessionEnd", this.clientId, this.sessionStart, System.currentTimeMillis(), this.appDetails, this.deviceDetails);
        ev.addMetric("lat",UserData.getCurrentLatitude(ac));
        ev.addMetric("lon",UserData.getCurrentLongitude(ac));
        return ev;
    }

    /**
     * Each builder creates its event in the constructor, so the event's timestamp is the builder's
     * creation time, not the time record is called.
     */
    public class EventBuilder{
        private Event event;
        public EventBuilder(final String eventName){
            this.event = ANALYTICS_AWS.getEvent(eventName);
        }
        public EventBuilder addAttribute(final String key,final String value){
            this.event.addAttribute(key,value);
            return this;
        }
        public EventBuilder addMetric(final String key,final Double value){
            this.event.addMetric(key,value);
            return this;
        }
        public void record(){
            AnalyticsAWS.record(this.event);
        }
    }

}
