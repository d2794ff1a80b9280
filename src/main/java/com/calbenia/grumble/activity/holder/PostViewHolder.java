/*
 * Binds one feed post into a swipeable card row and lets the current user rate it. The constructor
 * looks up the views once and wires the listeners. bind then fills the views for whichever post
 * the row is showing and stores it in the post field, which ratePost and the card listeners read,
 * so bind must run before any rate button is pressed. Swipe callbacks keep the state field in step
 * with the reveal layout. That state decides whether the open-rate button opens or closes the
 * layout and whether a long press reaches the listener. Rating updates the local post and icons
 * first, then sends the rate through PostController.
 */
package com.calbenia.grumble.activity.holder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.squareup.picasso.Picasso;
import com.calbenia.grumble.R;
import com.calbenia.grumble.activity.FeedActivity;
import com.calbenia.grumble.activity.adapter.OnItemClickListenerPost;
import com.calbenia.grumble.controller.PostController;
import com.calbenia.grumble.helper.State;
import com.calbenia.grumble.layout.MyTextView;
import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.model.Rate;
import com.calbenia.grumble.service.IResult;
import com.calbenia.grumble.utils.Utils;

public class PostViewHolder extends RecyclerView.ViewHolder {
    private Post post;

    private MyTextView viewOwner;
    private MyTextView viewPost;
    private MyTextView viewLocation;
    private MyTextView viewTime;
    private MyTextView viewRates;
    private ImageView viewAuthorsImage;
    private ImageView viewPostImage;
    private ImageButton btnRateUp;
    private ImageButton btnRateDown;
    private ImageView imgRateUp;
    private ImageView imgRateDwn;
    public SwipeRevealLayout swipeRevealLayout;
    private View postCard;
    private View openRateBtn;
    /**
     * Starts CLOSED to match a layout that has not been swiped yet, and only the swipe listener
     * changes it afterwards.
     */
    private State state = State.CLOSED;

    public PostViewHolder(View itemView) {
        super(itemView);
        // Retrieve the views
        viewOwner = itemView.findViewById(R.id.txtCommentViewOwner);
        viewPost = itemView.findViewById(R.id.txtCommentViewPost);
        viewLocation = itemView.findViewById(R.id.txtCommentViewLocation);
        viewTime = itemView.findViewById(R.id.txtCommentViewTime);
        viewRates = itemView.findViewById(R.id.txtRateCount);
        viewAuthorsImage = itemView.findViewById(R.id.imgOwnerPic);
        viewPostImage = itemView.findViewById(R.id.imgPostPic);

        swipeRevealLayout = itemView.findViewById(R.id.swipeReveal);
        swipeRevealLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onClosed(SwipeRevealLayout view) {
                state = State.CLOSED;
            }

            @Override
            public void onOpened(SwipeRevealLayout view) {
                state = State.OPENED;
            }

            @Override
            public void onSlide(SwipeRevealLayout view, float slideOffset) {
                // Any drag marks the row as SLIDING until it settles open or closed. During a
                // slide the open-rate button closes the layout and long presses are not handed on.
                state = State.SLIDING;
            }
        });
        postCard = itemView.findViewById(R.id.postCard);
        btnRateUp = itemView.findViewById(R.id.btnRateUp);
        btnRateDown = itemView.findViewById(R.id.btnRateDown);
        btnRateUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratePost(true);
            }
        });
        btnRateDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ratePost(false);
            }
        });
        openRateBtn = itemView.findViewById(R.id.viewOpenRateBtn);
        openRateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a fully closed row is opened; OPENED and SLIDING both lead to an animated
                // close.
                if (state == State.CLOSED) {
                    swipeRevealLayout.open(true);

                } else {
                    swipeRevealLayout.close(true);

                }
            }
        });
        imgRateUp = itemView.findViewById(R.id.imgRateUp);
        imgRateDwn = itemView.findViewById(R.id.imgRateDwn);
    }

    /**
     * Applies the rate to the in-memory post and refreshes the count and icons before the
     * PostController call returns, so the row reacts at once. On success the revealed rate buttons
     * are hidden, while onError leaves the local change and the layout as they are. plus is true
     * for the up button and false for the down button.
     */
    public void ratePost(boolean plus) {
        post.rate(FeedActivity.getCurrentUser(), plus);
        viewRates.setText(String.valueOf(post.getRateRatio()));
        updateButtonsUI(post);
        PostController.rate(post, FeedActivity.getCurrentUser(), plus, new IResult<Post>() {
            @Override
            public void onSuccess(Post postRet) {
                swipeRevealLayout.close(true);
            }

            @Override
            public void onError(String msg) {

            }
        });
    }

    /**
     * Starts from the plain icons and looks through the post's rates for one whose Android id
     * equals the current user's. The first match turns the up icon red if it is a like, and
     * otherwise the down icon, and the loop stops there; rates with a null Android id are skipped.
     * For example, a matching rate with getLike() false keeps ic_rateup and picks ic_ratedwn_red.
     * The same two decoded bitmaps are set on both the images and the buttons.
     */
    public void updateButtonsUI(Post p) {
        int idRateUp = R.mipmap.ic_rateup;
        int idRateDwn = R.mipmap.ic_ratedwn;
        for (Rate r : p.getRates()) {
            if (r.getAndroidId() != null && r.getAndroidId().equals(FeedActivity.getCurrentUser().getAndroidId())) {
                if (r.getLike()) {
                    idRateUp = R.mipmap.ic_rateup_red;

                } else {
                    idRateDwn = R.mipmap.ic_ratedwn_red;

                }

                break;
            }
        }
        Bitmap bitmapUp = BitmapFactory.decodeResource(itemView.getContext().getResources(), idRateUp);
        Bitmap bitmapDwn = BitmapFactory.decodeResource(itemView.getContext().getResources(), idRateDwn);

        imgRateUp.setImageBitmap(bitmapUp);
        imgRateDwn.setImageBitmap(bitmapDwn);
        btnRateUp.setImageBitmap(bitmapUp);
        btnRateDown.setImageBitmap(bitmapDwn);
    }

    /**
     * Called for each post shown in this row. Listeners are set again each time so that their
     * closures capture the current post.
     */
    public void bind(final Post post, final OnItemClickListenerPost mListener) {
        this.post = post;

        updateButtonsUI(post);
        postCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the rate buttons before passing the click on, so a revealed row does not
                // stay open.
                swipeRevealLayout.close(true);
                mListener.onItemClick(post);
            }
        });

        postCard.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning false leaves the long press unconsumed while the row is open or
                // moving.
                if (state != State.CLOSED) {
                    return false;
                }
                return mListener.onItemLongClick(view, post);
            }
        });
        viewOwner.setText(post.getOwner().getName());
        viewPost.setText(post.getText());
        // An empty text hides the text view entirely. A non-empty one must set VISIBLE again,
        // because the row may have been hidden for an earlier post.
        if (post.getText().length() == 0) {
            viewPost.setVisibility(View.GONE);
        } else {
            viewPost.setVisibility(View.VISIBLE);
        }
        // The stored date is negated before use, so a post whose getDate() is -5000 is shown
        // relative to the current time as if it were posted at 5000.
        viewTime.setText(Utils.getRelativeTimeSpan(post.getDate() * -1, Utils.getTime()));
        viewAuthorsImage.setImageBitmap(Utils.getBitmapFromColor(post.getOwner().getColor()));
        if (post.getImage() != null && post.getImage().length() > 0) {
            viewPostImage.setVisibility(View.VISIBLE);
            Picasso.with(itemView.getContext())
                    .load(post.getImage())
                    .into(viewPostImage);
        } else {
            // Clearing the drawable stops a recycled row from still showing the image of the post
            // it held before.
            viewPostImage.setImageDrawable(null);
            viewPostImage.setVisibility(View.GONE);
        }
        viewRates.setText(String.valueOf(post.getRateRatio()));

        // Any exception while reading the location, such as a missing location, falls back to the
        // no_location string. The replace removes every dot from the city and country text.
        try {
            viewLocation.setText(post.getLocation().getCityAndCountry().replace(".", ""));
        } catch (Exception e) {
            viewLocation.setText(itemView.getContext().getString(R.string.no_location));
        }
    }
}
