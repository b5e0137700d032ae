/*
 * Stand-in for Google Play billing: the result of a billing call, with Play's response codes.
 */
package us.renbenix.mix.toolkit.purchase.util;

public class IabResult {
    public static final int OK = 0;
    public static final int ERROR = 6;
    public static final int ITEM_ALREADY_OWNED = 7;

    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
