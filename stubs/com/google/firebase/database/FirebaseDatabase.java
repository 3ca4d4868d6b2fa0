// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database) FirebaseDatabase:
// the process-wide database and its root reference.
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private final DatabaseReference reference = new DatabaseReference();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return reference;
    }
}
