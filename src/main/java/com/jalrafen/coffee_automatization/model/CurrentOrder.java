/*
 * Holds the order being built in the app: the chosen items, gifts and order gifts, the venue,
 * comment, payment, client and totals. Items are added and removed one unit at a time, and an item
 * equal to an existing entry raises that entry's quantity instead of being stored. Sums and counts
 * are recalculated from the lists on every call. repeat builds a new order from an OrderHistory by
 * looking up each product and modifier in the cached menu. If any of them is missing, it shows a
 * toast, sends an analytics event and gives up.
 */
package com.jalrafen.coffee_automatization.model;

import android.content.Context;
import android.text.TextUtils;

import com.jalrafen.coffee_automatization.AnalyticsTracker;
import com.jalrafen.coffee_automatization.R;
import com.jalrafen.coffee_automatization.cache.LoadedData;
import com.jalrafen.coffee_automatization.cache.UserData;
import com.jalrafen.coffee_automatization.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class CurrentOrder {
    public String orderID;
    public String venueID;
    public String coordinates;
    public String comment;
    public int deviceType;
    public double total;
    public double delivery;
    /**
     * getGiftsBalance recalculates this on every call, so any value stored through setGiftsBalance
     * is overwritten then.
     */
    public int giftsBalance;
    /**
     * The three lists start empty so the add methods work right away. Setters and the JSON mapper
     * can still replace them with null.
     */
    public List<CurrentOrderItem> items= new ArrayList<>();
    public List<CurrentOrderItem> gifts= new ArrayList<>();
    public List<CurrentOrderItem> orderGifts= new ArrayList<>();
    public Payment payment;
    public Client client;

    public double getDelivery() {
        return delivery;
    }

    public void setDelivery(double delivery) {
        this.delivery = delivery;
    }

    /**
     * Adds points times quantity over all gifts. Example: two gifts at 50 points plus one at 30
     * gives 130. A null list gives 0.
     */
    public int getGiftsBalance() {
        giftsBalance = 0;
        if(gifts == null)
            return 0;
        for (int i = 0; i < gifts.size(); i++) {
            giftsBalance += gifts.get(i).getPoints()*gifts.get(i).getQuantity();
        }
        return giftsBalance;
    }

    public void setGiftsBalance(int giftsBalance) {
        this.giftsBalance = giftsBalance;
    }

    public List<CurrentOrderItem> getGifts() {
        return gifts;
    }

    public void setGifts(List<CurrentOrderItem> gifts) {
        this.gifts = gifts;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getVenueID() {
        return venueID;
    }

    public void setVenueID(String venueID) {
        this.venueID = venueID;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public List<CurrentOrderItem> getItems() {
        return items;
    }

    public void setItems(List<CurrentOrderItem> items) {
        this.items = items;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    /**
     * Matches with CurrentOrderItem.equals. When an equal entry exists, only its quantity rises by
     * one and the passed object is not stored.
     */
    public void addItem(CurrentOrderItem item){
        for (CurrentOrderItem current: getItems()){
            if (current.equals(item)){
                current.quantity++;
                return;
            }
        }
        getItems().add(item);
    }
    /**
     * Lowers the first equal entry's quantity by one and removes the entry when it reaches zero.
     * Returning right after the removal stops the for-each loop from going on over the changed
     * list. An item that is not in the list leaves the order unchanged.
     */
    public void removeItem(CurrentOrderItem item){
        for (CurrentOrderItem current: getItems()){
            if (current.equals(item)){
                current.quantity--;
                if (current.quantity==0){
                    getItems().remove(current);
                }
                return;
            }
        }
    }
    /**
     * Compares by item id alone using TextUtils.equals, which treats two nulls as equal. Returns
     * the quantity of the first match, or 0 if there is none.
     */
    public int getItemQuantity(String ID){
        for (CurrentOrderItem item: getItems()){
            if (TextUtils.equals(item.getItemID(), ID)){
                return item.quantity;
            }
        }
        return 0;
    }
    /**
     * Uses the same merge rule as addItem, applied to the gifts list. The gifts list must not be
     * null here.
     */
    public void addGifts(CurrentOrderItem item){
        List<CurrentOrderItem> list= getGifts();
        Helper.logDebug("Gifts",getGifts().toString());
        for (int i=0; i<list.size();i++){
            CurrentOrderItem current= list.get(i);
            if (current.equals(item)){
                current.quantity++;
                return;
            }
        }
        list.add(item);
    }
    /**
     * Uses the same merge rule for the order-gifts list.
     */
    public void addOrderGifts(CurrentOrderItem item){
        List<CurrentOrderItem> list= getOrderGifts();
        for (int i=0; i<list.size();i++){
            CurrentOrderItem current= list.get(i);
            if (current.equals(item)){
                current.quantity++;
                return;
            }
        }
        list.add(item);
    }

    /**
     * Adds price times quantity using each item's own price. Example: 2 × 150 plus 1 × 90 gives
     * 390.
     */
    public double getFullPrice(){
        double sum=0;
        for (int i=0; i<items.size();i++){
            sum+=items.get(i).getPrice()*items.get(i).getQuantity();
        }
        return sum;
    }

    /**
     * Same sum, but each item is asked for its price at venueId.
     */
    public double getFullPrice(String venueId){
        double sum=0;
        for (int i=0; i<items.size();i++){
            sum+=items.get(i).getPrice(venueId)*items.get(i).getQuantity();
        }
        return sum;
    }
    /**
     * Counts all units across items and gives 0 when the list is null. Gifts are not counted.
     */
    public int getCount(){
        int counter=0;
        if (getItems()!=null)
        for (CurrentOrderItem item: getItems()){
            counter+=item.getQuantity();
        }
        return counter;
    }

    public List<CurrentOrderItem> getOrderGifts() {
        return orderGifts;
    }

    public void setOrderGifts(List<CurrentOrderItem> orderGifts) {
        this.orderGifts = orderGifts;
    }

    // Searches the category tree depth-first for a product with the given id
    public static Product findProduct(final String ID, final List<Category> menu){
        Product product;
        // Each category's own items are checked before its subcategories, and the first id match
        // wins. The recursion stops at categories whose subcategory list is empty.
        for (int i=0;i<menu.size();i++){

            for (int j = 0; j < menu.get(i).getItems().size(); j++) {
                if (menu.get(i).getItems().get(j).getId().equals(ID)){
                   return menu.get(i).getItems().get(j);
                }
            }
            product = findProduct(ID, menu.get(i).getCategories());
            if (product != null)
                return product;
        }
        return null;
    }
    /**
     * Returns a new order whose items copy the history's items, or null as soon as a product or
     * modifier cannot be found in the cached menu. Venue, payment and comment are left unset.
     */
    public static CurrentOrder repeat(Context context, OrderHistory orderHistory){
        CurrentOrder order= new CurrentOrder();
        // This shop id is the argument passed to each menu product's getPrice below, so repeated
        // items take their price from the menu rather than from the history.
        String clientId = UserData.getShopId(context);
        List<CurrentOrderItem> currentOrderItems= new ArrayList<>();
        List<OrderHistoryItem> items=orderHistory.getItems();
        // Get Menu
        List<Category> menu= LoadedData.getMenu(context).getMenu();
        for (int i=0;i<items.size();i++){
            CurrentOrderItem currentOrderItem= new CurrentOrderItem();
            OrderHistoryItem orderHistoryItem= items.get(i);

            // Each history line is looked up in the menu by id. A miss abandons the whole repeat
            // instead of building a partial order.
            Product current= CurrentOrder.findProduct(orderHistoryItem.getId(), menu);
            if (current==null){
                Helper.toast(context,context.getString(R.string.impossibleToRepeatOrder));
                AnalyticsTracker.sendEvent(context, R.string.orderHistoryScreen,
                        "repeat_order_failed",orderHistory.getOrderID()+", "+UserData.getClientID(context));
                Helper.logError("wow its over", "wow0");
                return null;
            }
            currentOrderItem.setItemID(current.getId());
            currentOrderItem.setPrice(current.getPrice(clientId));
            currentOrderItem.setQuantity(orderHistoryItem.getQuantity());
            currentOrderItem.setTitle(current.getTitle());
            List<OrderHistoryModifier> groupModifiers= orderHistoryItem.getGroupModifiers();
            List<GroupModifier> modifiers= new ArrayList<>();
            for (int j=0;j<groupModifiers.size();j++){
                // Each modifier is looked up by the found product's id in the menu. A null aborts
                // the repeat the same way a missing product does.
                GroupModifier groupModifier= groupModifiers.get(j).getGroupModifier(context, currentOrderItem.getItemID(), menu);
                if (groupModifier==null){
                    Helper.toast(context,context.getString(R.string.impossibleToRepeatOrder));
                    AnalyticsTracker.sendEvent(context, R.string.orderHistoryScreen,
                            "repeat_order_failed",orderHistory.getOrderID()+", "+UserData.getClientID(context));
                    Helper.logError("wow its over", "wow1");
                    return null;
                }
                modifiers.add(groupModifier);
            }
            List<OrderHistoryModifier> singleModifiers= orderHistoryItem.getSingleModifiers();
            List<SingleModifier> current_singles= new ArrayList<>();
            for (int j=0;j<singleModifiers.size();j++){
                SingleModifier singleModifier= singleModifiers.get(j).getSingleModifier(context, currentOrderItem.getItemID(), menu);
                if (singleModifier==null){
                    Helper.toast(context,context.getString(R.string.impossibleToRepeatOrder));
                    AnalyticsTracker.sendEvent(context, R.string.orderHistoryScreen,
                            "repeat_failed",orderHistory.getOrderID()+", "+UserData.getClientID(context));
                    Helper.logError("wow its over", "wow2");
                    return null;
                }
                current_singles.add(singleModifier);
            }
            currentOrderItem.setGroupModifiers(modifiers);
            currentOrderItem.setSingleModifiers(current_singles);
            // The picture is copied from the history item, not from the menu product.
            currentOrderItem.setPic(orderHistoryItem.getPic());
            currentOrderItems.add(currentOrderItem);
        }
        // Gifts are set to a fresh empty list, so the repeated order carries no gifts. orderGifts
        // stays the empty list the order started with.
        order.setGifts(new ArrayList<CurrentOrderItem>());
        order.setItems(currentOrderItems);
        Helper.logError("wow its over", "wow");
        return order;
    }


}
