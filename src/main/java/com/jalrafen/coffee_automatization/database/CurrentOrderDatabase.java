/*
 * Keeps a single CurrentOrder on disk as LoganSquare JSON text in a one-table SQLite database.
 * Writes always use _ID 1 with replace, so each save overwrites the previous order and the table
 * holds at most one row. Reads take the first row and parse it back, returning null when the table
 * is empty. Both public methods share a lazily created singleton helper and a cached static
 * writable handle, and they close both before returning, so the next call reopens the database
 * through getMyWritableDatabase.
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
import com.jalrafen.coffee_automatization.model.CurrentOrder;
import com.jalrafen.coffee_automatization.util.Helper;

import java.io.IOException;

/**
 * This is used for storing orders with serialized json as string inside CurrentOrderDatabase
 */
public class CurrentOrderDatabase extends SQLiteOpenHelper implements BaseColumns {

    private static final String TABLE_NAME = "current_order_table";
    private static final String ORDER_SERIALIZED = "order_serialized";

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "current_order_database.db";
    /**
     * Cached writable handle shared by all calls; it is cleared in close so that it is reopened on
     * demand.
     */
    private static SQLiteDatabase myWritableDb;
    private static CurrentOrderDatabase mInstance;

    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY, " +
                    ORDER_SERIALIZED + " TEXT);";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    private CurrentOrderDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Closing the helper also nulls the static handle, so the next getMyWritableDatabase call
     * opens a fresh database instead of returning the closed one.
     */
    @Override
    public void close() {
        super.close();
        if (myWritableDb != null) {
            myWritableDb.close();
            myWritableDb = null;
        }
    }

    /**
     * Reuses the cached handle while it is open and otherwise asks the helper for a new one, which
     * is needed because every public method closes the database when done.
     */
    SQLiteDatabase getMyWritableDatabase() {
        if (myWritableDb == null || !myWritableDb.isOpen()) {
            myWritableDb = this.getWritableDatabase();
        }
        return myWritableDb;
    }

    /**
     * Lazily creates the one helper; once it exists, the context passed in later calls is ignored.
     */
    private static CurrentOrderDatabase getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CurrentOrderDatabase(context);
        }
        return mInstance;
    }



    public static void addOrderToCurrentOrderDatabase(CurrentOrder currentOrder, Context context) {
        CurrentOrderDatabase currentOrderDB = getInstance(context);
        SQLiteDatabase db = currentOrderDB.getMyWritableDatabase();

        try {
            ContentValues cv = new ContentValues();
            // The fixed key 1 makes the replace below overwrite the same row each time instead of
            // adding rows.
            cv.put(_ID, 1);
            try {
                cv.put(ORDER_SERIALIZED, LoganSquare.serialize(currentOrder));

            } catch (IOException e) {
                Helper.logError("error", "error");
                e.printStackTrace();
            }
            Helper.logError("currentErrorDB", currentOrder.toString());

            db.replace(TABLE_NAME, null, cv);
            currentOrderDB.close();
            db.close();

        } catch (SQLiteException se) {
            se.printStackTrace();
            currentOrderDB.close();
            db.close();
            Helper.logError("error", "error db");
        }
    }


    public static CurrentOrder readCurrentOrderFromDataBase(Context context) {
        CurrentOrderDatabase currentOrderDB = getInstance(context);
        SQLiteDatabase db = currentOrderDB.getMyWritableDatabase();


        CurrentOrder currentOrder = new CurrentOrder();

        // Selects every row with no filter; with the fixed _ID there is at most one.
        Cursor dbCursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        // An empty table, for example before the first save, takes the else branch and yields
        // null.
        if (dbCursor.moveToFirst()) {
            try {
                String orderString = dbCursor.getString(dbCursor.getColumnIndex(ORDER_SERIALIZED));
                currentOrder = LoganSquare.parse(orderString, CurrentOrder.class);
                Helper.logError("orderHistory", orderString.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        else {
            dbCursor.close();
            currentOrderDB.close();
            db.close();
            return null;
        }

        dbCursor.close();

        currentOrderDB.close();
        db.close();

        return currentOrder;
    }



}
