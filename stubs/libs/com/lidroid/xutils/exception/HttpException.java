// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves: the error a failed
// HTTP transfer hands to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    private int exceptionCode;

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public HttpException(Throwable cause) {
        super(cause);
    }

    /** The HTTP status code of the answer, or 0 when the transfer itself failed. */
    public int getExceptionCode() {
        return exceptionCode;
    }
}
