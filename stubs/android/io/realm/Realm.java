// Stand-in for Realm (its Android build loads native code the JVM can't): an in-memory store per
// process, keyed by each class's @PrimaryKey field; copyToRealmOrUpdate inserts or replaces.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Realm {
    private static final Realm self = new Realm();
    private final Map<Class<?>, Map<Object, RealmObject>> tables = new HashMap<>();

    public static Realm getInstance(Context context) {
        return self;
    }

    /**
     * Empty: writes here need no transaction, while Realm throws IllegalStateException on a write
     * outside one.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void close() {
    }

    public synchronized <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Map<Object, RealmObject> table = tables.get(object.getClass());
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(object.getClass(), table);
        }
        table.put(primaryKey(object), object);
        // Returns the argument itself, while Realm returns a managed copy.
        return object;
    }

    private static Object primaryKey(RealmObject object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                try {
                    field.setAccessible(true);
                    return field.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(object.getClass() + " has no @PrimaryKey");
    }
}
