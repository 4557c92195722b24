/*
 * Stand-in for Firebase Installations, whose server cannot be reached here. It hands out one
 * random installation id per process; the app only asks for it.
 */
package com.google.firebase.installations;

import java.util.UUID;

public class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();
    private final String id = UUID.randomUUID().toString();

    public static FirebaseInstallations getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return id;
    }
}
