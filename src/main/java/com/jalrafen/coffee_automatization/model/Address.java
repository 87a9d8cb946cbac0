/*
 * Holds a delivery address as a mutable bean that LoganSquare maps from JSON and Android passes
 * between components as a Parcelable. toString builds the display line from street, house and the
 * filled extra fields. equals and hashCode compare city, street and house as strings. They reduce
 * the extra fields to one string through customFieldsString. writeToParcel and the Parcel
 * constructor must read and write the fields in the same order.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A delivery address: city, street, house, an optional comment and the company's extra fields
 * (flat and the like).
 */
@JsonObject
public class Address implements Parcelable {
    @Expose
    @JsonField(name = "city")
    private String city;

    @Expose
    @JsonField(name = "street")
    private String street;

    @Expose
    @JsonField(name = "home")
    private String home;

    @Expose
    @JsonField(name = "comment")
    private String comment;

    /**
     * Uses a custom converter for the list. The default constructor leaves it null, so every
     * reader here checks for null first.
     */
    @Expose
    @JsonField(name = "customFields", typeConverter = MapperTypeConverters.CustomFieldsList.class)
    private List<CustomFieldsInAddress> customFields;

    public Address() {
    }

    /**
     * Leaves comment null; set it afterwards with setComment if needed.
     */
    public Address(String city, String street, String home, List<CustomFieldsInAddress> customFields) {
        this.city = city;
        this.street = street;
        this.home = home;
        this.customFields = customFields;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<CustomFieldsInAddress> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<CustomFieldsInAddress> customFields) {
        this.customFields = customFields;
    }

    /**
     * The address as shown to the user: street and house, then each filled extra field as
     * "short title value", e.g. "Lenina, 5, fl. 12". The city is shown separately.
     */
    @Override
    public String toString() {
        // Only non-empty pieces are collected, so the join never yields empty pieces or doubled
        // separators. Example: street "Lenina", empty home and one field with short title "fl."
        // and value "12" give "Lenina, fl. 12". With every piece empty the result is "".
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(street)) {
            parts.add(street);
        }
        if (!TextUtils.isEmpty(home)) {
            parts.add(home);
        }
        if (customFields != null) {
            for (CustomFieldsInAddress field : customFields) {
                // Null entries and fields with an empty value are left out. A field without a
                // short title shows its value alone.
                if (field != null && !TextUtils.isEmpty(field.getValue())) {
                    parts.add(TextUtils.isEmpty(field.getShortTitle())
                            ? field.getValue()
                            : field.getShortTitle() + " " + field.getValue());
                }
            }
        }
        return TextUtils.join(", ", parts);
    }

    /**
     * Equal when city, street, house and the extra fields' values match; the comment is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Address)) {
            return false;
        }
        Address other = (Address) o;
        // TextUtils.equals counts two nulls as equal, but null and "" as different for city,
        // street and house. For the extra fields, a null list and a list whose values are all
        // empty both reduce to "", so they compare equal. The order of the fields matters.
        return TextUtils.equals(city, other.city)
                && TextUtils.equals(street, other.street)
                && TextUtils.equals(home, other.home)
                && customFieldsString(customFields).equals(customFieldsString(other.customFields));
    }

    @Override
    public int hashCode() {
        // Built from the same parts as equals, including customFieldsString and excluding the
        // comment, so equal addresses get equal hashes.
        int result = city != null ? city.hashCode() : 0;
        result = 31 * result + (street != null ? street.hashCode() : 0);
        result = 31 * result + (home != null ? home.hashCode() : 0);
        return 31 * result + customFieldsString(customFields).hashCode();
    }

    /**
     * Keys each kept field by getField(), not by its title. Example: flat=12 plus an entrance with
     * an empty value gives "flat=12;". Null entries and empty values add nothing.
     */
    private static String customFieldsString(List<CustomFieldsInAddress> fields) {
        StringBuilder builder = new StringBuilder();
        if (fields != null) {
            for (CustomFieldsInAddress field : fields) {
                if (field != null && !TextUtils.isEmpty(field.getValue())) {
                    builder.append(field.getField()).append('=').append(field.getValue()).append(';');
                }
            }
        }
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order (city, street, home, comment, customFields) must match the Parcel constructor
        // exactly, or fields are read into the wrong places.
        dest.writeString(this.city);
        dest.writeString(this.street);
        dest.writeString(this.home);
        dest.writeString(this.comment);
        // A null list is written as such, and createTypedArrayList gives null back, so null
        // survives the round trip.
        dest.writeTypedList(this.customFields);
    }

    protected Address(Parcel in) {
        this.city = in.readString();
        this.street = in.readString();
        this.home = in.readString();
        this.comment = in.readString();
        this.customFields = in.createTypedArrayList(CustomFieldsInAddress.CREATOR);
    }

    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
