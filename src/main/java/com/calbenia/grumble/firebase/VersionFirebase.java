/*
 * Reads the single version node once from the Firebase Realtime Database and hands it to result as
 * a Version, or passes the error message if the read is cancelled.
 */
package com.calbenia.grumble.firebase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.calbenia.grumble.model.Version;
import com.calbenia.grumble.service.IResult;
import com.calbenia.grumble.utils.Utils;

public class VersionFirebase {

    private static final String TAG = "version";

    public static void read(final IResult<Version> result) {
        Utils.getDatabase().getReference().child(TAG).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the node holds no data, onSuccess receives null and onError is not called.
                result.onSuccess(dataSnapshot.getValue(Version.class));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                result.onError(databaseError.getMessage());
            }
        });
    }
}
