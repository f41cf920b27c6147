/*
 * Checked exception carrying an IabResult; every constructor ends in the (IabResult, Exception)
 * one, which takes its message from the result.
 */
package com.quaretia.GraalClassic;

public class IabException extends Exception {
    IabResult mResult;

    public IabException(IabResult r) {
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    public IabException(IabResult r, Exception cause) {
        super(r.getMessage(), cause);
        mResult = r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause);
    }

    /**
     * Gives callers the response code and message that caused the failure.
     */
    public IabResult getResult() { return mResult; }
}
