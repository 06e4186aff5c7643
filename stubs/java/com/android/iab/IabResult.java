// Stand-in for the in-app billing helper's result of a billing operation.
package com.android.iab;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    /**
     * The message is kept as given; the helper's result appends the response's description to it.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
