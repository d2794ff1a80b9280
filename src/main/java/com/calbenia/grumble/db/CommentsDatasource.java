/*
 * Stores comments in the local SQLite comments table through the shared connection from
 * BaseDataSource, so open must have been called first. createComment acts as an upsert: it looks
 * the id up with selectComment and either updates the row or inserts a new one. Rows map to
 * Comment objects through cursorToComment, which relies on the column order of allColumns. Only
 * the owner's name is kept, and the image column is always written as an empty string.
 */
package com.calbenia.grumble.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.calbenia.grumble.model.Comment;
import com.calbenia.grumble.model.User;

import java.util.ArrayList;
import java.util.List;

public class CommentsDatasource extends BaseDataSource {
    /**
     * Order matters because cursorToComment reads by position: index 0 is the id, 3 the owner name
     * and 5 the date. The image at index 4 is not read back.
     */
    private String[] allColumns = {
            CommentsTable._ID,
            CommentsTable.COLUMN_COMMENT_TEXT,
            CommentsTable.COLUMN_COMMENT_POST_ID,
            CommentsTable.COLUMN_COMMENT_OWNER,
            CommentsTable.COLUMN_COMMENT_IMG,
            CommentsTable.COLUMN_COMMENT_DATE
    };

    public CommentsDatasource(Context context) {
        super(context);
    }

    /**
     * The id is a TEXT primary key, and post_id refers to _id in the posts table created by
     * GrumbleDbHelper.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + CommentsTable.TABLE_NAME + " (" +
                    CommentsTable._ID + " TEXT PRIMARY KEY," +
                    CommentsTable.COLUMN_COMMENT_TEXT + TEXT_TYPE + COMMA_SEP +
                    CommentsTable.COLUMN_COMMENT_POST_ID + TEXT_TYPE + COMMA_SEP +
                    CommentsTable.COLUMN_COMMENT_OWNER + TEXT_TYPE + COMMA_SEP +
                    CommentsTable.COLUMN_COMMENT_DATE + LONG_TYPE + COMMA_SEP +
                    CommentsTable.COLUMN_COMMENT_IMG + TEXT_TYPE +", FOREIGN KEY (" + CommentsTable.COLUMN_COMMENT_POST_ID + ") REFERENCES " +
                    "posts(_id)" +
            ");";
    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + CommentsTable.TABLE_NAME;

    public void createComment(Comment comment) {
        // An existing id is routed to updateComment, so calling this twice with the same comment
        // changes the row instead of inserting a duplicate key.
        if(this.selectComment(comment.getId()) != null) {
            this.updateComment(comment);
            return;
        }

        ContentValues values = new ContentValues();
        values.put(CommentsTable._ID, comment.getId());
        values.put(CommentsTable.COLUMN_COMMENT_TEXT, comment.getText());
        values.put(CommentsTable.COLUMN_COMMENT_POST_ID, comment.getPost());
        // Only the owner's name is stored, and getOwner() must not be null here.
        values.put(CommentsTable.COLUMN_COMMENT_OWNER, comment.getOwner().getName());
        values.put(CommentsTable.COLUMN_COMMENT_IMG, "");
        values.put(CommentsTable.COLUMN_COMMENT_DATE, comment.getDate());

        database.insert(CommentsTable.TABLE_NAME, null, values);
    }

    /**
     * Rewrites the text, owner name, image and date for the row with the comment's id, leaving the
     * post id as it was. A comment with no stored row changes nothing.
     */
    public void updateComment(Comment comment) {
        ContentValues values = new ContentValues();
        values.put(CommentsTable.COLUMN_COMMENT_TEXT, comment.getText());
        values.put(CommentsTable.COLUMN_COMMENT_OWNER, comment.getOwner().getName());
        values.put(CommentsTable.COLUMN_COMMENT_IMG, "");
        values.put(CommentsTable.COLUMN_COMMENT_DATE, comment.getDate());

        String where = CommentsTable._ID +" = "+ "?";
        String[] selectionArgs = {comment.getId()};

        database.update(CommentsTable.TABLE_NAME, values, where, selectionArgs);
    }

    public Comment selectComment(String comment_id) {
        String where = CommentsTable._ID +" = "+ "?";
        String[] selectionArgs = {comment_id};
        String sortOrder = CommentsTable._ID;

        Cursor cursor = database.query(
                CommentsTable.TABLE_NAME,  // The table to query
                allColumns,               // The array of columns to return (pass null to get all)
                where,                // The columns for the WHERE clause
                selectionArgs,            // The values for the WHERE clause
                null,                     // don't group the rows
                null,                     // don't filter by row groups
                sortOrder                 // The sort order
        );
        Comment c = null;
        // With no matching row the result stays null. At most one row can match, since the id is
        // the primary key.
        if(cursor.moveToFirst() || cursor.getCount() != 0) {
            c = cursorToComment(cursor);
        }
        cursor.close();

        return c;
    }

    public void deleteComment(Comment comment) {
        String id = comment.getId();
        // Prints the id to standard output before deleting; deleting an id that is not stored
        // removes nothing.
        System.out.println("Comment deleted with id: '" + id + "'");
        database.delete(CommentsTable.TABLE_NAME, CommentsTable._ID
                + " = ?", new String[]{id});
    }

    public List<Comment> getAllComments() {
        List<Comment> comments = new ArrayList<Comment>();

        Cursor cursor = database.query(CommentsTable.TABLE_NAME,
                allColumns, null, null, null, null, null);

        // On an empty table moveToFirst leaves the cursor after the last row, so the loop does not
        // run and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Comment comment = cursorToComment(cursor);
            comments.add(comment);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return comments;
    }

    private Comment cursorToComment(Cursor cursor) {
        Comment comment = new Comment();
        // The returned owner is a new User with only its name set.
        comment.setId(cursor.getString(0));
        comment.setText(cursor.getString(1));
        comment.setPost(cursor.getString(2));
        User owner = new User();
        owner.setName(cursor.getString(3));
        comment.setOwner(owner);
        comment.setDate(cursor.getLong(5));
        return comment;
    }

    public static class CommentsTable implements BaseColumns {
        public static final String TABLE_NAME = "comments";
        public static final String COLUMN_COMMENT_TEXT = "text";
        public static final String COLUMN_COMMENT_POST_ID = "post_id";
        public static final String COLUMN_COMMENT_OWNER = "owner";
        public static final String COLUMN_COMMENT_DATE = "date";
        public static final String COLUMN_COMMENT_IMG = "image";
    }
}
