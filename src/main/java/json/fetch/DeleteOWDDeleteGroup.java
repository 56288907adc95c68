/*
 * Query values for deleteDeleteGroup: the API key and the group to remove, with a validation entry
 * for each key.
 */
package json.fetch;

import valdalia.network.PostValues;

public class DeleteOWDDeleteGroup extends PostValues {
    public DeleteOWDDeleteGroup(String apiKey, int groupId) {
        put("APIKEY", apiKey);
        put("GroupId", groupId);
    }

    @Override
    protected String[] validationArray() {
        return new String[]{"-S:APIKEY", "-I:GroupId"};
    }
}
