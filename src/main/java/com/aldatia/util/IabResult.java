package com.aldatia.util;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a message (String).
 * You can get those by calling {@link #getResponse()} and {@link #getMessage()}, respectively.
 * You can also inquire whether a result is a success or a failure by calling {@link #isSuccess()}
 * and {@link #isFailure()}.
 */
public class IabResult {
    /**
     * Response is a member variable of "int" type.
     * Messages are Strings that will be used to show dialog boxes to users.
     */
    int mResponse;
    String mMessage;

    /**
     * Constructor receives 2 parameters: a response code and a message.
     * If the message is "null" or "blank", the message is generated from the response code.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        // A null or whitespace-only message is replaced by the description of the response code.
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        }
        else {
            // Otherwise the code's description is appended, for example "x" becomes "x (response:
            // <description>)".
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }

    /**
     * Returns the variable "response"
     */
    public int getResponse() {
        return mResponse;
    }

    /**
     * Returns the message built from the response.
     */
    public String getMessage() {
        return mMessage;
    }


    /**
     * Returns TRUE when the response code is 0 (success).
     */
    public boolean isSuccess() {
        // Only 0 counts as success. Every other code, including negative ones, is a failure.
        return mResponse == 0;
    }


    /**
     * Returns TRUE if it is NOT successful.
     */
    public boolean isFailure() {
        return !isSuccess();
    }


    /**
     * Creates a readable string of the object.
     */
    @Override public String toString() {
        return "IabResult: " + getMessage();
    }
}
