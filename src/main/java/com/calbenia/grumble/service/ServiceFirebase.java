/*
 * Logs the Firebase instance ID token each time the library reports a refresh; the token is not
 * stored or sent anywhere here.
 */
package com.calbenia.grumble.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class ServiceFirebase extends FirebaseInstanceIdService {
    private final String TAG = "FBService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
    }

}
