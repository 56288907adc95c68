/*
 * Query values for deleteDeleteThermostat, which names the thermostat by serial number together
 * with the customer id; validationArray lists the same three keys.
 */
package json.fetch;

import valdalia.network.PostValues;

public class DeleteOWDDeleteThermostat extends PostValues {
    public DeleteOWDDeleteThermostat(String apiKey, int customerId, String serialNumber) {
        put("APIKEY", apiKey);
        put("CustomerId", customerId);
        put("SerialNumber", serialNumber);
    }

    @Override
    protected String[] validationArray() {
        return new String[]{"-S:APIKEY", "-I:CustomerId", "-S:SerialNumber"};
    }
}
