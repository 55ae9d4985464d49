// Stand-in for the in-app billing helper: the result of one store call (response 0 is success).
package com.dorlavan.shared_lib.ActivityHelper;

public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "Billing result " + response + ": " + message;
    }
}
