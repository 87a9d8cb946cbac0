/*
 * Holds one line of the current order: a product id and title, a base price plus per-venue prices,
 * quantity, points, a picture, and the single and group modifiers chosen for it. copyFromProduct
 * fills the item from a Product, copying its prices and modifiers into new objects and recomputing
 * each price with modifiers. Two items are equal when their item ids and their modifier summary
 * strings match. The object is passed between Android components as a Parcelable and converted to
 * JSON by CurrentOrderItem$$JsonObjectMapper.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class CurrentOrderItem implements Parcelable {
    /**
     * This is separate from itemID. id is set only through setId, from JSON or a Parcel, while
     * copyFromProduct puts the product's id into itemID.
     */
    private String id;
    public String itemID;
    public String title;
    public double price;
    public int quantity;
    public List<SingleModifier> singleModifiers;
    public List<GroupModifier> groupModifiers;
    public int points;
    /**
     * Starts as an empty list, but setPrices, JSON or a Parcel can replace it with null.
     * getPrice(venueId) treats null as having no venue overrides.
     */
    private List<Price> prices = new ArrayList<Price>();
    public String pic = "";

    public String image;

    /**
     * Both modifier lists start empty rather than null. JSON or a Parcel can still replace them
     * with null, which the summary methods below handle.
     */
    public CurrentOrderItem() {
        singleModifiers = new ArrayList<SingleModifier>();
        groupModifiers = new ArrayList<GroupModifier>();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Price> getPrices() {
        return prices;
    }

    public void setPrices(List<Price> prices) {
        this.prices = prices;
    }

    /**
     * Falls back in this order: pic if it is non-empty, else image if that is non-empty, else "",
     * so callers never get null. Example: pic "" and image "a.png" gives "a.png".
     */
    public String getPic() {
        if (TextUtils.isEmpty(this.pic) && !TextUtils.isEmpty(this.image)) {
            return this.image;
        }
        if (TextUtils.isEmpty(this.pic)) {
            return "";
        }
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Returns the price of the first Price whose venue equals venueId. With no match, or a null
     * list, it returns the base price. Every entry needs a non-null venue, because equals is
     * called on it. Example: prices [{venue "v1", 120}] with venueId "v2" gives the base price.
     */
    public double getPrice(String venueId) {
        if (prices == null) {
            return price;
        }
        Helper.logError("hello", "prices size: " + prices.size());
        for (int i = 0; i < prices.size(); i++) {
            if (prices.get(i).getVenue().equals(venueId)) {
                return prices.get(i).getPrice();
            }
        }
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public List<GroupModifier> getGroupModifiers() {
        return groupModifiers;
    }

    public void setGroupModifiers(List<GroupModifier> groupModifiers) {
        this.groupModifiers = groupModifiers;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public List<SingleModifier> getSingleModifiers() {
        return singleModifiers;
    }

    public void setSingleModifiers(List<SingleModifier> singleModifiers) {
        this.singleModifiers = singleModifiers;
    }

    public void increaseQuantity() {
        quantity += 1;
    }

    /**
     * Builds a comma-separated summary such as "Syrup x2, Milk x1". A modifier with a positive
     * count shows its title and count. Otherwise a positive quantity shows its name and quantity.
     * A modifier with neither is left out.
     */
    public String singleModifiersToString() {
        String str = "";
        if (singleModifiers != null && !singleModifiers.isEmpty()) {
            for (int i = 0; i < singleModifiers.size(); i++) {
                SingleModifier singleMod = singleModifiers.get(i);
                if (singleMod.getCount() > 0) {
                    str += singleMod.getTitle()
                            + " x" + singleMod.getCount() + ", ";
                } else {
                    if (singleMod.getQuantity() > 0) {
                        str += singleMod.getName()
                                + " x" + singleMod.getQuantity() + ", ";
                    }
                }
            }
            // Drops the trailing ", " left by the last entry. An empty string means nothing
            // qualified.
            return !str.isEmpty() ? str.substring(0, str.length() - 2) : str;
        } else {
            return "";
        }
    }

    /**
     * For a group with a choices list, adds the titles of the choices whose count is above zero,
     * without counts. A group with null choices adds its own title. Example: choices Large (count
     * 1) and Small (count 0) give "Large". A group whose choices all have count 0 adds nothing.
     */
    public String groupModifiersToString() {
        String str = "";
        if (groupModifiers == null || groupModifiers.isEmpty()) {
            return "";
        } else {
            for (int i = 0; i < groupModifiers.size(); i++) {
                GroupModifier group = getGroupModifiers().get(i);

                if (group.getChoices() != null) {
                    for (Choice c : group.getChoices()) {
                        if (c.getCount() > 0) {
                            str += c.getTitle() + ", ";
                        }
                    }
                } else {
                    str += group.getTitle() + ", ";
                }
            }
            return !str.isEmpty() ? str.substring(0, str.length() - 2) : str;
        }
    }

    /**
     * True when either summary is non-empty, that is, when at least one modifier passes the
     * summary rules above.
     */
    public boolean needToReduceHeight() {
        return !groupModifiersToString().equals("")
                || !singleModifiersToString().equals("");
    }

    /**
     * Resets the item from product p for venueID. Quantity becomes 1, and price becomes the
     * product's price with modifiers at venueID. Each per-venue Price is recomputed with
     * getPriceWithModifiers for its own venue. id and image are left as they were.
     */
    public void copyFromProduct(Product p, String venueID) {
        setTitle(p.getTitle());
        setQuantity(1);
        setItemID(p.getId());
        setPrice(p.getPriceWithModifiersFromDefaultPrice(venueID));
        setPic(p.getPic());

        // Prices are copied into new Price objects first, so the recalculation below writes into
        // the item's copies and not into the product's list.
        List<Price> pricesList = new ArrayList<>();

        List<Price> pricesFromProduct = p.getPrices();
        if (pricesFromProduct != null) {
            for (Price price : pricesFromProduct) {
                Price cur = new Price();
                cur.setPrice(price.getPrice());
                cur.setVenue(price.getVenue());
                pricesList.add(cur);
            }
        }
        for (Price price : pricesList) {
            price.setPrice(p.getPriceWithModifiers(price.getVenue()));
        }
        setPrices(pricesList);

        List<SingleModifier> singleModifierList = new ArrayList<>();
        // When the product has no single-modifier list, the item keeps the list it already had.
        // The group branch below works the same way.
        if (p.getSingleModifiers() != null) {
            for (SingleModifier modifier : p.getSingleModifiers()) {
                SingleModifier cur = new SingleModifier();
                cur.setCount(modifier.getCount());
                cur.setMax(modifier.getMax());
                cur.setMin(modifier.getMin());
                cur.setModifier_id(modifier.getModifier_id());
                // Each copied single modifier stores the price already resolved for venueID, not
                // the per-venue data.
                cur.setPrice(modifier.getPrice(venueID));
                cur.setTitle(modifier.getTitle());
                singleModifierList.add(cur);
            }
            setSingleModifiers(singleModifierList);
        }

        List<GroupModifier> groupModifierList = new ArrayList<>();
        if (p.getGroupModifiers() != null) {
            for (GroupModifier modifier : p.getGroupModifiers()) {
                GroupModifier cur = new GroupModifier();
                cur.setRequired(modifier.isRequired());
                cur.setTitle(modifier.getTitle());
                cur.setMax(modifier.getMax());
                cur.setMin(modifier.getMin());
                cur.setOrder(modifier.getOrder());
                cur.setId(modifier.getId());
                // A null choices list stays null, so groupModifiersToString will show the group
                // title instead. Otherwise each Choice is rebuilt with its own copy of the price
                // list.
                List<Choice> choices = modifier.getChoices() != null ? new ArrayList<Choice>() : null;
                if (choices != null) for (Choice c : modifier.getChoices()) {
                    choices.add(new Choice(c.getPicture(),
                            c.getDescription(),
                            c.getTitle(),
                            c.isDefaultChoice(),
                            c.getPrice(),
                            c.getOrder(),
                            new ArrayList<Price>(c.getPrices()),
                            c.getId(),
                            c.getCount()));
                }
                cur.setChoices(choices);
                cur.setChoice(modifier.getChoice());
                groupModifierList.add(cur);
            }
            setGroupModifiers(groupModifierList);
        }

        setPoints(p.getPoints());
    }

    /**
     * Compares only itemID, null-safely through TextUtils.equals, and the two modifier summaries.
     * Quantity, price and title are ignored, so the same product with the same selected modifiers
     * matches at any quantity. The summaries are text, so the same modifiers in a different order
     * give different strings and the items are not equal.
     */
    @Override
    public boolean equals(Object o) {
        CurrentOrderItem curOrder = (CurrentOrderItem) o;
        if (!TextUtils.equals(this.getItemID(), curOrder.getItemID())) {
            return false;
        }
        if (!this.singleModifiersToString().equals(curOrder.singleModifiersToString())) {
            return false;
        }
        if (!this.groupModifiersToString().equals(curOrder.groupModifiersToString())) {
            return false;
        }

        return true;
    }

    @Deprecated
    public String getImage() {
        return image;
    }

    @Deprecated
    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return "CurrentOrderItem{" +
                "groupModifiers=" + groupModifiers +
                ", id='" + id + '\'' +
                ", itemID='" + itemID + '\'' +
                ", title='" + title + '\'' +
                ", price=" + price +
                ", quantity=" + quantity +
                ", pic='" + pic + '\'' +
                ", points=" + points +
                ", image='" + image + '\'' +
                ", singleModifiers=" + singleModifiers +
                '}';
    }

    ///////////////////////////////
    ////Parcelable stuff /////////
    /////////////////////////////
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor exactly, because Parcel reads values back
     * by position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.itemID);
        dest.writeString(this.title);
        dest.writeDouble(this.price);
        dest.writeInt(this.quantity);
        dest.writeTypedList(this.prices);
        dest.writeString(this.pic);
        dest.writeInt(this.points);
        dest.writeString(this.image);
        dest.writeTypedList(this.singleModifiers);
        dest.writeTypedList(this.groupModifiers);
    }

    /**
     * createTypedArrayList returns null for a list that was written as null, so prices and both
     * modifier lists can come back null.
     */
    protected CurrentOrderItem(Parcel in) {
        this.id = in.readString();
        this.itemID = in.readString();
        this.title = in.readString();
        this.price = in.readDouble();
        this.quantity = in.readInt();
        this.prices = in.createTypedArrayList(Price.CREATOR);
        this.pic = in.readString();
        this.points = in.readInt();
        this.image = in.readString();
        this.singleModifiers = in.createTypedArrayList(SingleModifier.CREATOR);
        this.groupModifiers = in.createTypedArrayList(GroupModifier.CREATOR);
    }

    public static final Parcelable.Creator<CurrentOrderItem> CREATOR = new Parcelable.Creator<CurrentOrderItem>() {
        @Override
        public CurrentOrderItem createFromParcel(Parcel source) {
            return new CurrentOrderItem(source);
        }

        @Override
        public CurrentOrderItem[] newArray(int size) {
            return new CurrentOrderItem[size];
        }
    };
}
