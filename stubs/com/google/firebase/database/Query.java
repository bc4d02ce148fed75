/* Stand-in for Firebase's Realtime Database Query: a location, optionally narrowed to the
 * children whose child orderByChild equals equalTo. See FirebaseDatabase in stubs/. */
package com.google.firebase.database;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final String equalTo;

    Query(FirebaseDatabase database, List<String> path, String orderBy, String equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String child) {
        // Replaces any earlier orderBy, where Firebase throws when a second orderBy call is made
        // on one query.
        return new Query(database, path, child, equalTo);
    }

    public Query equalTo(String value) {
        // Replaces any earlier equalTo value, where Firebase throws once a starting point is
        // already set.
        return new Query(database, path, orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, true);
    }

    /** Stops the listener where it was added on this location: here, or on any query of a plain location. */
    public void removeEventListener(ValueEventListener listener) {
        database.stopListening(this, listener);
    }

    /** Whether a listener removed here was added on other: the same location, and this is plain or the same query. */
    boolean covers(Query other) {
        return path.equals(other.path) && (orderBy == null && equalTo == null
                || Objects.equals(orderBy, other.orderBy) && Objects.equals(equalTo, other.equalTo));
    }

    /** The last name of the location, null at the root. */
    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    Object read() {
        Object value = database.read(path);
        if (orderBy == null || equalTo == null || !(value instanceof Map)) return value;
        Map<String, Object> matching = new TreeMap<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
            if (child.getValue() instanceof Map && equalTo.equals(((Map<?, ?>) child.getValue()).get(orderBy)))
                matching.put((String) child.getKey(), child.getValue());
        }
        return matching.isEmpty() ? null : matching;
    }
}
