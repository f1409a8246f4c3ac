/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (com.google.firebase:firebase-database): a place in
 * one of the in-memory databases of FirebaseDatabase. child() goes down, push() makes a new child under a
 * chronological unique key (Firebase's push-id form), setValue() stores a value there.
 */
package com.google.firebase.database;

import java.util.Random;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();
    private static long lastPushTime;
    private static final int[] lastRandChars = new int[12];

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, joined() + "/" + pathString);
    }

    public DatabaseReference push() {
        return child(nextPushId());
    }

    public void setValue(Object value) {
        database.set(path, FirebaseDatabase.stored(value));
    }

    /** 8 characters of the time in ms, then 12 random ones, counted up when the time repeats: keys sort by time. */
    private static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean duplicate = now == lastPushTime;
        lastPushTime = now;
        char[] id = new char[20];
        for (int i = 7; i >= 0; i--) {
            id[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!duplicate) {
            for (int i = 0; i < 12; i++) {
                lastRandChars[i] = random.nextInt(64);
            }
        } else {
            int i = 11;
            for (; i >= 0 && lastRandChars[i] == 63; i--) {
                lastRandChars[i] = 0;
            }
            lastRandChars[i]++;
        }
        for (int i = 0; i < 12; i++) {
            id[8 + i] = PUSH_CHARS.charAt(lastRandChars[i]);
        }
        return new String(id);
    }
}
