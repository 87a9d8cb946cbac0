/*
 * Holds one venue's data as public mutable fields with getters and setters, filled by the JSON
 * mapper and passed between Android components as a Parcelable. Field initializers give
 * calledPhone and scheduleString an empty string and timeBreaksStr an empty list. Every other
 * reference field starts null, and the numbers and flags start at 0 and false. writeToParcel and
 * the Parcel constructor must handle the fields in exactly the same order and with matching types,
 * because a Parcel carries no field names. The class also declares Serializable.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Venue  implements Serializable,Parcelable{

    public String id;
    public String title;
    public String address;
    public String schedule;
    public String pic;
    public double lat;
    public double lon;
    public double distance;
    public boolean takeout_only;
    public boolean is_open;
    public String extraInfo;
    public String coordinates;
    /**
     * Starts empty rather than null, but setCalledPhone, the JSON mapper or a Parcel can still set
     * it to null.
     */
    public String calledPhone = "";
    public String currencyIsoName;

    /**
     * Starts as an empty mutable list. A Venue read from JSON with a non-array time_breaks_str, or
     * from a Parcel that held a null list, gets null instead.
     */
    public List<String> timeBreaksStr = new ArrayList<>();

    public String scheduleString = "";

    /**
     * Declared as ArrayList, not List, so the setter and the Parcel constructor's readArrayList
     * result fit it directly. It stays null until set.
     */
    public ArrayList<DeliveryType> deliveryTypes;

    public String companyNamespace;

    public String workTime;
    public String phone;
    public String homePage;

    /**
     * Returns the stored list itself, so changes made through it affect this Venue.
     */
    public ArrayList<DeliveryType> getDeliveryTypes() {
        return deliveryTypes;
    }

    public void setDeliveryTypes(ArrayList<DeliveryType> deliveryTypes) {
        this.deliveryTypes = deliveryTypes;
    }

    public String getWorkTime() {
        return workTime;
    }

    public void setWorkTime(String workTime) {
        this.workTime = workTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getHomePage() {
        return homePage;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    public String getCurrencyIsoName() {
        return currencyIsoName;
    }

    public void setCurrencyIsoName(String currencyIsoName) {
        this.currencyIsoName = currencyIsoName;
    }

    public String getCompanyNamespace() {
        return companyNamespace;
    }

    public String getScheduleString() {
        return scheduleString;
    }

    public void setScheduleString(String scheduleString) {
        this.scheduleString = scheduleString;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    /**
     * isIs_open and is_open both return the same flag. The JSON mapper uses isIs_open.
     */
    public boolean isIs_open() {
        return is_open;
    }

    public void setIs_open(boolean is_open) {
        this.is_open = is_open;
    }

    public boolean isTakeout_only() {
        return takeout_only;
    }

    public void setTakeout_only(boolean takeout_only) {
        this.takeout_only = takeout_only;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    /**
     * Leaves every field at its initializer default. The JSON mapper starts from this state before
     * applying parsed keys.
     */
    public Venue() {
        super();
    }

    /**
     * Sets only identity and location; distance, the flags and the remaining strings keep their
     * defaults.
     */
    public Venue(String id, String title, String address, double lat, double lon) {
        super();
        this.id = id;
        this.title = title;
        this.address = address;
        this.lat = lat;
        this.lon = lon;
    }

    public void setCompanyNamespace(String namespace) {
        this.companyNamespace = namespace;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCalledPhone() {
        return calledPhone;
    }
    public void setCalledPhone(String calledPhone) {
        this.calledPhone = calledPhone;
    }


    public String getExtraInfo() {
        return extraInfo;
    }

    public boolean is_open() {
        return is_open;
    }

    /**
     * Returns the live list, which may be null, rather than a copy.
     */
    public List<String> getTimeBreaksStr() {
        return timeBreaksStr;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }


    public void setTimeBreaksStr(List<String> timeBreaksStr) {
        this.timeBreaksStr = timeBreaksStr;
    }

    //
    //Parcelable.
    //

    @Override
    public int describeContents() {
        // Returning 0 declares that the parceled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format. Each write must match the read at the same position
        // in Venue(Parcel), so adding or moving a field means changing both together.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.address);
        dest.writeString(this.schedule);
        dest.writeString(this.pic);
        dest.writeDouble(this.lat);
        dest.writeDouble(this.lon);
        dest.writeDouble(this.distance);
        // Each flag is stored as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.takeout_only ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_open ? (byte) 1 : (byte) 0);
        dest.writeString(this.extraInfo);
        dest.writeString(this.coordinates);
        dest.writeString(this.calledPhone);
        // writeStringList accepts null and records it, so createStringArrayList returns null on
        // the reading side.
        dest.writeStringList(this.timeBreaksStr);
        dest.writeString(this.scheduleString);
        dest.writeString(this.companyNamespace);
        dest.writeString(this.workTime);
        dest.writeString(this.phone);
        dest.writeString(this.homePage);
        // writeList writes each element tagged with its type, so the reading side needs a class
        // loader that can find DeliveryType.
        dest.writeList(this.deliveryTypes);
    }

    /**
     * Field initializers still run first and each read then overwrites them, so calledPhone,
     * scheduleString and timeBreaksStr take whatever was written, null included.
     */
    protected Venue(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.address = in.readString();
        this.schedule = in.readString();
        this.pic = in.readString();
        this.lat = in.readDouble();
        this.lon = in.readDouble();
        this.distance = in.readDouble();
        // Any nonzero byte is read as true, matching the 1 or 0 written above.
        this.takeout_only = in.readByte() != 0;
        this.is_open = in.readByte() != 0;
        this.extraInfo = in.readString();
        this.coordinates = in.readString();
        this.calledPhone = in.readString();
        this.timeBreaksStr = in.createStringArrayList();
        this.scheduleString = in.readString();
        this.companyNamespace = in.readString();
        this.workTime = in.readString();
        this.phone = in.readString();
        this.homePage = in.readString();
        // Passes DeliveryType's class loader so its elements can be rebuilt. readArrayList returns
        // a raw ArrayList, which is assigned unchecked.
        this.deliveryTypes = in.readArrayList(DeliveryType.class.getClassLoader());
    }

    /**
     * Android looks up this static CREATOR by name to rebuild Venue objects, and arrays of them,
     * from a Parcel.
     */
    public static final Parcelable.Creator<Venue> CREATOR = new Parcelable.Creator<Venue>() {
        @Override
        public Venue createFromParcel(Parcel source) {
            return new Venue(source);
        }

        @Override
        public Venue[] newArray(int size) {
            return new Venue[size];
        }
    };
}
