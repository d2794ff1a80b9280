package com.calbenia.grumble.model;

import java.util.ArrayList;
import java.util.List;

/**
 * What posts and comments share: an owner, a negated date, a location, rates and reports.
 */
public abstract class RatedItem extends JsonParcelable {
    private String id;
    private String text;
    private User owner;
    private long date;
    private Location location;
    private List<Rate> rates = new ArrayList<>();
    private List<String> reports = new ArrayList<>();

    /**
     * A user holds one rate, found by androidId; rating again sets its direction.
     */
    public void rate(User user, boolean like) {
        for (Rate rate : rates) {
            if (user.getAndroidId().equals(rate.getAndroidId())) {
                rate.setLike(like);
                return;
            }
        }
        rates.add(new Rate(user.getAndroidId(), like));
    }

    /**
     * Each reporter is recorded once, by androidId.
     */
    public void report(User user) {
        if (!reports.contains(user.getAndroidId())) {
            reports.add(user.getAndroidId());
        }
    }

    /**
     * Likes minus dislikes.
     */
    public int getRateRatio() {
        int ratio = 0;
        for (Rate rate : rates) {
            ratio += rate.getLike() ? 1 : -1;
        }
        return ratio;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public List<Rate> getRates() {
        return rates;
    }
}
