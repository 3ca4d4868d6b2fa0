// Stand-in for Cloud Firestore's DocumentSnapshot: the fields one document held when it was read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data == null ? null : CustomClassMapper.copy(data);
    }

    /** The document's fields (a fresh copy), or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : CustomClassMapper.copy(data);
    }
}
