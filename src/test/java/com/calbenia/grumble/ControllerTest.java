/*
 * Drives PostController, UserController, VersionFirebase and FirebaseUploader, then checks what
 * reaches each Result callback. Database tests seed data with reset(), make controller calls, and
 * call idle() between those calls and the assertions. One test puts a Mockito database into Utils
 * by reflection so it can replay a refused transaction through the captured handlers. The image
 * test checks the upload, download, link and delete tasks straight away, without idle().
 */
package com.calbenia.grumble;

import static com.calbenia.grumble.AppHost.*;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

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
import com.calbenia.grumble.utils.Utils;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Transaction;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
    /**
     * Two separate owners let the rating test tell one user's replaced rate apart from a second
     * user's rate.
     */
    private static final User BOB = user("bob");
    private static final User CAROL = user("carol");

    @Test
    public void aPostIsCreated() {
        reset();
        Result<Post> created = new Result<>();
        PostController.create(post("a", BOB, -30, "a"), created);
        idle();
        assertEquals("a", created.last().getText());
    }

    @Test
    public void aUserHoldsOneRateOnAPostOrComment() {
        // The rated comment sits at index 1, after an unrated sibling at index 0, so the
        // assertions also show that rateComment changes only the comment it is given.
        Post post = post("p", BOB, -1, "p");
        Comment comment = CommentViewActivityTest.comment("c", BOB, -2, "c");
        post.getComments().add(CommentViewActivityTest.comment("other", BOB, -3, "other"));
        post.getComments().add(comment);
        reset(post);
        Result<Post> result = new Result<>();

        // Carol rates the post up and then down, and Bob rates it down. Her second rate must
        // replace her first, which leaves two rates and a ratio of -1 + -1 = -2.
        PostController.rate(post, CAROL, true, result);
        PostController.rate(post, CAROL, false, result);
        PostController.rate(post, BOB, false, result);
        // On the comment, Carol rates up and Bob rates up and then down. That leaves Carol +1 and
        // Bob -1: two rates with a ratio of 0.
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
    public void aMissingPostIsNotFound() {
        reset();
        // reset() is given no posts, and gone is written only under reported/posts, so looking it
        // up by id must fail for all three calls.
        Post gone = post("gone", BOB, -1, "reported before");
        Utils.getDatabase().getReference().child("reported/posts/gone").setValue(gone);
        Result<Post> added = new Result<>();
        Result<Post> rated = new Result<>();
        Result<Post> reported = new Result<>();
        PostController.addComment(gone, CommentViewActivityTest.comment("c", BOB, -2, "c"), added);
        PostController.rate(gone, CAROL, true, rated);
        PostController.report(gone, CAROL, reported);
        idle();

        // Each call must report the same error text and hand no post to its callback.
        for (Result<Post> result : Arrays.asList(added, rated, reported)) {
            assertEquals("Not found", result.error);
            assertTrue(result.values.isEmpty());
        }
        // Reporting a post that is not found must leave the copy already under reported/posts
        // unchanged.
        assertEquals("reported before", stored("reported/posts/gone", Post.class).getText());
    }

    @Test
    public void aFailedTransactionHandsOnTheDatabaseError() throws Exception {
        // The stand-in refuses nothing, so the refusing server is a mock.
        FirebaseDatabase database = mock(FirebaseDatabase.class);
        // RETURNS_SELF makes child() and other builder calls on the reference return this same
        // mock, so every path the controllers build ends at one reference.
        DatabaseReference reference = mock(DatabaseReference.class, RETURNS_SELF);
        when(database.getReference()).thenReturn(reference);
        // The static mDatabase field of Utils is overwritten with the mock. The verify below
        // passes only if all four controller calls then reach this mock.
        Field field = Utils.class.getDeclaredField("mDatabase");
        field.setAccessible(true);
        field.set(null, database);
        DatabaseError denied = mock(DatabaseError.class);
        when(denied.getMessage()).thenReturn("Permission denied");
        Post post = post("p", BOB, -1, "p");
        Comment comment = CommentViewActivityTest.comment("c", BOB, -2, "c");
        List<Result<Post>> results = Arrays.asList(new Result<Post>(), new Result<Post>(), new Result<Post>(), new Result<Post>());
        PostController.rate(post, CAROL, true, results.get(0));
        PostController.rateComment(post, CAROL, comment, true, results.get(1));
        PostController.addComment(post, comment, results.get(2));
        PostController.report(post, CAROL, results.get(3));
        // Each of the four calls must start exactly one transaction. The captor keeps the handlers
        // in call order, so handler i belongs to results.get(i).
        ArgumentCaptor<Transaction.Handler> handlers = ArgumentCaptor.forClass(Transaction.Handler.class);
        verify(reference, times(4)).runTransaction(handlers.capture());
        reset();

        for (int i = 0; i < results.size(); i++) {
            // Completing with a DatabaseError, committed set to false and no snapshot replays a
            // refusal. The handler must pass on the error's message and deliver no post.
            handlers.getAllValues().get(i).onComplete(denied, false, null);
            assertEquals("Permission denied", results.get(i).error);
            assertTrue(results.get(i).values.isEmpty());
        }
    }

    @Test
    public void readMoreDropsTheReferencePostOnlyWhereItIsThere() {
        // Posts b and c carry dates -2 and -1, and the reference dates -3 and 0 match neither
        // post.
        reset(post("b", BOB, -2, "b"), post("c", BOB, -1, "c"));
        Result<List<Post>> afterGone = new Result<>();
        Result<List<Post>> afterAll = new Result<>();
        // From -3 the test expects both posts, with b (the lower date) first, because no post sits
        // at -3 to be dropped. From 0 no post lies at or after the reference, so the list is
        // expected to be empty.
        PostController.readMore(10, -3, afterGone);
        PostController.readMore(10, 0, afterAll);
        idle();

        assertEquals(2, afterGone.last().size());
        assertEquals("b", afterGone.last().get(0).getId());
        assertTrue(afterAll.last().isEmpty());
    }

    @Test
    public void allUsersAndTheVersionAreRead() {
        reset();
        // The version node is written as a Gson JSON tree, so VersionFirebase must map its version
        // field into a Version.
        Utils.getDatabase().getReference().child("version").setValue(JsonParser.parseString("{\"version\":\"1.2.3\"}"));
        Result<List<User>> all = new Result<>();
        // getAll is requested before either user is created, yet both users are expected. That
        // holds only if the read is answered after the two writes, during idle().
        UserController.getAll(all);
        UserController.create(BOB, new Result<User>());
        UserController.create(CAROL, new Result<User>());
        Result<Version> version = new Result<>();
        VersionFirebase.read(version);
        idle();

        assertEquals(2, all.last().size());
        assertEquals("1.2.3", version.last().getVersion());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imagesAreUploadedFetchedUpToOneMebibyteAndDeleted() {
        FirebaseUploader.uploadImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "small.png");
        Task<byte[]> small = FirebaseUploader.downloadImage("small.png");
        // Each task is checked at once, with no idle(), so the uploader's tasks must already be
        // complete when they are returned.
        assertTrue(small.isSuccessful());
        assertEquals(4, android.graphics.BitmapFactory.decodeByteArray(small.getResult(), 0, small.getResult().length).getWidth());
        Task<Uri> uri = FirebaseUploader.getUri("small.png");
        // The link for an image name must end in /images/ followed by that name.
        assertTrue(uri.getResult().toString().endsWith("/images/small.png"));

        // A seeded Random gives the same pixels on every run. Random noise barely compresses, so
        // the PNG is expected to stay above one mebibyte (raw ARGB is 700*700*4 = 1,960,000 bytes
        // against 1,048,576), and its download must fail.
        int[] noise = new int[700 * 700];
        Random random = new Random(1);
        for (int i = 0; i < noise.length; i++) {
            noise[i] = random.nextInt();
        }
        FirebaseUploader.uploadImage(Bitmap.createBitmap(noise, 700, 700, Bitmap.Config.ARGB_8888), "big.png");
        assertFalse(FirebaseUploader.downloadImage("big.png").isSuccessful());

        // After deleteImage, both fetching the bytes and asking for a link must fail for that
        // name.
        FirebaseUploader.deleteImage("small.png");
        assertFalse(FirebaseUploader.downloadImage("small.png").isSuccessful());
        assertFalse(FirebaseUploader.getUri("small.png").isSuccessful());
    }
}
