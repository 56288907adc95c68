/*
 * Answer of getGroups: the status fields of OWDStatus plus all groups; FrgWelcome reads
 * GroupContents only when the ErrorCode is 0.
 */
package json.groups;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import json.shared.OWDStatus;

public class OWDGroup extends OWDStatus {
    @SerializedName("GroupContents")
    private ArrayList<OWDGroupContent> mGroupContents;
    public ArrayList<OWDGroupContent> getGroupContents() { return mGroupContents; }
    public void setGroupContents(ArrayList<OWDGroupContent> groupContents) { this.mGroupContents = groupContents; }
}
