package com.calbenia.grumble.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import com.calbenia.grumble.R;
import com.calbenia.grumble.controller.PostController;
import com.calbenia.grumble.model.Comment;
import com.calbenia.grumble.model.Location;
import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.model.User;
import com.calbenia.grumble.service.IResult;
import com.calbenia.grumble.utils.Utils;
import com.calbenia.grumble.utils.Validations;

import java.io.IOException;

/**
 * Writes a comment on SELECTED_POST as USER, then closes.
 */
public class CommentActivity extends GenericActivity {
    private EditText txtComment;
    private User user;
    private Post post;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        user = getIntent().getParcelableExtra("USER");
        post = getIntent().getParcelableExtra("SELECTED_POST");
        txtComment = findViewById(R.id.txtComment);
        findViewById(R.id.btnSendComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
    }

    private void send() {
        if (!Validations.checkEmpty(txtComment)) {
            return;
        }
        Comment comment = new Comment();
        comment.setId(Utils.generateString(20));
        comment.setText(txtComment.getText().toString());
        comment.setPost(post.getId());
        comment.setOwner(user);
        comment.setDate(-1 * Utils.getTime());
        comment.setLocation(getLocation());
        PostController.addComment(post, comment, new IResult<Post>() {
            @Override
            public void onSuccess(Post result) {
                finish();
            }

            @Override
            public void onError(String error) {
                Log.e("Comment", error);
            }
        });
    }

    /**
     * A random place when the fake-location setting is on, else the device's; null when the
     * location permission is refused or there is no fix.
     */
    private Location getLocation() {
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.location), false)) {
            try {
                return Utils.getCurrentLocation(this);
            } catch (SecurityException e) {
                return null;
            }
        }
        Location location = new Location(Utils.getRandomDouble(-90, 90), Utils.getRandomDouble(-180, 180));
        try {
            location.setCityAndCountry(Utils.getCityAndCountry(this, location));
        } catch (IOException e) {
            Log.e("Comment", e.getMessage());
        }
        return location;
    }
}
