/*
 * Represents one selectable slot as LoganSquare maps it from JSON and as a Parcelable passed
 * between Android components. toString returns only the name, so adapters that call it show the
 * slot's label. weekDays is kept non-null both by getWeekDays and by the Parcel constructor, which
 * must read fields in the order writeToParcel writes them.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A named time slot of a delivery type, offered on the given week days (1 = Monday .. 7 = Sunday)
 * and sorted by order.
 */
@JsonObject
public class Slot implements Parcelable {
    @JsonField(name = "id")
    private long id;

    /**
     * A double rather than an int, so positions may be fractional; nothing here sorts slots by it.
     */
    @JsonField(name = "order")
    private double order;

    @JsonField(name = "name")
    private String name;

    /**
     * Named def because default is a Java keyword; it still maps the JSON key default.
     */
    @JsonField(name = "default")
    private boolean def;

    @JsonField(name = "week_days")
    private List<Integer> weekDays = new ArrayList<>();

    public Slot() {
    }

    /**
     * Leaves weekDays as the empty list from its initializer, so a slot built here has no week
     * days until setWeekDays is called.
     */
    public Slot(long id, double order, String name, boolean def) {
        this.id = id;
        this.order = order;
        this.name = name;
        this.def = def;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getOrder() {
        return order;
    }

    public void setOrder(double order) {
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDef() {
        return def;
    }

    public void setDef(boolean def) {
        this.def = def;
    }

    /**
     * Never null.
     */
    public List<Integer> getWeekDays() {
        if (weekDays == null) {
            weekDays = new ArrayList<>();
        }
        return weekDays;
    }

    public void setWeekDays(List<Integer> weekDays) {
        this.weekDays = weekDays;
    }

    /**
     * The name, as spinners show it.
     */
    @Override
    public String toString() {
        // Returns null when name is unset.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeDouble(this.order);
        dest.writeString(this.name);
        // def travels as a byte, 1 for true and 0 for false, and the constructor reads any
        // non-zero byte back as true.
        dest.writeByte(this.def ? (byte) 1 : (byte) 0);
        // writeList tags each Integer with its type; a null weekDays is written as a null list.
        dest.writeList(this.weekDays);
    }

    protected Slot(Parcel in) {
        this.id = in.readLong();
        this.order = in.readDouble();
        this.name = in.readString();
        this.def = in.readByte() != 0;
        // A fresh list is needed because readList adds into an existing list instead of returning
        // one; it also leaves weekDays empty rather than null if a null list was written.
        this.weekDays = new ArrayList<>();
        in.readList(this.weekDays, Integer.class.getClassLoader());
    }

    public static final Parcelable.Creator<Slot> CREATOR = new Parcelable.Creator<Slot>() {
        @Override
        public Slot createFromParcel(Parcel source) {
            return new Slot(source);
        }

        @Override
        public Slot[] newArray(int size) {
            return new Slot[size];
        }
    };
}
