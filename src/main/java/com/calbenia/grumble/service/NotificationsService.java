/*
 * Watches the posts in the Firebase database that the current user owns, and raises a local
 * notification when someone else left the newest comment. Each intent only registers the listener;
 * the work happens in onDataChange on every database change. A NotificationsDatasource record per
 * post remembers the last comment notified and whether it was seen. So a comment is announced once
 * as new, and again later only while it stays unseen. The datasource is closed in onDestroy.
 */
package com.calbenia.grumble.service;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.calbenia.grumble.activity.FeedActivity;
import com.calbenia.grumble.db.NotificationsDatasource;
import com.calbenia.grumble.model.Comment;
import com.calbenia.grumble.model.Notification;
import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.utils.Utils;

import java.util.Calendar;

public class NotificationsService extends IntentService {
    private static final String TAG = "Notifications Service:";
    /**
     * Query on the posts node, set in both constructors; listenNewComments adds the user filter on
     * each call.
     */
    private Query postQueryRef;

    public NotificationsService() {
        super(TAG);
        postQueryRef = FirebaseDatabase.getInstance().getReference().child("posts");
    }

    public NotificationsService(String name) {
        super(name);
        postQueryRef = FirebaseDatabase.getInstance().getReference().child("posts");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        listenNewComments();
    }

    private void listenNewComments() {
        // Watches every post whose owner's name equals the current user's name;
        // addValueEventListener fires now and again on each later change.
        postQueryRef.orderByChild("owner/name").equalTo(FeedActivity.getCurrentUser().getName()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Without write-storage permission the whole pass is skipped, but the listener
                // stays registered, so the next change checks again.
                if (ContextCompat.checkSelfPermission(getBaseContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    Post p = ds.getValue(Post.class);
                    // Posts with no comments are skipped, and only the last comment in the list is
                    // looked at.
                    if (p.getComments().size() > 0) {
                        Comment lastComment = p.getComments().get(p.getComments().size() - 1);
                        // Comments the current user wrote on their own post raise nothing.
                        if (!lastComment.getOwner().getName().equals(FeedActivity.getCurrentUser().getName())) {
                            Notification n = NotificationsDatasource.getInstance().selectNotificationByPostId(p.getId());
                            // No record, or a record for an older comment, means this comment is
                            // new. A record with a random 20-character id and the current time is
                            // saved as unseen, then the notification goes out.
                            if (n == null || !n.getLastCommentId().equals(lastComment.getId())) {
                                Notification not = new Notification();
                                not.setLastCommentId(lastComment.getId());
                                not.setPostId(p.getId());
                                not.setId(Utils.generateString(20));
                                not.setDate(Calendar.getInstance().getTime().getTime());
                                not.setSeen(false);
                                NotificationsDatasource.getInstance().createNotification(not);
                            } else {
                                // If the same comment is already recorded and seen, nothing
                                // happens; if it is still unseen, the notification is sent again
                                // on this change.
                                if (n.isSeen()) {
                                    continue;
                                }
                            }
                            Utils.sendCommentNotification(null, p, FeedActivity.getCurrentUser(),getBaseContext());
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, databaseError.getMessage());
            }
        });
    }

    @Override
    public void onDestroy() {
        NotificationsDatasource.getInstance().close();
        super.onDestroy();
    }

}
