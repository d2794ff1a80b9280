/*
 * Keeps a local SQLite copy of posts in the posts table, keyed by the post's own string id.
 * createPost looks the id up through selectPost and either inserts a row or hands off to
 * updatePost, so saving one post twice still leaves a single row. Rows are read back through
 * cursorToPost, which relies on the column order shared by selectPost's columns and allColumns.
 * Only the owner's name is stored, so a post read back carries a new User that holds just that
 * name. SQL_CREATE_ENTRIES and SQL_DELETE_ENTRIES hold the statements that create and drop this
 * table.
 */
package com.calbenia.grumble.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.model.User;

import java.util.ArrayList;
import java.util.List;

public class PostsDatasource extends BaseDataSource {
    /**
     * The id column is TEXT rather than an integer rowid alias, so ids are the posts' own strings
     * and must be unique; a second insert with an id already present breaks the primary key, which
     * is why createPost checks for an existing row first.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + PostsTable.TABLE_NAME + " (" +
                    PostsTable._ID + " TEXT PRIMARY KEY," +
                    PostsTable.COLUMN_POST_TEXT + " TEXT," +
                    PostsTable.COLUMN_POST_OWNER + " TEXT," +
                    PostsTable.COLUMN_POST_DATE + " LONG," +
                    PostsTable.COLUMN_POST_IMG + " TEXT)";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + PostsTable.TABLE_NAME;

    /**
     * Column names for the posts table; _ID comes from BaseColumns and names the id column.
     */
    public static class PostsTable implements BaseColumns {
        public static final String TABLE_NAME = "posts";
        public static final String COLUMN_POST_TEXT = "text";
        public static final String COLUMN_POST_OWNER = "owner";
        public static final String COLUMN_POST_IMG = "image";
        public static final String COLUMN_POST_DATE = "date";
    }

    /**
     * Same order as the columns in selectPost, so cursorToPost's indexes 0 to 4 fit both queries.
     */
    private String[] allColumns = {PostsTable._ID, PostsDatasource.PostsTable.COLUMN_POST_TEXT,
            PostsDatasource.PostsTable.COLUMN_POST_OWNER,
            PostsDatasource.PostsTable.COLUMN_POST_IMG,
            PostsDatasource.PostsTable.COLUMN_POST_DATE};

    public PostsDatasource(Context context) {
        super(context);
    }


    /**
     * Works as insert-or-update: when a row with this id exists it is overwritten through
     * updatePost and no insert runs. post.getOwner() must not be null, since its name is read.
     */
    public void createPost(Post post) {
        Post p = selectPost(post.getId());

        if (p != null) {
            //Se o post já existe, atualiza.
            updatePost(post);
            return;
        }

        ContentValues values = new ContentValues();
        values.put(PostsTable._ID, post.getId());
        values.put(PostsTable.COLUMN_POST_TEXT, post.getText());
        values.put(PostsTable.COLUMN_POST_OWNER, post.getOwner().getName());
        values.put(PostsTable.COLUMN_POST_IMG, post.getImage());
        values.put(PostsTable.COLUMN_POST_DATE, post.getDate());

        database.insert(PostsTable.TABLE_NAME, null, values);
    }

    /**
     * Writes every column except the id to the row whose _ID equals post.getId(); where no row has
     * that id, nothing changes.
     */
    public void updatePost(Post post) {
        ContentValues values = new ContentValues();
        values.put(PostsTable.COLUMN_POST_TEXT, post.getText());
        values.put(PostsTable.COLUMN_POST_OWNER, post.getOwner().getName());
        values.put(PostsTable.COLUMN_POST_IMG, post.getImage());
        values.put(PostsTable.COLUMN_POST_DATE, post.getDate());

        String selection = PostsTable._ID + " = ?";
        String[] selectionArgs = {post.getId()};

        database.update(PostsTable.TABLE_NAME, values, selection, selectionArgs);
    }

    /**
     * Returns the row with this id as a Post, or null when there is none; since _ID is the primary
     * key, at most one row matches, so the sort order has no effect.
     */
    public Post selectPost(String id) {
        String selection = PostsTable._ID + " = ?";

        String[] columns = {
                PostsTable._ID,               //ID = 0
                PostsTable.COLUMN_POST_TEXT,  //TEXT = 1
                PostsTable.COLUMN_POST_OWNER, //OWNER = 2
                PostsTable.COLUMN_POST_IMG,   //IMAGE = 3
                PostsTable.COLUMN_POST_DATE   //DATE = 4
        };

        String[] selectionArgs = {id};
        String sortOrder =
                PostsTable._ID;

        Cursor cursor = database.query(
                PostsTable.TABLE_NAME,   // The table to query
                columns,             // The array of columns to return (pass null to get all)
                selection,              // The columns for the WHERE clause
                selectionArgs,          // The values for the WHERE clause
                null,           // don't group the rows
                null,            // don't filter by row groups
                sortOrder               // The sort order
        );

        Post post = null;

        if (cursor.moveToFirst() || cursor.getCount() != 0) {
            post = cursorToPost(cursor);
        }

        cursor.close();
        return post;
    }

    public void deletePost(Post post) {
        String id = post.getId();
        System.out.println("Post deleted with id: '" + id + "'");
        database.delete(PostsTable.TABLE_NAME, PostsTable._ID
                + " = ?", new String[]{id});
    }

    /**
     * No ORDER BY is given, so the list comes in whatever order SQLite returns. An empty table
     * gives an empty list, because isAfterLast is already true after moveToFirst.
     */
    public List<Post> getAllPosts() {
        List<Post> posts = new ArrayList<>();

        Cursor cursor = database.query(PostsTable.TABLE_NAME,
                allColumns, null, null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Post post = cursorToPost(cursor);
            posts.add(post);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return posts;
    }

    /**
     * Maps the current row by position: 0 id, 1 text, 2 owner name, 3 image, 4 date.
     */
    private Post cursorToPost(Cursor cursor) {
        Post post = new Post();
        post.setId(cursor.getString(0));
        post.setText(cursor.getString(1));

        User owner = new User();
        owner.setName(cursor.getString(2));
        post.setOwner(owner);

        post.setImage(cursor.getString(3));
        post.setDate(cursor.getLong(4));

        return post;
    }
}
