/*
 * Body for postRegroup: the serial number of a thermostat and the existing group GroupId it goes
 * to, as FrgConnect sends when it has a GROUP_ID.
 */
package json.fetch;

import valdalia.network.PostValues;

public class PostOWDRegroup extends PostValues {
    public PostOWDRegroup(String apiKey, int groupId, String serialNumber) {
        put("APIKEY", apiKey);
        put("GroupId", groupId);
        put("SerialNumber", serialNumber);
    }

    @Override
    protected String[] validationArray() {
        return new String[]{"-S:APIKEY", "-I:GroupId", "-S:SerialNumber"};
    }
}
