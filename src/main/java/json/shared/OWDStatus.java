/*
 * Base of server replies that carry an error code; an absent ErrorCode key reads as 0.
 */
package json.shared;

import com.google.gson.annotations.SerializedName;

public class OWDStatus {
    @SerializedName("ErrorCode")
    private int mErrorCode;
    public int getErrorCode() { return mErrorCode; }
}
