/*
 * Implements IPostDAO over the Firebase Realtime Database, keeping each post at posts/<post id>
 * and handing every outcome to an IResult callback instead of returning it. Reads use value
 * listeners, mostly one-time; read stays attached and may call back again on later changes. Votes,
 * comments and reports change a stored post inside a transaction on its node, and their onComplete
 * goes through found, so a failure or a missing post reaches onError and success gets the
 * committed post. Reported posts and comments are copied under reported/ and taken out of the live
 * posts.
 */
package com.calbenia.grumble.firebase;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.calbenia.grumble.dao.IPostDAO;
import com.calbenia.grumble.model.Comment;
import com.calbenia.grumble.model.Post;
import com.calbenia.grumble.model.User;
import com.calbenia.grumble.service.IResult;
import com.calbenia.grumble.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PostFirebase implements IPostDAO {

    /**
     * Used both as the top-level node name for posts and as the log tag.
     */
    private final String TAG = "posts";
    /**
     * Top-level node under which reported posts and comments are copied.
     */
    private final String REPORTED = "reported";

    @Override
    public void create(Post entity, final IResult<Post> result) {

        // The node is named by the post's id, so setValue replaces any post already stored under
        // that id.
        final DatabaseReference posts = Utils.getDatabase().getReference().child(TAG).child(entity.getId());

        // The one-time listener is attached before the write; result gets the value it reads,
        // converted to a Post, or null when the node holds no data.
        posts.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result.onSuccess(dataSnapshot.getValue(Post.class));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                result.onError(databaseError.getMessage());
            }
        });

        posts.setValue(entity);
    }

    @Override
    public void read(Post entity, final IResult<Post> result) {
        // addValueEventListener stays attached, so result may be called again each time this post
        // changes, and gets "Not found" if the post is later removed.
        Utils.getDatabase().getReference().child(TAG).child(entity.getId()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Post post = dataSnapshot.getValue(Post.class);
                if (post != null) {
                    result.onSuccess(post);
                } else {
                    result.onError("Not found");
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, databaseError.getMessage());
                result.onError(databaseError.getMessage());
            }
        });
    }

    @Override
    public void update(Post entity, IResult<Post> result) {
        //não implementado
    }

    @Override
    public void delete(Post entity, IResult<Post> result) {
        String postId = entity.getId();

        // onSuccess runs right after the removal is requested, with the same post object passed
        // in; report(Post) ends its flow through this call.
        Utils.getDatabase().getReference().child(TAG).child(postId).removeValue();

        result.onSuccess(entity);
    }

    @Override
    public void readAll(final IResult<List<Post>> result) {
        // orderByChild("date") returns children in ascending date order, which getChildren keeps,
        // so the list runs from the lowest date up.
        Query query = Utils.getDatabase().getReference().child(TAG).orderByChild("date");
        final List<Post> posts = new ArrayList<>();

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The list is new for this call, so it is already empty here; removeAll on itself
                // just empties it.
                posts.removeAll(posts);
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Post post = postSnapshot.getValue(Post.class);
                    posts.add(post);
                }

                result.onSuccess(posts);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, databaseError.getMessage());
                result.onError(databaseError.getMessage());
            }
        });
    }

    @Override
    public void readMostRecent(int quant, final IResult<List<Post>> result) {
        // limitToFirst keeps the first quant children in ascending date order, that is the quant
        // lowest dates; quant must be positive, since the library rejects a limit of zero or less.
        final Query query = Utils.getDatabase().getReference().child(TAG).orderByChild("date").limitToFirst(quant);
        final List<Post> posts = new ArrayList<>();

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                posts.removeAll(posts);
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Post post = postSnapshot.getValue(Post.class);
                    posts.add(post);
                }

                result.onSuccess(posts);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, databaseError.getMessage());
                result.onError(databaseError.getMessage());
            }
        });
    }

    @Override
    public void rate(final Post entity, final User user, final boolean rate, final IResult<Post> result) {
        // doTransaction may run several times, each time on the latest known value, so the new
        // post is built only from mutableData; entity supplies just the node id.
        Transaction.Handler handler = new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Post p = mutableData.getValue(Post.class);

                if (p != null) {
                    p.rate(user, rate);
                    mutableData.setValue(p);
                    return Transaction.success(mutableData);
                }

                // A first run may see an empty cache and is run again with the stored post;
                // onComplete tells a missing post.
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                // On success, onSuccess receives the committed post, with the vote applied.
                if (found(databaseError, dataSnapshot, result)) {
                    result.onSuccess(dataSnapshot.getValue(Post.class));
                }
            }
        };

        Utils.getDatabase().getReference().child(TAG).child(entity.getId()).runTransaction(handler);
    }

    @Override
    public void rateComment(final Post post, final User user, final Comment comment, final boolean rate, final IResult<Post> result) {
        Transaction.Handler handler = new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Post p = mutableData.getValue(Post.class);

                if (p != null) {
                    boolean stop = false;

                    // Only the first comment with the same id is rated; when none matches, the
                    // post is written back unchanged.
                    for (Comment c : p.getComments()) {
                        if (stop) {
                            break;
                        }
                        if (comment.getId().equals(c.getId())) {
                            //efetua o voto no comentario
                            c.rate(user, rate);
                            stop = true;
                        }
                    }

                    //atualiza o Post remoto após a operação
                    mutableData.setValue(p);
                    return Transaction.success(mutableData);
                }

                // A first run may see an empty cache and is run again with the stored post;
                // onComplete tells a missing post.
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                if (found(databaseError, dataSnapshot, result)) {
                    result.onSuccess(dataSnapshot.getValue(Post.class));
                }
            }
        };

        Utils.getDatabase().getReference().child(TAG).child(post.getId()).runTransaction(handler);
    }

    @Override
    public void addComment(final Post post, final Comment comment, final IResult<Post> result) {
        Transaction.Handler handler = new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {

                Post p = mutableData.getValue(Post.class);

                if (p == null) {
                    // A first run may see an empty cache; onComplete tells a missing post.
                    return Transaction.success(mutableData);
                }

                // The comment is appended as given; no check stops a comment whose id is already
                // in the list from being added again.
                p.getComments().add(comment);

                mutableData.setValue(p);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                if (found(databaseError, dataSnapshot, result)) {
                    result.onSuccess(dataSnapshot.getValue(Post.class));
                }
            }
        };

        Utils.getDatabase().getReference().child(TAG).child(post.getId()).runTransaction(handler);
    }

    /**
     * startAt includes the post whose date equals dateReference, so one extra post is fetched and
     * the first is dropped when it has that date. For example, quant 10 asks for 11 posts and
     * returns up to 10; where the reference post is gone, none is dropped.
     */
    @Override
    public void readMore(int quant, long dateReference, final IResult<List<Post>> result) {
        //Query para pegar os proximos mais recentes
        Query query = Utils.getDatabase().getReference().child(TAG).orderByChild("date").
                startAt(dateReference).limitToFirst(quant + 1);

        final List<Post> posts = new ArrayList<>();

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                posts.removeAll(posts);
                for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                    Post post = postSnapshot.getValue(Post.class);
                    posts.add(post);
                }

                //o primeiro post é descartado quando é o post de referência
                if (!posts.isEmpty() && posts.get(0).getDate() == dateReference) {
                    posts.remove(0);
                }

                result.onSuccess(posts);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, databaseError.getMessage());
                result.onError(databaseError.getMessage());
            }
        });
    }

    @Override
    public void report(final Post entity, final User reporter, final IResult<Post> result) {
        // Marks the post reported inside a transaction, then in onComplete copies the committed
        // post to reported/posts/<id> and finally removes it from posts through delete, which
        // calls onSuccess.
        Transaction.Handler handler = new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                Post p = mutableData.getValue(Post.class);

                if (p != null) {
                    p.report(reporter);
                    mutableData.setValue(p);
                    return Transaction.success(mutableData);
                }

                // A first run may see an empty cache and is run again with the stored post;
                // onComplete tells a missing post.
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                if (!found(databaseError, dataSnapshot, result)) {
                    return;
                }
                // Copia o post para a área de denunciados e o exclui da lista de posts
                final DatabaseReference reference = Utils.getDatabase().getReference().child(REPORTED).child(TAG).child(entity.getId());

                // Attached before setValue below; when it fires, the post it reads is passed to
                // delete, so the live node is removed and onSuccess receives that object.
                reference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Post p = dataSnapshot.getValue(Post.class);
                        delete(p, result);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        result.onError(databaseError.getMessage());
                    }
                });

                // The copy is the committed post, so it holds the report added in doTransaction.
                reference.setValue(dataSnapshot.getValue(Post.class));
            }
        };

        Utils.getDatabase().getReference().child(TAG).child(entity.getId()).runTransaction(handler);
    }

    @Override
    public void report(final Comment entity, final User reporter, final IResult<Post> result) {
        Transaction.Handler handler = new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {

                final Post p = mutableData.getValue(Post.class);

                if (p == null) {
                    // A first run may see an empty cache; onComplete tells a missing post.
                    return Transaction.success(mutableData);
                }

                // entity is the caller's comment object, not the stored one; marking it here puts
                // the report on the copy saved under reported/comments.
                entity.report(reporter);

                //Não pode modificar uma lista e iterar sobre ela ao mesmo tempo
                Comment reportedComment = null;
                boolean found = false;
                // Finds the first stored comment with the same id; where none matches, the post is
                // written back with its comments unchanged.
                for (Comment c : p.getComments()) {
                    if (c.getId().equals(entity.getId())) {
                        found = true;
                        reportedComment = c;
                        break;
                    }
                }

                if (found && reportedComment != null) {
                    p.getComments().remove(reportedComment);
                }

                //atualiza o Post remoto (sem o comentario denunciado) após a operação
                mutableData.setValue(p);
                return Transaction.success(mutableData);
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                if (!found(databaseError, dataSnapshot, result)) {
                    return;
                }
                // The reported comment is copied to reported/comments/<comment id>; a later report
                // of the same comment overwrites that copy.
                final DatabaseReference reference = Utils.getDatabase().getReference().child(REPORTED).
                        child("comments").child(entity.getId());

                reference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Success passes null rather than a post, so callers of this overload get
                        // no updated post back.
                        result.onSuccess(null);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        result.onError(databaseError.getMessage());
                    }
                });

                reference.setValue(entity);
            }
        };

        // entity.getPost() must hold the id of the post that contains the comment, since it names
        // the transaction's node.
        Utils.getDatabase().getReference().child(TAG).child(entity.getPost()).runTransaction(handler);
    }

    /**
     * A failed transaction, or one that found no post, goes to result.onError, and this returns
     * false.
     */
    private static boolean found(DatabaseError databaseError, DataSnapshot dataSnapshot, IResult<Post> result) {
        if (databaseError != null) {
            result.onError(databaseError.getMessage());
            return false;
        }
        // getValue returns null when the node has no data, which is how a transaction on a missing
        // post ends.
        if (dataSnapshot.getValue(Post.class) == null) {
            result.onError("Not found");
            return false;
        }
        return true;
    }
}
