/*
 * Binds one post row of the feed: a swipe-reveal rating panel, owner, text cut to 170 characters,
 * comment count, relative time, an avatar from the owner's colour, an optional cropped image and
 * the location. The state field mirrors the swipe layout through its listener. The toggle view
 * uses it to open or close the panel, and long presses pass through only while the panel is
 * closed. A rate click changes the local post, redraws the preview icons and the buttons, then
 * sends the vote through PostController and closes the panel on success.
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

public class PostHolder extends RecyclerView.ViewHolder  {
    /**
     * Public so the adapter's ViewBinderHelper can bind it by post id.
     */
    public SwipeRevealLayout swipeRevealLayout;
    private ImageButton btnRateUp, btnRateDown;
    private View openRateBtn, postCard;
    private MyTextView viewOwner, viewPost, viewLocation, viewTime, viewRates, viewCommentCount;
    private ImageView viewAuthorsImage,  viewImgFade, viewPostImage, imgRateUp, imgRateDwn;
    /**
     * Starts CLOSED and is updated only by the swipe callbacks. Any drag sets SLIDING until the
     * layout settles as open or closed.
     */
    private State state = State.CLOSED;
    /**
     * Set by bind; ratePost uses it, so a rate button only works after bind has run.
     */
    private Post post;

    public PostHolder(View view) {
        super(view);
        viewOwner = view.findViewById(R.id.txtAdapterOwner);
        viewPost = view.findViewById(R.id.txtAdapterPost);
        viewLocation= view.findViewById(R.id.txtAdapterLocation);
        viewTime = view.findViewById(R.id.txtAdapterTime);
        viewRates = view.findViewById(R.id.txtRateCount);
        viewCommentCount = view.findViewById(R.id.txtCommentCount);
        viewAuthorsImage = view.findViewById(R.id.imgOwnerPic);
        viewImgFade = view.findViewById(R.id.imgFade);
        viewPostImage = view.findViewById(R.id.imgPostPic);
        swipeRevealLayout = view.findViewById(R.id.swipeReveal);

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
                state = State.SLIDING;
            }
        });

        postCard = view.findViewById(R.id.postCard);

        btnRateUp = view.findViewById(R.id.btnRateUp);
        btnRateDown = view.findViewById(R.id.btnRateDown);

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

        openRateBtn = view.findViewById(R.id.viewOpenRateBtn);

        openRateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only a fully closed panel opens. An open or sliding panel is closed.
                if(state == State.CLOSED) {
                    swipeRevealLayout.open(true);
                }else {
                    swipeRevealLayout.close(true);
                }
            }
        });

        imgRateUp = view.findViewById(R.id.imgRateUp);
        imgRateDwn = view.findViewById(R.id.imgRateDwn);
    }

    /**
     * Same vote lookup as the comment row. The chosen icons go to both the small preview images
     * and the buttons inside the panel.
     */
    public void updateButtonsUI(Post post){
        int upIcon = R.mipmap.ic_rateup;
        int downIcon = R.mipmap.ic_ratedwn;
        for(Rate rate : post.getRates()){
            if(rate.getAndroidId()!=null && rate.getAndroidId().equals(FeedActivity.getCurrentUser().getAndroidId())) {
                if(rate.getLike()) {
                    upIcon = R.mipmap.ic_rateup_red;
                }else{
                    downIcon= R.mipmap.ic_ratedwn_red;
                }
                break;
            }
        }
        Bitmap up = BitmapFactory.decodeResource(itemView.getContext().getResources(), upIcon);
        Bitmap down = BitmapFactory.decodeResource(itemView.getContext().getResources(), downIcon);

        imgRateUp.setImageBitmap(up);
        imgRateDwn.setImageBitmap(down);

        btnRateUp.setImageBitmap(up);
        btnRateDown.setImageBitmap(down);
    }

    /**
     * The local post is changed and redrawn first. The panel closes only when the server call
     * succeeds; on error it stays open with the local vote already applied.
     */
    public void ratePost(boolean rate){
        post.rate(FeedActivity.getCurrentUser(),rate);
        viewRates.setText(String.valueOf(post.getRateRatio()));
        updateButtonsUI(post);

        PostController.rate(post, FeedActivity.getCurrentUser(), rate, new IResult<Post>() {
            @Override
            public void onSuccess(Post obj) {
                swipeRevealLayout.close(true);
            }

            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    public void bind( final Post post, final OnItemClickListenerPost mListener) {
        this.post = post;

        updateButtonsUI(post);

        postCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is closed before the click is handed on, so it is not left open when
                // the row is shown again.
                swipeRevealLayout.close(true);
                mListener.onItemClick(post);
            }
        });

        postCard.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returns false (not consumed) while the panel is open or sliding, so a long press
                // during a swipe does not reach the listener.
                if(state != State.CLOSED) return false;
                return mListener.onItemLongClick(view, post);
            }
        });
        // Text longer than this is cut and given "...". Example: a 200-character text shows its
        // first 170 characters plus "...", 173 in all.
        int maxCharacters = 170;

        //Comment counter
        if (post.getComments().size() > 0) {
            // Example: 3 comments give "3 Comments", 1 gives "1 Comments" and then "1 Comment",
            // and 0 hides the label.
            String commentLabel = post.getComments().size() + " Comments";

            // Singular label: drop the trailing "s"
            if (post.getComments().size() == 1) {
                commentLabel = commentLabel.substring(0, commentLabel.length() - 1);
            }

            viewCommentCount.setText(commentLabel);
            viewCommentCount.setVisibility(View.VISIBLE);
        }else{
            viewCommentCount.setVisibility(View.GONE);
        }

        viewOwner.setText(post.getOwner().getName());

        //Charachter limiter
        if(post.getText().length()>maxCharacters) {
            viewPost.setText(post.getText().substring(0, maxCharacters) + "...");
        }else{
            viewPost.setText(post.getText());
        }

        // An empty text hides the text view entirely.
        if(post.getText().length()==0) {
            viewPost.setVisibility(View.GONE);
        }else{
            viewPost.setVisibility(View.VISIBLE);
        }

        viewTime.setText(
                Utils.getRelativeTimeSpan(-1 * post.getDate(), Utils.getTime()));

        viewAuthorsImage.setImageBitmap(Utils.getBitmapFromColor(post.getOwner().getColor()));

        if(post.getImage()!=null && post.getImage().length()>0) {
            viewPostImage.setVisibility(View.VISIBLE);
            viewImgFade.setVisibility(View.VISIBLE);
            Picasso picasso = Picasso.with(itemView.getContext());
            // Picasso resizes the image to 1024 by 400 and centre-crops it; the fade overlay is
            // shown along with it.
            picasso.load(post.getImage()).resize(1024,400).centerCrop().
                    into(viewPostImage);

        }else{
            // Both images are cleared so a recycled row does not show a previous post's picture.
            viewPostImage.setImageDrawable(null);
            viewPostImage.setVisibility(View.GONE);
            viewImgFade.setImageDrawable(null);
            viewImgFade.setVisibility(View.GONE);
        }

        viewRates.setText(String.valueOf(post.getRateRatio()));

        // Any failure in the location chain shows the no_location text, and dots are removed from
        // the city-and-country string.
        try {
            viewLocation.setText(post.getLocation().getCityAndCountry().replace(".",""));
        } catch (Exception e) {
            viewLocation.setText(itemView.getContext().getString(R.string.no_location));
        }
    }
}
