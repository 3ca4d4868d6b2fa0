// Stand-in for Cloud Firestore's QuerySnapshot: the documents a query found, in the query's order.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuerySnapshot {
    private final List<Map<String, Object>> documents;

    QuerySnapshot(List<Map<String, Object>> documents) {
        this.documents = documents;
    }

    /** One new object per document, filled by field and setter names (honouring @PropertyName). */
    public <T> List<T> toObjects(Class<T> clazz) {
        List<T> objects = new ArrayList<>();
        for (Map<String, Object> document : documents) {
            objects.add(CustomClassMapper.toObject(document, clazz));
        }
        return objects;
    }
}
