package com.jalrafen.coffee_automatization.util;

import com.jalrafen.coffee_automatization.ApplicationClass;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.model.Category;
import com.jalrafen.coffee_automatization.model.Menu;

import java.util.List;

/**
 * Looks categories up in the stored menu, for pages that were created with only a category id.
 */
public class MenuStoring {

    private static MenuStoring instance;

    private MenuStoring() {
    }

    public static synchronized MenuStoring getInstance() {
        if (instance == null) {
            instance = new MenuStoring();
        }
        return instance;
    }

    /**
     * The category of the stored menu (searched at every depth) whose info id is categoryId, or
     * null when there is no menu or no such category.
     */
    public Category getCategory(String categoryId) {
        if (categoryId == null) {
            return null;
        }
        Menu menu = LoadedData.getMenu(ApplicationClass.getInstance());
        if (menu == null) {
            return null;
        }
        return find(menu.getMenu(), categoryId);
    }

    private Category find(List<Category> categories, String categoryId) {
        if (categories == null) {
            return null;
        }
        for (Category category : categories) {
            if (category.getInfo() != null && categoryId.equals(category.getInfo().getId())) {
                return category;
            }
            Category found = find(category.getCategories(), categoryId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
