// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore) FirebaseFirestore: one
// process-wide database held in memory; documents are kept by path ("users/u1",
// "users/u1/transaction/t1") with their fields in Firestore's stored forms.
package com.google.firebase.firestore;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    // Sorted by path, so the documents of a collection come in document id order.
    final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();

    private FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
