/*
 * Shows one post above its comment thread and keeps both up to date. The post and user come from
 * the launching intent's extras. Each time the screen starts, the post is read again through
 * PostController, its comments are sorted oldest first, and both list adapters are refreshed on
 * the UI thread. Long-pressing the post or a comment opens an options dialog for copying, sharing
 * (post only) and reporting. The button opens CommentActivity for the same post, and coming back
 * reloads the thread through onStart; on back or up, the latest post is handed back to the caller
 * as the result.
 */
package com.calbenia.grumble.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.calbenia.grumble.R;
import com.calbenia.grumble.activity.adapter.CommentAdapter;
import com.calbenia.grumble.activity.adapter.OnItemClickListenerComment;
import com.calbenia.grumble.activity.adapter.OnItemClickListenerPost;
import com.calbenia.grumble.activity.adapter.PostViewAdapter;
import com.calbenia.grumble.controller.PostController;
import com.calbenia.grumble.db.NotificationsDatasource;
import com.calbenia.grumble.model.Comment;
import com.calbenia.grumble.model.Notification;
import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.model.User;
import com.calbenia.grumble.service.IResult;
import com.calbenia.grumble.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CommentViewActivity extends GenericActivity {

    private final String TAG = "Comments";
    RecyclerView mPostRecyclerView;
    RecyclerView mRecyclerView;
    Toolbar toolbar;
    NestedScrollView mView;
    CommentAdapter mAdapter;
    PostViewAdapter mPostAdapter;
    FloatingActionButton fab;
    private User user;
    private Post post;
    /**
     * Starts empty so the first load compares against a count of zero; each successful read
     * replaces this list with the post's own comment list.
     */
    private List<Comment> comments = new ArrayList<>();
    /**
     * Stays false until the first successful read, so the new-comment toast is held back on the
     * initial load and only shown on later refreshes.
     */
    private boolean mLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_view);
        toolbar = findViewById(R.id.toolbarCommentView);
        mView = findViewById(R.id.commentNestedScrollView);
        mPostRecyclerView = findViewById(R.id.postRecyclerView);
        mRecyclerView = findViewById(R.id.commentRecyclerView);
        fab = findViewById(R.id.addCommentFAB);

        Intent mIntent = getIntent();

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("Comments");
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Both extras are read without a null check, and the adapters, the notification lookup and
        // the first reload all use the post directly.
        user = mIntent.getParcelableExtra("USER");

        post = mIntent.getParcelableExtra("SELECTED_POST");

        // The post sits in its own single-item list above the comment list, and both lists sit
        // inside the nested scroll view.
        mPostAdapter = new PostViewAdapter(post, new OnItemClickListenerPost() {
            @Override
            public void onItemClick(Post item) {
            }

            @Override
            public boolean onItemLongClick(View view, final Post post) {
                // The dialog's "which" index follows this array's order: 0 copies, 1 shares, 2
                // reports.
                final CharSequence[] items = new CharSequence[]{getString(R.string.action_copy_text), getString(R.string.action_share), getString(R.string.action_report)};
                AlertDialog.Builder builder = new AlertDialog.Builder(CommentViewActivity.this);
                builder.setTitle(getString(R.string.options));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Utils.copyText(post.getText(), CommentViewActivity.this);
                                break;
                            case 1:
                                // Shares a screenshot of the long-pressed row as an image stream,
                                // with a promotional string attached as the text, through the
                                // system chooser.
                                Uri uriButton = Utils.takeScreeshot(view);
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("image/*");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_grumble));
                                sendIntent.putExtra(Intent.EXTRA_STREAM, uriButton);
                                startActivity(Intent.createChooser(sendIntent, "Share"));
                                break;
                            case 2:
                                AlertDialog.Builder builder = new AlertDialog.Builder(CommentViewActivity.this);
                                builder.setMessage(R.string.are_you_sure_report)
                                        .setTitle(R.string.grumble_team);
                                // Add the buttons
                                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The report is recorded on the local post object before
                                        // the server call, so it stays applied even if the call
                                        // then fails.
                                        post.report(user);
                                        PostController.report(post, user, new IResult<Post>() {
                                            @Override
                                            public void onSuccess(Post mPost) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(CommentViewActivity.this);
                                                builder.setMessage(R.string.thanks_message_report)
                                                        .setTitle(R.string.grumble_team).setCancelable(false);
                                                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                });
                                                builder.show();
                                            }

                                            @Override
                                            public void onError(String message) {
                                                Toast.makeText(CommentViewActivity.this, message, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                                break;
                        }
                    }
                });
                builder.show();
                return true;
            }
        });

        mAdapter = new CommentAdapter(post, new OnItemClickListenerComment() {
            @Override
            public void onItemClick(Comment item) {
                //Do Nothing
            }

            @Override
            public boolean onItemLongClick(final Comment comment) {

                // Only two options here: copy at index 0 and report at index 1, so the indices
                // differ from the post menu.
                final CharSequence[] items = new CharSequence[]{getString(R.string.action_copy_text), getString(R.string.action_report)};
                AlertDialog.Builder builder = new AlertDialog.Builder(CommentViewActivity.this);
                builder.setTitle(getString(R.string.options));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Utils.copyText(comment.getText(), CommentViewActivity.this);
                                break;
                            case 1:
                                AlertDialog.Builder builder = new AlertDialog.Builder(CommentViewActivity.this);
                                builder.setMessage(R.string.are_you_sure_report_c)
                                        .setTitle(R.string.grumble_team);

                                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        comment.report(user);
                                        // Uses the same report call as the post, with the comment
                                        // passed as the item. Success only shows a thanks dialog,
                                        // and the screen stays open.
                                        PostController.report(comment, user, new IResult<Post>() {
                                            @Override
                                            public void onSuccess(Post mPost) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(CommentViewActivity.this);
                                                builder.setMessage(R.string.thanks_message_report)
                                                        .setTitle(R.string.grumble_team);
                                                builder.show();
                                            }

                                            @Override
                                            public void onError(String message) {
                                                Toast.makeText(CommentViewActivity.this, message, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                });
                                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                                break;
                        }
                    }
                });
                builder.show();
                return true;
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Nested scrolling is turned off on both lists so the outer NestedScrollView scrolls the
        // post and the comments as one page.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        mPostRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mPostRecyclerView.setNestedScrollingEnabled(false);
        mPostRecyclerView.setAdapter(mPostAdapter);

        // The notification store is only touched when storage permission has already been granted;
        // without it, any notification for this post stays unseen.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            Notification mNot = NotificationsDatasource.getInstance().selectNotificationByPostId(post.getId());
            // Only a notification that exists and is still unseen is written back. Saving it with
            // the seen flag set marks it as read for this post.
            if(mNot != null && !mNot.isSeen()){
                mNot.setSeen(true);
                NotificationsDatasource.getInstance().createNotification(mNot);
            }
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment();
            }
        });

        mView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // A positive change means the content moved toward the bottom, so the button
                // hides. For example, old 120 and new 150 give 30, which hides it; a change of 0
                // or less shows it again.
                if (scrollY - oldScrollY > 0) {
                    fab.hide();
                } else {
                    fab.show();
                }
            }
        });
    }

    /**
     * Hands the latest post back under the same key it arrived with, so the caller can pick up a
     * refreshed comment list and report state.
     */
    public void setResultOK() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("SELECTED_POST", post);

        // When the activity is embedded in a parent, the result goes to the parent, because that
        // is what the outer caller receives.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, returnIntent);
        }
    }

    /**
     * Opens the comment editor for this post. When this screen becomes visible again, onStart
     * reloads the thread, so the new comment appears.
     */
    private void comment() {
        Intent mIntent = new Intent(this, CommentActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, a CommentActivity already in the task is brought forward
        // and receives this intent instead of a second instance being stacked.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Refreshes the user from the feed's current user before passing it on, replacing the one
        // taken from the launching intent.
        this.user = FeedActivity.getCurrentUser();
        if (user != null) {
            mIntent.putExtra("USER", user);
        }

        if (post != null) {
            mIntent.putExtra("SELECTED_POST", post);
        }

        startActivity(mIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start and on every return to this screen, which is how comments added
        // elsewhere show up.
        loadComments();
    }

    private void loadComments() {
        PostController.read(post, new IResult<Post>() {
            @Override
            public void onSuccess(Post mPost) {
                // The old count is taken before the list is replaced, so it can be compared with
                // the new size further down.
                int num = comments.size();

                post = mPost;
                comments = post.getComments();

                if (comments != null) {
                    Collections.sort(comments, new Comparator<Comment>() {
                        @Override
                        public int compare(Comment o1, Comment o2) {
                            // Dates are stored negated, so negating them again gives the times,
                            // and older comments sort first. Stored -100 and -200 become 100 and
                            // 200, which puts 100 ahead of 200 and the newest comment last.
                            return new Date(o1.getDate() * -1L).compareTo(new Date(o2.getDate() * -1L));
                        }
                    });
                }

                // Toasts only on a later reload where the list grew and the newest comment, last
                // after sorting, belongs to someone other than the current user. For example, 3
                // comments before and 4 now, with the fourth by another user, shows the toast; the
                // user's own new comment does not.
                if (mLoaded && comments.size() > num && !comments.get(comments.size() - 1).getOwner().getName().equals(FeedActivity.getCurrentUser().getName()))
                    Toast.makeText(CommentViewActivity.this, getString(R.string.new_comment), Toast.LENGTH_LONG).show();

                // The adapter updates are posted to the UI thread, whichever thread delivers the
                // callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPostAdapter.setPost(post);
                        mPostAdapter.notifyDataSetChanged();
                        mAdapter.setComments(comments);
                        mAdapter.setPost(post);
                        // The list's scroll state is saved before the data change and restored
                        // after it, so the reload does not jump the comment list back to the top.
                        Parcelable recyclerViewState = mRecyclerView.getLayoutManager().onSaveInstanceState();
                        mAdapter.notifyDataSetChanged();
                        mRecyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
                    }
                });

                // Set when the callback returns, which can be before the posted runnable has
                // refreshed the lists.
                mLoaded = true;
            }

            // A failed read leaves the post, the comments and both lists as they were, with no
            // message shown.
            @Override
            public void onError(String message) {
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar's up arrow through the back path, so it returns the same result as the
        // back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before finishing, or the caller would not receive the refreshed
        // post.
        setResultOK();
        finish();
        super.onBackPressed();
    }
}
