// Stand-in for the Realm database (its Android native library can't load here): one in-memory store
// shared by every instance. Queries return the stored instances; copyToRealm and insertOrUpdate store
// copies; copyFromRealm gives detached copies; deleting an object unlinks it from every list; results
// are live, and their flowables emit on subscribe and after each transaction. close() invalidates
// nothing, and init() starts the store empty.
package io.realm;

import android.content.Context;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Realm {
    static final Object lock = new Object();
    private static final Map<Class<?>, Map<Object, RealmModel>> store = new LinkedHashMap<>();
    private static final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    static long version;

    public interface Transaction {
        void execute(Realm realm);
    }

    /**
     * Clears every stored object here, while Realm.init only sets up the library and keeps saved
     * data.
     */
    public static void init(Context context) {
        synchronized (lock) {
            store.clear();
            version++;
        }
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm();
    }

    /**
     * Does nothing here, unlike Realm, after whose close() the instance and the objects read
     * through it can no longer be used.
     */
    public void close() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * If the transaction throws, its changes stay and listeners still run here, unlike Realm,
     * which cancels the transaction.
     */
    public void executeTransaction(Transaction transaction) {
        try {
            synchronized (lock) {
                transaction.execute(this);
            }
        } finally {
            synchronized (lock) {
                version++;
            }
            for (Runnable listener : listeners) {
                listener.run();
            }
        }
    }

    /**
     * No write transaction is required here or in insertOrUpdate, unlike Realm, which throws
     * IllegalStateException outside one.
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        synchronized (lock) {
            if (table(object.getClass()).containsKey(key(object))) {
                throw new IllegalArgumentException("Primary key value already exists: " + key(object));
            }
            return store(object);
        }
    }

    public void insertOrUpdate(RealmModel object) {
        synchronized (lock) {
            RealmModel stored = table(object.getClass()).get(key(object));
            if (stored == null) {
                store(object);
            } else {
                copyFields(object, stored, true);
            }
        }
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        synchronized (lock) {
            return detach(object);
        }
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        synchronized (lock) {
            List<E> copies = new ArrayList<>();
            for (E object : objects) {
                copies.add(detach(object));
            }
            return copies;
        }
    }

    static void delete(RealmObject object) {
        synchronized (lock) {
            table(object.getClass()).values().removeIf(stored -> stored == object);
            object.removed = true;
            for (Map<Object, RealmModel> table : store.values()) {
                for (RealmModel stored : table.values()) {
                    for (Field field : fields(stored.getClass())) {
                        Object value = read(stored, field);
                        if (value instanceof Collection) {
                            ((Collection<?>) value).removeIf(element -> element == object);
                        }
                    }
                }
            }
        }
    }

    static <E> List<E> all(Class<E> clazz) {
        List<E> objects = new ArrayList<>();
        for (RealmModel stored : table(clazz).values()) {
            objects.add(clazz.cast(stored));
        }
        return objects;
    }

    static void addListener(Runnable listener) {
        listeners.add(listener);
    }

    static void removeListener(Runnable listener) {
        listeners.remove(listener);
    }

    /** The value of a field, or of a path such as "labels.name" (any element of a list matches). */
    static List<Object> values(Object object, String path) {
        List<Object> values = new ArrayList<>();
        values.add(object);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object value : values) {
                Object child = value == null ? null : read(value, field(value.getClass(), name));
                if (child instanceof Collection) {
                    next.addAll((Collection<?>) child);
                } else {
                    next.add(child);
                }
            }
            values = next;
        }
        return values;
    }

    private static Map<Object, RealmModel> table(Class<?> clazz) {
        return store.computeIfAbsent(clazz, c -> new LinkedHashMap<>());
    }

    private static Object key(Object object) {
        for (Field field : fields(object.getClass())) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return read(object, field);
            }
        }
        Field id = field(object.getClass(), "id");
        return id != null ? read(object, id) : object;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmModel> E store(E object) {
        E stored = (E) newInstance(object.getClass());
        ((RealmObject) stored).managed = true;
        copyFields(object, stored, true);
        table(object.getClass()).put(key(stored), stored);
        return stored;
    }

    @SuppressWarnings("unchecked")
    private static <E> E detach(E object) {
        E copy = (E) newInstance(object.getClass());
        copyFields(object, copy, false);
        return copy;
    }

    private static void copyFields(Object from, Object to, boolean managed) {
        for (Field field : fields(from.getClass())) {
            write(to, field, copyValue(read(from, field), managed));
        }
    }

    @SuppressWarnings("unchecked")
    private static Object copyValue(Object value, boolean managed) {
        if (value instanceof RealmModel) {
            if (!managed) {
                return detach(value);
            }
            // An already stored nested object is reused as it is, without its new field values,
            // unlike Realm's insertOrUpdate, which updates nested objects too.
            RealmModel stored = table(value.getClass()).get(key(value));
            return stored != null ? stored : store((RealmModel) value);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<Object>) value) {
                list.add(copyValue(element, managed));
            }
            return list;
        }
        return value;
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isAnnotationPresent(Ignore.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    private static Object read(Object object, Field field) {
        try {
            return field == null ? null : field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
