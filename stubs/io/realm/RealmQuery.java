// Stand-in for Realm's RealmQuery (the Realm database can't run here): filters and sorts the stored
// instances of one class in the in-memory store of Realm.java.
package io.realm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E extends RealmModel> {
    private final Class<E> clazz;
    private final List<Predicate<Object>> filters = new ArrayList<>();
    private Comparator<Object> order;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return matching(field, value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return matching(field, value);
    }

    public RealmQuery<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String field, Sort sort) {
        // A field name the class lacks sorts every object as null here instead of throwing.
        Comparator<Object> comparator = Comparator.comparing(
                object -> (Comparable) Realm.values(object, field).get(0),
                Comparator.nullsFirst(RealmQuery::compareValues));
        order = sort == Sort.DESCENDING ? comparator.reversed() : comparator;
        return this;
    }

    /** Strings sort as Realm sorts them: case ignored, a lower-case letter just before its upper-case one. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Comparable a, Comparable b) {
        if (a instanceof String && b instanceof String) {
            int ignoringCase = String.CASE_INSENSITIVE_ORDER.compare((String) a, (String) b);
            return ignoringCase != 0 ? ignoringCase : b.compareTo(a);
        }
        return a.compareTo(b);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this);
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    List<E> run() {
        synchronized (Realm.lock) {
            List<E> found = new ArrayList<>();
            for (E object : Realm.all(clazz)) {
                if (filters.stream().allMatch(filter -> filter.test(object))) {
                    found.add(object);
                }
            }
            if (order != null) {
                found.sort(order);
            }
            return found;
        }
    }

    private RealmQuery<E> matching(String field, Object value) {
        // A field name the class lacks reads as null here, so it matches a null value, unlike
        // Realm, which throws IllegalArgumentException for a field not in the schema.
        filters.add(object -> Realm.values(object, field).stream().anyMatch(v -> Objects.equals(v, value)));
        return this;
    }
}
