package io.realm.internal;

/**
 * Stand-in for Realm's io.realm.internal.OsResults (the native library cannot load on a JVM):
 * only its iterator base is used, by RealmResults.
 */
public class OsResults {

    public abstract static class Iterator<T> implements java.util.Iterator<T> {
    }
}
