/*
 * Implements IUserDAO over the Firebase Realtime Database, storing each user at users/<android id>
 * and reporting results through IResult callbacks. create writes a user and read fetches one once,
 * while readAll keeps a listener on the whole users node and calls back on each change. update and
 * delete have empty bodies, so they never call result.
 */
package com.calbenia.grumble.firebase;

import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.calbenia.grumble.dao.IUserDAO;
import com.calbenia.grumble.model.User;
import com.calbenia.grumble.service.IResult;
import com.calbenia.grumble.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class UserFirebase implements IUserDAO {

    /**
     * Used both as the top-level node name for users and as the log tag.
     */
    private final String TAG = "users";

    @Override
    public void create(User entity, final IResult<User> result) {
        // Users are keyed by getAndroidId(), so a second create with the same id overwrites the
        // stored user.
        final DatabaseReference users = Utils.getDatabase().getReference().child(TAG).child(entity.getAndroidId());
        // Attached before setValue; result gets whatever this one-time read returns, converted to
        // a User.
        users.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result.onSuccess(dataSnapshot.getValue(User.class));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                result.onError(databaseError.getMessage());
            }
        });

        users.setValue(entity);
    }

    @Override
    public void read(String entityId, final IResult<User> result) {
        // Reads once; a missing user gives onSuccess with null rather than onError, so callers
        // must check for null.
        Utils.getDatabase().getReference().child(TAG).child(entityId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                result.onSuccess(dataSnapshot.getValue(User.class));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                result.onError(databaseError.getMessage());
            }
        });
    }

    @Override
    public void update(User entity, IResult<User> result) {
        //não implementado
    }

    @Override
    public void delete(User entity, IResult<User> result) {
        //não implementado
    }


    /**
     * The listener stays attached and orders users by key. On every change, onSuccess receives the
     * same list instance refilled in place. Errors are logged and passed to result.onError.
     */
    @Override
    public void readAll(final IResult<List<User>> result) {
        Query query = Utils.getDatabase().getReference().child(TAG).orderByKey();
        final List<User> users = new ArrayList<>();

        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The listener fires on every change, so rebuild the list from scratch
                users.clear();
                for (DataSnapshot userSnapshot : dataSnapshot.getChildren()) {
                    User user = userSnapshot.getValue(User.class);
                    users.add(user);
                }

                result.onSuccess(users);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e(TAG, databaseError.getMessage());
                result.onError(databaseError.getMessage());
            }
        });

    }
}
