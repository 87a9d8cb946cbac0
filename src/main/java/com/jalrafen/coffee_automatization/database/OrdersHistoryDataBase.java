/*
 * Stores order history in a SQLite table where each row keeps an order id, a status and the whole
 * order serialized as JSON with LoganSquare. Every public static method takes the helper from
 * getInstance and the cached writable handle, and the helper-level methods close both when they
 * finish, so each call starts with a freshly opened connection. UpdateDatabase reconciles an
 * incoming list against the stored one. It inserts new orders and sends changed status or delivery
 * time through the single-purpose update methods.
 */
package com.jalrafen.coffee_automatization.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.bluelinelabs.logansquare.LoganSquare;
import com.jalrafen.coffee_automatization.model.OrderHistory;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrdersHistoryDataBase extends SQLiteOpenHelper implements BaseColumns {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "orders_history_database.db";
    private static final String TABLE_NAME = "history_table";
    /**
     * Updates match on this order id column, not on the _ID row key.
     */
    private static final String ORDER_ID = "id";
    /**
     * Status lives in its own column as well as inside the serialized JSON. Status updates touch
     * only this column, so readers take the status from here.
     */
    private static final String ORDER_STATUS = "status";
    private static final String ORDER_SERIALIZED = "order_serialized";

    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME + " (" +
            _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            ORDER_ID + " INTEGER, " +
            ORDER_STATUS + " INTEGER, " +
            ORDER_SERIALIZED + " TEXT);";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    private static SQLiteDatabase myWritableDb;
    private static OrdersHistoryDataBase mInstance;

    private OrdersHistoryDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Also closes and forgets the cached handle. The public methods call this after their work,
     * and the next call then reopens through getMyWritableDatabase.
     */
    public void close() {
        super.close();
        if (null != myWritableDb) {
            myWritableDb.close();
            myWritableDb = null;
        }
    }

    SQLiteDatabase getMyWritableDatabase() {
        if ((myWritableDb == null) || (!myWritableDb.isOpen())) {
            myWritableDb = this.getWritableDatabase();
        }
        return myWritableDb;
    }

    private static OrdersHistoryDataBase getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new OrdersHistoryDataBase(context);
        }
        return mInstance;
    }


    /**
     * If serialization fails, the row is still inserted with only the id and status columns
     * filled.
     */
    public static void addOrderToHistoryDataBase(OrderHistory orderHistory, Context context) {


        OrdersHistoryDataBase historyDatabase = OrdersHistoryDataBase.getInstance(context);
        SQLiteDatabase db = historyDatabase.getMyWritableDatabase();
        try {
            ContentValues cv = new ContentValues();

            cv.put(ORDER_ID, orderHistory.getOrderID());
            cv.put(ORDER_STATUS, orderHistory.getStatus());
            try {
                cv.put(ORDER_SERIALIZED, LoganSquare.serialize(orderHistory));
            } catch (IOException e) {
                Helper.logError("error", "error");
                e.printStackTrace();
            }

            Helper.logError("orderHistory", orderHistory.toString());
            db.insert(TABLE_NAME, null, cv);
            historyDatabase.close();
            db.close();

        } catch (SQLiteException e) {
            e.printStackTrace();
            historyDatabase.close();
            db.close();
            Helper.logError("error", "error db");
        }

    }

    /**
     * Each row's status column overrides the status parsed from JSON. The address is read again
     * from the raw JSON with optString, which yields an empty string when the key is missing. Rows
     * that fail to parse are skipped. The list is then reversed from the query's order, which has
     * no ORDER BY.
     */
    public static List<OrderHistory> readHistoryFromDataBase(Context context) {

        OrdersHistoryDataBase historyDatabase = OrdersHistoryDataBase.getInstance(context);
        SQLiteDatabase db = historyDatabase.getMyWritableDatabase();

        List<OrderHistory> orderHistoryList = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NAME,
                null,
                null,
                null,
                null, null,
                null);

        cursor.moveToFirst();
        do {
            try {
                String orderHistoryString = cursor.getString(cursor.getColumnIndex(ORDER_SERIALIZED));
                int status = cursor.getInt(cursor.getColumnIndex(ORDER_STATUS));
                OrderHistory orderHistory = LoganSquare.parse(orderHistoryString, OrderHistory.class);
                orderHistory.setStatus(status);
                JSONObject jsonObject = new JSONObject(orderHistoryString);
                orderHistory.setAddress(jsonObject.optString("address"));
                Helper.logError("orderHistoryJSON", jsonObject.toString());
                Helper.logError("orderHistoryJSON", jsonObject.optString("address"));
                Helper.logError("orderHistory", orderHistoryString.toString());
                orderHistoryList.add(orderHistory);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } while (cursor.moveToNext());
        cursor.close();
        historyDatabase.close();
        db.close();
        Collections.reverse(orderHistoryList);
        return orderHistoryList;

    }

    /**
     * Takes the most recently inserted row (limit "1", newest _ID first). Returns a new empty OrderHistory
     * when the table is empty or parsing fails.
     */
    public static OrderHistory readLastOrderFromDataBase(Context context) {

        OrdersHistoryDataBase historyDatabase = OrdersHistoryDataBase.getInstance(context);
        SQLiteDatabase db = historyDatabase.getMyWritableDatabase();

        OrderHistory orderHistory = new OrderHistory();
        Cursor cursor = db.query(TABLE_NAME,
                null,
                null,
                null,
                null, null,
                _ID + " DESC",
                "1");

        // moveToNext from the cursor's starting position lands on the single row when there is
        // one.
        if(cursor.moveToNext()) {
            try {
                String orderHistoryString = cursor.getString(cursor.getColumnIndex(ORDER_SERIALIZED));
                int status = cursor.getInt(cursor.getColumnIndex(ORDER_STATUS));
                orderHistory = LoganSquare.parse(orderHistoryString, OrderHistory.class);
                orderHistory.setStatus(status);
                JSONObject jsonObject = new JSONObject(orderHistoryString);
                orderHistory.setAddress(jsonObject.optString("address"));
                Helper.logError("orderHistoryJSON", jsonObject.toString());
                Helper.logError("orderHistoryJSON", jsonObject.optString("address"));
                Helper.logError("orderHistory", orderHistoryString.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
         }
        cursor.close();
        historyDatabase.close();
        db.close();
        return orderHistory;

    }

    /**
     * Writes only the status column, for every row whose order id matches. The serialized JSON
     * keeps its old status, which is why the readers override it from this column.
     */
    public static void updateStatusHistoryDataBase(OrderHistory orderHistory, Context context) {

        OrdersHistoryDataBase historyDatabase = OrdersHistoryDataBase.getInstance(context);
        SQLiteDatabase db = historyDatabase.getMyWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put(ORDER_STATUS, orderHistory.getStatus());
        db.update(TABLE_NAME,
                cv,
                "id=?",
                new String[]{String.valueOf(orderHistory.getOrderID())});

        historyDatabase.close();
        db.close();

    }

    /**
     * Replaces the serialized JSON in rows matching the order id, carrying the object's delivery
     * time and current status; the status column itself is left untouched.
     */
    public static void updateTimeHistoryDataBase(OrderHistory orderHistory, Context context) {

        OrdersHistoryDataBase historyDatabase = OrdersHistoryDataBase.getInstance(context);
        SQLiteDatabase db = historyDatabase.getMyWritableDatabase();

        ContentValues cv = new ContentValues();
        try {
            cv.put(ORDER_SERIALIZED, LoganSquare.serialize(orderHistory));
        } catch (IOException e) {
            e.printStackTrace();
        }
        db.update(TABLE_NAME,
                cv,
                "id=?",
                new String[]{orderHistory.getOrderID()});

        historyDatabase.close();
        db.close();

    }

    /**
     * Modifies historyOrderArrayList, the stored list, in place. listFromDB holds the incoming
     * orders, whose delivery times are scaled by 1000 before they are compared with stored ones.
     * Example: incoming 1700 against stored 1700000 is unchanged, while incoming 1800 sets the
     * stored time to 1800000.
     */
    public static void UpdateDatabase(List<OrderHistory> historyOrderArrayList, List<OrderHistory> listFromDB, Context context) {

        //сделать hash map id == id
        // проверить, есть ли такой id в базе из бд. если нет - добавить.
        // если есть то сравнить статусы и время и поменять

        Map<String, Integer> mapOrderIDStatus = getMapOrderIDStatus(historyOrderArrayList);

        for (int i = 0; i < listFromDB.size(); i++) {
            String orderID = listFromDB.get(i).getOrderID();
            if (!mapOrderIDStatus.containsKey(orderID)) {
                // The insert runs before the scaling on the next line, so the serialized row keeps
                // the incoming unscaled time while the in-memory copy is scaled.
                addOrderToHistoryDataBase(listFromDB.get(i), context);
                listFromDB.get(i).setDeliveryTime(listFromDB.get(i).getDeliveryTime() * 1000L);
                historyOrderArrayList.add(listFromDB.get(i));
            } else {
                // This lookup cannot return null here, because the map was built from the same
                // list.
                OrderHistory oldOrder = getOrderByID(historyOrderArrayList, orderID);
                if (mapOrderIDStatus.get(orderID).intValue() != listFromDB.get(i).getStatus()) {
                    oldOrder.setStatus(listFromDB.get(i).getStatus());
                    updateStatusHistoryDataBase(listFromDB.get(i), context);
                }

                // oldOrder already carries any status change made just above, so the rewritten
                // JSON includes it.
                if (listFromDB.get(i).getDeliveryTime() * 1000L != oldOrder.getDeliveryTime()) {
                    oldOrder.setDeliveryTime(listFromDB.get(i).getDeliveryTime() * 1000L);
                    updateTimeHistoryDataBase(oldOrder, context);

                }
            }

        }
    }

    /**
     * When ids repeat, the status of the last entry wins.
     */
    private static Map<String, Integer> getMapOrderIDStatus(List<OrderHistory> list) {
        Map<String, Integer> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            map.put(list.get(i).getOrderID(), list.get(i).getStatus());
        }
        return map;
    }

    /**
     * Returns the first order whose id equals anId, or null when none does.
     */
    private static OrderHistory getOrderByID(List<OrderHistory> list, String anId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getOrderID().equals(anId)) {
                return list.get(i);
            }
        }
        return null;
    }
}
