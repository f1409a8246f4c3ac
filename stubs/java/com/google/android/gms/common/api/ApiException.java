/*
 * Stand-in for Google Play services' ApiException (com.google.android.gms.common.api.ApiException): a failed call
 * with its status code. Google Play services can't be had here.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode) {
        super(statusCode + ": ");
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
