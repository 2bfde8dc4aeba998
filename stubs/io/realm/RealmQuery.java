package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for Realm's RealmQuery (the native library cannot load on a JVM): conditions on the
 * stored objects' fields, joined by AND, evaluated in Java. Method names are the ones the app's
 * callers use (obfuscated Realm names); each is documented with Realm's public name.
 */
public class RealmQuery<E> {

    private interface Condition {
        boolean matches(Object row);
    }

    /** The Realm this query belongs to (Realm's `realm` field; `a.c()` is checkIfValid). */
    public final y a;
    /** Results this query narrows, or null for the whole table. */
    private final q0_2<E> source;
    private final List<Condition> conditions = new ArrayList<>();
    private boolean negateNext;
    private long limit = -1;

    RealmQuery(y realm, q0_2<E> source) {
        this.a = realm;
        this.source = source;
    }

    private RealmQuery<E> add(final Condition condition) {
        a.c();
        final boolean negate = negateNext;
        negateNext = false;
        conditions.add(negate ? new Condition() {
            public boolean matches(Object row) {
                return !condition.matches(row);
            }
        } : condition);
        return this;
    }

    /** not(): negates the next condition. */
    public RealmQuery<E> m() {
        a.c();
        negateNext = !negateNext;
        return this;
    }

    /** contains(field, value), case sensitive. */
    public RealmQuery<E> a(final String field, final String value) {
        return add(new Condition() {
            public boolean matches(Object row) {
                Object v = value(row, field);
                return v != null && v.toString().contains(value);
            }
        });
    }

    /** equalTo(field, Integer). */
    public RealmQuery<E> d(final String field, final Integer value) {
        return add(new Condition() {
            public boolean matches(Object row) {
                Object v = value(row, field);
                return value == null ? v == null : v instanceof Number && ((Number) v).longValue() == value;
            }
        });
    }

    /** equalTo("word", value, Case): caseCode is the unboxed Case, 1 = SENSITIVE, 2 = INSENSITIVE. */
    public RealmQuery<E> e(final String value, final int caseCode) {
        return add(new Condition() {
            public boolean matches(Object row) {
                Object v = value(row, "word");
                if (v == null || value == null) return v == value;
                return caseCode == 2 ? v.toString().equalsIgnoreCase(value) : v.toString().equals(value);
            }
        });
    }

    /** greaterThan(field, value). */
    public RealmQuery<E> h(final long value, final String field) {
        return add(new Condition() {
            public boolean matches(Object row) {
                Object v = value(row, field);
                return v instanceof Number && ((Number) v).longValue() > value;
            }
        });
    }

    /** lessThan(field, value). */
    public RealmQuery<E> i(final long value, final String field) {
        return add(new Condition() {
            public boolean matches(Object row) {
                Object v = value(row, field);
                return v instanceof Number && ((Number) v).longValue() < value;
            }
        });
    }

    /** in(field, values): the field's value is one of the given ones. */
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

    /** limit(n): at most n results. */
    public RealmQuery<E> j(long limit) {
        a.c();
        if (limit < 1) throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        this.limit = limit;
        return this;
    }

    /** count() */
    public long count() {
        a.c();
        return run().size();
    }

    /** findAll() */
    public q0_2<E> f() {
        a.c();
        return new q0_2<>(this);
    }

    /** findFirst(): the first match or null. */
    public E g() {
        a.c();
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    @SuppressWarnings("unchecked")
    List<E> run() {
        List<E> rows = source != null ? new ArrayList<>(source.rows()) : (List<E>) (List<?>) y.rows();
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
