package com.jalrafen.coffee_automatization.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.jalrafen.coffee_automatization.model.News;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store for news items. Each row is keyed by the server's id string in the "id" column, not
 * by _id. All access goes through static methods that share one helper and one cached writable
 * handle.
 */
public class NewsDatabase extends SQLiteOpenHelper implements BaseColumns {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "news.db";
    private static final String TABLE_NAME = "news_table";
    private static final String NEWS_ID = "id";
    private static final String IMAGE = "image";
    private static final String TITLE = "title";
    private static final String TEXT = "text";
    private static final String REPEAT_COUNT = "repeat_count";
    private static final String REPEAT_EVERY = "repeat_every";
    private static final String SHOWED = "showed";
    private static final String SHOWED_TIMES = "showed_times";
    private static final String START_COUNT = "start_count";


    /**
     * _id is only the local row key. Every match, update and delete goes by the "id" column,
     * stored as TEXT. The showed flag is kept as INTEGER 0/1 and read back as "!= 0".
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " +
            TABLE_NAME + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            NEWS_ID + " TEXT, " +
            TEXT + " TEXT, " +
            TITLE + " TEXT, " +
            IMAGE + " TEXT, " +
            REPEAT_COUNT + " INTEGER, " +
            REPEAT_EVERY + " INTEGER, " +
            START_COUNT + " INTEGER, " +
            SHOWED_TIMES + " INTEGER, " +
            SHOWED + " INTEGER);";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    /**
     * One static handle is shared by every call. It is reopened lazily by getMyWritableDatabase
     * after close().
     */
    private static SQLiteDatabase myWritableDb;
    private static NewsDatabase mInstance;

    private NewsDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * Clearing the cached handle after closing makes the next getMyWritableDatabase call open a
     * fresh one instead of returning a closed one.
     */
    public void close() {
        super.close();
        if (null != myWritableDb) {
            myWritableDb.close();
            myWritableDb = null;
        }
    }

    /**
     * Returns the cached handle, reopening it when it is null or has been closed.
     */
    private SQLiteDatabase getMyWritableDatabase() {
        if ((myWritableDb == null) || (!myWritableDb.isOpen())) {
            myWritableDb = this.getWritableDatabase();
        }
        return myWritableDb;
    }

    /**
     * Synchronized so that concurrent first calls still create only one helper.
     */
    private static synchronized NewsDatabase getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new NewsDatabase(context);
        }
        return mInstance;
    }


    /**
     * Merges the server list into the table inside one transaction. Stored ids that are also in
     * the list are updated, new ids are inserted, and stored ids absent from the list are deleted,
     * so an empty list empties the table. The same list object is returned, with the stored
     * counters copied onto the items that matched.
     */
    public static List<News> syncNews(List<News> listFromNetwork, Context context) {
        NewsDatabase newsDatabase = NewsDatabase.getInstance(context);
        SQLiteDatabase db = newsDatabase.getMyWritableDatabase();
        db.beginTransaction();

        try {
            List<News> listFromDataBase = new ArrayList<>();

            String sortOrder = null;
            Cursor cursor = db.query(TABLE_NAME,  // The table to query
                    null,             // The array of columns to return (pass null to get all)
                    null,              // The columns for the WHERE clause
                    null,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    sortOrder               // The sort order
            );

            // The do-while reads a row before calling moveToNext, so an empty table has to be
            // skipped here.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    News news = new News();
                    // A row that fails to read is left out of the list instead of aborting the
                    // whole sync.
                    try {
                        news.setId(cursor.getString(cursor.getColumnIndex(NEWS_ID)));
                        news.setImageUrl(cursor.getString(cursor.getColumnIndex(IMAGE)));
                        news.setText(cursor.getString(cursor.getColumnIndex(TEXT)));
                        news.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                        news.setRepeatCount(cursor.getInt(cursor.getColumnIndex(REPEAT_COUNT)));
                        news.setRepeatEvery(cursor.getInt(cursor.getColumnIndex(REPEAT_EVERY)));
                        news.setShowed(cursor.getInt(cursor.getColumnIndex(SHOWED)) != 0);
                        news.setShowedTimes(cursor.getInt(cursor.getColumnIndex(SHOWED_TIMES)));
                        news.setStartCount(cursor.getInt(cursor.getColumnIndex(START_COUNT)));

                        listFromDataBase.add(news);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
            for (int i = 0; i < listFromNetwork.size(); i++) {
                News newsFromNetwork = listFromNetwork.get(i);
                boolean contains = false;
                for (int k = 0; k < listFromDataBase.size(); k++) {
                    News newsFromDataBase = listFromDataBase.get(k);

                    if (newsFromDataBase.getId().equals(newsFromNetwork.getId())) {
                        contains = true;
                        // ставим showed с бд
                        newsFromNetwork.setShowed(newsFromDataBase.isShowed());
                        // Sync values leave showed_times and start_count untouched in the row, so
                        // local counters survive a server refresh; showed is written back as stored.
                        db.update(TABLE_NAME,
                                createCVFromNewsObjectForSync(newsFromNetwork),
                                NewsDatabase.NEWS_ID + " = ?",
                                new String[]{String.valueOf(newsFromDataBase.getId())});
                        // Copies the stored display state onto the returned item so callers see
                        // the counters kept on the device, not the server's.
                        newsFromNetwork.setShowedTimes(newsFromDataBase.getShowedTimes());
                        newsFromNetwork.setStartCount(newsFromDataBase.getStartCount());
                        // One match is enough. The update's WHERE clause already covers every row
                        // carrying this id.
                        break;
                    }
                }
                // No stored row has this id, so the whole item is inserted, including the counters
                // it came with.
                if (!contains) {
                    db.insert(TABLE_NAME,
                            null,
                            createCVFromNewsObjectForInserting(newsFromNetwork));
                }
            }
            //удаление новостей которые есть в БД по не пришли с сервре
            for (int i = 0; i < listFromDataBase.size(); i++) {
                News newsFromDatabase = listFromDataBase.get(i);
                boolean contains = false;
                for (int k = 0; k < listFromNetwork.size(); k++) {
                    News newsFromNetwork = listFromNetwork.get(k);

                    if (newsFromDatabase.getId().equals(newsFromNetwork.getId())) {
                        contains = true;
                        break;
                    }
                }
                if (!contains) {
                    db.delete(TABLE_NAME, NewsDatabase.NEWS_ID + " = ?",
                            new String[]{String.valueOf(newsFromDatabase.getId())});
                }
            }

            // Only reached when no SQLiteException was thrown. Otherwise endTransaction rolls back
            // every insert, update and delete made by this sync.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return listFromNetwork;
    }

    /**
     * Writes display state only for items that already have a stored row. Items without a row are
     * neither inserted nor deleted, and the list is returned unchanged.
     */
    public static List<News> updateNews(List<News> listFromNetwork, Context context) {
        Log.e("newsDb","updateNews");
        NewsDatabase newsDatabase = NewsDatabase.getInstance(context);
        SQLiteDatabase db = newsDatabase.getMyWritableDatabase();
        db.beginTransaction();

        try {
            List<News> listFromDataBase = new ArrayList<>();

            String sortOrder = null;
            Cursor cursor = db.query(TABLE_NAME,  // The table to query
                    null,             // The array of columns to return (pass null to get all)
                    null,              // The columns for the WHERE clause
                    null,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    sortOrder               // The sort order
            );

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    News news = new News();
                    try {
                        news.setId(cursor.getString(cursor.getColumnIndex(NEWS_ID)));
                        news.setImageUrl(cursor.getString(cursor.getColumnIndex(IMAGE)));
                        news.setText(cursor.getString(cursor.getColumnIndex(TEXT)));
                        news.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                        news.setRepeatCount(cursor.getInt(cursor.getColumnIndex(REPEAT_COUNT)));
                        news.setRepeatEvery(cursor.getInt(cursor.getColumnIndex(REPEAT_EVERY)));
                        news.setShowed(cursor.getInt(cursor.getColumnIndex(SHOWED)) != 0);
                        news.setShowedTimes(cursor.getInt(cursor.getColumnIndex(SHOWED_TIMES)));
                        news.setStartCount(cursor.getInt(cursor.getColumnIndex(START_COUNT)));

                        listFromDataBase.add(news);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
            for (int i = 0; i < listFromNetwork.size(); i++) {
                News newsFromNetwork = listFromNetwork.get(i);
                for (int k = 0; k < listFromDataBase.size(); k++) {
                    News newsFromDataBase = listFromDataBase.get(k);

                    if (newsFromDataBase.getId().equals(newsFromNetwork.getId())) {
                        // Update values include showed, showed_times and start_count, so the
                        // stored counters are replaced by the ones on the passed item.
                        db.update(TABLE_NAME,
                                createCVFromNewsObjectForUpdate(newsFromNetwork),
                                NewsDatabase.NEWS_ID + " = ?",
                                new String[]{String.valueOf(newsFromDataBase.getId())});
                        break;
                    }
                }
            }

            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

        return listFromNetwork;
    }

    /**
     * No sort order is given, so row order is whatever SQLite returns. Returns an empty list when
     * the table is empty or the query throws SQLiteException.
     */
    public static List<News> readAllNews(Context context) {
        List<News> listToReturn = new ArrayList<>();

        NewsDatabase newsDatabase = NewsDatabase.getInstance(context);
        SQLiteDatabase db = newsDatabase.getMyWritableDatabase();
        String sortOrder = null;
        try {
            Cursor cursor = db.query(TABLE_NAME,  // The table to query
                    null,             // The array of columns to return (pass null to get all)
                    null,              // The columns for the WHERE clause
                    null,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    sortOrder               // The sort order
            );

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    News news = new News();
                    try {
                        news.setId(cursor.getString(cursor.getColumnIndex(NEWS_ID)));
                        news.setImageUrl(cursor.getString(cursor.getColumnIndex(IMAGE)));
                        news.setText(cursor.getString(cursor.getColumnIndex(TEXT)));
                        news.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                        news.setRepeatCount(cursor.getInt(cursor.getColumnIndex(REPEAT_COUNT)));
                        news.setRepeatEvery(cursor.getInt(cursor.getColumnIndex(REPEAT_EVERY)));
                        news.setShowed(cursor.getInt(cursor.getColumnIndex(SHOWED)) != 0);
                        news.setShowedTimes(cursor.getInt(cursor.getColumnIndex(SHOWED_TIMES)));
                        news.setStartCount(cursor.getInt(cursor.getColumnIndex(START_COUNT)));

                        listToReturn.add(news);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (
                SQLiteException e) {
            e.printStackTrace();
        }

        return listToReturn;
    }

    /**
     * Plain insert with no check for an existing id. Calling it twice with the same item leaves
     * two rows sharing that id.
     */
    public static void addOneNews(News news, Context context) {
        NewsDatabase newsDatabase = NewsDatabase.getInstance(context);
        SQLiteDatabase db = newsDatabase.getMyWritableDatabase();
        try {
            db.insert(TABLE_NAME, null, createCVFromNewsObjectForInserting(news));
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the row for this item if one is stored, otherwise inserts it. The whole table is
     * read to decide which.
     */
    public static void updateOneNews(News news, Context context) {
        NewsDatabase newsDatabase = NewsDatabase.getInstance(context);
        SQLiteDatabase db = newsDatabase.getMyWritableDatabase();
        try {
            List<News> listFromDataBase = new ArrayList<>();

            String sortOrder = null;
            Cursor cursor = db.query(TABLE_NAME,  // The table to query
                    null,             // The array of columns to return (pass null to get all)
                    null,              // The columns for the WHERE clause
                    null,          // The values for the WHERE clause
                    null,                   // don't group the rows
                    null,                   // don't filter by row groups
                    sortOrder               // The sort order
            );

            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                do {
                    News newsFromDB = new News();
                    try {
                        newsFromDB.setId(cursor.getString(cursor.getColumnIndex(NEWS_ID)));
                        newsFromDB.setImageUrl(cursor.getString(cursor.getColumnIndex(IMAGE)));
                        newsFromDB.setText(cursor.getString(cursor.getColumnIndex(TEXT)));
                        newsFromDB.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                        newsFromDB.setRepeatCount(cursor.getInt(cursor.getColumnIndex(REPEAT_COUNT)));
                        newsFromDB.setRepeatEvery(cursor.getInt(cursor.getColumnIndex(REPEAT_EVERY)));
                        newsFromDB.setShowed(cursor.getInt(cursor.getColumnIndex(SHOWED)) != 0);
                        newsFromDB.setShowedTimes(cursor.getInt(cursor.getColumnIndex(SHOWED_TIMES)));
                        newsFromDB.setStartCount(cursor.getInt(cursor.getColumnIndex(START_COUNT)));

                        listFromDataBase.add(newsFromDB);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

            // The choice between update and insert follows News.equals, while the update itself
            // matches rows by the id column.
            if (listFromDataBase.contains(news)) {
                db.update(TABLE_NAME,
                        createCVFromNewsObjectForUpdate(news),
                        NewsDatabase.NEWS_ID + " = ?",
                        new String[]{String.valueOf(news.getId())});
            } else {
                db.insert(TABLE_NAME,
                        null,
                        createCVFromNewsObjectForInserting(news));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every row but keeps the table.
     */
    public static void clearDatabase(Context context) {
        NewsDatabase newsDatabase = NewsDatabase.getInstance(context);
        SQLiteDatabase db = newsDatabase.getMyWritableDatabase();

        try {
            db.delete(TABLE_NAME, null, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Full row including id and counters. Used only when creating rows.
     */
    private static ContentValues createCVFromNewsObjectForInserting(News news) {
        ContentValues cv = new ContentValues();
        cv.put(NewsDatabase.NEWS_ID, news.getId());

        cv.put(NewsDatabase.IMAGE, news.getImageUrl());
        cv.put(NewsDatabase.TITLE, news.getTitle());
        cv.put(NewsDatabase.TEXT, news.getText());

        cv.put(NewsDatabase.REPEAT_COUNT, news.getRepeatCount());
        cv.put(NewsDatabase.REPEAT_EVERY, news.getRepeatEvery());
        cv.put(NewsDatabase.START_COUNT, news.getStartCount());

        cv.put(NewsDatabase.SHOWED, news.isShowed() ? 1 : 0);
        cv.put(NewsDatabase.SHOWED_TIMES, news.getShowedTimes());

        Log.e("newsDb","insert start count: " + news.getStartCount());
        return cv;
    }

    /**
     * Omits id, showed_times and start_count, so those stored columns keep their values through a
     * sync.
     */
    private static ContentValues createCVFromNewsObjectForSync(News news) {
        ContentValues cv = new ContentValues();

        cv.put(NewsDatabase.IMAGE, news.getImageUrl());
        cv.put(NewsDatabase.TITLE, news.getTitle());
        cv.put(NewsDatabase.TEXT, news.getText());

        cv.put(NewsDatabase.REPEAT_COUNT, news.getRepeatCount());
        cv.put(NewsDatabase.REPEAT_EVERY, news.getRepeatEvery());

        cv.put(NewsDatabase.SHOWED, news.isShowed() ? 1 : 0);
        Log.e("newsDb","sync start count: " + news.getStartCount());

        return cv;
    }

    /**
     * Every column except id. Used when the caller's counters should replace the stored ones.
     */
    private static ContentValues createCVFromNewsObjectForUpdate(News news) {
        ContentValues cv = new ContentValues();

        cv.put(NewsDatabase.IMAGE, news.getImageUrl());
        cv.put(NewsDatabase.TITLE, news.getTitle());
        cv.put(NewsDatabase.TEXT, news.getText());

        cv.put(NewsDatabase.REPEAT_COUNT, news.getRepeatCount());
        cv.put(NewsDatabase.REPEAT_EVERY, news.getRepeatEvery());
        cv.put(NewsDatabase.SHOWED_TIMES, news.getShowedTimes());
        cv.put(NewsDatabase.SHOWED, news.isShowed() ? 1 : 0);
        cv.put(NewsDatabase.START_COUNT, news.getStartCount());

        Log.e("newsDb","update start count: " + news.getStartCount());

        return cv;
    }

}
