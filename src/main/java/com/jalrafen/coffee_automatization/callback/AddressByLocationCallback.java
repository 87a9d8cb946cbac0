/*
 * Callback receiving an address's city, region, postcode and country, together with a float
 * latitude and longitude.
 */
package com.jalrafen.coffee_automatization.callback;

public interface AddressByLocationCallback {
    void addressReceived(String city, String region,
                              String postCode, String country,
                              float latitude, float longitude);
}
