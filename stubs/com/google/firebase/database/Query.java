// Stand-in for the Firebase realtime database query (Query): a path, optionally ordered by a child and filtered by its value.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final String path;
    final String orderBy;
    final String equalTo;

    Query(String path, String orderBy, String equalTo) {
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String key) {
        return new Query(path, key, equalTo);
    }

    public Query equalTo(String value) {
        return new Query(path, orderBy, value);
    }

    /**
     * This stub never calls onCancelled, whereas Firebase calls it when security rules refuse the
     * read.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, true);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().unlisten(this, listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, false);
    }

    DataSnapshot snapshot() {
        Object value = FirebaseDatabase.getInstance().read(path);
        if (orderBy != null && equalTo != null && value instanceof Map) {
            Map<String, Object> matching = new HashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                if (equalTo.equals(FirebaseDatabase.valueAt(e.getValue(), orderBy))) matching.put(e.getKey(), e.getValue());
            }
            value = matching.isEmpty() ? null : matching;
        }
        List<String> segments = FirebaseDatabase.segments(path);
        return new DataSnapshot(segments.isEmpty() ? null : segments.get(segments.size() - 1), value, orderBy);
    }
}
