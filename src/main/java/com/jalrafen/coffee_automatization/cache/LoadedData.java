/*
 * Caches downloaded catalog data as JSON in a private preferences file that is opened once and
 * kept in a static field: the menu, venues, gifts and two deprecated module payloads. Writers
 * mostly take raw JSON and store it unchanged. Readers parse with LoganSquare and return null when
 * parsing fails. getMenu is the main path: it parses the stored menu, strips restricted categories
 * and products for the user's shop when a venue is picked at startup or only one venue exists,
 * then sorts the tree by order. So setVenuesSize and the CompanyData startup flag both change what
 * getMenu returns.
 */
package com.jalrafen.coffee_automatization.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Menu;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.Restriction;
import com.jalrafen.coffee_automatization.model.Venue;
import com.jalrafen.coffee_automatization.model.module.type0.ModuleType0;
import com.jalrafen.coffee_automatization.model.module.type4.AdditionalProfileFields;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LoadedData {

    private static String MODULE0 = "module0";
    /**
     * Also used as the lock object in getMenu and setMenu, so a menu read and a menu write through
     * this class never interleave.
     */
    private static final String MENU = "menu";
    private static String VENUES = "venues";
    private static String VENUES_SIZE = "venues_size";
    private static String GIFTS = "gifts";
    private static String LOADED_DATA = "loaded_data.emp";
    private static String ADDITIONAL_FIELDS = "additional_fields";

    private static SharedPreferences mSettings;

    private static SharedPreferences getInstance(Context context) {
        if (mSettings == null) {
            mSettings = context.getSharedPreferences(LOADED_DATA, Context.MODE_PRIVATE);
        }
        return mSettings;
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getInstance(context).edit();
    }

    public static Menu getMenu(Context context) {
        Menu menu;
        synchronized (MENU) {
            String json = getInstance(context).getString(MENU, "");
            try {
                menu = LoganSquare.parse(json, Menu.class);
                // Filtering uses the shop id from UserData. It runs when the venue is chosen at
                // startup, or when exactly one venue was recorded by setVenuesSize; otherwise the
                // full menu is kept.
                if (CompanyData.getPickUpVenueAtStartup(context) || getVenuesSize(context) == 1) {
                    String shopId = UserData.getShopId(context);
                    menu.setMenu(applyRestrictions(menu.getMenu(), shopId));
                }
                // Sorting runs after filtering, so only the remaining entries are ordered.
                recursiveSort(menu.getMenu());
            } catch (Exception e) {
                // Any exception, including one thrown during filtering or sorting, is logged. The
                // method then returns null instead of a partly processed menu.
                Helper.logError("was here: " + e.getMessage());
                e.printStackTrace();
                return null;
            }
        }
        return menu;
    }

    /**
     * Sorts in place, ascending by order at every level: categories by their info order, products
     * within each category, then subcategories recursively. Collections.sort is stable, so equal
     * orders keep their stored sequence. For example, orders 3, 1, 2 become 1, 2, 3.
     */
    public static void recursiveSort(List<Category> list) {

        Collections.sort(list, new Comparator<Category>() {
            @Override
            public int compare(Category p1, Category p2) {
                if (p1.getInfo().order > p2.getInfo().order) {
                    return 1;
                } else if (p1.getInfo().order < p2.getInfo().order) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        for (Category category : list) {
            // Null or empty product lists are skipped instead of sorted.
            if (category.getItems() != null && !category.getItems().isEmpty())
                Collections.sort(category.getItems(), new Comparator<Product>() {
                    @Override
                    public int compare(Product p1, Product p2) {
                        if (p1.order > p2.order) {
                            return 1;
                        } else if (p1.order < p2.order) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            if (category.getCategories() != null && !category.getCategories().isEmpty())
                recursiveSort(category.getCategories());
        }
    }

    // Removes products and categories restricted for the given venue, then drops empty categories
    public static List<Category> applyRestrictions(List<Category> categories, String venueId) {
        for (int i = 0; i < categories.size(); i++) {
            List<Product> items = categories.get(i).getItems();
            boolean isRemovedItem;
            // j advances only when nothing was removed, because removing index j shifts the next
            // product into that index. For example, if the products at 0 and 1 are both
            // restricted, both are removed while j stays 0.
            for (int j = 0; items != null && j < items.size(); ) {
                isRemovedItem = false;
                Restriction restriction = items.get(j).getRestrictions();
                if (restriction != null) {
                    List<String> venues = restriction.getVenues();
                    if (venues != null) {
                        // A product is dropped as soon as any venue in its restriction list equals
                        // venueId.
                        for (int k = 0; k < venues.size(); k++) {
                            if (venues.get(k).equals(venueId)) {
                                items.remove(j);
                                isRemovedItem = true;
                                break;
                            }
                        }
                    }
                }

                if (!isRemovedItem) {
                    j++;
                }
            }

            // Relies on getCategories() not being null. Subcategories are filtered before this
            // level's second pass, so a subtree emptied lower down is already pruned when the
            // emptiness check below runs.
            if (categories.get(i).getCategories().size() != 0) {
                applyRestrictions(categories.get(i).getCategories(), venueId);
            }

        }
        boolean isRemovedCategory;
        // The second pass removes categories restricted for the venue, then categories left with
        // no products and no subcategories. Example: category A holds only subcategory B, whose
        // single product is restricted. The recursion removes the product and drops B, so A is
        // dropped here too.
        for (int i = 0; i < categories.size(); ) {
            isRemovedCategory = false;
            Restriction restriction = categories.get(i).getInfo().getRestrictions();
            if (restriction != null) {
                List<String> venues = restriction.getVenues();
                if (venues != null) {
                    for (int k = 0; k < venues.size(); k++) {
                        if (venues.get(k).equals(venueId)) {
                            categories.remove(i);
                            isRemovedCategory = true;
                            break;
                        }
                    }
                }
            }

            // The index advances only when the category is kept, because after a removal the next
            // category has moved into index i.
            if(!isRemovedCategory){
                if ((categories.get(i).getItems() == null || categories.get(i).getItems().isEmpty())
                        && categories.get(i).getCategories().size() == 0) {
                    categories.remove(i);
                } else {
                    i++;
                }
            }
        }

        // The input list is changed in place and also returned.
        return categories;
    }

    public static void setMenu(Context context, String menu) {
        synchronized (MENU) {
            SharedPreferences.Editor editor = getEditor(context);
            editor.remove(MENU);
            editor.putString(MENU, menu);
            editor.commit();
        }
    }

    public static List<Venue> getVenues(Context context) {
        String json = getInstance(context).getString(VENUES, "");
        try {
            return LoganSquare.parseList(json, Venue.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setVenues(Context context, List<Venue> venues) {
        SharedPreferences.Editor editor = getEditor(context);
        try {
            // If serialization throws, putString is never reached. The commit then saves nothing
            // new, and the earlier venue list stays.
            editor.putString(VENUES, LoganSquare.serialize(venues, Venue.class));
        } catch (IOException e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    /**
     * getMenu reads this count, and a value of 1 turns on restriction filtering. It reads 0 when
     * never set.
     */
    public static void setVenuesSize(Context context, int size) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(VENUES_SIZE);
        editor.putInt(VENUES_SIZE, size);
        editor.commit();
    }

    public static int getVenuesSize(Context context) {
        return getInstance(context).getInt(VENUES_SIZE, 0);
    }

    public static List<Product> getGifts(Context context) {
        String json = getInstance(context).getString(GIFTS, "");
        try {
            // Parses the raw JSON stored by setGifts. A parse IOException yields null.
            return LoganSquare.parseList(json, Product.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void setGifts(Context context, String giftResponces) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(GIFTS);
        editor.putString(GIFTS, giftResponces);
        editor.commit();
    }

    @Deprecated
    public static ModuleType0 getModule0(Context context) {
        String json = getInstance(context).getString(MODULE0, "");
        try {
            // A parse failure yields null rather than an exception.
            return LoganSquare.parse(json, ModuleType0.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Deprecated
    public static void setModule0(Context context, String module0) {
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(MODULE0);
        editor.putString(MODULE0, module0);
        editor.commit();
    }

    @Deprecated
    public static void setAdditionalFields(Context context, String additionalFields) {
        getEditor(context)
                .putString(ADDITIONAL_FIELDS, additionalFields)
                .commit();
    }

    @Deprecated
    public static AdditionalProfileFields getAdditionalFields(Context context) {
        String json = getInstance(context).getString(ADDITIONAL_FIELDS, "");
        try {
            // A parse failure yields null, like the other readers in this class.
            return LoganSquare.parse(json, AdditionalProfileFields.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
