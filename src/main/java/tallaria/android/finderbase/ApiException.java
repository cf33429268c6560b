/*
 * Checked exception carrying an ErrorCode. The no-argument constructor defaults to
 * CONNECTION_ERROR, so a caller that picks no code reports a general connection failure.
 */
package tallaria.android.finderbase;

/**
 * A failed API call. NO_NETWORK when there is no connection; CONNECTION_ERROR for any other
 * failure of the connection or of the data.
 */
public class ApiException extends Exception {

    public enum ErrorCode { NO_NETWORK, CONNECTION_ERROR }

    public final ErrorCode errorCode;

    public ApiException() {
        this(ErrorCode.CONNECTION_ERROR);
    }

    public ApiException(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }
}
