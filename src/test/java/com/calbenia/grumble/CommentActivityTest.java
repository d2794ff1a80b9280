package com.calbenia.grumble;

import static com.calbenia.grumble.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.widget.EditText;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbenia.grumble.activity.CommentActivity;
import com.calbenia.grumble.activity.CommentViewActivity;
import com.calbenia.grumble.activity.FeedActivity;
import com.calbenia.grumble.model.Comment;
import com.calbenia.grumble.model.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
    private CommentViewActivity comments;
    private CommentActivity screen;

    @Before
    public void setUp() {
        reset(post("p", user("bob"), -1, "the post"));
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.7);
        fix.setLongitude(-9.1);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
        comments = CommentViewActivityTest.openPost();
        comments.findViewById(R.id.addCommentFAB).performClick();
        screen = follow(CommentActivity.class);
    }

    private Comment send(String text) {
        ((EditText) screen.findViewById(R.id.txtComment)).setText(text);
        screen.findViewById(R.id.btnSendComment).performClick();
        idle();
        Post post = stored("posts/p", Post.class);
        return post.getComments().isEmpty() ? null : post.getComments().get(0);
    }

    @Test
    public void emptyTextIsRefused() {
        assertNull(send("   "));
        assertNotNull(((EditText) screen.findViewById(R.id.txtComment)).getError());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aCommentIsStoredWithTheRealLocationAndShown() {
        long before = System.currentTimeMillis();
        Comment comment = send("hello");

        assertEquals("hello", comment.getText());
        assertEquals("p", comment.getPost());
        assertEquals(FeedActivity.getCurrentUser().getName(), comment.getOwner().getName());
        assertTrue(-comment.getDate() >= before && -comment.getDate() <= System.currentTimeMillis());
        assertTrue(comment.getId().matches("[0-9A-Z]{20}"));
        assertEquals(38.7, comment.getLocation().getLatitude(), 1e-9);
        assertTrue(screen.isFinishing());
        assertEquals(1, ((RecyclerView) comments.findViewById(R.id.commentRecyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void theFakeLocationSettingGivesARandomPlace() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(app().getString(R.string.location), true).commit();
        Comment comment = send("somewhere");

        assertNotEquals(38.7, comment.getLocation().getLatitude(), 1e-9);
        assertTrue(Math.abs(comment.getLocation().getLatitude()) <= 90);
        assertTrue(Math.abs(comment.getLocation().getLongitude()) <= 180);
    }
}
