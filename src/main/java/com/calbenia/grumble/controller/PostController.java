/*
 * Static entry point for post operations. Every method forwards its arguments unchanged to one
 * shared PostFirebase instance, held as an IPostDAO, and results arrive later through the given
 * IResult callback rather than as return values. No method adds logic, so behaviour on failure,
 * empty lists or null posts is whatever that DAO does.
 */
package com.calbenia.grumble.controller;

import com.calbenia.grumble.dao.IPostDAO;
import com.calbenia.grumble.firebase.PostFirebase;
import com.calbenia.grumble.model.Comment;
import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.model.User;
import com.calbenia.grumble.service.IResult;

import java.util.List;

public class PostController {
    /**
     * Created once when the class loads and shared by all callers.
     */
    private static final IPostDAO postFirebase = new PostFirebase();

    public static void create(Post p, IResult<Post> result) {
        postFirebase.create(p, result);
    }

    public static void readAll(IResult<List<Post>> result) {
        postFirebase.readAll(result);
    }
    public static void read(Post p, IResult<Post> result) {
        postFirebase.read(p, result);
    }

    public static void readMostRecent(int limit, IResult<List<Post>> result) {
        postFirebase.readMostRecent(limit, result);
    }
    /**
     * limit and last_date are passed to the DAO exactly as given.
     */
    public static void readMore(int limit, long last_date, IResult<List<Post>> result) {
        postFirebase.readMore(limit, last_date, result);
    }

    public static void addComment(Post post, Comment comment, IResult<Post> result) {
        postFirebase.addComment(post, comment, result);
    }

    public static void rate(Post p, User u, boolean plus, IResult<Post> result) {
        postFirebase.rate(p, u, plus, result);
    }

    public static void rateComment(Post post, User u, Comment comment, boolean plus, IResult<Post> result) {
        postFirebase.rateComment(post, u, comment, plus, result);
    }

    public static void report(Post p, User u, IResult<Post> result) {
        postFirebase.report(p, u, result);
    }

    /**
     * Overload of report for a comment; its callback still yields a Post, like the other post
     * operations.
     */
    public static void report(Comment comment, User u, IResult<Post> result) {
        postFirebase.report(comment, u, result);
    }
}
