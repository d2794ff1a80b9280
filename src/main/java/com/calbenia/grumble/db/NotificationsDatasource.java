/*
 * Keeps notification records in the local notifications table, each tied to a post and a last
 * comment id and marked as seen or not. getInstance gives a single lazily created instance built
 * from the application context and opens the shared connection on every call, so callers going
 * through it get an open database. createNotification inserts a new row or, for a known id,
 * updates the existing one. The select methods turn the first matching row into a Notification via
 * cursorToNotification. The seen flag is stored as the text YES or NOT rather than as a number.
 */
package com.calbenia.grumble.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.calbenia.grumble.activity.AnalyticsApplication;
import com.calbenia.grumble.model.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationsDatasource extends BaseDataSource {
    /**
     * post_id refers to posts(_id) and last_comment_id to the comments table's _id. seen is TEXT
     * because it holds YES or NOT.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + NotificationsTable.TABLE_NAME + " (" +
                    NotificationsTable._ID + " TEXT PRIMARY KEY," +
                    NotificationsTable.COLUMN_POST_ID + TEXT_TYPE + COMMA_SEP +
                    NotificationsTable.COLUMN_SEEN + TEXT_TYPE + COMMA_SEP +
                    NotificationsTable.COLUMN_DATE + LONG_TYPE + COMMA_SEP +
                    NotificationsTable.COLUMN_LAST_COMMENT_ID+ TEXT_TYPE +", FOREIGN KEY (" + NotificationsTable.COLUMN_POST_ID + ") REFERENCES " +
                    "posts(_id)" + ", FOREIGN KEY (" + NotificationsTable.COLUMN_LAST_COMMENT_ID + ") REFERENCES " +
                    CommentsDatasource.CommentsTable.TABLE_NAME+"("+CommentsDatasource.CommentsTable._ID+")"+
                    ");";
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + NotificationsTable.TABLE_NAME;
    /**
     * Set once by getInstance and reused afterwards. Instances made with the public constructor
     * are separate objects but still share BaseDataSource's static connection.
     */
    private static NotificationsDatasource notificationsDatasource;
    private String[] allColumns = {
            NotificationsTable._ID,
            NotificationsTable.COLUMN_POST_ID,
            NotificationsTable.COLUMN_SEEN,
            NotificationsTable.COLUMN_DATE,
            NotificationsTable.COLUMN_LAST_COMMENT_ID
    };

    public NotificationsDatasource(Context context) {
        super(context);
    }

    /**
     * open runs on every call, not just the first, so a connection closed elsewhere is reopened
     * before the instance is returned.
     */
    public static NotificationsDatasource getInstance() {
        if(notificationsDatasource == null) {
            notificationsDatasource = new NotificationsDatasource(AnalyticsApplication.getContext());
        }
        notificationsDatasource.open();
        return notificationsDatasource;
    }

    public void createNotification(Notification notification) {
        // A known id goes to updateNotification, which changes only seen and date, so the post_id
        // and last_comment_id of the new object are dropped.
        if (this.selectNotification(notification.getId()) != null) {
            this.updateNotification(notification);
            return;
        }

        ContentValues values = new ContentValues();
        values.put(NotificationsTable._ID, notification.getId());
        values.put(NotificationsTable.COLUMN_POST_ID, notification.getPostId());
        // true becomes YES and false becomes NOT; cursorToNotification turns only YES back into
        // true.
        values.put(NotificationsTable.COLUMN_SEEN, notification.isSeen() ? "YES":"NOT");
        values.put(NotificationsTable.COLUMN_DATE, notification.getDate());
        values.put(NotificationsTable.COLUMN_LAST_COMMENT_ID, notification.getLastCommentId());

        database.insert(NotificationsTable.TABLE_NAME, null, values);
    }

    public void updateNotification(Notification notification) {
        ContentValues values = new ContentValues();
        values.put(NotificationsTable.COLUMN_SEEN, notification.isSeen() ? "YES":"NOT");
        values.put(NotificationsTable.COLUMN_DATE, notification.getDate());

        String where = NotificationsTable._ID + " = " + "?";
        String[] selectionArgs = {notification.getId()};

        database.update(NotificationsTable.TABLE_NAME, values, where, selectionArgs);
    }

    public Notification selectNotification(String notification_id) {
        String where = NotificationsTable._ID +" = "+ "?";
        String[] selectionArgs = {notification_id};
        String sortOrder = NotificationsTable._ID;
        Notification notification = null;

        Cursor cursor = database.query(
                NotificationsTable.TABLE_NAME,      // The table to query
                allColumns,                         // The columns to return
                where,                              // The columns for the WHERE clause
                selectionArgs,                      // The values for the WHERE clause
                null,                               // don't group the rows
                null,                               // don't filter by row groups
                sortOrder                           // The sort order
        );

        // Returns null when no row has this id.
        if (cursor.moveToFirst() || cursor.getCount() != 0) {
            notification = cursorToNotification(cursor);
        }
        cursor.close();

        return notification;
    }

    /**
     * Several rows may share a post id, and sorting by date descending makes the one with the
     * largest date the result. For example, rows dated 100 and 200 for the same post return the
     * one dated 200.
     */
    public Notification selectNotificationByPostId(String postId) {
        String where = NotificationsTable.COLUMN_POST_ID +" = "+ "?";
        String[] selectionArgs = {postId};
        String sortOrder = NotificationsTable.COLUMN_DATE + " DESC";
        Cursor cursor = database.query(
                NotificationsTable.TABLE_NAME,      // The table to query
                allColumns,                         // The array of columns to return (pass null to get all)
                where,                              // The columns for the WHERE clause
                selectionArgs,                      // The values for the WHERE clause
                null,                               // don't group the rows
                null,                               // don't filter by row groups
                sortOrder                           // The sort order
        );
        Notification notification = null;

        if (cursor.moveToFirst() || cursor.getCount() != 0) {
            notification = cursorToNotification(cursor);
        }
        cursor.close();

        return notification;
    }

    public void deleteNotification(Notification notification) {
        String id = notification.getId();
        System.out.println("Notification deleted with id: '" + id + "'");
        database.delete(NotificationsTable.TABLE_NAME, NotificationsTable._ID
                + " = ?", new String[]{id});
    }

    public List<Notification> getAllNotifications() {
        List<Notification> notifications = new ArrayList<Notification>();

        Cursor cursor = database.query(NotificationsTable.TABLE_NAME,
                allColumns, null, null, null, null, null);

        // An empty table leaves the loop unrun and returns an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Notification notification = cursorToNotification(cursor);
            notifications.add(notification);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return notifications;
    }

    /**
     * Reads by position in allColumns order: id, post id, seen, date, last comment id.
     */
    private Notification cursorToNotification(Cursor cursor) {
        Notification notification = new Notification();

        notification.setId(cursor.getString(0));
        notification.setPostId(cursor.getString(1));
        // Any value other than YES, including NOT, reads as not seen, and a null seen value would
        // throw here.
        notification.setSeen(cursor.getString(2).equals("YES"));
        notification.setDate(cursor.getLong(3));
        notification.setLastCommentId(cursor.getString(4));

        return notification;
    }

    /**
     * _ID comes from BaseColumns; the other names are the remaining column names used in the
     * schema and queries.
     */
    public static class NotificationsTable implements BaseColumns {
        public static final String TABLE_NAME = "notifications";
        public static final String COLUMN_POST_ID = "post_id";
        public static final String COLUMN_SEEN = "seen";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_LAST_COMMENT_ID = "last_comment_id";
    }
}
