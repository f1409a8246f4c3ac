/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks.Task), as Google Sign-In hands it back:
 * already complete, with a result or an exception. Google Play services can't be had here.
 */
package com.google.android.gms.tasks;

public abstract class Task<TResult> {
    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X;
}
