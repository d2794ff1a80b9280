/*
 * Feeds a RecyclerView with one row per comment of a post, inflating a comment_adapter view for
 * each row and handing its CommentHolder the post, the comment at that position and the shared
 * listener. The list is taken from the post in the constructor. setComments and setPost only swap
 * references and call no notify method, so the caller has to trigger the redraw.
 */
package com.calbenia.grumble.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calbenia.grumble.R;
import com.calbenia.grumble.activity.holder.CommentHolder;
import com.calbenia.grumble.model.Comment;
import com.calbenia.grumble.model.Post;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentHolder> {
    private List<Comment> mList;
    private Post post;
    private final OnItemClickListenerComment mListener;

    @NonNull
    @Override
    public CommentHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater li = LayoutInflater.from(viewGroup.getContext());
        View v = li.inflate(R.layout.comment_adapter, viewGroup, false);
        return new CommentHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final CommentHolder commentHolder, final int i) {
        // The post is passed on every bind, but CommentHolder keeps only the first post it
        // receives.
        commentHolder.bind(post,mList.get(i),mListener);
    }


    @Override
    public int getItemCount() {
        // The row count follows whatever list was set last, so it must not be null.
        return mList.size();
    }


    public CommentAdapter(Post post, OnItemClickListenerComment listener) {
        this.post = post;
        this.mList = post.getComments();
        this.mListener = listener;
    }

    public void setComments(List<Comment> mList) {
        this.mList = mList;
    }
    public void setPost(Post post) {
        this.post = post;
    }

}
