package json.fetch;

import valdalia.network.PostValues;

public class PostOWDRenameGroup extends PostValues {
    public PostOWDRenameGroup(String apiKey, int groupId, String groupName) {
        put("APIKEY", apiKey);
        put("GroupId", groupId);
        put("GroupName", groupName);
    }

    @Override
    protected String[] validationArray() {
        return new String[]{"-S:APIKEY", "-I:GroupId", "-S:GroupName"};
    }
}
