package io.realm;

import data.Word;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Stand-in for Realm (io.realm.Realm, obfuscated as io.realm.y): Realm's native library cannot
 * load on a JVM, so the app's words live in an in-memory table shared by the whole process.
 * As in Realm, getDefaultInstance() gives one reference-counted instance per thread, objects read
 * from a query are the stored (managed) objects, and writes happen inside a transaction.
 */
public final class y implements Closeable {

    /** Guards the table and the version. */
    static final Object lock = new Object();
    /** Stored words by primary key, in insertion order. */
    static final LinkedHashMap<Integer, Word> table = new LinkedHashMap<>();
    /** Bumped by every commit, so live results know when to query again. */
    static int version;

    private static final ThreadLocal<y> threadInstance = new ThreadLocal<>();

    private int refCount;
    private boolean inTransaction;

    private y() {
    }

    /** getDefaultInstance(): the calling thread's instance, opened once more. */
    public static y i() {
        y realm = threadInstance.get();
        if (realm == null) {
            realm = new y();
            threadInstance.set(realm);
        }
        realm.refCount++;
        return realm;
    }

    /** checkIfValid(): fails once every reference of this instance has been closed. */
    public void c() {
        if (refCount <= 0)
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    /** where(Word.class) (the class argument was folded: the app stores only words). */
    public RealmQuery<Word> l() {
        c();
        return new RealmQuery<>(this, null);
    }

    /** beginTransaction() */
    public void a() {
        c();
        if (inTransaction)
            throw new IllegalStateException("The Realm is already in a write transaction.");
        inTransaction = true;
    }

    /** commitTransaction() */
    public void d() {
        c();
        if (!inTransaction)
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        inTransaction = false;
        synchronized (lock) {
            version++;
        }
    }

    /** insertOrUpdate / copyToRealmOrUpdate: the stored word with that id takes every field of the given one. */
    public void k(Word word) {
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

    /** deleteAll() */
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
        c();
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
