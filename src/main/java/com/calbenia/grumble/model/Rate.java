package com.calbenia.grumble.model;

public class Rate {
    private String androidId;
    private boolean like;

    public Rate() {
    }

    public Rate(String androidId, boolean like) {
        this.androidId = androidId;
        this.like = like;
    }

    public String getAndroidId() {
        return androidId;
    }

    public boolean getLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }
}
