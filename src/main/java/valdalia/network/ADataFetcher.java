/*
 * Static base for request helpers that send HTTP calls through one shared IDVolley queue. init
 * must run before any request, because it stores the queue reference; until then every request
 * helper only logs through missingInit and queues nothing. The single-request helpers differ only
 * in the pair of body and response formats they pass to IDRequest, and each request gets a fresh
 * retry policy built from the static retry settings. The two multipart helpers instead build
 * anonymous IDMultipartRequest subclasses that supply their own byte parts. The string helpers
 * prepare headers and URL text for these calls: combinedString fills placeholders and encoded
 * URL-encodes values.
 */
package valdalia.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.IDMultipartRequest;
import com.android.volley.IDRequest;
import com.android.volley.Request;
import com.android.volley.ResponseListener;
import com.android.volley.RetryPolicy;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import valdalia.volley.IDVolley;

public class ADataFetcher
{
    /**
     * Volley's method codes, re-exposed so subclasses can pass them as the method argument without
     * importing Request.
     */
    protected final static int GET = Request.Method.GET;
    protected final static int POST = Request.Method.POST;
    protected final static int PUT = Request.Method.PUT;
    protected final static int DELETE = Request.Method.DELETE;
    protected final static int HEAD = Request.Method.HEAD;
    protected final static int OPTIONS = Request.Method.OPTIONS;
    protected final static int TRACE = Request.Method.TRACE;
    protected final static int PATCH = Request.Method.PATCH;
    protected final static int DEPRECATED_GET_OR_POST = Request.Method.DEPRECATED_GET_OR_POST;

    /**
     * Null until init runs; every request helper checks it before queueing.
     */
    private static IDVolley volley;
    /**
     * One shared instance, used only by toMap.
     */
    private static Gson gson = new Gson();

    /**
     * Values of the DefaultRetryPolicy that every IDRequest built here gets as its own instance,
     * since a policy counts the retries and grows the timeout of the request it serves. The two
     * multipart helpers don't set it and keep the request's own policy.
     */
    private static int retryTimeoutMs = DefaultRetryPolicy.DEFAULT_TIMEOUT_MS;
    private static int retryMaxNumRetries = DefaultRetryPolicy.DEFAULT_MAX_RETRIES;
    private static float retryBackoffMultiplier = DefaultRetryPolicy.DEFAULT_BACKOFF_MULT;

    /**
     * Calling init again simply replaces the stored reference with whatever IDVolley.getInstance
     * returns.
     */
    public static void init(Context context) {
        volley = IDVolley.getInstance(context);
    }

    /**
     * Only requests created after this call pick up the new values.
     */
    public static void setDefaultRetryPolicy(int timeoutMs, int maxNumRetries, float backoffMultiplier) {
        retryTimeoutMs = timeoutMs;
        retryMaxNumRetries = maxNumRetries;
        retryBackoffMultiplier = backoffMultiplier;
    }

    /**
     * Called once per request, so every queued IDRequest gets its own policy object.
     */
    private static RetryPolicy defaultRetryPolicy() {
        return new DefaultRetryPolicy(retryTimeoutMs, retryMaxNumRetries, retryBackoffMultiplier);
    }

    // ========================================================================================================================
    // ================================================= JSON SERIALISABLE DAOs =========================================
    // ========================================================================================================================

    protected static <T> T toMap(Object object, Class<T> tClass) {
        // Converts an object by writing it to JSON and parsing that JSON into tClass. For example,
        // toMap(dao, HashMap.class) yields a map keyed by the DAO's serialised field names.
        return gson.fromJson(gson.toJson(object), tClass);
    }

    // ========================================================================================================================
    // ================================================= PLAIN TEXT (returns utf-8) =====================================
    // ========================================================================================================================

    protected static <T> void requestPlain(final int method, final Class<T> clazz, final String url, final HashMap<String, String> headers, final HashMap<String, Object> body, final ResponseListener<T> responseListener) {
        // Without init the request is never built or queued, so nothing reaches responseListener
        // from here.
        if (volley == null) {
            missingInit();
        } else {
            // The first type is the format of the request body and the second the format of the
            // response; here both are PLAIN.
            volley.addToRequestQueue(new IDRequest<T>(IDRequest.Type.PLAIN, IDRequest.Type.PLAIN, method, clazz, url, headers, body, responseListener).setRetryPolicy(defaultRetryPolicy()));
        }
    }

    // ========================================================================================================================
    // ================================================= JSON RESPONSE ==================================================
    // ========================================================================================================================

    protected static <T> void requestHttp(final int method, final Class<T> clazz, final String url, final HashMap<String, String> headers, final HashMap<String, Object> body, final ResponseListener<T> responseListener) {
        if (volley == null) {
            missingInit();
        } else {
            // Both the body and the response use the HTTP type.
            volley.addToRequestQueue(new IDRequest<T>(IDRequest.Type.HTTP, IDRequest.Type.HTTP, method, clazz, url, headers, body, responseListener).setRetryPolicy(defaultRetryPolicy()));
        }
    }

    protected static <T> void requestJson(final int method, final Class<T> clazz, final String url, final HashMap<String, String> headers, final HashMap<String, Object> body, final ResponseListener<T> responseListener) {
        if (volley == null) {
            missingInit();
        } else {
            // Both the body and the response use the JSON type.
            volley.addToRequestQueue(new IDRequest<T>(IDRequest.Type.JSON, IDRequest.Type.JSON, method, clazz, url, headers, body, responseListener).setRetryPolicy(defaultRetryPolicy()));
        }
    }

    /**
     * HTTP request body with a JSON response
     */
    protected static <T> void requestHttpJson(final int method, final Class<T> clazz, final String url, final HashMap<String, String> headers, final HashMap<String, Object> body, final ResponseListener<T> responseListener) {
        if (volley == null) {
            missingInit();
        } else {
            // The body is sent as HTTP and the response is read as JSON.
            volley.addToRequestQueue(new IDRequest<T>(IDRequest.Type.HTTP, IDRequest.Type.JSON, method, clazz, url, headers, body, responseListener).setRetryPolicy(defaultRetryPolicy()));
        }
    }

    /**
     *  Only difference to `requestHttpJson` is the input of body, which is sent as plain text
     */
    protected static <T> void requestPlainJson(final int method, final Class<T> clazz, final String url, final HashMap<String, String> headers, final HashMap<String, Object> body, final ResponseListener<T> responseListener) {
        if (volley == null) {
            missingInit();
        } else {
            // The body is sent as PLAIN and the response is read as JSON.
            volley.addToRequestQueue(new IDRequest<T>(IDRequest.Type.PLAIN, IDRequest.Type.JSON, method, clazz, url, headers, body, responseListener).setRetryPolicy(defaultRetryPolicy()));
        }
    }

    // ========================================================================================================================
    // ================================================= MULTIPART ======================================================
    // ========================================================================================================================

    /**
     * Common predefined multipart request for sending a byte array to a website
     */
    protected static <T> void requestBinaryJson(final String url, final Class<T> clazz, final HashMap<String, String> headers, final byte[] data, final ResponseListener<T> responseListener) {
        // The request object is built before the init check, so it is created even when it is not
        // queued. data is captured and read only when getByteData runs.
        IDMultipartRequest binaryRequest = new IDMultipartRequest(url, clazz, headers, responseListener) {
            @Override
            protected Map<String, IDMultipartRequest.DataPart> getByteData() throws AuthFailureError {
                Map<String, IDMultipartRequest.DataPart> params = new HashMap<>();
                // A single part under the field "key", with file name "name" and content type
                // binary/octet-stream.
                params.put("key", new IDMultipartRequest.DataPart("name", data, "binary/octet-stream"));
                return params;
            }
        };

        if (volley == null) {
            missingInit();
        } else {
            volley.addToRequestQueue(binaryRequest);
        }
    }

    /**
     * Common predefined multipart request for sending a series of values as URL query parameters, together with byte array data parts
     */
    protected static <T> void requestJsonFormData(final String url, final Class<T> clazz, final HashMap<String, String> headers, final Map<String, String> urlQueryParams, final Map<String, IDMultipartRequest.DataPart> byteDataMapping, final ResponseListener<T> responseListener) {
        Uri originalURI = Uri.parse(url);
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(originalURI.getScheme()).encodedAuthority(originalURI.getEncodedAuthority()).path(originalURI.getPath());
        for (String key : urlQueryParams.keySet()) {
            uriBuilder.appendQueryParameter(key, urlQueryParams.get(key));
        }

        // getByteData hands back the caller's map object as it is.
        IDMultipartRequest multiPartRequest = new IDMultipartRequest(uriBuilder.build().toString(), clazz, headers, responseListener) {
            @Override
            protected Map<String, IDMultipartRequest.DataPart> getByteData() throws AuthFailureError {
                return byteDataMapping;
            }
        };

        if (volley == null) {
            missingInit();
        } else {
            volley.addToRequestQueue(multiPartRequest);
        }
    }

    // ========================================================================================================================
    // ================================================= STRING HELPERS =================================================
    // ========================================================================================================================

    protected static String string(Object object) {
        // Throws NullPointerException for a null object.
        return object.toString();
    }

    /**
     * Helper to make headers for an HTTP request, taking multiple 'key', 'value'-pairs
     */
    protected static HashMap<String, String> headers(Object... stringObject) {
        // An empty or odd-length argument list returns null, not an empty map. For example,
        // headers("A", "1", "B") returns null. A repeated key keeps its last value.
        if (stringObject.length != 0 && stringObject.length % 2 == 0) {
            HashMap<String, String> headers = new HashMap<>();
            for (int i = 0; i < stringObject.length; i+=2) {
                headers.put(stringObject[i].toString(), stringObject[i+1].toString());
            }
            return headers;
        }
        return null;
    }

    /**
     * Combines a templateString by replacing each <placeholder> with the next of the given values,
     * in order; << and >> are escapes for < and >
     * @param encodedStringValues optional parameters with the (already encoded if needed) string values to put into the first string
     */
    protected static String combinedString(String templateString, Object... encodedStringValues) {
        // Worked example: combinedString("/users/<id>/a<<b", 42). The first single '<' is at index
        // 7, so "/users/" is copied and "<id>" is replaced by "42". The following "<<" is skipped
        // as an escape, and the tail "/a<<b" becomes "/a<b", giving "/users/42/a<b".
        String resultString = "";
        int searchIndex = 0;
        int resultStartIndex = 0;
        int paramIndex = 0;
        // resultStartIndex marks the first template character not yet copied, and searchIndex
        // marks where the next search for '<' starts.
        while (true) {
            int i = templateString.indexOf('<', searchIndex);
            while (i >= 0 && i + 1 < templateString.length() && templateString.charAt(i + 1) == '<') i = templateString.indexOf('<', i + 2); // Go through double-< (escaped)
            // No more placeholders remain, so only the tail is left to copy.
            if (i < 0)
                break;

            // Extract this part until next non-<< <
            resultString += templateString.substring(resultStartIndex, i).replace("<<", "<").replace(">>", ">");

            // Go through (skip over) >> marks
            int placeHolderEndIndex = templateString.indexOf('>', i);
            // The end of a placeholder is the first '>' that is not part of a ">>" pair.
            while (placeHolderEndIndex >= 0 && placeHolderEndIndex + 1 < templateString.length() && templateString.charAt(placeHolderEndIndex + 1) == '>')
                placeHolderEndIndex = templateString.indexOf('>', placeHolderEndIndex + 2);
            // Without a closing '>', the loop stops, no value is consumed and only the template's
            // last character is appended. For example, "a<b" gives "a" followed by "b", which is
            // "ab".
            if (placeHolderEndIndex == -1) {
                resultStartIndex = templateString.length() - 1;
                break;
            }
            resultStartIndex = placeHolderEndIndex + 1;
            // The name inside the brackets is ignored; placeholders take the values strictly in
            // order. Extra values are unused, while too few values throw
            // ArrayIndexOutOfBoundsException and a null value throws NullPointerException.
            resultString += encodedStringValues[paramIndex++].toString();
            searchIndex = resultStartIndex;
        }
        // Copies the text after the last placeholder, turning its escapes back into single
        // characters.
        resultString += templateString.substring(resultStartIndex).replace("<<", "<").replace(">>", ">");
        return resultString;
    }

    /**
     * For use with combinedString(...)-method, to have your string combined and URL-encoded
     * @return null if UTF_8 is not supported, otherwise the String object, as a URL-value representation
     */
    protected static String encoded(Object object) {
        // A null object becomes an empty string rather than "null".
        String utf8String = null;
        if (object == null)
            return "";
        try {
            // URLEncoder uses form encoding, so a space becomes '+'. For example, "a b&c" becomes
            // "a+b%26c".
            utf8String = URLEncoder.encode(object.toString(), "UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            // On this exception the stack trace is printed and the method returns null.
            e.printStackTrace();
        }
        return utf8String;
    }

    /**
     * Only logs an error under the tag "Setup"; the caller then drops its request.
     */
    private static void missingInit() {
        Log.e("Setup", "Missing ADataFetcher.init(getApplicationContext()); on onCreate() in your App, or similar");
    }
}
