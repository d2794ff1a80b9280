/*
 * Contract for post storage that PostController calls. Each method returns nothing and reports
 * through an IResult callback, and rating, commenting and reporting all answer with a Post.
 */
package com.calbenia.grumble.dao;

import com.calbenia.grumble.model.Comment;
import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.model.User;
import com.calbenia.grumble.service.IResult;

import java.util.List;

public interface IPostDAO {
    void create(Post p, IResult<Post> result);
    void update(Post p, IResult<Post> result);
    void read(Post p, IResult<Post> result);
    void readMostRecent(int limit, IResult<List<Post>> result);
    void readAll(IResult<List<Post>> result);
    /**
     * Takes a last_date in addition to the limit that readMostRecent takes.
     */
    void readMore(int limit, long last_date, IResult<List<Post>> result);
    void delete(Post p, IResult<Post> result);

    void rate(Post p, User u, boolean plus, IResult<Post> result);
    void addComment(Post p, Comment comment, IResult<Post> result);
    void rateComment(Post post, User u, Comment comment, boolean plus, IResult<Post> result);

    void report(Post p, User u, IResult<Post> result);
    /**
     * Overload of report taking a Comment; the callback still carries a Post.
     */
    void report(Comment c, User u, IResult<Post> result);
}
