/*
 * Describes one way of receiving an order: its id, whether it is preselected, how its time is
 * chosen, and its time bounds and slots. The static helpers search a list of types by id.
 * containsId simply asks getById. LoganSquare fills the fields from JSON, and Parcelable writes
 * and reads them in one fixed order.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A way to receive an order: id 0 take-away, 1 in the cafe, 2 delivery. mode says how the time is
 * chosen: 0 slots, 1 and 2 a date/time picker bounded by timePickerMin/Max (seconds from now),
 * 3 slots plus a "choose time" picker.
 */
@JsonObject
public class DeliveryType implements Parcelable {
    @JsonField(name = "id")
    private int id;

    /**
     * "default" is a Java keyword, so the field gets another name and the annotation maps it back.
     */
    @JsonField(name = "default")
    private boolean defaultChoice;

    @JsonField(name = "mode")
    private int mode;

    /**
     * Stored as a long and parceled with writeLong, as is timePickerMax.
     */
    @JsonField(name = "time_picker_min")
    private long timePickerMin;

    @JsonField(name = "time_picker_max")
    private long timePickerMax;

    /**
     * Starts empty, but a null from JSON or setSlots is replaced lazily by getSlots.
     */
    @JsonField(name = "slots")
    private List<Slot> slots = new ArrayList<>();

    public DeliveryType() {
    }

    /**
     * Gives false for a null list or when no entry matches. The long id is compared with the int
     * id by widening, so 2L matches a type whose id is 2.
     */
    public static boolean containsId(long id, List<DeliveryType> types) {
        return getById(id, types) != null;
    }

    /**
     * The type with this id, or null when the list is null or has none.
     */
    public static DeliveryType getById(long id, List<DeliveryType> types) {
        if (types == null) {
            return null;
        }
        // Null entries are skipped. If ids repeat, the first match in list order is returned.
        for (DeliveryType type : types) {
            if (type != null && type.getId() == id) {
                return type;
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isDefaultChoice() {
        return defaultChoice;
    }

    public void setDefaultChoice(boolean defaultChoice) {
        this.defaultChoice = defaultChoice;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getTimePickerMin() {
        return timePickerMin;
    }

    public void setTimePickerMin(long timePickerMin) {
        this.timePickerMin = timePickerMin;
    }

    public long getTimePickerMax() {
        return timePickerMax;
    }

    public void setTimePickerMax(long timePickerMax) {
        this.timePickerMax = timePickerMax;
    }

    /**
     * Never null; callers may add to it.
     */
    public List<Slot> getSlots() {
        if (slots == null) {
            slots = new ArrayList<>();
        }
        return slots;
    }

    public void setSlots(List<Slot> slots) {
        this.slots = slots;
    }

    @Override
    public String toString() {
        // Shows only id and mode; slots and picker bounds are left out.
        return "DeliveryType{id=" + id + ", mode=" + mode + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        // The boolean goes as a byte, 1 or 0, and is read back as "not 0".
        dest.writeByte(this.defaultChoice ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mode);
        dest.writeLong(this.timePickerMin);
        dest.writeLong(this.timePickerMax);
        // Slots come last, after the two picker bounds; the constructor below mirrors this order.
        dest.writeTypedList(this.slots);
    }

    protected DeliveryType(Parcel in) {
        this.id = in.readInt();
        this.defaultChoice = in.readByte() != 0;
        this.mode = in.readInt();
        this.timePickerMin = in.readLong();
        this.timePickerMax = in.readLong();
        this.slots = in.createTypedArrayList(Slot.CREATOR);
    }

    public static final Parcelable.Creator<DeliveryType> CREATOR = new Parcelable.Creator<DeliveryType>() {
        @Override
        public DeliveryType createFromParcel(Parcel source) {
            return new DeliveryType(source);
        }

        @Override
        public DeliveryType[] newArray(int size) {
            return new DeliveryType[size];
        }
    };
}
