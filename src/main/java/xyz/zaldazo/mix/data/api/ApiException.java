/*
 * Carries the API's non-zero error code from the reply converter to the subscriber's error
 * handler; being unchecked, it needs no throws clause.
 */
package xyz.zaldazo.mix.data.api;

/**
 * A reply whose error code is not 0; the message is the reply's data.
 */
public class ApiException extends RuntimeException {
    private final int errorCode;

    public ApiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
