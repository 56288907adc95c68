package com.android.volley;

/**
 * One listener for both outcomes of a request: the parsed answer or the error.
 */
public interface ResponseListener<T> extends Response.Listener<T>, Response.ErrorListener {
}
