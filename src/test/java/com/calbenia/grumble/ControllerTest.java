package com.calbenia.grumble;

import static com.calbenia.grumble.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.calbenia.grumble.controller.PostController;
import com.calbenia.grumble.controller.UserController;
import com.calbenia.grumble.firebase.FirebaseUploader;
import com.calbenia.grumble.firebase.VersionFirebase;
import com.calbenia.grumble.model.Comment;
import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.model.User;
import com.calbenia.grumble.model.Version;
import com.calbenia.grumble.service.PostService;
import com.calbenia.grumble.utils.Utils;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
    private static final User BOB = user("bob");
    private static final User CAROL = user("carol");

    private static List<String> ids(List<Post> posts) {
        List<String> ids = new ArrayList<>();
        for (Post p : posts) {
            ids.add(p.getId());
        }
        return ids;
    }

    @Test
    public void postsAreCreatedReadAndPagedNewestFirst() {
        reset(post("b", BOB, -20, "b"), post("c", BOB, -10, "c"));
        Result<Post> created = new Result<>();
        PostController.create(post("a", BOB, -30, "a"), created);
        idle();
        assertEquals("a", created.last().getText());

        Result<Post> read = new Result<>();
        PostController.read(post("a", null, 0, null), read);
        idle();
        PostController.rate(post("a", null, 0, null), CAROL, true, new Result<Post>());
        idle();
        assertEquals(2, read.values.size());
        assertEquals(1, read.last().getRateRatio());

        Result<List<Post>> all = new Result<>();
        PostController.readAll(all);
        Result<List<Post>> recent = new Result<>();
        PostController.readMostRecent(2, recent);
        Result<List<Post>> more = new Result<>();
        PostController.readMore(1, -20, more);
        idle();
        assertEquals(List.of("a", "b", "c"), ids(all.last()));
        assertEquals(List.of("a", "b"), ids(recent.last()));
        assertEquals(List.of("c"), ids(more.last()));
    }

    @Test
    public void aUserHoldsOneRateOnAPostOrComment() {
        Post post = post("p", BOB, -1, "p");
        Comment comment = CommentViewActivityTest.comment("c", BOB, -2, "c");
        post.getComments().add(CommentViewActivityTest.comment("other", BOB, -3, "other"));
        post.getComments().add(comment);
        reset(post);
        Result<Post> result = new Result<>();

        PostController.rate(post, CAROL, true, result);
        PostController.rate(post, CAROL, false, result);
        PostController.rate(post, BOB, false, result);
        PostController.rateComment(post, CAROL, comment, true, result);
        PostController.rateComment(post, BOB, comment, true, result);
        PostController.rateComment(post, BOB, comment, false, result);
        idle();

        Post stored = result.last();
        assertEquals(-2, stored.getRateRatio());
        assertEquals(2, stored.getRates().size());
        assertEquals(0, stored.getComments().get(1).getRateRatio());
        assertEquals(2, stored.getComments().get(1).getRates().size());
        assertTrue(stored.getComments().get(0).getRates().isEmpty());
    }

    @Test
    public void commentsAreAddedAndReportsMoveWhatIsReported() {
        Post post = post("p", BOB, -1, "p");
        reset(post);
        Comment comment = CommentViewActivityTest.comment("c", BOB, -2, "c");
        Result<Post> added = new Result<>();
        PostController.addComment(post, comment, added);
        PostController.addComment(post("missing", BOB, 0, ""), comment, added);
        idle();
        assertEquals("c", added.values.get(0).getComments().get(0).getId());
        assertEquals("Not found", added.error);

        comment.report(CAROL);
        PostController.report(comment, CAROL, new Result<Post>());
        idle();
        assertTrue(stored("posts/p", Post.class).getComments().isEmpty());
        JsonObject reported = stored("reported/comments/c", JsonObject.class);
        assertEquals(JsonParser.parseString("[\"carol-id\"]"), reported.get("reports"));

        Result<Post> reportedPost = new Result<>();
        PostController.report(post, CAROL, reportedPost);
        idle();
        assertNull(stored("posts/p", Post.class));
        assertEquals("p", reportedPost.last().getId());
        assertEquals(JsonParser.parseString("[\"carol-id\"]"), stored("reported/posts/p", JsonObject.class).get("reports"));
    }

    @Test
    public void usersAndTheVersionAreStoredAndRead() {
        reset();
        Utils.getDatabase().getReference().child("version").setValue(JsonParser.parseString("{\"version\":\"1.2.3\"}"));
        Result<List<User>> all = new Result<>();
        UserController.getAll(all);
        Result<User> user = new Result<>();
        UserController.create(BOB, user);
        UserController.read("carol-id", user);
        idle();
        UserController.create(CAROL, user);
        UserController.read("carol-id", user);
        Result<Version> version = new Result<>();
        VersionFirebase.read(version);
        idle();

        assertEquals("bob", user.values.get(0).getName());
        assertNull(user.values.get(1));
        assertEquals("carol", user.last().getName());
        assertEquals(2, all.last().size());
        assertEquals(12.3, Utils.getVersionDouble(version.last().getVersion()), 1e-9);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesAreUploadedFetchedUpToOneMebibyteAndDeleted() {
        FirebaseUploader.uploadImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "small.png");
        Task<byte[]> small = FirebaseUploader.downloadImage("small.png");
        assertTrue(small.isSuccessful());
        assertEquals(4, android.graphics.BitmapFactory.decodeByteArray(small.getResult(), 0, small.getResult().length).getWidth());
        Task<Uri> uri = FirebaseUploader.getUri("small.png");
        assertTrue(uri.getResult().toString().endsWith("/images/small.png"));

        int[] noise = new int[700 * 700];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = random.nextInt();
        }
        FirebaseUploader.uploadImage(Bitmap.createBitmap(noise, 700, 700, Bitmap.Config.ARGB_8888), "big.png");
        assertFalse(FirebaseUploader.downloadImage("big.png").isSuccessful());

        FirebaseUploader.deleteImage("small.png");
        assertFalse(FirebaseUploader.downloadImage("small.png").isSuccessful());
        assertFalse(FirebaseUploader.getUri("small.png").isSuccessful());
    }

    @Test
    public void postServiceBroadcastsTheNewestThenOlderPostsSorted() {
        Post[] posts = new Post[12];
        for (int i = 0; i < posts.length; i++) {
            posts[i] = post("p" + (char) ('a' + i), BOB, -100 + i, "");
        }
        reset(posts);
        app().startService(new Intent(app(), PostService.class).putExtra(PostService.LOAD, PostService.MOST_RECENT_POSTS));
        runServices();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        Intent first = sent.get(sent.size() - 1);
        assertEquals("com.calbenia.grumble.action.POSTS", first.getAction());
        assertEquals(PostService.MOST_RECENT_POSTS, first.getStringExtra(PostService.LOAD));
        List<Post> page = first.getParcelableArrayListExtra("com.calbenia.grumble.action.POSTS");
        assertEquals(List.of("pa", "pb", "pc", "pd", "pe", "pf", "pg", "ph", "pi", "pj"), ids(page));

        app().startService(new Intent(app(), PostService.class).putExtra(PostService.LOAD, PostService.OLDER_POSTS)
                .putExtra(PostService.FROM, page.get(9).getDate()));
        runServices();
        sent = shadowOf(app()).getBroadcastIntents();
        Intent older = sent.get(sent.size() - 1);
        assertEquals(PostService.OLDER_POSTS, older.getStringExtra(PostService.LOAD));
        assertEquals(List.of("pk", "pl"), ids(older.getParcelableArrayListExtra("com.calbenia.grumble.action.POSTS")));
    }
}
