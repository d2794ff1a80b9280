/*
 * Binds one comment row: owner name, text, relative time, an avatar drawn from the owner's colour,
 * city and country, the rating ratio, and rate buttons whose icons turn red for the current user's
 * vote. A rate click first changes the local comment and redraws the row, then sends the vote
 * through PostController with the stored post. Errors from that call are ignored, so the local
 * change stays. Long presses on the card go to the listener.
 */
package com.calbenia.grumble.activity.holder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.calbenia.grumble.R;
import com.calbenia.grumble.activity.FeedActivity;
import com.calbenia.grumble.activity.adapter.OnItemClickListenerComment;
import com.calbenia.grumble.controller.PostController;
import com.calbenia.grumble.layout.MyTextView;
import com.calbenia.grumble.model.Comment;
import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.model.Rate;
import com.calbenia.grumble.service.IResult;
import com.calbenia.grumble.utils.Utils;

public class CommentHolder extends RecyclerView.ViewHolder {
    private MyTextView viewOwner, viewText, viewTime, viewLocation, viewRates;
    private ImageView viewUserImage;
    private View commentCard;
    private ImageButton btnRateUp, btnRateDown;
    /**
     * Replaced on every bind and used by the rate clicks, so bind has to run before a button can
     * be pressed.
     */
    private Comment comment;
    /**
     * Set only on the first bind and then kept, even after the holder is recycled.
     */
    private Post post;

    public CommentHolder(View view) {
        super(view);

        viewOwner = view.findViewById(R.id.txtAdapterCommentOwner);
        viewText = view.findViewById(R.id.txtAdapterCommentText);
        viewTime = view.findViewById(R.id.txtAdapterCommentTime);
        viewLocation= view.findViewById(R.id.txtAdapterLocation);
        viewRates = view.findViewById(R.id.txtRateCount);
        viewUserImage = view.findViewById(R.id.imgOwnerPic);

        commentCard = view.findViewById(R.id.commentCard);

        btnRateUp = view.findViewById(R.id.btnRateUp);
        btnRateDown = view.findViewById(R.id.btnRateDown);

        btnRateUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateComment(true);
            }
        });
        btnRateDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateComment(false);
            }
        });
    }

    /**
     * Optimistic update: the vote is applied to the local comment, and the icons and ratio are
     * redrawn before the server call is made.
     */
    public void rateComment(boolean rate){

        comment.rate(FeedActivity.getCurrentUser(),rate);
        updateButtonsUI(comment);
        viewRates.setText(String.valueOf(comment.getRateRatio()));
        // Sends the post stored in this holder along with the comment. A success is only logged,
        // and an error is silently dropped.
        PostController.rateComment(post, FeedActivity.getCurrentUser(), comment, rate, new IResult<Post>() {
            @Override
            public void onSuccess(Post obj) {
                Log.d("Comment","Comment rated sucessfully");
            }

            @Override
            public void onError(String error) {

            }
        });


    }

    /**
     * Starts with both grey icons and scans the rates for one whose android id equals the current
     * user's. The first match turns its direction red and ends the scan. Example: rates [{id A,
     * like true}] with current user A give a red up icon and a grey down icon. An empty list, or
     * no match, leaves both grey.
     */
    public void updateButtonsUI(Comment comment){
        int upIcon = R.mipmap.ic_rateup;
        int downIcon = R.mipmap.ic_ratedwn;
        for(Rate rate : comment.getRates()){
            // The null check skips rates that carry no android id.
            if(rate.getAndroidId()!=null && rate.getAndroidId().equals(FeedActivity.getCurrentUser().getAndroidId())) {
                if(rate.getLike()) {
                    upIcon = R.mipmap.ic_rateup_red;
                }else{
                    downIcon= R.mipmap.ic_ratedwn_red;
                }
                break;
            }

        }
        // Both bitmaps are decoded from resources again on each call.
        Bitmap up = BitmapFactory.decodeResource(itemView.getContext().getResources(), upIcon);
        Bitmap down = BitmapFactory.decodeResource(itemView.getContext().getResources(), downIcon);

        btnRateUp.setImageBitmap(up);
        btnRateDown.setImageBitmap(down);
    }

    public void bind(final Post post, final Comment comment, final OnItemClickListenerComment mListener) {
        this.comment= comment;

        // The icons are reset on every bind, because a recycled row may still show red icons from
        // another comment.
        updateButtonsUI(comment);

        commentCard.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return mListener.onItemLongClick(comment);
            }
        });

        if(this.post == null) this.post = post;

        viewOwner.setText(comment.getOwner().getName());
        viewText.setText(comment.getText());

        // The stored date is negated, then compared with the current time to give a relative span.
        viewTime.setText(
                Utils.getRelativeTimeSpan(-1 * comment.getDate(), Utils.getTime()));

        viewUserImage.setImageBitmap(Utils.getBitmapFromColor(comment.getOwner().getColor()));
        viewRates.setText(String.valueOf(comment.getRateRatio()));

        // Any failure in the location chain, such as a missing location, falls back to the
        // no_location text. Dots are stripped from the city-and-country string.
        try {
            viewLocation.setText(comment.getLocation().getCityAndCountry().replace(".", ""));
        } catch (Exception e) {
            viewLocation.setText(itemView.getContext().getString(R.string.no_location));
        }
    }
}
