/*
 * Shows a list of posts, each in a PostHolder with a swipe-to-reveal rating panel. A
 * ViewBinderHelper keyed by post id remembers which row is open and allows only one open row at a
 * time. It can also save those open states to a Bundle and restore them later. setPosts swaps the
 * list without calling any notify method.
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
import com.calbenia.grumble.activity.holder.PostHolder;
import com.calbenia.grumble.model.Post;

import java.util.List;

public class PostAdapter extends RecyclerView.Adapter<PostHolder> {
    private List<Post> mList;
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private final OnItemClickListenerPost mListener;

    @NonNull
    @Override
    public PostHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater li = LayoutInflater.from(viewGroup.getContext());
        View v = li.inflate(R.layout.post_adapter, viewGroup, false);
        return new PostHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final PostHolder postHolder, final int i) {
        Post post = mList.get(i);
        // This binds the swipe layout by post id before the holder fills in the row. A recycled
        // view then shows the open or closed state of this post, not of the post it showed before.
        // Post ids have to be unique within the list.
        viewBinderHelper.bind(postHolder.swipeRevealLayout, post.getId());
        postHolder.bind(mList.get(i),mListener);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public PostAdapter(List<Post> mList, OnItemClickListenerPost mListener) {
        this.mList = mList;
        this.mListener = mListener;
        // Opening one row closes whichever row was open before.
        viewBinderHelper.setOpenOnlyOne(true);
    }

    public void setPosts(List<Post> mList) {
        this.mList = mList;
    }

    /**
     * Pairs with restoreStates: save into the owner's state Bundle and restore from it after
     * recreation to reopen the same rows.
     */
    public void saveStates(Bundle bundle) {
        viewBinderHelper.saveStates(bundle);
    }

    public void restoreStates(Bundle bundle) {
        viewBinderHelper.restoreStates(bundle);
    }

}
