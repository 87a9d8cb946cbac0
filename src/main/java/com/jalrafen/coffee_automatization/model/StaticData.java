/*
 * Keeps one eagerly built instance holding the current order and the stop list. setOrder writes
 * the order to CurrentOrderDatabase, and getOrder reads it back from there on every call, so
 * callers get the stored copy rather than the field. The stop list is kept only in memory.
 */
package com.jalrafen.coffee_automatization.model;

import com.jalrafen.coffee_automatization.ApplicationClass;
import com.jalrafen.coffee_automatization.database.CurrentOrderDatabase;

public class StaticData {
    private static final StaticData instance = new StaticData();

    private CurrentOrder order;
    private StopListPositions stopListPositions;

    private StaticData() {
        this.order = CurrentOrderDatabase.readCurrentOrderFromDataBase(ApplicationClass.getInstance());
        if (this.order == null) this.order = new CurrentOrder();
    }

    public static StaticData getInstance() {
        return instance;
    }

    public CurrentOrder getOrder() {
        // Rereads on each call and replaces the field; a null result becomes a fresh CurrentOrder.
        this.order = CurrentOrderDatabase.readCurrentOrderFromDataBase(ApplicationClass.getInstance());
        if (this.order == null) this.order = new CurrentOrder();
        return order;
    }

    public void setOrder(CurrentOrder order) {
        this.order = order;
        CurrentOrderDatabase.addOrderToCurrentOrderDatabase(order, ApplicationClass.getInstance());
    }

    public StopListPositions getStopListPositions() {
        return stopListPositions;
    }

    public void setStopListPositions(StopListPositions stopListPositions) {
        this.stopListPositions = stopListPositions;
    }
}
