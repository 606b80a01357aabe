// Stand-in for a Firebase Realtime Database location that can be listened to. Listeners get the
// current data at once and every later change, on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Query {
    final List<String> path;

    Query(List<String> path) {
        this.path = path;
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.listen(new Registration(path, listener, null));
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.listen(new Registration(path, null, listener));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.unlisten(listener);
    }

    static final class Registration {
        private final List<String> path;
        private final ValueEventListener valueListener;
        private final ChildEventListener childListener;
        private Object last;

        Registration(List<String> path, ValueEventListener valueListener, ChildEventListener childListener) {
            this.path = path;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }

        boolean holds(Object listener) {
            return listener != null && (listener == valueListener || listener == childListener);
        }

        /** Reports the current data: the value, or every child as added. */
        void start() {
            last = FirebaseDatabase.get(path);
            if (valueListener != null) {
                value(last);
            } else {
                String previous = null;
                for (Map.Entry<String, Object> entry : children(last).entrySet()) {
                    child(0, entry.getKey(), entry.getValue(), previous);
                    previous = entry.getKey();
                }
            }
        }

        /** Reports what changed since the last report, if anything. */
        void update() {
            Object now = FirebaseDatabase.get(path);
            Object before = last;
            last = now;
            if (now == null ? before == null : now.equals(before)) {
                return;
            }
            if (valueListener != null) {
                value(now);
                return;
            }
            Map<String, Object> old = children(before), current = children(now);
            for (Map.Entry<String, Object> entry : old.entrySet()) {
                if (!current.containsKey(entry.getKey())) {
                    child(2, entry.getKey(), entry.getValue(), null);
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> entry : current.entrySet()) {
                if (!old.containsKey(entry.getKey())) {
                    child(0, entry.getKey(), entry.getValue(), previous);
                } else if (!entry.getValue().equals(old.get(entry.getKey()))) {
                    child(1, entry.getKey(), entry.getValue(), previous);
                }
                previous = entry.getKey();
            }
        }

        @SuppressWarnings("unchecked")
        private static Map<String, Object> children(Object node) {
            return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
        }

        private void value(Object data) {
            final DataSnapshot snapshot = new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), data);
            post(new Runnable() {
                @Override
                public void run() {
                    valueListener.onDataChange(snapshot);
                }
            });
        }

        /** kind: 0 added, 1 changed, 2 removed. */
        private void child(final int kind, String key, Object data, final String previous) {
            final DataSnapshot snapshot = new DataSnapshot(key, data);
            post(new Runnable() {
                @Override
                public void run() {
                    if (kind == 0) {
                        childListener.onChildAdded(snapshot, previous);
                    } else if (kind == 1) {
                        childListener.onChildChanged(snapshot, previous);
                    } else {
                        childListener.onChildRemoved(snapshot);
                    }
                }
            });
        }

        private static void post(Runnable runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
