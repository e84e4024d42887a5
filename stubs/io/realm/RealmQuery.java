// Stand-in for Realm Java's io.realm.RealmQuery: AND-chained conditions, or() starts a new alternative.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Class<E> clazz;
    /** Disjunction of conjunctions: (a AND b) OR (c) ... */
    private final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        alternatives.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return addEquals(field, value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return addEquals(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return addEquals(field, value);
    }

    public RealmQuery<E> contains(String field, String value) {
        current().add(o -> {
            Object v = readField(o, field);
            return v != null && value != null && v.toString().contains(value);
        });
        return this;
    }

    public RealmQuery<E> or() {
        alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(clazz, this::matches, new ArrayList<>());
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        List<E> items = results.snapshot();
        return items.isEmpty() ? null : items.get(0);
    }

    // ---- internals ----

    private List<Predicate<Object>> current() {
        return alternatives.get(alternatives.size() - 1);
    }

    private RealmQuery<E> addEquals(String field, Object value) {
        current().add(o -> valuesEqual(readField(o, field), value));
        return this;
    }

    private boolean matches(Object o) {
        boolean anyConditions = false;
        for (List<Predicate<Object>> group : alternatives) {
            if (group.isEmpty()) {
                continue;
            }
            anyConditions = true;
            boolean all = true;
            for (Predicate<Object> p : group) {
                if (!p.test(o)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return !anyConditions;
    }

    static boolean valuesEqual(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Number && b instanceof Number && a.getClass() != b.getClass()) {
            Number x = (Number) a;
            Number y = (Number) b;
            if (isIntegral(x) && isIntegral(y)) {
                return x.longValue() == y.longValue();
            }
            return x.doubleValue() == y.doubleValue();
        }
        return a.equals(b);
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte;
    }

    static Object readField(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // try the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot read field '" + name + "'", e);
            }
        }
        throw new IllegalArgumentException(
                "Invalid field name: '" + name + "' in " + o.getClass().getSimpleName());
    }
}
