/*
 * Stand-in for Firebase Realtime Database's Query (see FirebaseDatabase): ordering by a child's
 * value or by key, startAt and equalTo on that value, limitToFirst, and value listeners.
 */
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private List<String> orderBy;
    private JsonElement start;
    private JsonElement equal;
    private int limit = Integer.MAX_VALUE;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(database, path);
        q.orderBy = orderBy;
        q.start = start;
        q.equal = equal;
        q.limit = limit;
        return q;
    }

    /**
     * A second ordering call quietly replaces the first here, whereas Firebase throws
     * IllegalArgumentException when orderBy calls are combined.
     */
    public Query orderByChild(String child) {
        Query q = copy();
        q.orderBy = DatabaseReference.split(child);
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderBy = Collections.emptyList();
        return q;
    }

    public Query startAt(double value) {
        Query q = copy();
        q.start = new JsonPrimitive(value);
        return q;
    }

    public Query equalTo(String value) {
        Query q = copy();
        q.equal = new JsonPrimitive(value);
        return q;
    }

    /**
     * Zero or a negative limit is accepted here: zero yields no children and a negative one never
     * matches the size, so nothing is cut. Firebase throws IllegalArgumentException for any limit
     * that is not positive.
     */
    public Query limitToFirst(int limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        database.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot(value()));
            }
        });
    }

    /** The listener hears the current value, then each time the value changes. */
    public ValueEventListener addValueEventListener(final ValueEventListener listener) {
        database.addValueListener(new Runnable() {
            private boolean heard;
            private JsonElement last;

            @Override
            public void run() {
                JsonElement now = value();
                if (heard && Objects.equals(now, last)) {
                    return;
                }
                heard = true;
                last = now;
                listener.onDataChange(snapshot(now));
            }
        });
        return listener;
    }

    DataSnapshot snapshot(JsonElement value) {
        return new DataSnapshot(database.gson, value);
    }

    /** The value at this place, its children ordered, filtered and limited as asked. */
    JsonElement value() {
        JsonElement node = database.get(path);
        if (orderBy == null || !(node instanceof JsonObject)) {
            return node;
        }
        List<Map.Entry<String, JsonElement>> children = new ArrayList<>(((JsonObject) node).entrySet());
        Collections.sort(children, new Comparator<Map.Entry<String, JsonElement>>() {
            @Override
            public int compare(Map.Entry<String, JsonElement> a, Map.Entry<String, JsonElement> b) {
                int c = compareValues(orderValue(a), orderValue(b));
                return c != 0 ? c : a.getKey().compareTo(b.getKey());
            }
        });
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> child : children) {
            JsonElement v = orderValue(child);
            if (result.size() == limit
                    || (start != null && compareValues(v, start) < 0)
                    || (equal != null && compareValues(v, equal) != 0)) {
                continue;
            }
            result.add(child.getKey(), child.getValue());
        }
        return result;
    }

    private JsonElement orderValue(Map.Entry<String, JsonElement> child) {
        if (orderBy.isEmpty()) {
            // Keys are compared as strings, so "10" sorts before "9"; Firebase instead puts keys
            // that parse as 32-bit integers first, in numeric order.
            return new JsonPrimitive(child.getKey());
        }
        JsonElement v = child.getValue();
        for (String key : orderBy) {
            v = v instanceof JsonObject ? ((JsonObject) v).get(key) : null;
        }
        return v;
    }

    /** Missing values first, then false, true, numbers, strings and objects. */
    private static int compareValues(JsonElement a, JsonElement b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || rank(a) == 0 || rank(a) == 5) {
            return c;
        }
        JsonPrimitive x = a.getAsJsonPrimitive(), y = b.getAsJsonPrimitive();
        return x.isNumber() ? Double.compare(x.getAsDouble(), y.getAsDouble()) : x.getAsString().compareTo(y.getAsString());
    }

    private static int rank(JsonElement v) {
        if (v == null || v.isJsonNull()) {
            return 0;
        }
        if (!v.isJsonPrimitive()) {
            return 5;
        }
        JsonPrimitive p = v.getAsJsonPrimitive();
        return p.isBoolean() ? (p.getAsBoolean() ? 2 : 1) : p.isNumber() ? 3 : 4;
    }
}
