// Stand-in for an immutable copy of one node of the in-memory Firebase Realtime Database.
// getValue(Class) converts as the real one does: numbers between number types, a node onto an
// object through its public setters or fields (the class needs a no-argument constructor); a
// value of another type is refused with a DatabaseException.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /**
     * No path validation here: the real child() throws DatabaseException for a key holding '.',
     * '#', '$', '[' or ']', where this one just looks it up.
     */
    public DataSnapshot child(String path) {
        Object node = value;
        String last = key;
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
                last = part;
            }
        }
        return new DataSnapshot(last, node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) convert(value, valueType);
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Class<?> type) {
        if (value == null || type == Object.class) {
            return value;
        }
        if (type == String.class || type == Map.class) {
            if (type.isInstance(value)) return value;
        } else if (type == Boolean.class || type == boolean.class) {
            if (value instanceof Boolean) return value;
        } else if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            if (value instanceof Number) return number((Number) value, type);
        } else if (value instanceof Map) {
            if (type == List.class) return new ArrayList<>(((Map<String, Object>) value).values());
            return bean((Map<String, Object>) value, type);
        }
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName()
                + " to " + type.getSimpleName());
    }

    /**
     * Narrows with the Number methods and no range check, so 3000000000L read as int gives
     * -1294967296 here, where the real mapper throws DatabaseException.
     */
    private static Object number(Number value, Class<?> type) {
        if (type == Long.class || type == long.class) return value.longValue();
        if (type == Integer.class || type == int.class) return value.intValue();
        if (type == Float.class || type == float.class) return value.floatValue();
        return value.doubleValue();
    }

    private static Object bean(Map<String, Object> node, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : node.entrySet()) {
                String name = entry.getKey();
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                Method found = null;
                // Matches by name alone, while the real mapper also honours @PropertyName and
                // @Exclude.
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                        found = method;
                    }
                }
                if (found != null) {
                    found.invoke(bean, convert(entry.getValue(), found.getParameterTypes()[0]));
                } else {
                    try {
                        java.lang.reflect.Field field = type.getField(name);
                        field.set(bean, convert(entry.getValue(), field.getType()));
                    } catch (NoSuchFieldException e) {
                        // Like the real database: a key without a setter or field is skipped.
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not convert a node to " + type.getName(), e);
        }
    }
}
