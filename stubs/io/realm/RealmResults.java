package io.realm;

import io.realm.internal.OsResults;

import java.util.AbstractList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Stand-in for Realm's RealmResults: the read-only, live result of a
 * query. Like Realm's, it shows the data as of the last commit: after a commit it runs its query
 * again the next time it is read.
 */
public class RealmResults<E> extends AbstractList<E> {

    final RealmQuery<E> query;
    private List<E> rows;
    private int seenVersion = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    List<E> rows() {
        synchronized (Realm.lock) {
            if (rows == null || seenVersion != Realm.version) {
                seenVersion = Realm.version;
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
        query.realm.checkIfValid();
        return new RealmQuery<>(query.realm, this);
    }

    /** Realm's results iterator: it goes over the results as they are when it starts. */
    public class RealmCollectionIterator extends OsResults.Iterator<E> {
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
