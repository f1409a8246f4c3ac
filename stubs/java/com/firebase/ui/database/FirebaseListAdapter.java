/*
 * Stand-in for FirebaseUI's FirebaseListAdapter (com.firebaseui:firebase-ui-database 1.x), an outside library not to
 * be had here. Listens to its query of the (stand-in) Firebase Realtime Database and lists the query's children in
 * order, each made into the model class; each change of the data refreshes the list, until cleanup(). Rows are
 * modelLayout views filled by populateView.
 */
package com.firebase.ui.database;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseListAdapter<T> extends BaseAdapter {

    protected Activity mActivity;
    protected int mLayout;
    private final Class<T> mModelClass;
    private final List<DataSnapshot> mSnapshots = new ArrayList<>();
    private final Query mRef;
    private final ValueEventListener mListener;

    public FirebaseListAdapter(Activity activity, Class<T> modelClass, int modelLayout, Query ref) {
        mActivity = activity;
        mModelClass = modelClass;
        mLayout = modelLayout;
        mRef = ref;
        mListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                mSnapshots.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    mSnapshots.add(child);
                }
                notifyDataSetChanged();
            }
        });
    }

    /** Stops listening to the query (FirebaseUI's cleanup()). */
    public void cleanup() {
        mRef.removeEventListener(mListener);
    }

    @Override
    public int getCount() {
        return mSnapshots.size();
    }

    @Override
    public T getItem(int position) {
        return mSnapshots.get(position).getValue(mModelClass);
    }

    @Override
    public long getItemId(int position) {
        return mSnapshots.get(position).getKey().hashCode();
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = mActivity.getLayoutInflater().inflate(mLayout, viewGroup, false);
        }
        populateView(view, getItem(position), position);
        return view;
    }

    protected abstract void populateView(View v, T model, int position);
}
