/*
 * Callbacks from a post row on tap and long press; the long press also receives the pressed view
 * and returns whether it was consumed.
 */
package com.calbenia.grumble.activity.adapter;

import android.view.View;

import com.calbenia.grumble.model.Post;

public interface OnItemClickListenerPost {
    void onItemClick(Post item);
    boolean onItemLongClick(View v, Post post);
}
