// Stand-in for the Firebase Realtime Database: one process-wide tree kept in memory. A write
// replaces the nodes on its path with new maps (stored maps are never changed in place), then
// every listener compares its node with what it last reported and is told of the change.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    /** Keys that are 32-bit integers come first, in numeric order, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) return x.compareTo(y);
            if (x != null) return -1;
            if (y != null) return 1;
            return a.compareTo(b);
        }
    };
    private static final List<Query.Registration> registrations = new ArrayList<>();
    private static Object root;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<String>());
    }

    static synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    static synchronized void set(List<String> path, Object value) {
        root = put(root, path, 0, value);
        for (Query.Registration registration : registrations) {
            registration.update();
        }
    }

    static synchronized void listen(Query.Registration registration) {
        registrations.add(registration);
        registration.start();
    }

    /** Stops telling the listener of changes, as Query.removeEventListener does. */
    static synchronized void unlisten(Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).holds(listener)) {
                registrations.remove(i);
            }
        }
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
                map.put((String) entry.getKey(), entry.getValue());
            }
        }
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Integer asInt(String s) {
        if (!s.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        long value = Long.parseLong(s);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }
}
