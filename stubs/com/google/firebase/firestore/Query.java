// Stand-in for Cloud Firestore's Query: range filters and ordering over one collection of the
// in-memory database. As in Firestore, a document lacking a filtered or ordered field, or holding a
// value of another type, is left out; without orderBy documents come in id order.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collectionPath;
    // each filter: {field, value, sign}; sign -1 keeps field <= value, +1 keeps field >= value
    private final List<Object[]> filters;
    private final String orderField;
    private final Direction direction;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, Collections.<Object[]>emptyList(), null, Direction.ASCENDING);
    }

    private Query(FirebaseFirestore firestore, String collectionPath, List<Object[]> filters,
                  String orderField, Direction direction) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.filters = filters;
        this.orderField = orderField;
        this.direction = direction;
    }

    public Query whereLessThanOrEqualTo(String field, Object value) {
        return where(field, value, -1);
    }

    public Query whereGreaterThanOrEqualTo(String field, Object value) {
        return where(field, value, 1);
    }

    private Query where(String field, Object value, int sign) {
        List<Object[]> more = new ArrayList<>(filters);
        more.add(new Object[]{field, CustomClassMapper.encode(value), sign});
        return new Query(firestore, collectionPath, more, orderField, direction);
    }

    public Query orderBy(String field, Direction direction) {
        return new Query(firestore, collectionPath, filters, field, direction);
    }

    public Task<QuerySnapshot> get() {
        List<Map<String, Object>> found = new ArrayList<>();
        String prefix = collectionPath + "/";
        synchronized (firestore.documents) {
            for (Map.Entry<String, Map<String, Object>> entry : firestore.documents.tailMap(prefix).entrySet()) {
                String path = entry.getKey();
                if (!path.startsWith(prefix)) break;
                // documents of sub-collections are not part of this collection
                if (path.indexOf('/', prefix.length()) < 0 && matches(entry.getValue())) {
                    found.add(CustomClassMapper.copy(entry.getValue()));
                }
            }
        }
        if (orderField != null) {
            Collections.sort(found, (a, b) -> {
                Integer order = compare(a.get(orderField), b.get(orderField));
                int result = order == null ? 0 : order;
                return direction == Direction.DESCENDING ? -result : result;
            });
        }
        return Tasks.forResult(new QuerySnapshot(found));
    }

    private boolean matches(Map<String, Object> fields) {
        for (Object[] filter : filters) {
            Integer order = compare(fields.get(filter[0]), filter[1]);
            if (order == null || order * (Integer) filter[2] < 0) return false;
        }
        return orderField == null || fields.get(orderField) != null;
    }

    /** The order of two stored values, or null when they are not of one comparable type. */
    @SuppressWarnings("unchecked")
    private static Integer compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && b != null && a.getClass() == b.getClass()) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return null;
    }
}
