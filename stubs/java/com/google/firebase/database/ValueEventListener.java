/*
 * Stand-in for Firebase Realtime Database's ValueEventListener (com.google.firebase:firebase-database), through
 * which the FirebaseListAdapter stand-in hears its query's data.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);
}
