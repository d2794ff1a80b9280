/*
 * Single-row adapter that shows one post in detail through a PostViewHolder, with the same
 * swipe-reveal helper as the feed list. Because the count is fixed at one, the post has to be
 * non-null before the first bind. setPost replaces it without calling any notify method, and
 * saveStates and restoreStates carry the open state through a Bundle.
 */
package com.calbenia.grumble.activity.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.calbenia.grumble.R;
import com.calbenia.grumble.activity.holder.PostViewHolder;
import com.calbenia.grumble.model.Post;

public class PostViewAdapter extends RecyclerView.Adapter<PostViewHolder> {
    private Post post;
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private final OnItemClickListenerPost mListener;

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater li = LayoutInflater.from(viewGroup.getContext());
        View v = li.inflate(R.layout.post_view_adapter, viewGroup, false);
        return new PostViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull PostViewHolder postHolder, int i) {
        // The post id keys the swipe state, so it survives a save and restore of the Bundle.
        viewBinderHelper.bind(postHolder.swipeRevealLayout, post.getId());
        postHolder.bind(post, mListener);
    }

    @Override
    public int getItemCount() {
        // Always exactly one row, whatever post is set.
        return 1;
    }


    public PostViewAdapter(Post post, OnItemClickListenerPost listener) {
        this.post = post;
        this.mListener = listener;
        viewBinderHelper.setOpenOnlyOne(true);
    }


    public void setPost(Post post) {
        this.post = post;
    }

    public void saveStates(Bundle bundle) {
        viewBinderHelper.saveStates(bundle);
    }

    public void restoreStates(Bundle bundle) {
        viewBinderHelper.restoreStates(bundle);
    }

}
