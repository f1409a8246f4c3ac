/*
 * Stand-in for Firebase Realtime Database's Query (com.google.firebase:firebase-database): the children under a
 * path of an in-memory FirebaseDatabase, in key order, optionally only the last N. A value listener hears the
 * query's data at once and again after each write under its path, until it is removed.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class Query {

    final FirebaseDatabase database;
    final List<String> path = new ArrayList<>();
    final int limit;

    Query(FirebaseDatabase database, String path) {
        this(database, path, 0);
    }

    private Query(FirebaseDatabase database, String path, int limit) {
        this.database = database;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                this.path.add(key);
            }
        }
        this.limit = limit;
    }

    public Query limitToLast(int limit) {
        return new Query(database, joined(), limit);
    }

    String joined() {
        StringBuilder joined = new StringBuilder();
        for (String key : path) {
            joined.append('/').append(key);
        }
        return joined.toString();
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }
}
