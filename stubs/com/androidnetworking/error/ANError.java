// Stand-in for Fast Android Networking's ANError (com.androidnetworking.error), which no package
// registry serves. errorDetail is "connectionError" (no answer, or a URL OkHttp cannot parse),
// "responseFromServerError" (an answer with status 400 or more) or "parseError" (a body that is not
// the JSON asked for); the cause, if any, gives the message.
package com.androidnetworking.error;

public class ANError extends Exception {
    private final String errorDetail;

    public ANError(String errorDetail, Throwable cause) {
        super(cause);
        this.errorDetail = errorDetail;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
