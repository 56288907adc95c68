/*
 * Body for postFlashThermostat, naming the thermostat by customer id and serial number plus a
 * FlashTime; validationArray lists each key again with its kind.
 */
package json.fetch;

import valdalia.network.PostValues;

public class PostOWDFlashThermostat extends PostValues {
    public PostOWDFlashThermostat(String apiKey, int customerId, String serialNumber, int flashTime) {
        put("APIKEY", apiKey);
        put("CustomerId", customerId);
        put("SerialNumber", serialNumber);
        put("FlashTime", flashTime);
    }

    @Override
    protected String[] validationArray() {
        return new String[]{"-S:APIKEY", "-I:CustomerId", "-S:SerialNumber", "-I:FlashTime"};
    }
}
