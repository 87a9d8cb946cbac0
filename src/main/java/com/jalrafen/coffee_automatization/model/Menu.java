package com.jalrafen.coffee_automatization.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The company menu: its top-level categories.
 */
@JsonObject
public class Menu {
    @JsonField(name = "menu")
    private List<Category> menu = new ArrayList<>();

    public Menu() {
    }

    /**
     * Always an ArrayList (callers cast it), never null.
     */
    public List<Category> getMenu() {
        if (menu == null) {
            menu = new ArrayList<>();
        }
        return menu;
    }

    public void setMenu(List<Category> menu) {
        if (menu == null || menu instanceof ArrayList) {
            this.menu = menu;
        } else {
            this.menu = new ArrayList<>(menu);
        }
    }

    /**
     * Preselects the default choices of every group modifier in the category, its subcategories
     * included, for groups where nothing is picked yet. A tick group (max up to 1) gets its first
     * default choice; a counter group gets one of each default choice up to its max.
     */
    public static void setDefaultGroupModifier(Category category) {
        if (category == null) {
            return;
        }
        if (category.getItems() != null) {
            for (Product product : category.getItems()) {
                if (product.getGroupModifiers() == null) {
                    continue;
                }
                for (GroupModifier modifier : product.getGroupModifiers()) {
                    List<Choice> choices = modifier.getChoices();
                    if (choices == null || modifier.getChoicesCount() > 0) {
                        continue;
                    }
                    for (int i = 0; i < choices.size(); i++) {
                        if (choices.get(i).isDefaultChoice()) {
                            if (!modifier.addChoice(i) || modifier.getMax() <= 1) {
                                break;
                            }
                        }
                    }
                }
            }
        }
        for (Category subcategory : category.getCategories()) {
            setDefaultGroupModifier(subcategory);
        }
    }

    @Override
    public String toString() {
        return "Menu{menu=" + menu + '}';
    }
}
