// Stand-in for Firebase Realtime Database's DatabaseReference: the root reference (nothing is read
// or written through it by the app).
package com.google.firebase.database;

public class DatabaseReference {
    DatabaseReference() {
    }
}
