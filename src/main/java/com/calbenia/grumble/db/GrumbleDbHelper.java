/*
 * Opens the single local database file Grumble.db and builds its schema: the posts table, then the
 * comments and notifications tables, whose foreign keys point at posts and comments. There are no
 * migrations. Any version change, up or down, drops the three tables and recreates them empty.
 */
package com.calbenia.grumble.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GrumbleDbHelper extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "Grumble.db";

    public GrumbleDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The posts table is written out inline here, unlike the other two tables, which take
        // their SQL from their data source classes.
        db.execSQL("CREATE TABLE posts (_id TEXT PRIMARY KEY,text TEXT,owner TEXT,date LONG,image TEXT)");
        db.execSQL(CommentsDatasource.SQL_CREATE_ENTRIES);
        db.execSQL(NotificationsDatasource.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discard all data and recreate the tables
        db.execSQL("DROP TABLE IF EXISTS posts");
        db.execSQL(CommentsDatasource.SQL_DELETE_ENTRIES);
        db.execSQL(NotificationsDatasource.SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade runs the same drop-and-recreate path as an upgrade.
        onUpgrade(db, oldVersion, newVersion);
    }
}
