package com.obdero.owd5;

import com.android.volley.ResponseListener;
import com.android.volley.VolleyError;

/**
 * Listener of the server calls (DataFetcherOWD). Every answer the server gives reaches onResponse,
 * also one whose ErrorCode is not 0: callers that act on a failure read getErrorCode() there.
 * A request that brings no answer (no connection, timeout, unreadable answer) reaches
 * onErrorResponse, which calls onError().
 */
public abstract class OWDResponseListener<T> implements ResponseListener<T> {

    @Override
    public void onErrorResponse(VolleyError error) {
        onError();
    }

    public void onError() {
    }
}
