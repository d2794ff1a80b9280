package com.calbenia.grumble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.calbenia.grumble.activity.FeedActivity;
import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.model.User;
import com.calbenia.grumble.utils.Utils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DatabaseReference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part around the app: the Android id, FirebaseApp as its provider would start
 * it, the services the app starts run as Android runs them, and the main looper idled.
 */
public final class AppHost {
    public static final String ANDROID_ID = "host-android-id";

    private AppHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static FeedActivity startFeed() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        if (FirebaseApp.getApps(app()).isEmpty()) {
            FirebaseApp.initializeApp(app());
        }
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        idle();
        runServices();
        return feed;
    }

    /** Runs each service that the app has started, as Android would. */
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Robolectric.buildService(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Lets background threads and the main looper run until both are quiet. */
    public static void idle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The database stand-in holds just these posts. */
    public static void reset(Post... posts) {
        DatabaseReference root = Utils.getDatabase().getReference();
        root.removeValue();
        for (Post post : posts) {
            root.child("posts").child(post.getId()).setValue(post);
        }
    }

    public static User user(String name) {
        return new User(name, name + "-id", 0xFF3366CC);
    }

    public static Post post(String id, User owner, long date, String text) {
        Post post = new Post();
        post.setId(id);
        post.setOwner(owner);
        post.setDate(date);
        post.setText(text);
        return post;
    }
}
