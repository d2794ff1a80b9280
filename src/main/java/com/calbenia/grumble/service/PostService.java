/*
 * Loads one page of posts in the background and broadcasts it. The LOAD extra of the incoming
 * intent picks either the newest page or an older page that starts from the FROM extra. Both paths
 * ask PostController for POSTS_PER_PAGE posts, sort the result, and send it on the POSTS action
 * with the same LOAD value. The posts field holds the latest result between the callback and the
 * broadcast.
 */
package com.calbenia.grumble.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.calbenia.grumble.controller.PostController;
import com.calbenia.grumble.model.Post;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PostService extends IntentService {
    /**
     * Extra key used both on the incoming intent, to pick the operation, and on the outgoing
     * broadcast, to tell receivers which load it answers.
     */
    public final static String LOAD = "LOAD";
    public final static String MOST_RECENT_POSTS = "LOAD_MOST_RECENT_POSTS";
    public final static String OLDER_POSTS = "LOAD_OLDER_POSTS";
    /**
     * Extra key for the starting point of an older page; it is read as a long and is 0 when
     * absent.
     */
    public final static String FROM = "FROM";
    private final static String TAG = "Post loading Service:";
    //Posts per page
    private final int POSTS_PER_PAGE = 10;
    private ArrayList<Post> posts = null;

    public PostService() {
        super(TAG);
    }

    public PostService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // Callers must set LOAD: a null string makes the switch throw NullPointerException, and
        // any value other than the two constants does nothing.
        String operation = intent.getStringExtra(LOAD);
        switch(operation){
            case MOST_RECENT_POSTS:{
                readMostRecent(new IResult<List<Post>>() {
                    @Override
                    public void onSuccess(List<Post> result) {
                        // The cast requires the controller to hand back an ArrayList, since
                        // putParcelableArrayListExtra needs one.
                        posts =(ArrayList<Post>) result;
                        if(posts !=null){
                            // Comparing the negated dates of o2 and o1 orders posts ascending by
                            // getDate(). For dates 100 and 200 this compares -200 with -100, a
                            // negative result, so the post dated 100 comes first.
                            Collections.sort(posts, new Comparator<Post>() {
                                @Override
                                public int compare(Post o1, Post o2) {
                                    return new Date(o2.getDate()*-1).compareTo(new Date(o1.getDate()*-1));
                                }
                            });
                        }
                        // Receivers tell fresh loads from older pages by the LOAD extra. The list
                        // is null when the load failed.
                        Intent i=new Intent("com.calbenia.grumble.action.POSTS");
                        i.putExtra(LOAD,MOST_RECENT_POSTS);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putParcelableArrayListExtra("com.calbenia.grumble.action.POSTS", posts);
                        sendBroadcast(i);
                    }
                    @Override
                    public void onError(String error) {
                        // Receivers still hear of the load, with no list, so they stop waiting.
                        onSuccess(null);
                    }
                });
                break;
            }
            case OLDER_POSTS:{
                // Passed through to PostController.readMore unchanged.
                long fromPost=intent.getLongExtra(FROM, 0);
                readMore(fromPost, new IResult<List<Post>>() {
                    @Override
                    public void onSuccess(List<Post> result) {
                        posts =(ArrayList<Post>) result;
                        if(posts !=null){
                            Collections.sort(posts, new Comparator<Post>() {
                                @Override
                                public int compare(Post o1, Post o2) {
                                    return new Date(o2.getDate()*-1).compareTo(new Date(o1.getDate()*-1));
                                }
                            });
                        }
                        Intent i=new Intent("com.calbenia.grumble.action.POSTS");
                        i.putExtra(LOAD,OLDER_POSTS);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.putParcelableArrayListExtra("com.calbenia.grumble.action.POSTS", posts);
                        sendBroadcast(i);
                    }
                    @Override
                    public void onError(String error) {
                        // Receivers still hear of the load, with no list, so they stop waiting.
                        onSuccess(null);
                    }
                });
                break;
            }
        }
    }

    /**
     * Both readers pass POSTS_PER_PAGE, ten posts, and leave the query itself to PostController.
     */
    private void readMostRecent(final IResult<List<Post>> callback){
        PostController.readMostRecent(POSTS_PER_PAGE, callback);
    }
    private void readMore(long fromPost,final IResult<List<Post>> callback){
        PostController.readMore(POSTS_PER_PAGE, fromPost, callback);
    }
}
