// Stand-in for Realm Java's io.realm.RealmResults: live results re-evaluated against the store on each access.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class RealmResults<E> extends java.util.AbstractList<E> {

    static final class SortKey {
        final String field;
        final Sort order;

        SortKey(String field, Sort order) {
            this.field = field;
            this.order = order;
        }
    }

    private final Class<E> clazz;
    private final Predicate<Object> query;
    private final List<SortKey> sorts;

    RealmResults(Class<E> clazz, Predicate<Object> query, List<SortKey> sorts) {
        this.clazz = clazz;
        this.query = query;
        this.sorts = sorts;
    }

    @Override
    public E get(int index) {
        return snapshot().get(index);
    }

    @Override
    public int size() {
        return snapshot().size();
    }

    /** Iterates over the elements present when iteration starts. */
    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(snapshot()).iterator();
    }

    public RealmResults<E> sort(String field) {
        return sort(field, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String field, Sort order) {
        List<SortKey> next = new ArrayList<>(sorts);
        next.add(new SortKey(field, order == null ? Sort.ASCENDING : order));
        return new RealmResults<>(clazz, query, next);
    }

    public boolean deleteAllFromRealm() {
        List<E> current = snapshot();
        Realm.removeAll(clazz, current);
        return !current.isEmpty();
    }

    public E first() {
        List<E> items = snapshot();
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return items.get(0);
    }

    public E last() {
        List<E> items = snapshot();
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return items.get(items.size() - 1);
    }

    /** Current matching objects, filtered and sorted. */
    @SuppressWarnings("unchecked")
    List<E> snapshot() {
        List<E> out = new ArrayList<>();
        for (Object o : Realm.snapshot(clazz)) {
            if (query.test(o)) {
                out.add((E) o);
            }
        }
        // Stable sorts applied in order: the most recent sort() is the primary key.
        for (SortKey key : sorts) {
            Comparator<E> cmp = (a, b) -> compareValues(
                    RealmQuery.readField(a, key.field), RealmQuery.readField(b, key.field));
            if (key.order == Sort.DESCENDING) {
                cmp = cmp.reversed();
            }
            out.sort(cmp);
        }
        return out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1; // nulls first when ascending
        }
        if (a instanceof Number && b instanceof Number && a.getClass() != b.getClass()) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
