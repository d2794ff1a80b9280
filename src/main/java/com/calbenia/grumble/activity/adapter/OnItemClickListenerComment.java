/*
 * Callbacks from a comment row; onItemLongClick returns whether the long press was consumed.
 */
package com.calbenia.grumble.activity.adapter;

import com.calbenia.grumble.model.Comment;

public interface OnItemClickListenerComment {
    void onItemClick(Comment item);
    boolean onItemLongClick(Comment comment);

}
