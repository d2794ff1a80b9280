package com.calbenia.grumble.model;

import java.util.ArrayList;
import java.util.List;

public class Post extends RatedItem {
    public static final Creator<Post> CREATOR = creator(Post.class);

    private String image;
    private List<Comment> comments = new ArrayList<>();

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<Comment> getComments() {
        return comments;
    }
}
