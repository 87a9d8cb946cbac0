/*
 * Forms one node of the menu tree: a header, its products and its nested subcategories. The same
 * type repeats at every level. LoganSquare fills it from JSON, and Parcelable writes the whole
 * subtree recursively through Category.CREATOR. Both lists start empty, but JSON, the setters or a
 * parcel can leave them null. getCategories repairs that case; getItems does not.
 */
package com.jalrafen.coffee_automatization.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu category: its header (info), its products (items) and its subcategories.
 */
@JsonObject
public class Category implements Parcelable {
    @JsonField(name = "info")
    public Info info;

    /**
     * The field is public and can be replaced without the setter. getItems returns whatever is
     * stored, null included.
     */
    @JsonField(name = "items", typeConverter = MapperTypeConverters.ProductList.class)
    public List<Product> items = new ArrayList<>();

    @JsonField(name = "categories")
    private List<Category> categories = new ArrayList<>();

    public Category() {
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public List<Product> getItems() {
        return items;
    }

    public void setItems(List<Product> items) {
        this.items = items;
    }

    /**
     * Never null: a category without subcategories gets an empty list.
     */
    public List<Category> getCategories() {
        if (categories == null) {
            categories = new ArrayList<>();
        }
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    /**
     * The category picture, kept in its info.
     */
    public String getPic() {
        // Returns null when the category has no info, instead of throwing.
        return info == null ? null : info.getPic();
    }

    @Override
    public String toString() {
        // Prints counts rather than contents, e.g. "Category{info=…, items=3, categories=0}". A
        // null item list counts as 0.
        return "Category{info=" + info + ", items=" + (items == null ? 0 : items.size())
                + ", categories=" + getCategories().size() + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.info, flags);
        dest.writeTypedList(this.items);
        dest.writeTypedList(this.categories);
    }

    /**
     * Reads in the order writeToParcel writes. Subcategories are rebuilt recursively through this
     * class's own CREATOR.
     */
    protected Category(Parcel in) {
        this.info = in.readParcelable(Info.class.getClassLoader());
        this.items = in.createTypedArrayList(Product.CREATOR);
        this.categories = in.createTypedArrayList(Category.CREATOR);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
