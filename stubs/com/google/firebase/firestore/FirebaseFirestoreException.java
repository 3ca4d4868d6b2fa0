// Stand-in for Cloud Firestore's FirebaseFirestoreException: the error a failed operation's task
// carries (only the code the stand-in raises: NOT_FOUND, an update of a missing document).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public enum Code { NOT_FOUND }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
