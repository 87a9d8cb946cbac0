package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.List;

/**
 * A group of choices of which the user picks between min and max (counted over all choices).
 * With max up to 1 the group works as a single tick; with a larger max each choice has a counter.
 * The picked amounts live in each Choice's count.
 */
@JsonObject
public class GroupModifier implements Parcelable {
    @JsonField(name = "id")
    private String id;

    @JsonField(name = "title")
    private String title;

    /**
     * Name and quantity as the server sends them for modifiers inside an order line.
     */
    @JsonField(name = "name")
    private String name;

    /**
     * Not named quantity, so JSON reads and writes this field itself rather than getQuantity().
     */
    @JsonField(name = "quantity")
    public int serverQuantity;

    @JsonField(name = "min")
    private int min;

    @JsonField(name = "max")
    private int max;

    @JsonField(name = "required")
    private boolean required;

    @JsonField(name = "order")
    private int order;

    @JsonField(name = "choices", typeConverter = MapperTypeConverters.ChoiceList.class)
    private List<Choice> choices;

    /**
     * Id of the chosen choice, as an order sends it.
     */
    @JsonField(name = "choice")
    private String choice;

    public GroupModifier() {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The quantity the server sent, or else the number of picked choices.
     */
    public int getQuantity() {
        if (serverQuantity > 0) {
            return serverQuantity;
        }
        return getChoicesCount();
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<Choice> getChoices() {
        return choices;
    }

    public void setChoices(List<Choice> choices) {
        this.choices = choices;
    }

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    /**
     * Sum of the counts of all choices; 0 without choices.
     */
    public int getChoicesCount() {
        int count = 0;
        if (choices != null) {
            for (Choice c : choices) {
                count += c.getCount();
            }
        }
        return count;
    }

    /**
     * Picks the choice at pos. With max up to 1 the tick moves to this choice. Otherwise its count
     * grows by one, unless the group already holds max choices: then nothing changes and false is
     * returned.
     */
    public boolean addChoice(int pos) {
        if (choices == null || pos < 0 || pos >= choices.size()) {
            return false;
        }
        Choice picked = choices.get(pos);
        if (max <= 1) {
            for (Choice c : choices) {
                c.setCount(0);
            }
            picked.setCount(1);
            return true;
        }
        if (getChoicesCount() >= max) {
            return false;
        }
        picked.setCount(picked.getCount() + 1);
        return true;
    }

    /**
     * Takes one off the count of the choice at pos, never below 0.
     */
    public void removeChoice(int pos) {
        if (choices == null || pos < 0 || pos >= choices.size()) {
            return;
        }
        Choice c = choices.get(pos);
        if (c.getCount() > 0) {
            c.setCount(c.getCount() - 1);
        }
    }

    @Override
    public String toString() {
        return "GroupModifier{id='" + id + "', title='" + title + "', min=" + min + ", max=" + max
                + ", required=" + required + ", choices=" + choices + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Choice's own parcel form leaves out its count, so the counts follow the choices here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.name);
        dest.writeInt(this.serverQuantity);
        dest.writeInt(this.min);
        dest.writeInt(this.max);
        dest.writeByte(this.required ? (byte) 1 : (byte) 0);
        dest.writeInt(this.order);
        dest.writeTypedList(this.choices);
        if (this.choices != null) {
            int[] counts = new int[this.choices.size()];
            for (int i = 0; i < counts.length; i++) {
                counts[i] = this.choices.get(i).getCount();
            }
            dest.writeIntArray(counts);
        }
        dest.writeString(this.choice);
    }

    protected GroupModifier(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.name = in.readString();
        this.serverQuantity = in.readInt();
        this.min = in.readInt();
        this.max = in.readInt();
        this.required = in.readByte() != 0;
        this.order = in.readInt();
        this.choices = in.createTypedArrayList(Choice.CREATOR);
        if (this.choices != null) {
            int[] counts = in.createIntArray();
            for (int i = 0; i < counts.length && i < this.choices.size(); i++) {
                this.choices.get(i).setCount(counts[i]);
            }
        }
        this.choice = in.readString();
    }

    public static final Parcelable.Creator<GroupModifier> CREATOR = new Parcelable.Creator<GroupModifier>() {
        @Override
        public GroupModifier createFromParcel(Parcel source) {
            return new GroupModifier(source);
        }

        @Override
        public GroupModifier[] newArray(int size) {
            return new GroupModifier[size];
        }
    };
}
