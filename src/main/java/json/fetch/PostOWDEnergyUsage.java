package json.fetch;

import valdalia.network.PostValues;

public class PostOWDEnergyUsage extends PostValues {
    public PostOWDEnergyUsage(String apiKey, String serialNumber, int viewType, String dateTime, int history) {
        put("APIKEY", apiKey);
        put("SerialNumber", serialNumber);
        put("ViewType", viewType);
        put("DateTime", dateTime);
        put("History", history);
    }

    @Override
    protected String[] validationArray() {
        return new String[]{"-S:APIKEY", "-S:SerialNumber", "-I:ViewType", "-S:DateTime", "-I:History"};
    }
}
