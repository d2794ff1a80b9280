/*
 * Starts FeedActivity on posts seeded through reset() and checks the screen. It covers which user
 * the feed signs in with, what each row shows, loading older posts at the end of the list, rating
 * from a row, and replacing a row with the post CommentViewActivity hands back. Rows are read as
 * RecyclerView children, so a row index counts laid-out views rather than adapter positions.
 */
package com.calbenia.grumble;

import static com.calbenia.grumble.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenia.grumble.activity.CommentViewActivity;
import com.calbenia.grumble.activity.FeedActivity;
import com.calbenia.grumble.model.Comment;
import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.model.User;
import com.calbenia.grumble.service.NotificationsService;
import com.calbenia.grumble.service.PostService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {
    private static final User BOB = user("bob");

    /**
     * row is a child index, which matches the adapter position only while the list is scrolled to
     * the top.
     */
    private static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void startCreatesTheUserAndListsTheNewestPosts() {
        // Builds 200 characters, which is past the 170 the feed shows before cutting a post short.
        StringBuilder longText = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            longText.append("0123456789");
        }
        Post old = post("old", BOB, -1000, longText.toString());
        old.getComments().add(new Comment());
        old.getComments().add(new Comment());
        // recent, at -2000, must be listed before old, at -1000, because the lower date comes
        // first.
        Post recent = post("new", BOB, -2000, "new post");
        recent.setLocation(new com.calbenia.grumble.model.Location(1, 2));
        // The stored place name has a full stop that the row must drop, so St. Albans shows as St
        // Albans.
        recent.getLocation().setCityAndCountry("St. Albans, UK");
        recent.getComments().add(new Comment());
        // Two up rates and one down rate give the count of 1 shown in the row.
        recent.rate(user("carol"), true);
        recent.rate(user("dave"), true);
        recent.rate(user("erin"), false);
        reset(old, recent);

        FeedActivity feed = startFeed();

        User me = FeedActivity.getCurrentUser();
        // A first start must create a user keyed by ANDROID_ID, store it under users/<id>, and
        // take its name from the insults raw resource.
        assertEquals(ANDROID_ID, me.getAndroidId());
        assertEquals(me.getName(), stored("users/" + ANDROID_ID, User.class).getName());
        // The \A delimiter makes Scanner return the whole resource as one token.
        String insults = new Scanner(feed.getResources().openRawResource(R.raw.insults)).useDelimiter("\\A").next();
        assertTrue(insults.contains(me.getName()));
        ShadowActivity.PermissionsRequest asked = shadowOf(feed).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)));
        // The feed must have started both the notifications service and the post service.
        assertTrue(ran.containsAll(Arrays.asList(NotificationsService.class.getName(), PostService.class.getName())));

        RecyclerView list = feed.findViewById(R.id.feedRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("new post", text(list, 0, R.id.txtAdapterPost));
        assertEquals("bob", text(list, 0, R.id.txtAdapterOwner));
        // Comment counts use the singular for one comment and the plural otherwise.
        assertEquals("1 Comment", text(list, 0, R.id.txtCommentCount));
        assertEquals("1", text(list, 0, R.id.txtRateCount));
        assertEquals("St Albans, UK", text(list, 0, R.id.txtAdapterLocation));
        // The second row is cut to its first 170 characters plus an ellipsis, and a post with no
        // location shows the no_location string.
        assertEquals(longText.substring(0, 170) + "...", text(list, 1, R.id.txtAdapterPost));
        assertEquals("2 Comments", text(list, 1, R.id.txtCommentCount));
        assertEquals(feed.getString(R.string.no_location), text(list, 1, R.id.txtAdapterLocation));
    }

    @Test
    public void aKnownAndroidIdKeepsItsUser() {
        reset();
        // A user already stored under ANDROID_ID must be loaded as it is, not replaced by a new
        // name.
        storeUser(new User("Known", ANDROID_ID, 0));
        startFeed();
        assertEquals("Known", FeedActivity.getCurrentUser().getName());
    }

    private static void storeUser(User user) {
        com.calbenia.grumble.utils.Utils.getDatabase().getReference().child("users").child(user.getAndroidId()).setValue(user);
    }

    @Test
    public void theEndOfTheListLoadsOlderPosts() {
        // Thirteen posts are dated -100 to -88, so p0 is the newest and the first page holds p0 to
        // p9.
        Post[] posts = new Post[13];
        for (int i = 0; i < posts.length; i++) {
            posts[i] = post("p" + i, BOB, -100 + i, "post " + i);
        }
        reset(posts);
        FeedActivity feed = startFeed();
        RecyclerView list = feed.findViewById(R.id.feedRecyclerView);
        assertEquals(10, list.getAdapter().getItemCount());

        // Showing row 9, the last row of the first page, asks for more posts. Both idle() and
        // runServices() must run before the three older posts appear.
        list.scrollToPosition(9);
        idle();
        runServices();

        assertEquals(13, list.getAdapter().getItemCount());
        // Once the list is at the bottom, the last laid-out child must be the oldest post.
        list.scrollToPosition(12);
        idle();
        assertEquals("post 12", text(list, list.getChildCount() - 1, R.id.txtAdapterPost));
    }

    @Test
    public void ratingInTheFeedTurnsTheIconRedAndStoresTheRate() {
        reset(post("p", BOB, -1, "rate me"));
        FeedActivity feed = startFeed();
        View row = ((RecyclerView) feed.findViewById(R.id.feedRecyclerView)).getChildAt(0);
        View card = row.findViewById(R.id.postCard);

        // Opening the rate controls slides the card left, and the card must be back at 0 once the
        // rate is stored.
        row.findViewById(R.id.viewOpenRateBtn).performClick();
        assertTrue(card.getTranslationX() < 0);
        ImageButton up = row.findViewById(R.id.btnRateUp);
        up.performClick();

        // The count and the red icon must change right away, before idle(), while the stored ratio
        // is checked only after idle().
        assertEquals("1", ((TextView) row.findViewById(R.id.txtRateCount)).getText().toString());
        // getCreatedFromResId shows which resource the button's bitmap was decoded from.
        assertEquals(R.mipmap.ic_rateup_red, shadowOf(((android.graphics.drawable.BitmapDrawable) up.getDrawable()).getBitmap()).getCreatedFromResId());
        idle();
        assertEquals(1, stored("posts/p", Post.class).getRateRatio());
        assertEquals(0, card.getTranslationX(), 0);
    }

    @Test
    public void anOpenedPostComesBackInPlaceOfItsRow() {
        reset(post("p", BOB, -1, "open me"));
        FeedActivity feed = startFeed();
        RecyclerView list = feed.findViewById(R.id.feedRecyclerView);
        list.getChildAt(0).findViewById(R.id.postCard).performClick();
        // Tapping the card must open CommentViewActivity for a result, passing the current user
        // under USER and the post under SELECTED_POST.
        ShadowActivity.IntentForResult opened = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(CommentViewActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(ANDROID_ID, ((User) opened.intent.getParcelableExtra("USER")).getAndroidId());
        assertEquals("p", ((Post) opened.intent.getParcelableExtra("SELECTED_POST")).getId());

        Post changed = post("p", BOB, -1, "changed");
        changed.getComments().add(new Comment());
        // A changed post with the same id, returned under SELECTED_POST, must redraw its row in
        // place with the new text and comment count.
        shadowOf(feed).receiveResult(opened.intent, Activity.RESULT_OK, new Intent().putExtra("SELECTED_POST", changed));
        idle();

        assertEquals("1 Comment", text(list, 0, R.id.txtCommentCount));
        assertEquals("changed", text(list, 0, R.id.txtAdapterPost));
    }
}
