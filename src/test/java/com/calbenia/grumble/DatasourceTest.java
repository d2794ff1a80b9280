/*
 * Checks the posts, comments and notifications datasources. Each test writes a record, writes it
 * again with changes, and checks which changes the second write keeps, then lists and deletes. The
 * posts and comments datasources are built from app() and opened before use. Notifications come
 * from a shared getInstance() and are used without open().
 */
package com.calbenia.grumble;

import static com.calbenia.grumble.AppHost.*;
import static org.junit.Assert.*;

import com.calbenia.grumble.db.CommentsDatasource;
import com.calbenia.grumble.db.NotificationsDatasource;
import com.calbenia.grumble.db.PostsDatasource;
import com.calbenia.grumble.model.Comment;
import com.calbenia.grumble.model.Notification;
import com.calbenia.grumble.model.Post;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatasourceTest {

    @Test
    public void postsAreUpsertedSelectedListedAndDeleted() {
        reset();
        PostsDatasource posts = new PostsDatasource(app());
        posts.open();
        Post post = post("p", user("bob"), -5, "first");
        post.setImage("http://img");
        // A second createPost with the same id must update the existing row rather than add one,
        // so only p and q are listed.
        posts.createPost(post);
        post.setText("second");
        posts.createPost(post);
        posts.createPost(post("q", user("carol"), -6, "other"));

        // The owner, image and date must come back from the row as well as the text.
        Post stored = posts.selectPost("p");
        assertEquals("second", stored.getText());
        assertEquals("bob", stored.getOwner().getName());
        assertEquals("http://img", stored.getImage());
        assertEquals(-5, stored.getDate());
        assertEquals(2, posts.getAllPosts().size());
        posts.deletePost(post);
        assertNull(posts.selectPost("p"));
        assertEquals(1, posts.getAllPosts().size());
    }

    @Test
    public void commentsAreUpsertedSelectedListedAndDeleted() {
        reset();
        CommentsDatasource comments = new CommentsDatasource(app());
        comments.open();
        Comment comment = CommentViewActivityTest.comment("c", user("bob"), -7, "first");
        comments.createComment(comment);
        comment.setText("second");
        // The second write changes both the text and the post, but only the text is expected to
        // change: the comment stays under post p.
        comment.setPost("elsewhere");
        comments.createComment(comment);

        Comment stored = comments.selectComment("c");
        assertEquals("second", stored.getText());
        assertEquals("p", stored.getPost());
        assertEquals("bob", stored.getOwner().getName());
        assertEquals(-7, stored.getDate());
        assertEquals(1, comments.getAllComments().size());
        comments.deleteComment(comment);
        assertNull(comments.selectComment("c"));
        assertTrue(comments.getAllComments().isEmpty());
    }

    /**
     * The last comment id is built from the notification's own id (n1 gives c-n1), so the checks
     * can tell which record was read.
     */
    private static Notification notification(String id, String postId, long date) {
        Notification n = new Notification();
        n.setId(id);
        n.setPostId(postId);
        n.setDate(date);
        n.setLastCommentId("c-" + id);
        return n;
    }

    @Test
    public void notificationsAreUpsertedFoundByPostNewestFirstAndDeleted() {
        reset();
        NotificationsDatasource notifications = NotificationsDatasource.getInstance();
        Notification older = notification("n1", "p", 10);
        notifications.createNotification(older);
        notifications.createNotification(notification("n2", "p", 20));
        // n1 is written again with seen set and a different post. The stored row must take the
        // seen flag but keep post p.
        older.setSeen(true);
        older.setPostId("elsewhere");
        notifications.createNotification(older);

        Notification stored = notifications.selectNotification("n1");
        assertTrue(stored.isSeen());
        assertEquals("p", stored.getPostId());
        assertEquals("c-n1", stored.getLastCommentId());
        // Both notifications belong to post p. Lookup by post id must return n2, whose date of 20
        // is newer than n1's 10.
        assertEquals("n2", notifications.selectNotificationByPostId("p").getId());
        assertEquals(2, notifications.getAllNotifications().size());
        notifications.deleteNotification(stored);
        assertNull(notifications.selectNotification("n1"));
        assertEquals(1, notifications.getAllNotifications().size());
    }
}
