/*
 * Body for postUpdateThermostat: a ThermostatHelper.SetThermostat object for the thermostat with
 * this serial number; validationArray marks the object with O and the strings with S.
 */
package json.fetch;

import com.obdero.owd5.ThermostatHelper;

import valdalia.network.PostValues;

public class PostOWDUpdateThermostat extends PostValues {
    public PostOWDUpdateThermostat(String apiKey, ThermostatHelper.SetThermostat setThermostat, String serialNumber) {
        put("APIKEY", apiKey);
        put("SetThermostat", setThermostat);
        put("SerialNumber", serialNumber);
    }

    @Override
    protected String[] validationArray() {
        return new String[]{"-S:APIKEY", "-O:SetThermostat", "-S:SerialNumber"};
    }
}
