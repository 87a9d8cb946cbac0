/*
 * Integer push type codes matched against the "type" field of incoming push data.
 */
package com.jalrafen.coffee_automatization.notification;

public class NotificationReceiver {

    public static final int TYPE_ORDER_PUSH = 1;
    public static final int TYPE_JUST_PUSH = 2;
    public static final int TYPE_REVIEW_PUSH = 3;
    public static final int TYPE_NEWS_PUSH = 4;
}
