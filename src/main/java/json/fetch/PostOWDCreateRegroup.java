/*
 * Body for postCreateRegroup: a new group name and the serial number of the thermostat to put into
 * it, as FrgConnect sends when it has no GROUP_ID.
 */
package json.fetch;

import valdalia.network.PostValues;

public class PostOWDCreateRegroup extends PostValues {
    public PostOWDCreateRegroup(String apiKey, String groupName, String serialNumber) {
        put("APIKEY", apiKey);
        put("GroupName", groupName);
        put("SerialNumber", serialNumber);
    }

    @Override
    protected String[] validationArray() {
        return new String[]{"-S:APIKEY", "-S:GroupName", "-S:SerialNumber"};
    }
}
