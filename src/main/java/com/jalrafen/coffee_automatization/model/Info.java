/*
 * Holds the header of a menu category as a LoganSquare JSON bean that is also Parcelable. It
 * includes display settings for the picture and a nested Restriction object. Category keeps one
 * Info and reads its picture through it. The parcel order is id, title, order, pic,
 * pic_background, pic_resize, restrictions. Any new field must be added at the same position in
 * both writeToParcel and the Parcel constructor.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * The header of a menu category: its id, title, sort order, picture and the venues it is hidden
 * at.
 */
@JsonObject
public class Info implements Parcelable {
    @JsonField(name = "id")
    private String id;

    /**
     * title and order are public, so they can be read or set without their accessors.
     */
    @JsonField(name = "title")
    public String title;

    @JsonField(name = "order")
    public int order;

    @JsonField(name = "pic")
    private String pic;

    /**
     * Hex colour without "#".
     */
    @JsonField(name = "pic_background")
    private String pic_background;

    /**
     * 0 crops the picture to fill, anything else fits it inside.
     */
    @JsonField(name = "pic_resize")
    private int pic_resize;

    /**
     * Read through a custom converter. It may be absent, in which case it stays null.
     */
    @JsonField(name = "restrictions", typeConverter = MapperTypeConverters.RestrictionConverter.class)
    private Restriction restrictions;

    public Info() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPic_background() {
        return pic_background;
    }

    public void setPic_background(String pic_background) {
        this.pic_background = pic_background;
    }

    public int getPic_resize() {
        return pic_resize;
    }

    public void setPic_resize(int pic_resize) {
        this.pic_resize = pic_resize;
    }

    public Restriction getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(Restriction restrictions) {
        this.restrictions = restrictions;
    }

    @Override
    public String toString() {
        // Shows only id, title and order, not the picture settings or restrictions.
        return "Info{id='" + id + "', title='" + title + "', order=" + order + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.order);
        dest.writeString(this.pic);
        dest.writeString(this.pic_background);
        dest.writeInt(this.pic_resize);
        // writeParcelable records the concrete class before the contents, and the constructor
        // reads it back with Restriction's class loader. A null restriction is written as null and
        // read back as null.
        dest.writeParcelable(this.restrictions, flags);
    }

    /**
     * Must read in exactly the order writeToParcel writes: strings and ints are not tagged, so any
     * shift misreads every later field.
     */
    protected Info(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.order = in.readInt();
        this.pic = in.readString();
        this.pic_background = in.readString();
        this.pic_resize = in.readInt();
        this.restrictions = in.readParcelable(Restriction.class.getClassLoader());
    }

    public static final Parcelable.Creator<Info> CREATOR = new Parcelable.Creator<Info>() {
        @Override
        public Info createFromParcel(Parcel source) {
            return new Info(source);
        }

        @Override
        public Info[] newArray(int size) {
            return new Info[size];
        }
    };
}
