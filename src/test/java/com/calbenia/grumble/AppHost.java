package com.calbenia.grumble;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.calbenia.grumble.activity.FeedActivity;
import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.model.User;
import com.calbenia.grumble.service.IResult;
import com.calbenia.grumble.utils.Utils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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

    /** The class names of the services run since the feed started. */
    public static final List<String> ran = new ArrayList<>();

    public static FeedActivity startFeed() {
        ran.clear();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        if (FirebaseApp.getApps(app()).isEmpty()) {
            FirebaseApp.initializeApp(app());
        }
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        idle();
        runServices();
        return feed;
    }

    /** Runs each service that the app has started, as Android would, until its work is done. */
    public static void runServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            ran.add(intent.getComponent().getClassName());
            try {
                IntentService service = (IntentService) Robolectric.buildService(Class.forName(intent.getComponent()
                        .getClassName()).asSubclass(IntentService.class), intent).create().startCommand(0, 1).get();
                Field worker = IntentService.class.getDeclaredField("mServiceLooper");
                worker.setAccessible(true);
                shadowOf((Looper) worker.get(service)).idle();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /** Opens the activity that the app started last, with its intent. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A new database stand-in and local database, as in a new process, the stand-in holding just
     * these posts: what earlier tests' screens left listening stays with the old ones.
     */
    public static void reset(Post... posts) {
        String[][] singletons = {{"com.google.firebase.database.FirebaseDatabase", "instance"},
                {"com.calbenia.grumble.utils.Utils", "mDatabase"},
                {"com.calbenia.grumble.db.BaseDataSource", "database"},
                {"com.calbenia.grumble.db.BaseDataSource", "dbHelper"},
                {"com.calbenia.grumble.db.NotificationsDatasource", "notificationsDatasource"}};
        try {
            for (String[] singleton : singletons) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        DatabaseReference root = Utils.getDatabase().getReference();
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

    /** What the database stand-in holds at path, read as type. */
    public static <T> T stored(String path, final Class<T> type) {
        final List<T> value = new ArrayList<>();
        Utils.getDatabase().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.add(snapshot.getValue(type));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value.get(0);
    }

    /** Keeps what a callback was given. */
    public static class Result<T> implements IResult<T> {
        public final List<T> values = new ArrayList<>();
        public String error;

        @Override
        public void onSuccess(T result) {
            values.add(result);
        }

        @Override
        public void onError(String error) {
            this.error = error;
        }

        public T last() {
            return values.get(values.size() - 1);
        }
    }
}
