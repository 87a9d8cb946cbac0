/*
 * Plain JSON bean with four string fields and no parcel support. LoganSquare maps each field by
 * the name given in its annotation.
 */
package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The customer an order is sent for.
 */
@JsonObject
public class Client {
    /**
     * Kept as a String rather than a number, so it is passed along exactly as received.
     */
    @JsonField(name = "id")
    private String id;

    @JsonField(name = "name")
    private String name;

    @JsonField(name = "phone")
    private String phone;

    @JsonField(name = "email")
    private String email;

    public Client() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
