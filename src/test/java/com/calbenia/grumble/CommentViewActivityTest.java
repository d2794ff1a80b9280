package com.calbenia.grumble;

import static com.calbenia.grumble.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenia.grumble.activity.CommentActivity;
import com.calbenia.grumble.activity.CommentViewActivity;
import com.calbenia.grumble.activity.FeedActivity;
import com.calbenia.grumble.controller.PostController;
import com.calbenia.grumble.model.Comment;
import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentViewActivityTest {
    private static final User BOB = user("bob");
    private static final User CAROL = user("carol");
    private CommentViewActivity screen;

    static Comment comment(String id, User owner, long date, String text) {
        Comment c = new Comment();
        c.setId(id);
        c.setPost("p");
        c.setOwner(owner);
        c.setDate(date);
        c.setText(text);
        return c;
    }

    /** The feed, then the post opened from its row. */
    static CommentViewActivity openPost() {
        FeedActivity feed = startFeed();
        ((RecyclerView) feed.findViewById(R.id.feedRecyclerView)).getChildAt(0).findViewById(R.id.postCard).performClick();
        return follow(CommentViewActivity.class);
    }

    @Before
    public void setUp() {
        Post post = post("p", BOB, -1, "the post");
        post.getComments().add(comment("newer", CAROL, -300, "second"));
        post.getComments().add(comment("older", BOB, -100, "first"));
        reset(post);
        screen = openPost();
    }

    private RecyclerView comments() {
        return screen.findViewById(R.id.commentRecyclerView);
    }

    private View postRow() {
        return ((RecyclerView) screen.findViewById(R.id.postRecyclerView)).getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void showsThePostAndItsCommentsByDateAndToastsOthersNewComments() {
        assertEquals("the post", text(postRow(), R.id.txtCommentViewPost));
        assertEquals("first", text(comments().getChildAt(0), R.id.txtAdapterCommentText));
        assertEquals("second", text(comments().getChildAt(1), R.id.txtAdapterCommentText));

        int toasts = ShadowToast.shownToastCount();
        PostController.addComment(post("p", BOB, -1, ""), comment("mine", FeedActivity.getCurrentUser(), -400, "mine"), new Result<Post>());
        idle();
        assertEquals(3, comments().getAdapter().getItemCount());
        assertEquals(toasts, ShadowToast.shownToastCount());

        PostController.addComment(post("p", BOB, -1, ""), comment("theirs", CAROL, -500, "theirs"), new Result<Post>());
        idle();
        assertEquals(4, comments().getAdapter().getItemCount());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(screen.getString(R.string.new_comment), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ratesThePostAndAComment() {
        View card = postRow().findViewById(R.id.postCard);
        postRow().findViewById(R.id.viewOpenRateBtn).performClick();
        assertTrue(card.getTranslationX() < 0);
        postRow().findViewById(R.id.btnRateDown).performClick();
        View first = comments().getChildAt(0);
        first.findViewById(R.id.btnRateUp).performClick();
        assertEquals("1", text(first, R.id.txtRateCount));
        idle();

        Post stored = stored("posts/p", Post.class);
        assertEquals(-1, stored.getRateRatio());
        assertEquals(0, card.getTranslationX(), 0);
        assertEquals(1, stored.getComments().get(1).getRateRatio());
        assertEquals(0, stored.getComments().get(0).getRateRatio());
    }

    @Test
    public void postOptionsCopyShareAndReport() {
        View card = postRow().findViewById(R.id.postCard);
        card.performLongClick();
        choose(0);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("the post", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        card.performLongClick();
        choose(1);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(screen.getString(R.string.provider_authorities), image.getAuthority());

        card.performLongClick();
        choose(2);
        confirm();
        assertNull(stored("posts/p", Post.class));
        assertEquals("p", stored("reported/posts/p", Post.class).getId());
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.thanks_message_report), shadowOf(thanks).getMessage().toString());
        confirm();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void commentOptionsCopyAndReport() {
        View first = comments().getChildAt(0).findViewById(R.id.commentCard);
        first.performLongClick();
        choose(0);
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("first", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        first.performLongClick();
        choose(1);
        confirm();
        assertEquals(1, stored("posts/p", Post.class).getComments().size());
        assertEquals("first", stored("reported/comments/older", Comment.class).getText());
        assertEquals(screen.getString(R.string.thanks_message_report),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, comments().getAdapter().getItemCount());
    }

    @Test
    public void theFabOpensTheCommentScreenAndBackHandsThePostBack() {
        screen.findViewById(R.id.addCommentFAB).performClick();
        Intent write = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(ANDROID_ID, ((User) write.getParcelableExtra("USER")).getAndroidId());
        assertEquals("p", ((Post) write.getParcelableExtra("SELECTED_POST")).getId());

        screen.onBackPressed();
        Post back = shadowOf(screen).getResultIntent().getParcelableExtra("SELECTED_POST");
        assertEquals(2, back.getComments().size());
    }
}
