package io.realm;

import data.Word;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for Realm (io.realm.Realm): Realm's native library cannot
 * load on a JVM, so the app's words live in an in-memory table shared by the whole process.
 * As in Realm, getDefaultInstance() gives one reference-counted instance per thread, objects read
 * from a query are the stored (managed) objects, and writes happen inside a transaction.
 */
public final class Realm implements Closeable {

    /** Guards the table and the version. */
    static final Object lock = new Object();
    /** Stored words by primary key, in insertion order. */
    static final LinkedHashMap<Integer, Word> table = new LinkedHashMap<>();
    /** Bumped by every commit, so live results know when to query again. */
    static int version;

    private static final ThreadLocal<Realm> threadInstance = new ThreadLocal<>();

    private int refCount;
    private boolean inTransaction;

    private Realm() {
    }

    /** The calling thread's instance, opened once more. */
    public static Realm getDefaultInstance() {
        Realm realm = threadInstance.get();
        if (realm == null) {
            realm = new Realm();
            threadInstance.set(realm);
        }
        realm.refCount++;
        return realm;
    }

    /** Fails once every reference of this instance has been closed. */
    public void checkIfValid() {
        if (refCount <= 0)
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    /** A query on the stored words (the app stores only words). */
    public RealmQuery<Word> where(Class<Word> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, null);
    }

    public void beginTransaction() {
        checkIfValid();
        if (inTransaction)
            throw new IllegalStateException("The Realm is already in a write transaction.");
        inTransaction = true;
    }

    public void commitTransaction() {
        checkIfValid();
        if (!inTransaction)
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        inTransaction = false;
        synchronized (lock) {
            version++;
        }
    }

    /** The stored word with that id takes every field of the given one. */
    public void insertOrUpdate(Word word) {
        checkInTransaction();
        synchronized (lock) {
            Word stored = table.get(word.id);
            if (stored == null) {
                stored = new Word();
                table.put(word.id, stored);
            }
            if (stored != word)
                copyFields(word, stored);
        }
    }

    public void deleteAll() {
        checkInTransaction();
        synchronized (lock) {
            table.clear();
        }
    }

    public void close() {
        if (refCount <= 0) return;
        if (--refCount == 0) {
            threadInstance.remove();
            inTransaction = false;
        }
    }

    private void checkInTransaction() {
        checkIfValid();
        if (!inTransaction)
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
    }

    /** A copy of the stored words, the rows a query on the whole table runs over. */
    static List<Word> rows() {
        synchronized (lock) {
            return new ArrayList<>(table.values());
        }
    }

    private static void copyFields(Word from, Word to) {
        try {
            for (Field field : Word.class.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                field.set(to, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
