// Stand-in for Cloud Firestore's CollectionReference: a collection of the in-memory database
// (a query over all its documents).
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, collectionPath + "/" + documentPath);
    }

    /** A new document under a random unique id. */
    public DocumentReference document() {
        return document(java.util.UUID.randomUUID().toString().replace("-", ""));
    }
}
