package com.calbenia.grumble.model;

public class User extends JsonParcelable {
    public static final Creator<User> CREATOR = creator(User.class);

    private String name;
    private String androidId;
    /**
     * ARGB colour of the user's picture.
     */
    private int color;

    public User() {
    }

    public User(String name, String androidId, int color) {
        this.name = name;
        this.androidId = androidId;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAndroidId() {
        return androidId;
    }

    public int getColor() {
        return color;
    }
}
