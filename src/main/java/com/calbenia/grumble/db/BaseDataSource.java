/*
 * Base for the SQLite data sources, holding one helper and one database connection in static
 * fields so that every subclass instance shares them. Constructing any data source creates the
 * helper the first time only. open must be called before any query, since subclasses use database
 * directly.
 */
package com.calbenia.grumble.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class BaseDataSource {
    protected static SQLiteDatabase database;
    protected static GrumbleDbHelper dbHelper;

    public static final String QUESTION_MARK = "?";
    public static final String QUOTE = "'";
    public static final String COMMA_SEP = ",";
    public static final String TEXT_TYPE = " TEXT";
    public static final String LONG_TYPE = " LONG";

    public BaseDataSource(Context context) {
        if(dbHelper == null) {
            dbHelper = new GrumbleDbHelper(context);
        }
    }

    public void open() throws SQLException {
        // Reopens when there is no connection yet or the shared one was closed, so repeated open
        // calls reuse a live connection.
        if (database == null || (database != null && !database.isOpen())) {
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Closes the connection shared by every data source, not just this one.
     */
    public void close() {
        if (database.isOpen()) {
            database.close();
        }
    }
}
