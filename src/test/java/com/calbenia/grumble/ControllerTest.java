package com.calbenia.grumble;

import static com.calbenia.grumble.AppHost.*;
import static org.junit.Assert.*;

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
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {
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
    public void aCommentOnAMissingPostIsNotFound() {
        reset();
        Result<Post> added = new Result<>();
        PostController.addComment(post("missing", BOB, 0, ""), CommentViewActivityTest.comment("c", BOB, -2, "c"), added);
        idle();
        assertEquals("Not found", added.error);
    }

    @Test
    public void allUsersAndTheVersionAreRead() {
        reset();
        Utils.getDatabase().getReference().child("version").setValue(JsonParser.parseString("{\"version\":\"1.2.3\"}"));
        Result<List<User>> all = new Result<>();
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
}
