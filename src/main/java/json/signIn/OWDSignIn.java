/*
 * Sign-in reply: the session id plus the inherited error code. A missing SessionId reads as null.
 */
package json.signIn;

import com.google.gson.annotations.SerializedName;

import json.shared.OWDStatus;

public class OWDSignIn extends OWDStatus {
    @SerializedName("SessionId")
    private String mSessionId;
    public String getSessionId() { return mSessionId; }
}
