package unnamed;

import android.util.Log;

/**
 * Error reply of the 4shared API: the HTTP status and status message of the reply, plus the
 * error code that ResponseParser.applyToken reads from the JSON body (null when the body has
 * none).
 */
public class ApiException extends Exception {

    private final int statusCode;
    private String errorCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void logDetails() {
        Log.w("ForSync", "API error, status " + statusCode + ", code " + errorCode + ": " + getMessage());
    }
}
