// In-memory stand-in for Realm: a query over one class's stored objects (or a RealmList's
// elements), filtering on the objects' fields by reflection. Field names may be dotted paths
// through links and lists; a condition on a path through a list holds if it holds for any element.
// Conditions are ANDed; not() negates the next condition or group. Sorts apply in the order given
// (so the last sort leads). The query changes in place and returns itself, as its callers chain it.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

/**
 * Conditions here are plain predicates run by reflection over a fresh snapshot, with no type
 * checks: a value of the wrong type simply matches nothing, where Realm throws
 * IllegalArgumentException.
 */
public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final RealmList<E> list;
    private final Deque<Group> groups = new ArrayDeque<>();
    private final List<UnaryOperator<List<E>>> orderings = new ArrayList<>();

    /** A group's conditions, ANDed. */
    private static final class Group {
        final boolean negated;
        final List<Predicate<Object>> conditions = new ArrayList<>();
        boolean notNext;

        Group(boolean negated) {
            this.negated = negated;
        }

        Predicate<Object> toPredicate() {
            List<Predicate<Object>> copy = new ArrayList<>(conditions);
            Predicate<Object> p = o -> {
                for (Predicate<Object> condition : copy) {
                    if (!condition.test(o)) return false;
                }
                return true;
            };
            return negated ? p.negate() : p;
        }
    }

    RealmQuery(Realm realm, Class<E> clazz, RealmList<E> list) {
        this.realm = realm;
        this.clazz = clazz;
        this.list = list;
        groups.push(new Group(false));
    }

    // ---- conditions

    public RealmQuery<E> equalTo(String fieldName, String value) {
        // Unlike Realm, which checks on each condition call that the Realm is open and on its own
        // thread, no condition method here checks either; only freeze() calls checkOpen.
        return any(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return any(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        // Any numeric field matches by double value, so a double field holding 3.0 matches 3,
        // where Realm throws for an Integer on a non-integer field.
        return any(fieldName, v -> sameNumber(v, value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        if (values == null || values.length == 0) throw new IllegalArgumentException("in() needs at least one value");
        List<String> allowed = Arrays.asList(values);
        return any(fieldName, allowed::contains);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return any(fieldName, Objects::isNull);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return any(fieldName, Objects::nonNull);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return compare(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return compare(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return compare(fieldName, value, c -> c >= 0);
    }


    // ---- grouping

    public RealmQuery<E> beginGroup() {
        Group outer = groups.peek();
        groups.push(new Group(outer.notNext));
        outer.notNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) throw new UnsupportedOperationException("endGroup() without a matching beginGroup()");
        Group group = groups.pop();
        groups.peek().conditions.add(group.toPredicate());
        return this;
    }

    /** Conditions are joined with AND by default, so this only reads as a separator. */
    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> not() {
        groups.peek().notNext = true;
        return this;
    }

    // ---- ordering

    /** Nulls come first ascending, last descending. */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        String[] path = fieldName.split("\\.");
        Comparator<E> byField = (a, b) -> compareValues(first(a, path), first(b, path));
        Comparator<E> comparator = sortOrder == Sort.DESCENDING ? byField.reversed() : byField;
        orderings.add(items -> {
            List<E> sorted = new ArrayList<>(items);
            sorted.sort(comparator);
            return sorted;
        });
        return this;
    }

    // ---- results

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, freeze(), true);
    }

    /** Results that load on the Realm's looper (at once on a thread without one); empty until then. */
    public RealmResults<E> findAllAsync() {
        RealmResults<E> results = new RealmResults<>(realm, freeze(), false);
        if (realm != null) {
            realm.deliver(results::loadAsync);
        } else {
            results.load();
        }
        return results;
    }

    public E findFirst() {
        List<E> found = freeze().run();
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return freeze().run().size();
    }

    // ---- internals

    /** A snapshot of the query as it is now, which results keep running as the data changes. */
    Spec<E> freeze() {
        if (groups.size() != 1) throw new UnsupportedOperationException("Missing endGroup()");
        if (realm != null) realm.checkOpen();
        return new Spec<>(realm, clazz, list, groups.peek().toPredicate(), new ArrayList<>(orderings));
    }

    static final class Spec<E> {
        final Realm realm;
        private final Class<E> clazz;
        private final RealmList<E> list;
        private final Predicate<Object> predicate;
        private final List<UnaryOperator<List<E>>> orderings;

        Spec(Realm realm, Class<E> clazz, RealmList<E> list, Predicate<Object> predicate, List<UnaryOperator<List<E>>> orderings) {
            this.realm = realm;
            this.clazz = clazz;
            this.list = list;
            this.predicate = predicate;
            this.orderings = orderings;
        }

        @SuppressWarnings("unchecked")
        List<E> run() {
            List<E> source = list != null ? new ArrayList<>(list.items) : (List<E>) realm.store.snapshot(clazz);
            List<E> out = new ArrayList<>();
            for (E item : source) {
                if (item != null && predicate.test(item)) out.add(item);
            }
            for (UnaryOperator<List<E>> ordering : orderings) out = ordering.apply(out);
            return out;
        }
    }

    private RealmQuery<E> any(String fieldName, Predicate<Object> test) {
        String[] path = fieldName.split("\\.");
        if (clazz != null) Models.field(clazz, path[0]);
        Predicate<Object> condition = o -> {
            for (Object value : Models.values(o, path)) {
                if (test.test(value)) return true;
            }
            return false;
        };
        Group group = groups.peek();
        if (group.notNext) {
            condition = condition.negate();
            group.notNext = false;
        }
        group.conditions.add(condition);
        return this;
    }

    private RealmQuery<E> compare(String fieldName, Number value, Predicate<Integer> outcome) {
        // A field whose value is not a Number fails the comparison here, where Realm throws
        // IllegalArgumentException for a range condition on a non-numeric field.
        return any(fieldName, v -> v instanceof Number && outcome.test(Double.compare(((Number) v).doubleValue(), value.doubleValue())));
    }

    private static boolean sameNumber(Object fieldValue, Number value) {
        if (fieldValue == null || value == null) return fieldValue == value;
        return fieldValue instanceof Number && ((Number) fieldValue).doubleValue() == value.doubleValue();
    }

    private static Object first(Object item, String[] path) {
        List<Object> values = Models.values(item, path);
        return values.isEmpty() ? null : values.get(0);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ((Comparable) a).compareTo(b);
    }
}
