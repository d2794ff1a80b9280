package com.calbenia.grumble;

import static com.calbenia.grumble.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenia.grumble.activity.FeedActivity;
import com.calbenia.grumble.model.User;
import com.calbenia.grumble.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedActivityTest {

    @Test
    public void startCreatesTheUserAndListsTheNewestPosts() {
        User bob = user("bob");
        reset(post("old", bob, -1000, "old post"), post("new", bob, -2000, "new post"));
        FeedActivity feed = startFeed();

        User me = FeedActivity.getUser_2();
        assertEquals(ANDROID_ID, me.getAndroidId());
        RecyclerView list = feed.findViewById(R.id.feedRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView text = list.getChildAt(0).findViewById(R.id.txtAdapterPost);
        assertEquals("new post", text.getText().toString());
    }
}
