/*
 * Each public method builds a URL from BASEURL, hands it with the body and the expected answer
 * class to requestJson, and passes the listener through. postSignIn is the only call without a
 * session id; every other call goes through url, which appends the encoded session id as the first
 * query value. getGroups also adds the API key to the query, the two DELETE calls move their
 * values into the query via query, and postEnergyUsage wraps its listener to turn an answer
 * without usage data into an error.
 */
package json;

import com.android.volley.ResponseListener;
import com.android.volley.VolleyError;

import json.energyUsage.OWDEnergy;
import json.fetch.DeleteOWDDeleteGroup;
import json.fetch.DeleteOWDDeleteThermostat;
import json.fetch.PostOWDCreateRegroup;
import json.fetch.PostOWDEnergyUsage;
import json.fetch.PostOWDFlashThermostat;
import json.fetch.PostOWDRegroup;
import json.fetch.PostOWDRenameGroup;
import json.fetch.PostOWDSignIn;
import json.fetch.PostOWDUpdateGroup;
import json.fetch.PostOWDUpdateThermostat;
import json.groups.OWDGroup;
import json.shared.OWDStatus;
import json.signIn.OWDSignIn;

import valdalia.network.ADataFetcher;
import valdalia.network.PostValues;

/**
 * The calls of the cloud service. JSON bodies and answers; the session id goes in the query.
 * Set BASEURL, APIKEY and CUSTOMERID, then init, before the first call (OWD5App).
 */
public class DataFetcherOWD extends ADataFetcher {
    /**
     * Prefix of every request URL; paths such as /signin are appended straight after it with
     * nothing in between.
     */
    public static String BASEURL;
    /**
     * Read in this class only by getGroups, which puts it in the query; the other calls carry it
     * inside the body objects their callers build.
     */
    public static String APIKEY;
    public static int CUSTOMERID;

    /**
     * The sign-in needs no session; its answer is what carries the session id the other calls use.
     */
    public static void postSignIn(PostOWDSignIn post, ResponseListener<OWDSignIn> listener) {
        requestJson(POST, OWDSignIn.class, combinedString("<base>/signin", BASEURL), null, post, listener);
    }

    public static void getGroups(String sessionId, ResponseListener<OWDGroup> listener) {
        // The string from url already holds a query, so the API key follows with & rather than ?.
        requestJson(GET, OWDGroup.class, combinedString("<url>&APIKEY=<key>", url("/groups", sessionId), encoded(APIKEY)), null, null, listener);
    }

    public static void postUpdateGroup(String sessionId, PostOWDUpdateGroup post, ResponseListener<OWDStatus> listener) {
        requestJson(POST, OWDStatus.class, url("/group/update", sessionId), null, post, listener);
    }

    public static void postRenameGroup(String sessionId, PostOWDRenameGroup post, ResponseListener<OWDStatus> listener) {
        requestJson(POST, OWDStatus.class, url("/group/rename", sessionId), null, post, listener);
    }

    public static void deleteDeleteGroup(String sessionId, DeleteOWDDeleteGroup delete, ResponseListener<OWDStatus> listener) {
        // No body is sent: APIKEY and GroupId travel in the query built by query.
        requestJson(DELETE, OWDStatus.class, query(url("/group", sessionId), delete), null, null, listener);
    }

    public static void postUpdateThermostat(String sessionId, PostOWDUpdateThermostat post, ResponseListener<OWDStatus> listener) {
        requestJson(POST, OWDStatus.class, url("/thermostat/update", sessionId), null, post, listener);
    }

    public static void postRegroup(String sessionId, PostOWDRegroup post, ResponseListener<OWDStatus> listener) {
        requestJson(POST, OWDStatus.class, url("/thermostat/regroup", sessionId), null, post, listener);
    }

    public static void postCreateRegroup(String sessionId, PostOWDCreateRegroup post, ResponseListener<OWDStatus> listener) {
        requestJson(POST, OWDStatus.class, url("/thermostat/createregroup", sessionId), null, post, listener);
    }

    public static void deleteDeleteThermostat(String sessionId, DeleteOWDDeleteThermostat delete, ResponseListener<OWDStatus> listener) {
        requestJson(DELETE, OWDStatus.class, query(url("/thermostat", sessionId), delete), null, null, listener);
    }

    public static void postFlashThermostat(String sessionId, PostOWDFlashThermostat post, ResponseListener<OWDStatus> listener) {
        requestJson(POST, OWDStatus.class, url("/thermostat/flash", sessionId), null, post, listener);
    }

    /**
     * OWDEnergy carries no ErrorCode: an answer without EnergyUsage (a refused request) reaches
     * the listener as an error.
     */
    public static void postEnergyUsage(String sessionId, PostOWDEnergyUsage post, final ResponseListener<OWDEnergy> listener) {
        requestJson(POST, OWDEnergy.class, url("/energy", sessionId), null, post, new ResponseListener<OWDEnergy>() {
            @Override
            public void onResponse(OWDEnergy response) {
                // A null answer is handled like a missing EnergyUsage, so the caller's onResponse
                // only ever sees a response with a list.
                if (response == null || response.getEnergyUsage() == null) {
                    listener.onErrorResponse(new VolleyError("no energy usage"));
                } else {
                    listener.onResponse(response);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        });
    }

    /**
     * Gives BASEURL, then the path, then ?sessionid= and the encoded session id; every caller
     * except postSignIn builds on this.
     */
    private static String url(String path, String sessionId) {
        return combinedString("<base><path>?sessionid=<session>", BASEURL, path, encoded(sessionId));
    }

    /**
     * DELETE sends no body, so its values go into the query.
     */
    private static String query(String url, PostValues values) {
        // Each key and value is encoded and appended after &, in keySet order, so the url passed
        // in must already contain a ?, as the results of url do.
        for (String key : values.keySet()) {
            url = combinedString("<url>&<key>=<value>", url, encoded(key), encoded(values.get(key)));
        }
        return url;
    }
}
