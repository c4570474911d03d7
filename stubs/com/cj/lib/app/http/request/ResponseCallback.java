/*
 * Stand-in for the maker's app library (com.cj.lib.app, not published): the answer to a request,
 * handed over on the main thread.
 */
package com.cj.lib.app.http.request;

public interface ResponseCallback<T> {

    void onResult(boolean success, T response);
}
