// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves: the result of a
// finished transfer (for a download, the file written).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;
    public final int statusCode;

    ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
