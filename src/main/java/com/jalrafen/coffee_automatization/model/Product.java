/*
 * Holds one menu product: texts, picture references, nutrition values, a default price with
 * per-venue prices, an optional venue restriction, and the single and group modifiers the user can
 * choose. The price methods start from a base price and add selected modifiers and choices,
 * looking prices up by a venue string. Validation methods compare modifier selections with their
 * min and max bounds. Instances move between Android components as Parcelables, where the
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class Product implements Parcelable {

    public String description;
    public int order;
    public double weight;
    /**
     * The default price, used whenever no Price entry in prices matches the requested venue.
     */
    private double price;
    /**
     * Starts empty so a default-constructed product can be priced by venue without a null list,
     * but setPrices may later replace it with null.
     */
    private List<Price> prices = new ArrayList<>();
    public double kal;
    public String pic;
    public double volume;
    public String id;
    public String title;
    public Restriction restrictions;
    public int points;
    public List<GroupModifier> groupModifiers;
    public List<SingleModifier> singleModifiers;
    /**
     * Starts empty, but the JSON mapper can replace it with null when "pics" is not an array.
     */
    public List<String> pics = new ArrayList<>();
    /**
     * This and subscription live only in memory and in Parcels, because the JSON mapper has no key
     * for either.
     */
    private boolean needToOpenProductPage;
    private boolean subscription;
    public double energy;
    public double fiber;
    public double fat;
    public double carbohydrate;
    public int pic_resize;
    public String pic_background;

    public Product() {
    }

    /**
     * Reads values in the same order writeToParcel writes them. Changing the order or the type of
     * any one read without changing the writer shifts every later field.
     */
    protected Product(Parcel in) {
        description = in.readString();
        order = in.readInt();
        weight = in.readDouble();
        price = in.readDouble();
        // createTypedArrayList gives null when a null list was written, so prices can come back
        // null even though the field starts as an empty list.
        prices = in.createTypedArrayList(Price.CREATOR);
        kal = in.readDouble();
        pic = in.readString();
        volume = in.readDouble();
        id = in.readString();
        title = in.readString();
        restrictions = in.readParcelable(Restriction.class.getClassLoader());
        points = in.readInt();
        groupModifiers = in.createTypedArrayList(GroupModifier.CREATOR);
        singleModifiers = in.createTypedArrayList(SingleModifier.CREATOR);
        // Booleans travel as one byte, where any non-zero value is true.
        needToOpenProductPage = in.readByte() != 0;
        subscription = in.readByte() != 0;
        energy = in.readDouble();
        fiber = in.readDouble();
        fat = in.readDouble();
        carbohydrate = in.readDouble();
        pic_resize = in.readInt();
        pic_background = in.readString();

    }

    /**
     * Android uses this to rebuild products and arrays of products from a Parcel.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    public double getEnergy() {
        // Falls back to kal when energy is zero, for example energy 0 and kal 250 gives 250, so
        // one of the two fields is enough to show a value.
        return energy != 0 ? energy : kal;
    }

    public int getPic_resize() {
        return pic_resize;
    }

    public void setPic_resize(int pic_resize) {
        this.pic_resize = pic_resize;
    }

    public String getPic_background() {
        return pic_background;
    }

    public void setPic_background(String pic_background) {
        this.pic_background = pic_background;
    }

    public boolean hasComposition() {
        // True if any of fat, fiber or carbohydrate is non-zero. Energy and kal are not
        // considered.
        return fat != 0 || fiber != 0 || carbohydrate != 0;
    }

    public double getFat() {
        return fat;
    }

    public void setFat(double fat) {
        this.fat = fat;
    }

    public double getCarbohydrate() {
        return carbohydrate;
    }

    public void setCarbohydrate(double carbohydrate) {
        this.carbohydrate = carbohydrate;
    }

    public double getFiber() {
        return fiber;
    }

    public void setFiber(double fiber) {
        this.fiber = fiber;
    }

    public void setEnergy(double energy) {
        this.energy = energy;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    public boolean isNeedToOpenProductPage() {
        return needToOpenProductPage;
    }

    public void setNeedToOpenProductPage(boolean needToOpenProductPage) {
        this.needToOpenProductPage = needToOpenProductPage;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public List<SingleModifier> getSingleModifiers() {
        return singleModifiers;
    }

    public void setSingleModifiers(List<SingleModifier> singleModifiers) {
        this.singleModifiers = singleModifiers;
    }

    public List<GroupModifier> getGroupModifiers() {
        return groupModifiers;
    }

    public void setGroupModifiers(List<GroupModifier> groupModifiers) {
        this.groupModifiers = groupModifiers;
    }

    public List<Price> getPrices() {
        return prices;
    }

    public double getPrice() {
        return price;
    }

    public void setPrices(List<Price> prices) {
        this.prices = prices;
    }


    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Restriction getRestrictions() {
        return restrictions;
    }

    public void setRestrictions(Restriction restrictions) {
        this.restrictions = restrictions;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {

        this.pic = pic;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    // Venue-specific price if one is listed, otherwise the default price.
    public double getPrice(String venue) {
        // Entries are checked in list order and the first venue match wins, so a duplicate venue's
        // later price is never used.
        for (Price p : this.prices) {
            Helper.logError("equal " + venue + " " + p.getVenue(), "" + p.getVenue().equals(venue));
            // Each Price must have a non-null venue, because the call is made on p.getVenue() and
            // not on the argument.
            if (p.getVenue().equals(venue)) {
                return p.getPrice();
            }
        }
        // Example: prices holds one entry for venue "a" at 120 and price is 100, so "a" gives 120
        // and "b" gives 100.
        return this.price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getKal() {
        return kal;
    }

    public void setKal(double kal) {
        this.kal = kal;
    }

    public boolean hasSingleModifiers() {
        return singleModifiers != null && singleModifiers.size() > 0;
    }

    public boolean hasGroupModifiers() {
        return groupModifiers != null && groupModifiers.size() > 0;
    }


    /**
     * Totals the venue base price plus every selected single modifier and group choice priced for
     * the same venue. Example: base 100, one single modifier at 20 with count 2, and one group
     * choice at 15 with count 1 gives 100 + 40 + 15 = 155.
     */
    public double getPriceWithModifiers(String venue) {
        Helper.logError("hello", "product: " + title + ", prices: " + prices.toString());
        double result;
        result = getPrice(venue);
        // Single modifiers with count 0 are skipped. The rest add unit price times count, which
        // can also be negative if counts are.
        if (hasSingleModifiers())
            for (int i = 0; i < singleModifiers.size(); i++) {
                SingleModifier modifier = singleModifiers.get(i);
                if (modifier.getCount() != 0)
                    result += modifier.getPrice(venue) * modifier.getCount();
            }
        if (hasGroupModifiers()) {
            for (int i = 0; i < groupModifiers.size(); i++) {
                GroupModifier groupModifier = groupModifiers.get(i);
                // Groups with no choices are skipped, while inside a chosen group every choice
                // adds price times count, so unselected choices add 0 only if their count is 0.
                int choicesCount = groupModifier.getChoicesCount();
                if (choicesCount > 0) {
                    for (Choice choice : groupModifier.getChoices()) {
                        result += choice.getPrice(venue) * choice.getCount();
                    }
                }
            }
        }
        return result;
    }

    // Same as getPriceWithModifiers, but starts from the default price instead of the venue price.
    public double getPriceWithModifiersFromDefaultPrice(String venue) {
        Helper.logError("hello", "product: " + title + ", prices: " + prices.toString());
        double result;
        // Always uses the default price field, even when prices has an entry for this venue.
        result = getPrice();
        if (hasSingleModifiers())
            for (int i = 0; i < singleModifiers.size(); i++) {
                SingleModifier modifier = singleModifiers.get(i);
                if (modifier.getCount() != 0)
                    result += modifier.getPrice(venue) * modifier.getCount();
            }
        if (hasGroupModifiers()) {
            for (int i = 0; i < groupModifiers.size(); i++) {
                GroupModifier groupModifier = groupModifiers.get(i);
                int choicesCount = groupModifier.getChoicesCount();
                if (choicesCount > 0) {
                    for (Choice choice : groupModifier.getChoices()) {
                        result += choice.getPrice(venue) * choice.getCount();
                    }
                }
            }
        }
        return result;
    }

    // Base price and group choices use correctVenue; single modifiers use venue.
    public double getPriceWithModifiersFromCorrectVenue(String venue, String correctVenue) {
        Helper.logError("hello", "product: " + title + ", prices: " + prices.toString());
        double result;
        // Unlike single modifiers below, the base price here is looked up for correctVenue.
        result = getPrice(correctVenue);
        if (hasSingleModifiers())
            for (int i = 0; i < singleModifiers.size(); i++) {
                SingleModifier modifier = singleModifiers.get(i);
                if (modifier.getCount() != 0)
                    result += modifier.getPrice(venue) * modifier.getCount();
            }
        if (hasGroupModifiers()) {
            for (int i = 0; i < groupModifiers.size(); i++) {
                GroupModifier groupModifier = getGroupModifiers().get(i);
                int choicesCount = groupModifier.getChoicesCount();
                if (choicesCount > 0) {
                    for (Choice choice : groupModifier.getChoices()) {
                        // Group choices are also priced with correctVenue, matching the base
                        // price.
                        result += choice.getPrice(correctVenue) * choice.getCount();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds one entry per single modifier with a non-zero count, joined with a comma and newline,
     * for example "Syrup x2,\nMilk x1". The result is empty when there are none.
     */
    public String singleModifiersToString() {
        String result = "";
        if (singleModifiers != null && !singleModifiers.isEmpty()) {
            for (int i = 0; i < singleModifiers.size(); i++) {
                SingleModifier sm = singleModifiers.get(i);
                if (sm.getCount() != 0) {
                    // The separator goes before every entry but the first, so no trailing comma is
                    // left.
                    if (!result.isEmpty()) result += ",\n";
                    result += sm.getTitle() + " x" + sm.getCount();
                }
            }
        }
        return result;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with the Parcel constructor, field for field and type for
        // type.
        dest.writeString(description);
        dest.writeInt(order);
        dest.writeDouble(weight);
        dest.writeDouble(price);
        dest.writeTypedList(prices);
        dest.writeDouble(kal);
        dest.writeString(pic);
        dest.writeDouble(volume);
        dest.writeString(id);
        dest.writeString(title);
        // Null is allowed here, and readParcelable in the constructor then gives null back.
        dest.writeParcelable(restrictions, 0);
        dest.writeInt(points);
        dest.writeTypedList(groupModifiers);
        dest.writeTypedList(singleModifiers);
        dest.writeByte((byte) (needToOpenProductPage ? 1 : 0));
        dest.writeByte((byte) (subscription ? 1 : 0));
        dest.writeDouble(energy);
        dest.writeDouble(fiber);
        dest.writeDouble(fat);
        dest.writeDouble(carbohydrate);
        dest.writeInt(pic_resize);
        dest.writeString(pic_background);
    }


    // Returns the titles of modifiers whose requirements are not yet met, or an empty string.
    public String getUnmetRequiredModifierTitles() {
        // Both modifier lists are read directly, so both must be non-null before calling. Each
        // title is followed by ", ", so "Size, " is returned when one requirement is unmet.
        String result = "";
        for (int i = 0; i < groupModifiers.size(); i++) {
            GroupModifier groupModifier = groupModifiers.get(i);
            // A required group counts as unmet with no choices or with fewer choices than its min.
            // Groups that are not required are never reported.
            if (groupModifier.isRequired() &&
                    (groupModifier.getChoicesCount() == 0 || groupModifier.getChoicesCount() < groupModifier.getMin())) {
                result += groupModifier.getTitle() + ", ";
            }
        }

        for (int i = 0; i < singleModifiers.size(); i++) {
            SingleModifier modifier = singleModifiers.get(i);
            // Single modifiers are checked by quantity against min whether or not they are marked
            // required.
            if (modifier.getQuantity() < modifier.getMin()) {
                result += modifier.getTitle() + ", ";
            }
        }
        return result;
    }


    /**
     * Passes only when every required group has a choice count within min and max inclusive, for
     * example min 1 and max 2 accept 1 or 2 choices. Single modifiers and groups that are not
     * required are not checked.
     */
    public boolean isItOk() {
        for (GroupModifier modifier : groupModifiers) {
            if (modifier.isRequired() && (modifier.getChoicesCount() < modifier.getMin() || modifier.getChoicesCount() > modifier.getMax())) {
                return false;
            }
        }
        return true;
    }

}
