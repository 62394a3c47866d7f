// Stand-in for Firebase's Query: a node of the local database (FirebaseDatabase), optionally with its
// children ordered by a child's value and cut to a range; listeners attach to it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {

    final String path;
    private final String orderBy;
    private final String startValue;
    private final String startKey;
    private final String endValue;
    private final String endKey;

    Query(String path, String orderBy, String startValue, String startKey, String endValue, String endKey) {
        this.path = path;
        this.orderBy = orderBy;
        this.startValue = startValue;
        this.startKey = startKey;
        this.endValue = endValue;
        this.endKey = endKey;
    }

    /** Children ordered by the value of their child at this path (Firebase's value order), ties by key. */
    public Query orderByChild(String childPath) {
        return new Query(path, childPath, startValue, startKey, endValue, endKey);
    }

    /** Children from this value on; among children with exactly this value, from this key on. */
    public Query startAt(String value, String key) {
        return new Query(path, orderBy, value, key, endValue, endKey);
    }

    /** Children up to this value; among children with exactly this value, up to this key. */
    public Query endAt(String value, String key) {
        return new Query(path, orderBy, startValue, startKey, value, key);
    }

    DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    /** Told now and after every write that changes what this query sees, until removed. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        attach(listener, false);
        return listener;
    }

    /** Told once, with what this query sees now. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        attach(listener, true);
    }

    /** Told each child in range now (onChildAdded), then every change to the children in range. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        attach(listener, false);
        return listener;
    }

    /**
     * Removes one attachment of the listener at this path, also one made through an ordered query
     * of the same reference; events not yet delivered to it are dropped.
     */
    public void removeEventListener(ValueEventListener listener) {
        detach(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        detach(listener);
    }

    private void attach(Object listener, boolean once) {
        Registration registration = new Registration(this, listener);
        registration.refresh();
        if (!once) FirebaseDatabase.registrations.add(registration);
    }

    private void detach(Object listener) {
        for (Iterator<Registration> it = FirebaseDatabase.registrations.iterator(); it.hasNext(); ) {
            Registration registration = it.next();
            if (registration.listener == listener && registration.query.path.equals(path)) {
                registration.active = false;
                it.remove();
                return;
            }
        }
    }

    /**
     * What this query sees now: the node itself, or when ordered, a map of the children in range
     * in the query's order (null when none).
     */
    private Object view() {
        Object node = FirebaseDatabase.get(path);
        if (orderBy == null || !(node instanceof Map)) return node;
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            if (inRange(child)) children.add(child);
        }
        Collections.sort(children, (a, b) -> compare(a, orderValue(b.getValue()), b.getKey(), 0));
        Map<String, Object> view = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) view.put(child.getKey(), child.getValue());
        return view.isEmpty() ? null : view;
    }

    private boolean inRange(Map.Entry<String, Object> child) {
        return (startValue == null || compare(child, startValue, startKey, 1) >= 0)
                && (endValue == null || compare(child, endValue, endKey, -1) <= 0);
    }

    /** A child against a value, then against a key (none: the child counts as noKey's side). */
    private int compare(Map.Entry<String, Object> child, Object value, String key, int noKey) {
        int order = FirebaseDatabase.compareValues(orderValue(child.getValue()), value);
        if (order != 0) return order;
        return key == null ? noKey : FirebaseDatabase.KEY_ORDER.compare(child.getKey(), key);
    }

    private Object orderValue(Object child) {
        return FirebaseDatabase.at(child, orderBy);
    }

    /** One attachment of a listener to a query, with what the listener was last told. */
    static final class Registration {
        final Query query;
        final Object listener;
        boolean active = true;
        private boolean told;
        private Object last;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        /** Tells the listener what changed since it was last told. */
        void refresh() {
            Object now = query.view();
            if (listener instanceof ValueEventListener) {
                if (told && Objects.equals(now, last)) return;
                told = true;
                last = now;
                DataSnapshot snapshot = new DataSnapshot(query.getRef(), now);
                post(() -> ((ValueEventListener) listener).onDataChange(snapshot));
                return;
            }
            Map<String, Object> before = children(last);
            Map<String, Object> after = children(now);
            last = now;
            ChildEventListener childListener = (ChildEventListener) listener;
            for (Map.Entry<String, Object> child : before.entrySet()) {
                if (after.containsKey(child.getKey())) continue;
                DataSnapshot snapshot = snapshot(child.getKey(), child.getValue());
                post(() -> childListener.onChildRemoved(snapshot));
            }
            List<String> keys = new ArrayList<>(after.keySet());
            List<String> keptBefore = new ArrayList<>(before.keySet());
            keptBefore.retainAll(keys);
            List<String> keptAfter = new ArrayList<>(keys);
            keptAfter.retainAll(before.keySet());
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                String previous = i == 0 ? null : keys.get(i - 1);
                DataSnapshot snapshot = snapshot(key, after.get(key));
                if (!before.containsKey(key)) {
                    post(() -> childListener.onChildAdded(snapshot, previous));
                } else if (!Objects.equals(before.get(key), after.get(key))) {
                    if (!Objects.equals(previousOf(keptBefore, key), previousOf(keptAfter, key))) {
                        post(() -> childListener.onChildMoved(snapshot, previous));
                    }
                    post(() -> childListener.onChildChanged(snapshot, previous));
                }
            }
        }

        private static Map<String, Object> children(Object node) {
            return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
        }

        private static String previousOf(List<String> keys, String key) {
            int index = keys.indexOf(key);
            return index > 0 ? keys.get(index - 1) : null;
        }

        private DataSnapshot snapshot(String key, Object value) {
            return new DataSnapshot(query.getRef().child(key), value);
        }

        /** Posts to the main looper a callback that is skipped if the listener was removed by then. */
        private void post(Runnable callback) {
            FirebaseDatabase.post(() -> {
                if (active) callback.run();
            });
        }
    }
}
