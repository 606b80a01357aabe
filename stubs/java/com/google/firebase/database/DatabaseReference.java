// Stand-in for a Firebase Realtime Database reference into the in-memory tree. setValue stores
// values as the real database does: whole numbers as Long, maps and lists as child nodes, and
// other objects as nodes of their public getters and fields.
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;

    DatabaseReference(List<String> path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                childPath.add(key);
            }
        }
        return new DatabaseReference(childPath);
    }

    /** A child with a new unique key; keys made later sort after earlier ones. */
    public DatabaseReference push() {
        return child(pushKey());
    }

    public void setValue(Object value) {
        FirebaseDatabase.set(path, toTree(value));
    }

    private static synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        if (now == lastPushTime) {
            int i = lastRandom.length - 1;
            while (i > 0 && lastRandom[i] == 63) {
                lastRandom[i--] = 0;
            }
            lastRandom[i]++;
        } else {
            for (int i = 0; i < lastRandom.length; i++) {
                lastRandom[i] = random.nextInt(64);
            }
            lastPushTime = now;
        }
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--, now /= 64) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
        }
        for (int i = 0; i < lastRandom.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(key);
    }

    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        Map<String, Object> node = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                    put(node, String.valueOf(entry.getKey()), entry.getValue());
                }
            } else if (value instanceof Collection) {
                int i = 0;
                for (Object item : (Collection<?>) value) {
                    put(node, String.valueOf(i++), item);
                }
            } else {
                for (Method method : value.getClass().getMethods()) {
                    String name = method.getName();
                    boolean getter = name.startsWith("get") && name.length() > 3
                            || name.startsWith("is") && name.length() > 2 && method.getReturnType() == boolean.class;
                    if (getter && method.getParameterTypes().length == 0 && method.getDeclaringClass() != Object.class
                            && !Modifier.isStatic(method.getModifiers())) {
                        String property = name.substring(name.startsWith("is") ? 2 : 3);
                        put(node, Character.toLowerCase(property.charAt(0)) + property.substring(1), method.invoke(value));
                    }
                }
                for (Field field : value.getClass().getFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        put(node, field.getName(), field.get(value));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize " + value.getClass().getName(), e);
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(Map<String, Object> node, String key, Object value) {
        Object tree = toTree(value);
        if (tree != null) {
            node.put(key, tree);
        }
    }
}
