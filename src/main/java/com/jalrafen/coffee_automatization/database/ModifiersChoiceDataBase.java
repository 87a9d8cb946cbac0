/*
 * Stores modifier selections per product in SQLite, one row holding a product id plus group and
 * single modifier lists serialized to JSON by LoganSquare. addChoiceDataBase inserts a row,
 * readProduct finds a row by id and rebuilds a Product carrying just those two lists, and
 * updateChoiceDataBase rewrites the lists of rows matching a product's id. All three share a
 * lazily built singleton helper and a cached static writable handle. They close both when they
 * finish, so each call reopens the database through getMyWritableDatabase.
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
import com.jalrafen.coffee_automatization.model.GroupModifier;
import com.jalrafen.coffee_automatization.model.Product;
import com.jalrafen.coffee_automatization.model.SingleModifier;

import java.io.IOException;
import java.util.List;

public class ModifiersChoiceDataBase extends SQLiteOpenHelper implements BaseColumns {


    //Modifiers choose database column headings
    private static final String PRODUCT_ID = "id";
    private static final String GROUP_MODIFIERS_CHOICE = "group_choice";
    private static final String SINGLE_MODIFIERS_CHOICE = "single_choice";
    private static final String TABLE_NAME = "modifiers_table";

    // If you change the database schema, you must increment the database version.
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "modifiers_choice.db";
    /**
     * Cached writable handle shared by all calls; close nulls it so it is reopened on demand.
     */
    private static SQLiteDatabase myWritableDb;
    private static ModifiersChoiceDataBase mInstance;

    /**
     * The text id column has no unique constraint, so rows for the same product can accumulate;
     * _ID is only the autoincrement row key.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    PRODUCT_ID + " TEXT, " +
                    SINGLE_MODIFIERS_CHOICE + " TEXT, " +
                    GROUP_MODIFIERS_CHOICE + " TEXT);";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    private ModifiersChoiceDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    @Override
    public void close() {
        super.close();
        if (myWritableDb != null) {
            myWritableDb.close();
            myWritableDb = null;
        }
    }

    /**
     * Returns the cached handle while it is open and reopens it otherwise, since each public
     * method closes it afterwards.
     */
    SQLiteDatabase getMyWritableDatabase() {
        if (myWritableDb == null || !myWritableDb.isOpen()) {
            myWritableDb = this.getWritableDatabase();
        }
        return myWritableDb;
    }

    /**
     * Lazily creates the one helper; a context passed after the first call is ignored.
     */
    private static ModifiersChoiceDataBase getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ModifiersChoiceDataBase(context);
        }
        return mInstance;
    }

    /**
     * Always inserts a new row, so calling twice for product "A" leaves two rows with id "A", and
     * readProduct then reads whichever of them the query returns first.
     */
    public static void addChoiceDataBase(String productId, List<GroupModifier> groupModifierChoice,
                                         List<SingleModifier> singleModifiersChoice, Context context) {
        ModifiersChoiceDataBase mModifiersChoiceDB = getInstance(context);
        SQLiteDatabase db = mModifiersChoiceDB.getMyWritableDatabase();

        try {
            ContentValues cv = new ContentValues();
            cv.put(PRODUCT_ID, productId);
            // If either serialization throws, the remaining put is skipped and the row is inserted
            // with only the values put so far.
            try {
                cv.put(GROUP_MODIFIERS_CHOICE, LoganSquare.serialize(groupModifierChoice, GroupModifier.class));
                cv.put(SINGLE_MODIFIERS_CHOICE, LoganSquare.serialize(singleModifiersChoice, SingleModifier.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            db.insert(TABLE_NAME, null, cv);
        } catch (SQLiteException se) {
            se.printStackTrace();
        } finally {
            mModifiersChoiceDB.close();
            db.close();
        }
    }

    /**
     * Returns null when no row matches, when a list fails to parse, or on any other exception.
     * Otherwise the Product has only its group and single modifier lists set, with other fields
     * left as new Product() leaves them.
     */
    public static Product readProduct(String productId, Context context) {
        ModifiersChoiceDataBase modifiersChoiceDB = getInstance(context);
        SQLiteDatabase db = modifiersChoiceDB.getMyWritableDatabase();

        Product product = new Product();

        try {

            // The id is bound as a parameter and matched against the text id column, not _ID.
            Cursor dbCursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE id = ?",
                    new String[]{productId});

            if (dbCursor.getCount() != 0) {

                // With duplicate rows for one id and no ORDER BY, the first row the query yields
                // wins.
                dbCursor.moveToFirst();

                try {
                    product.setGroupModifiers(LoganSquare.parseList(dbCursor.getString(dbCursor.getColumnIndex(GROUP_MODIFIERS_CHOICE)), GroupModifier.class));
                    product.setSingleModifiers(LoganSquare.parseList(dbCursor.getString(dbCursor.getColumnIndex(SINGLE_MODIFIERS_CHOICE)), SingleModifier.class));
                } catch (IOException e) {
                    dbCursor.close();
                    return null;
                }

                dbCursor.close();
            }


            else {
                dbCursor.close();
                return null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        } finally {
            modifiersChoiceDB.close();
            db.close();
        }
        return product;
    }

    /**
     * Matches every row whose id equals String.valueOf(product.getId()), so duplicate rows left by
     * repeated inserts all get the same lists; if none match, nothing is written and no row is
     * added.
     */
    public static void updateChoiceDataBase(Product product, Context context) {
        ModifiersChoiceDataBase mModifiersChoiceDB = getInstance(context);
        SQLiteDatabase db = mModifiersChoiceDB.getMyWritableDatabase();

        ContentValues cv = new ContentValues();
        // A serialization failure is only printed, and the update goes ahead with whichever lists
        // were put.
        try {
            cv.put(GROUP_MODIFIERS_CHOICE, LoganSquare.serialize(product.getGroupModifiers(), GroupModifier.class));
            cv.put(SINGLE_MODIFIERS_CHOICE, LoganSquare.serialize(product.getSingleModifiers(), SingleModifier.class));
        } catch (IOException e) {
            e.printStackTrace();
        }
        db.update(TABLE_NAME, cv, "id=?", new String[]{String.valueOf(product.getId())});

        mModifiersChoiceDB.close();
        db.close();
    }
}
