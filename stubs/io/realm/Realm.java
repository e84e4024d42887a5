// Stand-in for Realm Java's io.realm.Realm: a small in-memory object store.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Object LOCK = new Object();
    /** Class -> stored objects, in insertion order. Guarded by LOCK. */
    private static final Map<Class<?>, List<Object>> STORE = new LinkedHashMap<>();
    private static Object lastApplication;

    private Realm() {
    }

    /** Remembers the application; a different Application than last time means a fresh install. */
    public static void init(Context context) {
        Object app = context == null ? null : context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        synchronized (LOCK) {
            if (app != lastApplication) {
                STORE.clear();
                lastApplication = app;
            }
        }
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void executeTransaction(Realm.Transaction transaction) {
        transaction.execute(this);
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        synchronized (LOCK) {
            List<Object> list = STORE.computeIfAbsent(object.getClass(), k -> new ArrayList<>());
            for (Object o : list) {
                if (o == object) {
                    return object;
                }
            }
            list.add(object);
        }
        return object;
    }

    public <E extends RealmObject> void delete(Class<E> clazz) {
        synchronized (LOCK) {
            STORE.remove(clazz);
        }
    }

    public void close() {
        // nothing to release
    }

    // ---- store access for RealmQuery / RealmResults ----

    static List<Object> snapshot(Class<?> clazz) {
        synchronized (LOCK) {
            List<Object> list = STORE.get(clazz);
            return list == null ? new ArrayList<>() : new ArrayList<>(list);
        }
    }

    static void removeAll(Class<?> clazz, Collection<?> objects) {
        Map<Object, Boolean> doomed = new IdentityHashMap<>();
        for (Object o : objects) {
            doomed.put(o, Boolean.TRUE);
        }
        synchronized (LOCK) {
            List<Object> list = STORE.get(clazz);
            if (list != null) {
                list.removeIf(doomed::containsKey);
            }
        }
    }
}
