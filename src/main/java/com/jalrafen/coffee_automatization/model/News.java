/*
 * Carries one news item from the server, plus its local popup counters, through LoganSquare JSON
 * and Android Parcels. The getters for venues and start replace null with an empty array or 0, so
 * callers and writeToParcel never see null there. Equality and hashing use only the id, so two
 * copies of the same news with different counters compare equal. writeToParcel writes eleven
 * values in a fixed order, and the Parcel constructor reads them back in that same order.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * A news item. Besides what the server sends it carries the popup counters the news database
 * keeps: a news pops up on starts where startCount is a multiple of repeatEvery, until it has been
 * shown repeatCount times, and at most once a session (showed, reset at every start).
 */
@JsonObject
public class News implements Parcelable {
    /**
     * Sole basis of equals and hashCode.
     */
    @JsonField(name = "id")
    private String id;

    @JsonField(name = "title")
    private String title;

    @JsonField(name = "text")
    private String text;

    @JsonField(name = "image_url")
    private String imageUrl;

    /**
     * Venue ids the news is for; empty means every venue.
     */
    @JsonField(name = "venues")
    private String[] venues = new String[0];

    /**
     * Start time (seconds); news are listed by it.
     */
    @JsonField(name = "start")
    private Long start;

    /**
     * These counters are mapped to JSON along with the server fields; a payload that lacks them
     * leaves each at 0 or false.
     */
    @JsonField(name = "repeat_count")
    private int repeatCount;

    @JsonField(name = "repeat_every")
    private int repeatEvery;

    @JsonField(name = "start_count")
    private int startCount;

    @JsonField(name = "showed_times")
    private int showedTimes;

    @JsonField(name = "showed")
    private boolean showed;

    public News() {
    }

    /**
     * Sets only the text and title; the id stays null, so such an instance equals only itself.
     */
    public News(String text, String title) {
        this.text = text;
        this.title = title;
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Never null.
     */
    public String[] getVenues() {
        if (venues == null) {
            venues = new String[0];
        }
        return venues;
    }

    public void setVenues(String[] venues) {
        this.venues = venues;
    }

    /**
     * Never null; 0 when the server sent none.
     */
    public Long getStart() {
        // Stores 0 back into the field, so after the first call the field holds 0 rather than
        // null.
        if (start == null) {
            start = 0L;
        }
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public int getRepeatEvery() {
        return repeatEvery;
    }

    public void setRepeatEvery(int repeatEvery) {
        this.repeatEvery = repeatEvery;
    }

    public int getStartCount() {
        return startCount;
    }

    public void setStartCount(int startCount) {
        this.startCount = startCount;
    }

    /**
     * Plain increment with no cap. Under the rule in the class comment, with repeatEvery 3 the
     * counts 3 and 6 are popup starts.
     */
    public void increaseStartCount() {
        startCount++;
    }

    public int getShowedTimes() {
        return showedTimes;
    }

    public void setShowedTimes(int showedTimes) {
        this.showedTimes = showedTimes;
    }

    public boolean isShowed() {
        return showed;
    }

    public void setShowed(boolean showed) {
        this.showed = showed;
    }

    /**
     * The same flag as isShowed, so the news database (which stores only "showed") keeps it.
     */
    public boolean isShowedInThisSession() {
        return showed;
    }

    /**
     * Writes the same field as setShowed, so a call to either setter overwrites the other.
     */
    public void setShowedInThisSession(boolean showedInThisSession) {
        this.showed = showedInThisSession;
    }

    /**
     * News are the same item when their ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof News)) {
            return false;
        }
        News other = (News) o;
        // A news with a null id is unequal to every other instance, even another with a null id,
        // while its hashCode is 0. This keeps the contract, because unequal objects may share a
        // hash.
        return id != null && id.equals(other.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "News{id='" + id + "', title='" + title + "', startCount=" + startCount
                + ", showedTimes=" + showedTimes + ", showed=" + showed + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.imageUrl);
        // Uses the getters for venues and start, so null values are written as an empty array and
        // 0, and readLong below always has a value to restore.
        dest.writeStringArray(getVenues());
        dest.writeLong(getStart());
        dest.writeInt(this.repeatCount);
        dest.writeInt(this.repeatEvery);
        dest.writeInt(this.startCount);
        dest.writeInt(this.showedTimes);
        // The boolean is stored as one byte, 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte(this.showed ? (byte) 1 : (byte) 0);
    }

    protected News(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.text = in.readString();
        this.imageUrl = in.readString();
        // Reads must mirror writeToParcel exactly; reading out of order would shift every value
        // that follows.
        this.venues = in.createStringArray();
        this.start = in.readLong();
        this.repeatCount = in.readInt();
        this.repeatEvery = in.readInt();
        this.startCount = in.readInt();
        this.showedTimes = in.readInt();
        this.showed = in.readByte() != 0;
    }

    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
