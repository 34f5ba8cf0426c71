// In-memory stand-in for Realm: a query over one class's stored objects (or a RealmList's
// elements), filtering on the objects' fields by reflection. Field names may be dotted paths
// through links and lists; a condition on a path through a list holds if it holds for any element.
// Conditions are ANDed; or() starts an alternative (AND binds tighter), not() negates the next
// condition or group. Sorts and distinct apply in the order given (so the last sort leads), then
// the limit. Like the real one, the query changes in place and returns itself.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final RealmList<E> list;
    private final Deque<Group> groups = new ArrayDeque<>();
    private final List<UnaryOperator<List<E>>> orderings = new ArrayList<>();
    private long limit = -1;

    /** A group's conditions: alternatives (ORed), each a list of ANDed conditions. */
    private static final class Group {
        final boolean negated;
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();
        boolean notNext;

        Group(boolean negated) {
            this.negated = negated;
            alternatives.add(new ArrayList<>());
        }

        Predicate<Object> toPredicate() {
            List<List<Predicate<Object>>> copy = new ArrayList<>();
            for (List<Predicate<Object>> all : alternatives) copy.add(new ArrayList<>(all));
            Predicate<Object> p = o -> {
                for (List<Predicate<Object>> all : copy) {
                    boolean match = true;
                    for (Predicate<Object> condition : all) {
                        if (!condition.test(o)) {
                            match = false;
                            break;
                        }
                    }
                    if (match) return true;
                }
                return false;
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
        return any(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return any(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return any(fieldName, v -> sameNumber(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return any(fieldName, v -> sameNumber(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return not().equalTo(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return not().equalTo(fieldName, value);
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        if (values == null || values.length == 0) throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        List<String> allowed = Arrays.asList(values);
        return any(fieldName, allowed::contains);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return any(fieldName, Objects::isNull);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return any(fieldName, Objects::nonNull);
    }

    /** An empty string or list; null is not empty. */
    public RealmQuery<E> isEmpty(String fieldName) {
        return any(fieldName, RealmQuery::empty);
    }

    public RealmQuery<E> isNotEmpty(String fieldName) {
        return not().isEmpty(fieldName);
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return any(fieldName, v -> v instanceof String && value != null && ((String) v).contains(value));
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return compare(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return compare(fieldName, value, c -> c < 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return compare(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return compare(fieldName, value, c -> c > 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, int value) {
        return compare(fieldName, value, c -> c >= 0);
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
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
        groups.peek().alternatives.get(groups.peek().alternatives.size() - 1).add(group.toPredicate());
        return this;
    }

    /** Conditions are joined with AND by default, so this only reads as a separator. */
    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> not() {
        groups.peek().notNext = true;
        return this;
    }

    // ---- ordering

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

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

    /** Keeps the first object of each value of the field. */
    public RealmQuery<E> distinct(String fieldName) {
        String[] path = fieldName.split("\\.");
        orderings.add(items -> {
            Set<Object> seen = new HashSet<>();
            List<E> kept = new ArrayList<>();
            for (E item : items) {
                if (seen.add(first(item, path))) kept.add(item);
            }
            return kept;
        });
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) throw new IllegalArgumentException("Only limits >= 1 are allowed. Yours was: " + limit);
        this.limit = limit;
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

    /** The smallest value of a number field among the matches, or null if there are none. */
    public Number min(String fieldName) {
        return extreme(fieldName, -1);
    }

    public Number max(String fieldName) {
        return extreme(fieldName, 1);
    }

    // ---- internals

    /** A snapshot of the query as it is now, which results keep running as the data changes. */
    Spec<E> freeze() {
        if (groups.size() != 1) throw new UnsupportedOperationException("Missing endGroup()");
        if (realm != null) realm.checkOpen();
        return new Spec<>(realm, clazz, list, groups.peek().toPredicate(), new ArrayList<>(orderings), limit);
    }

    static final class Spec<E> {
        final Realm realm;
        private final Class<E> clazz;
        private final RealmList<E> list;
        private final Predicate<Object> predicate;
        private final List<UnaryOperator<List<E>>> orderings;
        private final long limit;

        Spec(Realm realm, Class<E> clazz, RealmList<E> list, Predicate<Object> predicate, List<UnaryOperator<List<E>>> orderings, long limit) {
            this.realm = realm;
            this.clazz = clazz;
            this.list = list;
            this.predicate = predicate;
            this.orderings = orderings;
            this.limit = limit;
        }

        @SuppressWarnings("unchecked")
        List<E> run() {
            List<E> source = list != null ? new ArrayList<>(list.items) : (List<E>) realm.store.snapshot(clazz);
            List<E> out = new ArrayList<>();
            for (E item : source) {
                if (item != null && predicate.test(item)) out.add(item);
            }
            for (UnaryOperator<List<E>> ordering : orderings) out = ordering.apply(out);
            if (limit > 0 && out.size() > limit) out = new ArrayList<>(out.subList(0, (int) limit));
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
        group.alternatives.get(group.alternatives.size() - 1).add(condition);
        return this;
    }

    private RealmQuery<E> compare(String fieldName, Number value, Predicate<Integer> outcome) {
        return any(fieldName, v -> v instanceof Number && outcome.test(Double.compare(((Number) v).doubleValue(), value.doubleValue())));
    }

    private Number extreme(String fieldName, int sign) {
        String[] path = fieldName.split("\\.");
        Number best = null;
        for (E item : freeze().run()) {
            Object value = first(item, path);
            if (value instanceof Number && (best == null || sign * compareValues(value, best) > 0)) best = (Number) value;
        }
        return best;
    }

    private static boolean sameNumber(Object fieldValue, Number value) {
        if (fieldValue == null || value == null) return fieldValue == value;
        return fieldValue instanceof Number && ((Number) fieldValue).doubleValue() == value.doubleValue();
    }

    private static boolean empty(Object value) {
        return (value instanceof String && ((String) value).isEmpty()) || (value instanceof List && ((List<?>) value).isEmpty());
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
