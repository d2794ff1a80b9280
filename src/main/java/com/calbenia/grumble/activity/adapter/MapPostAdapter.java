/*
 * Builds the info window for a map marker from a post stored as JSON in the marker's snippet.
 * getInfoWindow returns null, so the map keeps its default frame and asks getInfoContents for the
 * body. That method reuses one inflated view for every marker and fills in text, owner, relative
 * time and an optional image. When the image arrives later, its callback redraws the window,
 * guarded by the drawing flag.
 */
package com.calbenia.grumble.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.calbenia.grumble.R;
import com.calbenia.grumble.layout.MyImageView;
import com.calbenia.grumble.layout.MyTextView;
import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.utils.Utils;

public class MapPostAdapter implements GoogleMap.InfoWindowAdapter {

    private View popup=null;
    private LayoutInflater inflater=null;
    private MyImageView imgPost;
    private MyTextView txtPost, txtTime;
    private MyTextView txtUserName;
    /**
     * True only while Picasso's into() call is running, so a success reported inside that call (a
     * cache hit) does not re-show the window again.
     */
    private boolean drawing;

    public MapPostAdapter(LayoutInflater inflater) {
        this.inflater=inflater;
    }

    public View getInfoWindow(Marker marker) {
        return(null);
    }

    public View getInfoContents(final Marker marker) {
        // Inflated once and shared by every marker; its child views are looked up again on each
        // call.
        if (popup==null) {
            popup=inflater.inflate(R.layout.map_post, null);
        }
        imgPost = popup.findViewById(R.id.imgPostPic);
        txtPost= popup.findViewById(R.id.txtAdapterPost);
        txtUserName= popup.findViewById(R.id.txtAdapterOwner);
        txtTime= popup.findViewById(R.id.txtAdapterTime);

        // The snippet has to hold a Post serialized as JSON, with an owner, or the lines below
        // fail.
        Post post = new Gson().fromJson(marker.getSnippet(),Post.class);

        txtPost.setText(post.getText());
        txtUserName.setText(post.getOwner().getName());

        // A date of zero counts as no date and hides the time. Otherwise the date is negated
        // before being compared with the current time, as in the list rows.
        if(post.getDate()!=0) {
            txtTime.setVisibility(View.VISIBLE);
            txtTime.setText(Utils.getRelativeTimeSpan(-1*post.getDate(), Utils.getTime()));
        }else{
            txtTime.setVisibility(View.GONE);
        }

        if(post.getImage()!=null && post.getImage().length()>0) {
            imgPost.setVisibility(View.VISIBLE);
            // The map draws the window once, when it is shown, so a window whose image comes
            // later is shown again. That second load comes from Picasso's cache, while drawing.
            drawing = true;
            Picasso.with(popup.getContext()).load(post.getImage()).into(imgPost, new Callback() {
                @Override
                public void onSuccess() {
                    // This is reached after an asynchronous load, when drawing is already false
                    // and the window is still open. showInfoWindow calls getInfoContents again,
                    // which then hits the cache.
                    if (!drawing && marker.isInfoWindowShown()) {
                        marker.showInfoWindow();
                    }
                }

                @Override
                public void onError() {
                }
            });
            drawing = false;
        }else{
            // Clears the image so the shared popup does not keep the previous marker's picture.
            imgPost.setImageDrawable(null);
            imgPost.setVisibility(View.GONE);

        }
        return(popup);
    }
}
