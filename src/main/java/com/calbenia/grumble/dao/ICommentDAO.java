/*
 * Contract for storing and loading comments, where each operation reports its outcome through an
 * IResult callback instead of a return value, and readByPost yields the comments of one post.
 */
package com.calbenia.grumble.dao;

import com.calbenia.grumble.model.Comment;
import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.service.IResult;

import java.util.List;

public interface ICommentDAO {
    void create(Comment comment, IResult<Comment> result);
    void update(Comment comment, IResult<Comment> result);
    void delete(Comment comment, IResult<Comment> result);
    void read(Comment comment, IResult<Comment> result);
    void readByPost(Post p, IResult<List<Comment>> result);
}
