package com.calbenia.grumble.model;

public class Comment extends RatedItem {
    public static final Creator<Comment> CREATOR = creator(Comment.class);

    /**
     * The id of the post that holds this comment.
     */
    private String post;

    public String getPost() {
        return post;
    }

    public void setPost(String post) {
        this.post = post;
    }
}
