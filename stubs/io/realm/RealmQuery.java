/*
 * Conditions are kept as predicates that read a row's public field by reflection, and they are
 * only tried on rows when count(), findFirst() or a read of findAll()'s results calls run(). That
 * scan covers the narrowed results or a copy of the whole stored table, and it stops at the limit.
 * A pending not() wraps only the next condition added.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Realm's RealmQuery (the native library cannot load on a JVM): conditions on the
 * stored objects' fields, joined by AND, evaluated in Java.
 */
public class RealmQuery<E> {

    private interface Condition {
        boolean matches(Object row);
    }

    /** The Realm this query belongs to. */
    final Realm realm;
    /** Results this query narrows, or null for the whole table. */
    private final RealmResults<E> source;
    private final List<Condition> conditions = new ArrayList<>();
    private boolean negateNext;
    private long limit = -1;

    RealmQuery(Realm realm, RealmResults<E> source) {
        this.realm = realm;
        this.source = source;
    }

    private RealmQuery<E> add(final Condition condition) {
        realm.checkIfValid();
        final boolean negate = negateNext;
        negateNext = false;
        conditions.add(negate ? new Condition() {
            public boolean matches(Object row) {
                return !condition.matches(row);
            }
        } : condition);
        return this;
    }

    /** Conditions are joined by AND anyway. */
    public RealmQuery<E> and() {
        realm.checkIfValid();
        return this;
    }

    /** Negates the next condition. */
    public RealmQuery<E> not() {
        realm.checkIfValid();
        negateNext = !negateNext;
        return this;
    }

    /** Case sensitive. */
    public RealmQuery<E> contains(final String field, final String value) {
        return add(new Condition() {
            public boolean matches(Object row) {
                Object v = value(row, field);
                return v != null && v.toString().contains(value);
            }
        });
    }

    public RealmQuery<E> equalTo(final String field, final Integer value) {
        return add(new Condition() {
            public boolean matches(Object row) {
                Object v = value(row, field);
                return value == null ? v == null : v instanceof Number && ((Number) v).longValue() == value;
            }
        });
    }

    /** Case sensitive. */
    public RealmQuery<E> equalTo(final String field, final String value) {
        return add(new Condition() {
            public boolean matches(Object row) {
                Object v = value(row, field);
                if (v == null || value == null) return v == value;
                return v.toString().equals(value);
            }
        });
    }

    public RealmQuery<E> greaterThan(final String field, final long value) {
        return add(new Condition() {
            public boolean matches(Object row) {
                Object v = value(row, field);
                return v instanceof Number && ((Number) v).longValue() > value;
            }
        });
    }

    public RealmQuery<E> lessThan(final String field, final long value) {
        return add(new Condition() {
            public boolean matches(Object row) {
                Object v = value(row, field);
                return v instanceof Number && ((Number) v).longValue() < value;
            }
        });
    }

    /** The field's value is one of the given ones. */
    public RealmQuery<E> in(final String field, Object[] values) {
        final List<Object> list = Arrays.asList(values);
        return add(new Condition() {
            public boolean matches(Object row) {
                Object v = value(row, field);
                for (Object o : list) {
                    if (o == null ? v == null : (o instanceof Number && v instanceof Number
                            ? ((Number) o).longValue() == ((Number) v).longValue() : o.equals(v)))
                        return true;
                }
                return false;
            }
        });
    }

    /** At most limit results. */
    public RealmQuery<E> limit(long limit) {
        realm.checkIfValid();
        if (limit < 1) throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        this.limit = limit;
        return this;
    }

    public long count() {
        realm.checkIfValid();
        return run().size();
    }

    public RealmResults<E> findAll() {
        realm.checkIfValid();
        return new RealmResults<>(this);
    }

    /** The first match or null. */
    public E findFirst() {
        realm.checkIfValid();
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> rows = source != null ? new ArrayList<>(source.rows()) : (List<E>) (List<?>) Realm.rows();
        List<E> result = new ArrayList<>();
        for (E row : rows) {
            boolean ok = true;
            for (Condition condition : conditions) {
                if (!condition.matches(row)) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                result.add(row);
                if (limit > 0 && result.size() >= limit) break;
            }
        }
        return result;
    }

    /**
     * Unlike Realm, which rejects an unknown field name as soon as the condition is added, a wrong
     * name here throws only when the query runs over some row, so an empty table hides it.
     */
    private static Object value(Object row, String field) {
        try {
            Field f = row.getClass().getField(field);
            return f.get(row);
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Invalid query: field '" + field + "' not found in class '" + row.getClass().getSimpleName() + "'.");
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
