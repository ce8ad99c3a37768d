// Stand-in for Firebase's FirebaseInstanceId: the identity of this app instance for push messages.
// There is no Firebase server to register with, so the token is a random UUID made on first use
// and kept for the life of the process.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized Task<InstanceIdResult> getInstanceId() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return new Task<>(new InstanceIdResult(token));
    }
}
