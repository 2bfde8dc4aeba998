package io.realm.internal;

import java.util.Iterator;

/**
 * Stand-in for Realm's io.realm.internal.OsResults (the native library cannot load on a JVM):
 * only its iterator base (OsResults.Itr, obfuscated as a_2) is used, through q0_2.c_2.
 */
public class OsResults {

    public static abstract class a_2<T> implements Iterator<T> {
    }
}
