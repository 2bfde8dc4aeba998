package io.realm;

import io.realm.internal.OsResults;

import java.util.AbstractList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Stand-in for Realm's RealmResults (obfuscated as io.realm.q0_2): the read-only, live result of a
 * query. Like Realm's, it shows the data as of the last commit: after a commit it runs its query
 * again the next time it is read.
 */
public class q0_2<E> extends AbstractList<E> {

    final RealmQuery<E> query;
    private List<E> rows;
    private int seenVersion = -1;

    q0_2(RealmQuery<E> query) {
        this.query = query;
    }

    List<E> rows() {
        synchronized (y.lock) {
            if (rows == null || seenVersion != y.version) {
                seenVersion = y.version;
                rows = query.run();
            }
            return rows;
        }
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** A query over these results. */
    public RealmQuery<E> where() {
        query.a.c();
        return new RealmQuery<>(query.a, this);
    }

    /** Realm's results iterator. */
    public class c_2 extends OsResults.a_2<E> {
        private final List<E> snapshot = rows();
        private int position;

        public boolean hasNext() {
            return position < snapshot.size();
        }

        public E next() {
            if (!hasNext()) throw new NoSuchElementException();
            return snapshot.get(position++);
        }
    }
}
