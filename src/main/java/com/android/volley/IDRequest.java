package com.android.volley;

import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request whose body is a map of values and whose answer is read into clazz.
 */
public class IDRequest<T> extends Request<T> {

    /**
     * As body type: PLAIN sends the values as JSON text (text/plain), HTTP as a form
     * (application/x-www-form-urlencoded), JSON as JSON. As answer type: PLAIN gives the UTF-8
     * string (clazz is String), HTTP and JSON read the JSON into clazz.
     */
    public enum Type {
        PLAIN, HTTP, JSON
    }

    private static final Gson gson = new Gson();

    private final Type bodyType;
    private final Type responseType;
    private final Class<T> clazz;
    private final HashMap<String, String> headers;
    private final HashMap<String, Object> body;
    private final ResponseListener<T> listener;

    public IDRequest(Type bodyType, Type responseType, int method, Class<T> clazz, String url, HashMap<String, String> headers, HashMap<String, Object> body, ResponseListener<T> listener) {
        super(method, url, listener);
        this.bodyType = bodyType;
        this.responseType = responseType;
        this.clazz = clazz;
        this.headers = headers;
        this.body = body;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    /**
     * The form values of an HTTP body: each value's toString.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (body == null) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, Object> entry : body.entrySet()) {
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return params;
    }

    @Override
    public String getBodyContentType() {
        switch (bodyType) {
            case PLAIN:
                return "text/plain; charset=utf-8";
            case JSON:
                return "application/json; charset=utf-8";
            default:
                return super.getBodyContentType();
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (bodyType == Type.HTTP) {
            return super.getBody();
        }
        return body == null ? null : gson.toJson(body).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String text = new String(response.data, StandardCharsets.UTF_8);
        try {
            T result = responseType == Type.PLAIN ? (T) text : gson.fromJson(text, clazz);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
