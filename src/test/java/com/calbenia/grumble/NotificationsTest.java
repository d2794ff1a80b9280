/*
 * Checks system notifications for comments on the current user's post, and for push messages.
 * setUp writes a freshly named user's post that Carol has already commented on, and stores that
 * user under ANDROID_ID so the feed signs in as them. Starting the feed raises a notification for
 * that comment, and later comments go through PostController followed by idle(). The local
 * notification record, found by post id, holds the last comment id and whether the notification
 * has been seen.
 */
package com.calbenia.grumble;

import static com.calbenia.grumble.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.calbenia.grumble.activity.CommentViewActivity;
import com.calbenia.grumble.controller.PostController;
import com.calbenia.grumble.db.NotificationsDatasource;
import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.model.User;
import com.calbenia.grumble.service.MessagingServiceFirebase;
import com.calbenia.grumble.utils.Utils;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private static final User CAROL = user("carol");
    private User me;
    private NotificationManager manager;

    @Before
    public void setUp() {
        manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A random six-character suffix keeps the user's name distinct between tests.
        me = new User("me-" + Utils.generateString(6), ANDROID_ID, 0);
        Post mine = post("p", me, -1, "my post");
        mine.getComments().add(CommentViewActivityTest.comment("c1", CAROL, -2, "hi"));
        reset(mine);
        Utils.getDatabase().getReference().child("users").child(ANDROID_ID).setValue(me);
    }

    private void comment(String id, User owner) {
        // A bare post carrying only the id p is enough for addComment to reach the stored post.
        PostController.addComment(post("p", me, -1, ""), CommentViewActivityTest.comment(id, owner, -3, id), new Result<Post>());
        idle();
    }

    @Test
    public void anotherUsersCommentOnMyPostIsNotifiedUntilSeen() {
        startFeed();
        // startFeed alone must post notification 0 for Carol's comment c1, and its content intent
        // must open that post.
        Notification shown = shadowOf(manager).getNotification(0);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(CommentViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("p", ((Post) open.getParcelableExtra("SELECTED_POST")).getId());
        com.calbenia.grumble.model.Notification record = NotificationsDatasource.getInstance().selectNotificationByPostId("p");
        assertEquals("c1", record.getLastCommentId());
        assertFalse(record.isSeen());

        // Opening CommentViewActivity with the notification's intent must mark the record as seen.
        Robolectric.buildActivity(CommentViewActivity.class, open).setup();
        idle();
        assertTrue(NotificationsDatasource.getInstance().selectNotificationByPostId("p").isSeen());
        // With the notifications cleared, a rate is not a comment and must raise nothing.
        manager.cancelAll();
        PostController.rate(post("p", me, -1, ""), CAROL, true, new Result<Post>());
        idle();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // A comment by the post's owner raises nothing. A comment by Carol raises one notification
        // and moves lastCommentId to c3.
        comment("c2", me);
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
        comment("c3", CAROL);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertEquals("c3", NotificationsDatasource.getInstance().selectNotificationByPostId("p").getLastCommentId());
    }

    @Test
    public void noNotificationWhenSwitchedOff() {
        // commit() writes the preference synchronously, so notifications are off before startFeed
        // reads the setting.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(app().getString(R.string.notifications), false).commit();
        startFeed();
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void aPushMessageShowsAGrumbleTeamNotificationThatOpensAnEmailChooser() {
        Bundle data = new Bundle();
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.body", "We fixed the map");
        // The bundle's body string must become the text of a notification titled Grumble Team.
        Robolectric.setupService(MessagingServiceFirebase.class).onMessageReceived(new RemoteMessage(data));

        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("Grumble Team", shadowOf(shown).getContentTitle());
        assertEquals("We fixed the map", shadowOf(shown).getContentText());
        // Tapping the notification opens a chooser that wraps an intent of type message/rfc822,
        // the MIME type of an email message.
        Intent chooser = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("message/rfc822", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void theNotificationShownOpensThePostJustCommentedOn() {
        reset(post("m1", me, -1, "one"), post("m2", me, -2, "two"));
        // The user is written again after this reset() so that startFeed signs in as me.
        Utils.getDatabase().getReference().child("users").child(ANDROID_ID).setValue(me);
        startFeed();
        // Both comments are checked through notification id 0, so the second must replace the
        // first and carry m2 rather than m1.
        for (String id : new String[]{"m1", "m2"}) {
            PostController.addComment(post(id, me, -1, ""), CommentViewActivityTest.comment("c-" + id, CAROL, -3, id), new Result<Post>());
            idle();
            Intent open = shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
            assertEquals(id, ((Post) open.getParcelableExtra("SELECTED_POST")).getId());
        }
    }

    @Test
    public void aNewTokenIsLogged() {
        Robolectric.setupService(MessagingServiceFirebase.class)
                .handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"));
        boolean logged = false;
        // Any log line under the tag FBService may hold the message, so the loop ORs over all of
        // them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FBService")) {
            logged |= item.msg.equals("Refreshed token: token-1");
        }
        assertTrue(logged);
    }
}
